/**
 * GameScreen subclass that keeps touch input in statics. A press stores its coordinates and sets
 * pointerDown to 1, a release or clearPointer sets it back to 0, and drags are ignored.
 */
final class PointerScreen extends GameScreen implements Runnable {
    public static int pointerX;
    public static int pointerY;
    public static int pointerDown;

    PointerScreen() {
        hasPointerEvents();
        hasPointerMotionEvents();
    }

    public static int isPointerDown() {
        return pointerDown;
    }

    protected final void pointerPressed(int x, int y) {
        pointerX = x;
        pointerY = y;
        pointerDown = 1;
    }

    protected final void pointerReleased(int x, int y) {
        pointerDown = 0;
    }

    protected final void pointerDragged(int x, int y) {
    }

    public static void clearPointer() {
        pointerDown = 0;
    }
}
