/*
 * Lays out and paints word-wrapped, scrollable text with inline markup tags. layout must run
 * first: it saves the Graphics clip, breaks the text at spaces into lines that fit the width, and
 * stores each line with its word count and total word width. draw then paints the lines visible at
 * scroll offset y0. For each line it replays the markup once to measure the line and again to
 * paint it, then restores the saved clip. pageUp and pageDown move y0 by a page less one line, and
 * applyTag keeps font, colour and alignment state in fields that carry across words and lines.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextPane {
    private int x;
    private int y;
    private int w;
    private int h;
    private int clipTop;
    private int baseFontSize;
    private int lineHeight;
    /**
     * Scroll offset added to each line's y: 0 shows the top, and it goes negative as the pane
     * scrolls down.
     */
    private int y0;
    public int contentHeight;
    /**
     * Paging copies y0 here; layout resets y0 to 0 but leaves position as it was.
     */
    public int position;
    private Vector lines;
    private Graphics graphics;
    private int savedClipX;
    private int savedClipY;
    private int savedClipWidth;
    private int savedClipHeight;
    private int fontSize;
    private int fontStyle;
    private int fontFace;
    private int align;
    /**
     * True only during draw's measuring pass; it stops applyTag from changing alignment or setting
     * a tag's colour.
     */
    private boolean measuring;
    private int cursorX;
    /**
     * Width of the current line from the measuring pass, used to place right-aligned and centred
     * lines.
     */
    private int lineWidth;

    /**
     * Steps back by a page less one line so one line stays in view, clamped at 0; with h 100 and
     * lineHeight 18, y0 -80 becomes 2 and is clamped to 0. It does nothing when all content fits.
     */
    public final void pageUp() {
        if (contentHeight > h) {
            y0 = y0 + h - lineHeight;
            if (y0 > 0) y0 = 0;
            position = y0;
        }
    }

    /**
     * Steps forward by a page less one line, but never past the point where the last line meets
     * the bottom: h 100, lineHeight 18 and contentHeight 180 give y0 -82, and since 100 + 82 > 180
     * it is set to -80.
     */
    public final void pageDown() {
        if (contentHeight > h) {
            y0 = y0 - h + lineHeight;
            if (h - y0 > contentHeight) y0 = h - contentHeight;
            position = y0;
        }
    }

    /**
     * draw needs the lines built here, and the clip saved here is the one draw restores. Tags met
     * while breaking change the font for the words after them, so widths are measured in the same
     * fonts draw uses.
     */
    public final void layout(int x, int y, int width, int height, int unused1, int clipTop, int baseFontSize, int unused2, int unused3, Graphics graphics, String text) {
        this.x = x;
        this.y = y;
        w = width;
        h = height;
        this.clipTop = clipTop;
        this.baseFontSize = baseFontSize;
        this.graphics = graphics;
        savedClipX = this.graphics.getClipX();
        savedClipY = this.graphics.getClipY();
        savedClipWidth = this.graphics.getClipWidth();
        savedClipHeight = this.graphics.getClipHeight();
        this.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, this.baseFontSize));
        lines = new Vector(1);
        int wordCount = 0;
        int lineContentWidth = 0;
        int textEnd = -1;
        int lineStart = 0;
        int currentWidth = 0;
        int totalLen = text.length();
        lineHeight = this.graphics.getFont().getHeight();
        // Adds 20 percent leading in integer maths: a 15-pixel font gives 15 + 3 = 18.
        lineHeight += lineHeight * 2 / 10;
        boolean moreText = true;
        y0 = 0;
        while (moreText) {
            int wordEnd;
            // textEnd is the index of the space before the current word, or -1 at the start; when
            // no space follows, the rest of the text is the last word and the loop ends.
            if ((wordEnd = text.indexOf(" ", textEnd + 1)) <= textEnd) {
                wordEnd = totalLen;
                moreText = false;
            }
            String chunk = text.substring(textEnd + 1, wordEnd);
            if (chunk.length() > 0) {
                wordCount++;
            }
            // a leading '#' forces a line break before the word
            if (chunk.indexOf("#") == 0) {
                // 10000 is larger than any real width, so the fit test fails and the line breaks
                // here. textEnd++ makes the next line start after the '#', so the marker is
                // dropped; a '#' on the very first word gives an empty first line.
                currentWidth = 10000;
                chunk = chunk.substring(1);
                textEnd++;
            }
            // A word starting with '<' has a tag fused to its front. "</>" resets the style; any
            // other tag must be a full 12 characters, such as "<lbp0000FFc>", or the substring
            // calls throw.
            if (chunk.indexOf("<") == 0) {
                if (chunk.indexOf("</>") == 0) {
                    applyTag(chunk, 3);
                    chunk = chunk.substring(3);
                    wordCount++;
                } else {
                    // The alignment letter is replaced with '_', so during layout a tag changes
                    // the font and colour but never the alignment.
                    applyTag(chunk.substring(0, 10) + "_>", 12);
                    chunk = chunk.substring(12);
                    wordCount++;
                }
            }
            int wordWidth = this.graphics.getFont().stringWidth(chunk + " ");
            int chunkWidth = this.graphics.getFont().stringWidth(chunk);
            lineContentWidth += chunkWidth;
            // A word fits when the pen plus its bare width stays below w, and the pen then
            // advances by its width plus a space. With w 100, word widths 30 and spaces 5, "aa bb
            // cc" puts aa at pen 35 and bb at 70, and cc fails because 70 + 30 is not below 100.
            if (currentWidth + chunkWidth < w) {
                currentWidth += wordWidth;
                textEnd = wordEnd;
                continue;
            }
            // each line is stored as "text |wordCount|textWidth"
            if (currentWidth >= 10000) {
                lines.addElement(text.substring(lineStart, textEnd) + " |" + wordCount + "|" + lineContentWidth);
                wordCount = 0;
                lineContentWidth = 0;
            } else {
                // The word that overflows starts the next line, so it is removed from this line's
                // count and width: the example stores "aa bb |2|60" and carries count 1 and width
                // 30 forward.
                lines.addElement(text.substring(lineStart, textEnd) + " |" + (wordCount - 1) + "|" + (lineContentWidth - chunkWidth));
                wordCount = 1;
                lineContentWidth = chunkWidth;
            }
            // The new line starts at the current word, and its pen already includes that word and
            // its space.
            lineStart = textEnd + 1;
            currentWidth = wordWidth;
            textEnd = wordEnd;
        }
        // Whatever follows the last break becomes the final line, so lines always has at least one
        // entry, even for empty text.
        String remaining = text.substring(lineStart, totalLen);
        lines.addElement(remaining + " |" + wordCount + "|" + lineContentWidth);
        contentHeight = lines.size() * lineHeight;
    }

    public final void draw() {
        graphics.setClip(x, clipTop, w, h);
        int drawY = y0;
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, baseFontSize));
        align = 3;
        for (int lineIndex = 0; lineIndex < lines.size(); ++lineIndex) {
            if (drawY + lineHeight > 0) {
                String lineText = lines.elementAt(lineIndex).toString();
                int gapSize = graphics.getFont().stringWidth(" ");
                int spread = 0;
                int wordCount = 0;
                int totalWidth = 0;
                // The metrics are read from after the first '|' in the entry, so this relies on
                // the text holding no '|'; if the format does not match, wordCount and totalWidth
                // stay 0.
                String lineMetrics = lineText.substring(lineText.indexOf("|", 0) + 1);
                int pipeIndex;
                if ((pipeIndex = lineMetrics.indexOf("|", 0)) > 0) {
                    wordCount = Integer.parseInt(lineMetrics.substring(0, pipeIndex));
                    totalWidth = Integer.parseInt(lineMetrics.substring(pipeIndex + 1));
                    // Counts one extra space into the fixed width when at least two spaces of room
                    // remain.
                    if (w - totalWidth >= gapSize << 1) totalWidth += gapSize;
                }
                if (wordCount > 1) {
                    // The gap between justified words is clamped to between one and three spaces.
                    // With w 100, width 60 and space 5, the total becomes 65, the spread 35, and
                    // it is cut to 15; a single word leaves spread 0, which is raised to 5.
                    spread = (w - totalWidth) / (wordCount - 1);
                }
                if (spread > gapSize * 3) spread = gapSize * 3;
                if (spread < gapSize) spread = gapSize;
                // lineBody keeps the text up to and including the space before " |", so the last
                // split gives an empty word.
                String lineBody = lineText.substring(0, lineText.indexOf(" |", 0) + 1);
                int bodyLen = lineBody.length();
                // first pass measures the line width without changing the alignment, font or colour
                int wordStart = 0;
                int measuredWidth = 0;
                boolean hasMore = true;
                // Saving the font and colour here lets the painting pass replay the same tags from
                // the same starting state.
                Font lineFont = graphics.getFont();
                int lineColor = graphics.getColor();
                measuring = true;
                do {
                    int wordEnd;
                    if ((wordEnd = lineBody.indexOf(" ", wordStart + 1)) <= wordStart) {
                        wordEnd = bodyLen;
                        hasMore = false;
                    }
                    String wordText = lineBody.substring(wordStart, wordEnd);
                    if (wordText.indexOf("<") == 0) {
                        if (wordText.indexOf("</>") == 0) {
                            applyTag(wordText, 3);
                            wordText = wordText.substring(3);
                        } else {
                            applyTag(wordText.substring(0, 10) + "_>", 12);
                            wordText = wordText.substring(12);
                        }
                    }
                    wordStart = wordEnd + 1;
                    int wordSpace;
                    // The last word is measured without a trailing space, so lineWidth is the
                    // visible width.
                    if (hasMore) {
                        wordSpace = graphics.getFont().stringWidth(wordText + " ");
                    } else {
                        wordSpace = graphics.getFont().stringWidth(wordText);
                    }
                    measuredWidth += wordSpace;
                } while (hasMore);
                lineWidth = measuredWidth;
                measuring = false;
                graphics.setFont(lineFont);
                graphics.setColor(lineColor);
                int drawStart = 0;
                boolean drawMore = true;
                do {
                    int wordEnd;
                    if ((wordEnd = lineBody.indexOf(" ", drawStart + 1)) <= drawStart) {
                        wordEnd = bodyLen;
                        drawMore = false;
                    }
                    String displayText = lineBody.substring(drawStart, wordEnd);
                    if (displayText.indexOf("<") == 0) {
                        if (displayText.indexOf("</>") == 0) {
                            applyTag(displayText, 3);
                            displayText = displayText.substring(3);
                        } else {
                            // Here the whole tag is passed, so its alignment letter and colour
                            // take effect.
                            applyTag(displayText, 12);
                            displayText = displayText.substring(12);
                        }
                    }
                    // Placement is chosen at the first word, after that word's tag, so a tag that
                    // opens a line sets that line's alignment, and the alignment carries on to
                    // later lines. With w 100 and lineWidth 60, right alignment starts at x + 40
                    // and centring at x + 20.
                    if (align == 2 && drawStart == 0) {
                        cursorX = x + (w - lineWidth);
                    }
                    if (align == 1 && drawStart == 0) {
                        cursorX = x + (w - lineWidth) / 2;
                    }
                    if (align == 0 && drawStart == 0) {
                        cursorX = x;
                    }
                    if (align == 3 && drawStart == 0) {
                        cursorX = x;
                    }
                    // Justified words are drawn bare and separated by spread; the other modes draw
                    // each word with its own trailing space.
                    if (align == 3) {
                        graphics.drawString(displayText, cursorX, y + drawY, Graphics.LEFT | Graphics.TOP);
                        cursorX += graphics.getFont().stringWidth(displayText) + spread;
                    } else {
                        graphics.drawString(displayText + " ", cursorX, y + drawY, Graphics.LEFT | Graphics.TOP);
                        cursorX += graphics.getFont().stringWidth(displayText + " ");
                    }
                    drawStart = wordEnd + 1;
                } while (drawMore);
            }
            drawY += lineHeight;
            // Stops once the next line would start below h, so lines further down are never
            // parsed.
            if (drawY > h) break;
        }
        // Restores the clip saved in layout, not the one that was current when draw began.
        graphics.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
    }

    /**
     * For a 12-character tag, characters 1 to 3 choose size (l, m, s), style (b, i, p, u) and face
     * (m, p, s), characters 4 to 9 give an RRGGBB hex colour, and character 10 gives the alignment
     * (c, l, r, w). An unknown letter keeps the previous setting; any other tagLen resets to
     * black, the base font and justified alignment.
     */
    private void applyTag(String tag, int tagLen) {
        if (tagLen == 12) {
            switch (tag.charAt(1)) {
                case 'l':
                    fontSize = Font.SIZE_LARGE;
                    break;
                case 'm':
                    fontSize = Font.SIZE_MEDIUM;
                    break;
                case 's':
                    fontSize = Font.SIZE_SMALL;
                    break;
            }
            switch (tag.charAt(2)) {
                case 'b':
                    fontStyle = Font.STYLE_BOLD;
                    break;
                case 'i':
                    fontStyle = Font.STYLE_ITALIC;
                    break;
                case 'p':
                    fontStyle = Font.STYLE_PLAIN;
                    break;
                case 'u':
                    fontStyle = Font.STYLE_UNDERLINED;
                    break;
            }
            switch (tag.charAt(3)) {
                case 'm':
                    fontFace = Font.FACE_MONOSPACE;
                    break;
                case 'p':
                    fontFace = Font.FACE_PROPORTIONAL;
                    break;
                case 's':
                    fontFace = Font.FACE_SYSTEM;
                    break;
            }
            // Letters outside c, l, r and w, such as the '_' that layout and the measuring pass
            // insert, leave the alignment unchanged.
            switch (tag.charAt(10)) {
                case 'c':
                    if (!measuring) align = 1;
                    break;
                case 'l':
                    if (!measuring) align = 0;
                    break;
                case 'r':
                    if (!measuring) align = 2;
                    break;
                case 'w':
                    if (!measuring) align = 3;
                    break;
                default:
                    break;
            }
            // The colour is skipped while measuring but the font is always set, so measured widths
            // match the painted ones; "0000FF" parses to 255, pure blue.
            if (!measuring) graphics.setColor(Integer.parseInt(tag.substring(4, 10), 16));
            graphics.setFont(Font.getFont(fontFace, fontStyle, fontSize));
            return;
        }
        // The reset applies black and the base font even while measuring; draw restores its saved
        // font and colour before painting.
        graphics.setColor(0, 0, 0);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, baseFontSize));
        if (!measuring) align = 3;
    }
}
