/*
 * Renders text with bitmap fonts, draws a scrollable icon menu and a scroll bar, and reads data
 * from bundled resources, all through static state shared by every method. A font is a horizontal
 * strip of glyphs plus a table of cumulative right edges per character code; drawText and
 * measureText use that table, and wrapText fills a line list that paint then draws inside a
 * viewport. Call init before any font or text method, and resetMenu before adding menu items.
 * Resource entries are read from an indexed, optionally XOR-keyed archive set up by setResource,
 * or from plain files, into one shared buffer that readTextLine and readField walk through a
 * shared read position.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

public final class UiHelper {
    
    /**
     * Image for the scroll bar: its left half holds the track and its right half holds the thumb.
     */
    private static Image barImage = null;
    private static int barX = 0;
    private static int barY = 0;
    private static int barHeight = 0;
    private static int barMargin = 0;
    
    /**
     * Text pane used by the drawTextBox, drawScreen and paging methods; it is null until
     * initScreen runs.
     */
    private static TextPane screen = null;
    
    /**
     * Font slot (0 to 2) used by every text method. paintMenu overwrites it for each row it draws.
     */
    private static int current;
    private static int viewX;
    private static int viewY;
    private static int viewWidth;
    private static int viewHeight;
    private static int firstLine;
    /**
     * Extra pixel offset inside firstLine, so text can scroll by less than one line.
     */
    private static int scrollPixel;
    private static int lineCount;
    private static int align;
    /**
     * Per character code and font slot, the x of the glyph's right edge in the font strip. A
     * glyph's width is its entry minus the entry of the code below it, and codes below 32 stay 0.
     */
    private static short[][] charWidths;
    private static Image[] fontImages;
    private static InputStream is;
    private static Vector lines;
    
    private static InputStream resStream;
    /**
     * Absolute stream offset of each archive entry. It is null until readIndex loads it, and
     * setResource clears it.
     */
    private static int[] entryOffsets;
    /**
     * XOR key applied byte by byte by readByte; with a null or empty key, bytes pass through
     * unchanged.
     */
    private static byte[] key;
    private static String resPath;
    /**
     * Cursor into currentData that readTextLine and readField both advance.
     */
    private static int readPos;
    private static int size;
    private static byte[] currentData;
    /**
     * Index of the next key byte. readEntry resets it so that each entry's key stream starts at 0.
     */
    private static int keyPos;
    
    /**
     * Result list filled by splitBy and splitFields and read through getItemCount and get.
     */
    private static Vector items = new Vector();
    private static int selectedRow;
    private static int menuX;
    private static int menuY;
    private static int menuWidth;
    private static int menuHeight;
    private static int visibleCount;
    /**
     * Index of the item shown in the first visible menu row; the selected item is top +
     * selectedRow.
     */
    private static int top;
    /**
     * Horizontal gap in pixels before the icon and between the icon and the text.
     */
    private static int offset;
    private static int hoverRow;
    /**
     * Font slot used for the selected row's text: 0 after resetMenu, 1 after selectItem.
     */
    private static int highlightFont;
    private static int itemHeight;
    /**
     * hoverRow from before the last tap, or -1 once consumed or after keyboard movement.
     */
    private static int selectionLatched;
    private static int maxIconWidth;
    private static int maxIconHeight;
    private static Vector itemTexts;
    private static Vector itemIcons;
    private static Image selectionBar;
    private static Image backgroundImage;
    
    public static void init() {
        align = 0;
        scrollPixel = 0;
        firstLine = 0;
        viewY = 0;
        viewX = 0;
        // Viewport defaults to the whole current screen.
        viewWidth = FW.currentDisplayable.getWidth();
        viewHeight = FW.currentDisplayable.getHeight();
        // 256 character codes by 3 font slots.
        charWidths = new short[256][3];
        fontImages = new Image[3];
        lines = new Vector();
    }
    
    public static void setBounds(int newX, int newY, int newWidth, int newHeight) {
        viewX = newX;
        viewY = newY;
        viewWidth = newWidth;
        viewHeight = newHeight;
    }
    
    public static void loadFont(String name) {
        try {
            // Loads image
            int imageLength;
            // Sizes the buffer with available(), which assumes the whole PNG resource is ready to
            // read at once.
            byte[] imageBytes = new byte[imageLength = (is = FW.instance.getClass().getResourceAsStream("/" + name + ".png")).available()];                            
            is.read(imageBytes, 0, is.available());
            // A leading 0 byte marks one extra byte in front of the PNG data, so decoding starts
            // at offset 1.
            if(imageBytes[0] == 0) {
                fontImages[current] = Image.createImage(imageBytes, 1, imageLength - 1);
            }
            else {
                fontImages[current] = Image.createImage(imageBytes, 0, imageLength);
            }
            // Load widths
            is = FW.instance.getClass().getResourceAsStream("/" + name + ".dat");
            // 225 bytes are one format flag plus one width byte for each of the 224 codes from 32
            // to 255.
            byte[] widthBytes = new byte[225];
            while(is.read(widthBytes, 0, 225) > -1);
            // Flag 0 means binary widths that are summed into right edges. For example, bytes 4,
            // 5, 6 give codes 32, 33, 34 the values 4, 9, 15.
            if(widthBytes[0] == 0) {
                int width = 0;
                int idx = 0;
                for(int code = ' '; code < 256; code++) {                        
                    charWidths[code][current] = (short)(width += widthBytes[++idx]);
                }
            }
            else {
                // Any other flag means a text table with one decimal right edge per line, read
                // again from the stream's start.
                is.reset();
                for(int idx = ' '; idx < 256; idx++) {
                    charWidths[idx][current] = (short)Integer.parseInt(readStreamLine());
                }
            }
        }
        catch(Exception ex) {
        }
        
        try {
            // Runs even if loading failed, and closes whichever stream is held in is.
            is.close();
        }
        catch(Exception ex) {
        }
    }
    
    /**
     * Reloads only the width table of the current slot from name.dat, using the same two formats
     * as loadFont, and keeps the existing strip image.
     */
    public static void loadWidths(String name) {
        try {
            is = FW.instance.getClass().getResourceAsStream("/" + name + ".dat");
            byte[] widthBytes = new byte[225];
            while(is.read(widthBytes, 0, 225) > -1);
            if(widthBytes[0] == 0) {
                int width = 0;
                int idx = 0;
                for(int code = ' '; code < 256; code++) {                        
                    charWidths[code][current] = (short)(width += widthBytes[++idx]);
                }
            }
            else {
                is.reset();
                for(int idx = ' '; idx < 256; idx++) {
                    charWidths[idx][current] = (short)Integer.parseInt(readStreamLine());
                }
            }
        }
        catch(Exception ex) {
        }
        
        try {
            is.close();
        }
        catch(Exception ex) {
        }
    }
    
    /**
     * Draws each glyph by clipping to its cell and offsetting the whole strip left by the glyph's
     * left edge. Codes 32 and below draw nothing but still advance by their table value, which for
     * a space is its width.
     */
    private static void drawText(String text, int x, int y) {
        int cx = 0;
        short cwidth = 0;
        for(int pos = 0; pos < text.length(); pos++) {
            int ch = text.charAt(pos);
            // Unicode Cyrillic is folded into single-byte codes: 1025 becomes 168, 1105 becomes
            // 184, and other codes above 255 drop by 848, so 1040 becomes 192.
            if(ch == 1025) {
                ch = 168;
            }
            if(ch == 1105) {
                ch = 184;
            }
            if(ch > 255) {
                ch -= 848;
            }
            if(ch > 0 && ch < 256) {
                cwidth = 0;
                if(ch > 32) {
                    cwidth = charWidths[ch - 1][current];
                    GameScreen.bufferGraphics.setClip(x + cx, y, charWidths[ch][current] - cwidth, fontImages[current].getHeight());
                    GameScreen.bufferGraphics.drawImage(fontImages[current], x + cx - cwidth, y, Graphics.LEFT | Graphics.TOP);
                }
                cx += charWidths[ch][current] - cwidth;
            }
        }
        // Restores the full-screen clip that the per-glyph clipping changed.
        GameScreen.bufferGraphics.setClip(0, 0, FW.currentDisplayable.getWidth(), FW.currentDisplayable.getHeight());
    }
    
    /**
     * Copies a region of GameScreen.backImage into a new image; paint uses it to repaint the
     * background over text that spills outside the viewport.
     */
    private static Image captureRegion(int x, int y, int width, int height) {
        Image region = Image.createImage(width, height);
        region.getGraphics().drawImage(GameScreen.backImage, -x, -y, Graphics.LEFT | Graphics.TOP);
        return region;
    }
    
    /**
     * Draws the wrapped lines from firstLine, shifted up by scrollPixel, then repaints up to one
     * line height of background above and below the viewport. Those strips are captured before
     * drawing, so they cover partial rows that overflow the edges.
     */
    public static void paint() {
        Image topImage = null;
        Image bottomImage = null;
        int topY = 0;
        if(viewY > 0) {
            topY = viewY - getLineHeight();
            if(topY < 0) {
                topY = 0;
            }
            topImage = captureRegion(viewX, topY, viewWidth, viewY - topY);
        }
        if(viewY + viewHeight < FW.currentDisplayable.getHeight()) {
            int bottomHeight = getLineHeight();
            if(viewY + viewHeight + bottomHeight > FW.currentDisplayable.getHeight()) {
                bottomHeight = FW.currentDisplayable.getHeight() - viewY - viewHeight;
            }
            bottomImage = captureRegion(viewX, viewY + viewHeight, viewWidth, bottomHeight);
        }
        int lineHeight = getLineHeight();
        // One row more than fits, plus one more when enough lines remain. For example, a height of
        // 100 with 12-pixel lines gives 9 rows, or 10 rows if at least 11 lines are left;
        // otherwise only the remaining lines are drawn.
        int rows = viewHeight / lineHeight + 1;
        if(lineCount - firstLine < rows + 1) {
            rows = lineCount - firstLine;
        }
        else {
            rows++;
        }
        for(int row = 0; row < rows; row++) {
            String lineText = (String)lines.elementAt(row + firstLine);
            int lineX;
            // Alignment 1 centres each line, 2 right-aligns it, and any other value left-aligns
            // it, all within viewWidth.
            switch(align) {
                default:
                    lineX = 0;
                    break;
                case 1:
                    lineX = (viewWidth - measureText(lineText)) / 2;
                    break;
                case 2:
                    lineX = viewWidth - measureText(lineText);
                    break;
            }
            drawText(lineText, viewX + lineX, viewY + row * lineHeight - scrollPixel);
        }
        if(topImage != null) {
            GameScreen.bufferGraphics.drawImage(topImage, viewX, topY, Graphics.LEFT | Graphics.TOP);
        }
        if(bottomImage != null) {
            GameScreen.bufferGraphics.drawImage(bottomImage, viewX, viewY + viewHeight, Graphics.LEFT | Graphics.TOP);
        }
    }
    
    private static int getLineHeight() {
        return fontImages[current].getHeight();
    }
    
    /**
     * Sums glyph widths as differences of adjacent right edges after the same Cyrillic folding as
     * drawText. Codes below 32 add 0 because their entries are never filled.
     */
    public static int measureText(String text) {
        int width = 0;
        for(int pos = 0; pos < text.length(); pos++) {
            int ch = text.charAt(pos);
            if(ch == 1025) {
                ch = 168;
            }
            if(ch == 1105) {
                ch = 184;
            }
            if(ch > 255) {
                ch -= 848;
            }
            if(ch > 0 && ch < 256) {
                width += charWidths[ch][current] - charWidths[ch - 1][current];
            }
        }
        return width;
    }
    
    public static void setCurrent(int slot) {
        current = slot;
    }
    
    public static void setAlign(int newAlign) {
        align = newAlign;
    }
    
    /**
     * Moves the scroll position back by 10000 pixels and splits the rest into whole lines and a
     * pixel remainder. For example, firstLine 900 with 12-pixel lines gives 800, so firstLine
     * becomes 66 and scrollPixel 8. Anything not above 0 resets the position to the top.
     */
    public static void clampScroll(int unused) {
        int pixel;
        if((pixel = firstLine * getLineHeight() + scrollPixel - 10000) > 0) {
            firstLine = pixel / getLineHeight();
            scrollPixel = pixel - firstLine * getLineHeight();
        }
        else {
            scrollPixel = 0;
            firstLine = 0;
        }
    }
    
    /**
     * Breaks text into lines at spaces, CR and LF, stores them in lines, and returns their total
     * height in pixels. The fit test uses viewWidth. Each word keeps its trailing delimiter, and
     * stored characters are already folded to single-byte codes.
     */
    public static int wrapText(String text, int maxWidth) {
        // The appended space makes the final word end with a delimiter so it gets placed.
        text = text + " ";
        String word = "";
        String lineBuf = "";
        lines.removeAllElements();
        lineCount = 0;
        int length = text.length();
        int lineWidth = 0;
        for(int pos = 0; pos < length; pos++) {
            int ch = text.charAt(pos);
            if(ch == 1025) {
                ch = 168;
            }
            if(ch == 1105) {
                ch = 184;
            }
            if(ch > 255) {
                ch -= 848;
            }
            int charWidth = 0;
            if(ch == 32) {
                // A space's entry is its own width, because the table starts at code 32.
                charWidth = charWidths[32][current];
            }
            else if(ch > 0 && ch < 256) {
                charWidth = charWidths[ch][current] - charWidths[ch - 1][current];
            }
            word = word + (char)ch;
            if(ch == 32 || ch == 13 || ch == 10) {
                int wordWidth = measureText(word);
                // The delimiter's width is left out of the fit test. A word that would reach
                // viewWidth starts a new line; an empty first line can still be added this way.
                if(lineWidth + wordWidth - charWidth >= viewWidth) {
                    lineWidth = 0;
                    lines.addElement(lineBuf);
                    lineCount++;
                    lineBuf = "";
                }
                lineBuf = lineBuf + word;
                lineWidth += wordWidth;
                // A line break ends the line after the word is placed, and keeps the break
                // character at the end of the line.
                if(ch == 13 || ch == 10) {
                    lineWidth = 0;
                    lines.addElement(lineBuf);
                    lineCount++;
                    lineBuf = "";
                }
                word = "";
            }
        }
        if(lineBuf.length() > 0) {
            lines.addElement(lineBuf);
            lineCount++;
        }
        return lineCount * getLineHeight();
    }
    
    /**
     * Reads one line from is. Line-end bytes met before any other byte are skipped, so CRLF pairs
     * and blank lines don't produce empty strings. At end of stream it returns what it has
     * collected.
     */
    private static String readStreamLine() {
        StringBuffer buffer = new StringBuffer();
        try {
            byte[] oneByte = new byte[2];
            int seen = 0;
            while(true) {
                if(is.read(oneByte, 0, 1) < 0) {
                    break;
                }
                if(oneByte[0] != 10 && oneByte[0] != 13) {
                    seen = 1;
                    buffer.append((char)oneByte[0]);
                }
                else {
                    if(seen != 0) {
                        break;
                    }
                }
            }
        }
        catch(Exception ex) {
            return buffer.toString();
        }
        return buffer.toString();
    }
    
    /**
     * Empties the menu and restores the defaults. It needs the current font slot loaded, because
     * the item height starts at that font's height.
     */
    public static void resetMenu() {
        itemTexts = new Vector();
        itemIcons = new Vector();
        align = 0;
        hoverRow = 0;
        highlightFont = 0;
        maxIconHeight = 0;
        maxIconWidth = 0;
        top = 0;
        selectedRow = 0;
        offset = 3;
        selectionLatched = -1;
        setViewport(0, 0, FW.currentDisplayable.getWidth(), FW.currentDisplayable.getHeight());
        itemHeight = getLineHeight();
        // This replaces the snapshot that setViewport just took with a transparent single pixel,
        // so a real background exists only after setViewport is called again.
        backgroundImage = Image.createRGBImage(new int[1], 1, 1, true);
        selectionBar = backgroundImage;
    }
    
    /**
     * Also snapshots the part of GameScreen.backImage under the menu rectangle; paintMenu draws it
     * first to erase the previous frame.
     */
    public static void setViewport(int x, int y, int width, int height) {
        menuX = x;
        menuY = y;
        menuWidth = width;
        menuHeight = height;
        backgroundImage = Image.createImage(menuWidth, menuHeight);
        backgroundImage.getGraphics().drawImage(GameScreen.backImage, -menuX, -menuY, Graphics.LEFT | Graphics.TOP);
    }
    
    /**
     * icon must not be null. The row height grows to the tallest icon, and text is offset by the
     * widest icon.
     */
    public static void addItem(Image icon, String text) {
        itemIcons.addElement(icon);
        if(maxIconWidth < icon.getWidth()) {
            maxIconWidth = icon.getWidth();
        }
        if(icon.getHeight() > itemHeight) {
            itemHeight = icon.getHeight();
        }
        if(icon.getHeight() > maxIconHeight) {
            maxIconHeight = icon.getHeight();
        }
        itemTexts.addElement(text);
    }
    
    public static void setSelectionBar(Image bar) {
        selectionBar = bar;
    }
    
    public static void setOffset(int offsetValue) {
        offset = offsetValue;
    }
    
    public static void selectItem() {
        highlightFont = 1;
    }
    
    /**
     * Draws the background, the selection bar at the selected row, then up to visibleCount rows
     * starting from item top. With no icon width, text starts at offset; otherwise at offset +
     * maxIconWidth + offset.
     */
    public static void paintMenu() {
        int xOffset = offset;
        int centerX = 0;
        if(maxIconWidth != 0) {
            xOffset += maxIconWidth + offset;
        }
        // visibleCount is recomputed here, and moveDown relies on the value from the last paint.
        visibleCount = menuHeight / itemHeight;
        if(itemTexts.size() < visibleCount) {
            visibleCount = itemTexts.size();
        }
        drawImageSafe(backgroundImage, menuX, menuY);
        drawImageSafe(selectionBar, menuX, menuY + selectedRow * itemHeight);
        int iconOffset = (itemHeight - maxIconHeight) / 2;
        for(int row = 0; row < visibleCount; row++) {
            if(row == selectedRow) {
                // Switches the shared font slot per row, so it is left as 0 or highlightFont after
                // painting.
                current = highlightFont;
            }
            else {
                current = 0;
            }
            if(align != 0) {
                // When centring, the row width is icon + trimmed text + offset. For example, a
                // 176-pixel menu with a 16-pixel icon and 60-pixel text gives 79 and a left of 48.
                // Negative results clamp to 0.
                int rowWidth = ((Image)itemIcons.elementAt(row + top)).getWidth() + measureText(((String)itemTexts.elementAt(row + top)).trim()) + offset;
                if((centerX = (menuWidth - rowWidth) / 2) < 0) {
                    centerX = 0;
                }
            }
            drawImageSafe((Image)itemIcons.elementAt(row + top), centerX + menuX + offset, menuY + row * itemHeight + iconOffset);
            int fontHeight = getLineHeight();
            int textY = (itemHeight - fontHeight) / 2;
            drawText((String)itemTexts.elementAt(row + top), centerX + menuX + xOffset, menuY + row * itemHeight + textY);
        }
    }
    
    /**
     * Exceptions from drawing are swallowed, so a failing image just isn't drawn.
     */
    private static void drawImageSafe(Image image, int x, int y) {
        try {
            GameScreen.bufferGraphics.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
        }
        catch(Exception ex) {
        }
    }
    
    /**
     * Moves the highlight within the window, and scrolls the window only when the highlight is
     * already in row 0.
     */
    public static void moveUp() {
        selectionLatched = -1;
        if(selectedRow > 0) {
            selectedRow--;
        }
        else {
            if(top > 0) {
                top--;
            }
        }
    }
    
    /**
     * Stops at the last item. Past the last visible row it scrolls the window instead of moving
     * the highlight.
     */
    public static void moveDown() {
        selectionLatched = -1;
        if(top + selectedRow < itemTexts.size() - 1) {
            if(selectedRow < visibleCount - 1) {
                selectedRow++;
            }
            else {
                top++;
            }
        }
    }
    
    public static int getSelectedIndex() {
        return selectedRow + top;
    }
    
    /**
     * An index inside the first page only moves the highlight and leaves top as is. Otherwise the
     * window is placed so the last page stays full. For example, with 5 rows per page and 12
     * items, index 9 gives top 7 and row 2.
     */
    public static void setSelectedIndex(int index) {
        if(index < menuHeight / itemHeight) {
            selectedRow = index;
        }
        else if(index < itemTexts.size()) {
            top = index;
            if(index + menuHeight / itemHeight > itemTexts.size() - 1) {
                top = itemTexts.size() - menuHeight / itemHeight;
            }
            selectedRow = index - top;
        }
    }
    
    public static void setItemHeight(int height) {
        itemHeight = height;
        visibleCount = menuHeight / itemHeight;
    }
    
    /**
     * A tap inside the menu's width, below its top and within the visible rows selects that row,
     * and remembers the previously hovered row in selectionLatched.
     */
    public static void selectAt(int x, int y) {
        if(x >= menuX && x <= menuX + menuWidth && y >= menuY && (y - menuY) / itemHeight < visibleCount) {
            selectionLatched = hoverRow;
            hoverRow = (y - menuY) / itemHeight;
            selectedRow = hoverRow;
        }
    }
    
    /**
     * Returns 1 when the last tap hit the same row as the tap before it, and clears the latch so
     * the next call returns 0. Because hoverRow starts at 0, a first tap on row 0 also returns 1.
     */
    public static int consumeSelection() {
        int same = (selectionLatched != hoverRow) ? 0 : 1;
        if(same == 1) {
            selectionLatched = -1;
        }
        return same;
    }
    
    /**
     * Selects the archive and its XOR key (the bytes of data in the default encoding); the index
     * is read again on next use.
     */
    public static void setResource(String path, String data) {
        entryOffsets = null;
        key = null;
        keyPos = 0;
        resPath = "/" + path;
        key = data.getBytes();
    }
    
    /**
     * The header is 11 skipped bytes, then a 4-byte little-endian entry count, then one 4-byte
     * little-endian offset per entry relative to the end of the header. For count 3, the base is
     * 11 + 4 + 12 = 27. Bytes after the skip pass through readByte, so the key applies to the
     * header too.
     */
    private static void readIndex() {
        if(entryOffsets == null) {
            try {
                byte[] word = new byte[4];
                resStream = FW.instance.getClass().getResourceAsStream(resPath);
                // header: 11 bytes skipped, entry count, then one offset per entry
                resStream.skip(11L);
                for(int i = 0; i < 4; i++) {
                    word[i] = readByte();
                }
                int count;
                entryOffsets = new int[count = toUnsigned(word[0]) | toUnsigned(word[1]) << 8 | toUnsigned(word[2]) << 16 | toUnsigned(word[3]) << 24];
                int base = (count << 2) + 4 + 11;
                for(int idx = 0; idx < count; idx++) {
                    for(int b = 0; b < 4; b++) {
                        word[b] = readByte();
                    }
                    int offset = toUnsigned(word[0]) | toUnsigned(word[1]) << 8 | toUnsigned(word[2]) << 16 | toUnsigned(word[3]) << 24;
                    entryOffsets[idx] = offset + base;
                }
                
                resStream.close();
            }
            catch(Exception ex) {
            }
        }
    }
    
    /**
     * Converts a signed byte to 0 to 255, so 0xFF gives 255 instead of -1.
     */
    private static int toUnsigned(byte value) {
        if(value >= 0) {
            return value;
        }
        return value + 256;
    }
    
    /**
     * Reads one byte from resStream and XORs it with the next key byte, cycling through the key. A
     * failed or end-of-stream read leaves 0 before the XOR.
     */
    private static byte readByte() {
        byte[] oneByte = new byte[1];
        if(key == null || key.length == 0) {
            try {
                resStream.read(oneByte, 0, 1);
            }
            catch(Exception ex) {
            }
        }
        else {
            try {
                resStream.read(oneByte, 0, 1);
                oneByte[0] ^= key[keyPos];
                keyPos++;
                if(keyPos == key.length) {
                    keyPos = 0;
                }
            }
            catch(Exception ex) {
            }
        }
        return oneByte[0];
    }
    
    /**
     * An entry's size is the next offset minus its own, so index + 1 must be a valid offset index.
     * On any failure the partly filled or 1-byte array is returned.
     */
    private static byte[] readEntry(int index) {
        readIndex();
        keyPos = 0;
        byte[] entry = new byte[1];
        try {
            resStream = FW.instance.getClass().getResourceAsStream(resPath);
            size = entryOffsets[index + 1] - entryOffsets[index];
            int start = entryOffsets[index];
            entry = new byte[size];
            resStream.skip(start);
            for(int idx = 0; idx < size; idx++) {
                entry[idx] = readByte();
            }
            resStream.close();
        }
        catch(Exception ex) {
        }
        return entry;
    }
    
    /**
     * Makes the entry the current buffer for readTextLine and readField, and rewinds the cursor.
     */
    public static void loadEntry(int index) {
        try {
            currentData = readEntry(index);
            readPos = 0;
        }
        catch(Exception ex) {
        }
    }
    
    public static void closeStream() {
        try {
            resStream.close();
        }
        catch(Exception ex) {
        }
    }
    
    public static void setReadPos(int pos) {
        readPos = pos;
    }
    
    /**
     * Decodes an archive entry as an image.
     */
    public static Image loadImage(int index) {
        readIndex();
        byte[] data;
        return Image.createImage(data = readEntry(index), 0, data.length);
    }
    
    public static String readTextLine() {
        return readLineFrom(currentData);
    }
    
    /**
     * Collects bytes up to CR or LF and moves readPos two bytes past the break, which skips a CRLF
     * pair. For example, "ab\r\ncd" from 0 gives "ab" and then starts at 4. Bytes are cast to
     * char, so bytes 128 to 255 become chars 65408 to 65535.
     */
    private static String readLineFrom(byte[] data) {
        StringBuffer buffer = new StringBuffer();
        int last = 0;
        try {
            for(int idx = readPos; idx < data.length; idx++) {
                last = idx;
                if(data[idx] == 10 || data[idx] == 13) {
                    ++last;
                    break;
                }
                buffer.append((char)data[idx]);
            }
            readPos = last + 1;
        }
        catch(Exception ex) {
            return buffer.toString();
        }
        return buffer.toString();
    }
    
    /**
     * Turns the chars produced from bytes above 127 back into Cyrillic. 65464 is byte 184, and
     * others get 1104 added with char wraparound; for example, byte 192 read as 65472 becomes
     * 66576, which wraps to 1040.
     */
    public static String decodeCyrillic(String text) {
        StringBuffer buffer = new StringBuffer();
        int length = text.length();
        for(int pos = 0; pos < length; pos++) {
            int ch = text.charAt(pos);
            if(ch == 65464) {
                buffer.append("ё");
            }
            else {
                if(ch > 127) {
                    ch += 1104;
                }
                buffer.append((char)ch);
            }
        }
        return buffer.toString();
    }
    
    public static int getItemCount() {
        return items.size();
    }
    
    public static String get(int index) {
        return (String)items.elementAt(index);
    }
    
    /**
     * Splits on the first character of separator only, dropping empty parts, so "a,,b," gives "a"
     * and "b".
     */
    public static void splitBy(String text, String separator) {
        items.removeAllElements();
        char sep = separator.charAt(0);
        int length = text.length();
        String part = "";
        for(int pos = 0; pos < length; ++pos) {
            char ch;
            if((ch = text.charAt(pos)) == sep) {
                if(part.length() > 0) {
                    items.addElement(part);
                    part = "";
                }
            }
            else {
                part = part + ch;
            }
        }
        if(part.length() > 0) {
            items.addElement(part);
        }
    }
    
    /**
     * Splits text (which must be non-empty) into up to three fields: before the first char above
     * 122, then a run of those chars plus commas, hyphens and spaces, then the rest. When the last
     * char is 122 or below, it is held back and added after a bracketed last field. For example,
     * "12éé 7" gives "12", "[éé ]" and "7". Otherwise the last field is passed through
     * decodeCyrillic.
     */
    public static void splitFields(String text) {
        items.removeAllElements();
        int bracketed = 0;
        int length = text.length();
        if(text.charAt(length - 1) < 123) {
            bracketed = 1;
        }
        if(bracketed != 0) {
            --length;
        }
        String field = "";
        int stage = 0;
        for(int pos = 0; pos < length; ++pos) {
            char ch;
            if((ch = text.charAt(pos)) > 122 && stage == 0) {
                items.addElement(field);
                field = "";
                ++stage;
            }
            if(ch < 123 && stage == 1 && ch != 44 && ch != 45 && ch != 32) {
                items.addElement(field);
                field = "";
                ++stage;
            }
            field = field + ch;
        }
        if(bracketed != 0) {
            items.addElement("[" + field + "]");
            items.addElement(text.substring(length));
        }
        else {
            items.addElement(decodeCyrillic(field));
        }
    }
    
    /**
     * spec starts with a 1- or 2-digit length that keeps that many leading chars of template,
     * followed by the text to append. For example, "abcdef" with "3xy" gives "abcxy". spec needs
     * at least two chars.
     */
    public static String expandTemplate(String template, String spec) {
        char second;
        int digits;
        if((second = spec.charAt(1)) > 47 && second < 58) {
            digits = 2;
        }
        else {
            digits = 1;
        }
        String head = template.substring(0, Integer.parseInt(spec.substring(0, digits)));
        String tail = spec.substring(digits);
        return head + tail;
    }
    
    public static void setChoiceIndex(int itemIndex, int choiceIndex) {
        // Any exception, such as an item that isn't a ChoiceGroup, is ignored.
        try {
            ((ChoiceGroup)FW.form.get(itemIndex)).setSelectedIndex(choiceIndex, true);
        }
        catch(Exception ex) {
        }
    }
    
    public static void setBarImage(Image bar) {
        barImage = bar;
    }
    
    public static void setBarBounds(int newX, int newY, int newHeight) {
        barX = newX;
        barY = newY;
        barHeight = newHeight;
    }
    
    /**
     * Fixes the track's top and bottom inset at 4 pixels.
     */
    public static void setMargin() {
        barMargin = 4;
    }
    
    /**
     * Draws the track from the top and bottom halves of the bar's left column, so the image's ends
     * act as caps. Then it draws the thumb in two halves taken from the ends of the right column.
     * total must be non-zero. For example, a height of 100 gives a track of 92; with total 200,
     * start 50 and size 40, the thumb begins 23 pixels down and each half is 9 pixels.
     */
    public static void drawScrollBar(int position, int total, int start, int size) {
        int trackHeight = barHeight - 2 * barMargin;
        int halfWidth = barImage.getWidth() / 2;
        int capHeight = barImage.getHeight();
        int thumbY = start * trackHeight / total;
        int thumbLength = size * trackHeight / total / 2;
        
        GameScreen.bufferGraphics.setClip(barX, barY, halfWidth, barHeight / 2);
        GameScreen.bufferGraphics.drawImage(barImage, barX, barY, Graphics.LEFT | Graphics.TOP);
        
        GameScreen.bufferGraphics.setClip(barX, barY + barHeight / 2, halfWidth, barHeight / 2);
        GameScreen.bufferGraphics.drawImage(barImage, barX, barY + barHeight - capHeight, Graphics.LEFT | Graphics.TOP);
        
        GameScreen.bufferGraphics.setClip(barX, barY + barMargin + thumbY, halfWidth, thumbLength);
        GameScreen.bufferGraphics.drawImage(barImage, barX - halfWidth, barY + barMargin + thumbY, Graphics.LEFT | Graphics.TOP);
        GameScreen.bufferGraphics.setClip(barX, barY + barMargin + thumbY + thumbLength, halfWidth, thumbLength);
        GameScreen.bufferGraphics.drawImage(barImage, barX - halfWidth, barY + barMargin + thumbY + (thumbLength << 1) - capHeight, Graphics.LEFT | Graphics.TOP);
        GameScreen.bufferGraphics.setClip(0, 0, FW.currentDisplayable.getWidth(), FW.currentDisplayable.getHeight());
    }
    
    public static int getBarHalfWidth() {
        return barImage.getWidth() / 2;
    }
    
    public static void initScreen() {
        screen = new TextPane();
    }
    
    /**
     * Lays out text in the pane, with the fixed arguments 10, 0 and 0 and the shared back buffer.
     */
    public static void drawTextBox(int x, int y, int width, int height, int clipTop, int baseFontSize, String text) {
        screen.layout(x, y, width, height, 10, clipTop, baseFontSize, 0, 0, GameScreen.bufferGraphics, text);
    }
    
    public static void drawScreen() {
        screen.draw();
    }
    
    public static void pageDown() {
        screen.pageDown();
    }
    
    public static void pageUp() {
        screen.pageUp();
    }
    
    public static int getScreenPosition() {
        return screen.position;
    }
    
    public static int getScreenAdvance() {
        return screen.contentHeight;
    }
    
    /**
     * Nearest-neighbour resize by picking source pixels at proportional positions. For example,
     * scaling 100 to 50 wide maps column 10 to source column 20. Alpha is kept.
     */
    public static Image scaleImage(Image image, int width, int height) {
        int[] srcPixels = new int[image.getWidth() * image.getHeight()];
        image.getRGB(srcPixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        int srcWidth = image.getWidth();
        int srcHeight = image.getHeight();
        int[] dstPixels = new int[width * height];
        for(int row = 0; row < height; row++) {
            int srcRow = row * srcHeight / height;
        
            for(int col = 0; col < width; col++) {
                dstPixels[width * row + col] = srcPixels[srcWidth * srcRow + col * srcWidth / width];
            }
        }
        return Image.createRGBImage(dstPixels, width, height, true);
    }
    
    /**
     * Takes the top-left 12 by 12 pixels, mirrored horizontally.
     */
    public static Image cropIcon(Image image) {
        return Image.createImage(image, 0, 0, 12, 12, Sprite.TRANS_MIRROR);
    }
    
    /**
     * Stores text as a length-prefixed modified UTF-8 record and returns the new record id, or -1
     * on failure.
     */
    public static int writeRecordUtf(RecordStore store, String text) {
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            (new DataOutputStream(byteStream)).writeUTF(text);
            byte[] bytes = byteStream.toByteArray();
            return store.addRecord(bytes, 0, bytes.length);
        }
        catch(Exception ex) {
            return -1;
        }
    }
    
    public static void setRecordUtf(RecordStore store, String text, int recordId) {
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            (new DataOutputStream(byteStream)).writeUTF(text);
            byte[] bytes = byteStream.toByteArray();
            // Always overwrites record id 1.
            store.setRecord(1, bytes, 0, bytes.length);
        }
        catch(Exception ex) {
        }
    }
    
    public static String readRecordUtf(RecordStore store) {
        try {
            // Reads record 1 in the format written above, and returns an empty string on any
            // failure.
            ByteArrayInputStream byteStream = new ByteArrayInputStream(store.getRecord(1));
            return (new DataInputStream(byteStream)).readUTF();
        }
        catch(Exception ex) {
            return "";
        }
    }
    
    /**
     * Replaces every pixel's alpha with alpha, which should be 0 to 255, and keeps the colour. For
     * example, 128 gives top byte 0x80.
     */
    public static Image setImageAlpha(Image image, int alpha) {
        int alphaBits = alpha << 24;
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        for(int idx = 0; idx < pixels.length; ++idx) {
            pixels[idx] = (pixels[idx] & 0xFFFFFF) | alphaBits;
        }
        return Image.createRGBImage(pixels, image.getWidth(), image.getHeight(), true);
    }
    
    public static void collectGarbage() {
        System.gc();
    }
    
    public static void loadData(String name) {
        try {
            currentData = readResource(name);
        }
        catch(Exception ex) {
        }
    }
    
    /**
     * Reads a whole resource by its available() size, and returns an empty array if it can't be
     * opened or read.
     */
    private static byte[] readResource(String name) {
        byte[] bytes = new byte[0];
        try {
            bytes = new byte[(is = FW.instance.getClass().getResourceAsStream("/" + name)).available()];
            is.read(bytes, 0, is.available());
            is.close();
        }
        catch(Exception ex) {
        }
        return bytes;
    }
    
    public static String readField() {
        return readFieldFrom(currentData);
    }
    
    /**
     * Fields are separated by byte 1. readPos moves just past the separator; for a last field with
     * no separator, it stays where it was.
     */
    private static String readFieldFrom(byte[] data) {
        StringBuffer buffer = new StringBuffer();
        try {
            for(int idx = readPos; idx < data.length; idx++) {
                if(data[idx] == 1) {
                    readPos = idx + 1;
                    break;
                }
                buffer.append((char)data[idx]);
            }
        }
        catch(Exception ex) {
            return buffer.toString();
        }
        return buffer.toString();
    }
    
    /**
     * Returns the number of byte-1 separators plus one, so an empty resource counts as 1.
     */
    public static int countRecords(String name) {
        int count;
        try {
            count = 0;
            byte[] bytes;
            int length = (bytes = readResource(name)).length;
            for(int idx = 0; idx < length; idx++) {
                if(bytes[idx] == 1) {
                    count++;
                }
            }
        }
        catch(Exception ex) {
            return -1;
        }
        return ++count;
    }
    
    /**
     * Replaces every non-overlapping occurrence from left to right, and returns text itself when
     * target is absent.
     */
    public static String replace(String text, String target, String replacement) {
        int found;
        if((found = text.indexOf(target)) != -1) {
            StringBuffer buffer = new StringBuffer();
            int start = 0;
            int targetLength = target.length();
            while(found != -1) {
                buffer.append(text.substring(start, found)).append(replacement);
                start = found + targetLength;
                found = text.indexOf(target, start);
            }
            buffer.append(text.substring(start, text.length()));
            return buffer.toString();
        }
        return text;
    }
    
    public static int getAlphaMask() {
        // Alpha 100 in the top byte, with the colour bits 0.
        return 100 << 24;
    }
    
}
