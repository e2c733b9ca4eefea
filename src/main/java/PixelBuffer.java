/**
 * Static one-row ARGB pixel buffer. createBuffer sizes it to a width, setPixel fills it, and
 * drawBuffer draws it with alpha onto GameScreen.bufferGraphics at row y; after clearBuffer,
 * drawBuffer draws nothing.
 */
public final class PixelBuffer {
    private static int[] pixels = null;
    private static int width = 0;
    private static int height = 0;

    public static void createBuffer(int pixelWidth) {
        pixels = new int[pixelWidth];
        width = pixelWidth;
        height = 1;
    }

    public static void drawBuffer(int y) {
        if (pixels == null) return;
        GameScreen.bufferGraphics.drawRGB(pixels, 0, width, 0, y, width, height, true);
    }

    public static void setPixel(int x, int y, int color) {
        pixels[x + y * width] = color;
    }

    public static void clearBuffer() {
        pixels = null;
        height = 0;
        width = 0;
    }
}
