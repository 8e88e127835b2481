/*
 * Draws text boxes of two kinds. A dialog splits its text at '\n', wraps each piece in font 0 to
 * 110 px, and sizes and centres itself. A row holds one line sized to its font, and setBounds then
 * overrides that size with any width or height given. paint draws the background for the kind and
 * style, then the optional glyph, then the lines.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A box of text: a centred dialog (one-argument constructor, lines split at '\n' and wrapped), or a
 * menu row with a style (2 normal, 3 highlighted), an optional glyph icon and a text that an option
 * can replace.
 */
public class TextBox {
    private static final int DIALOG_WIDTH = 116;
    private static final int PADDING = 3;

    public int x;
    public int y;
    public int width;
    public int height;

    private String[] lines;
    private int font;
    private int style;
    private int anchor;
    private int glyph = -1;
    private boolean visible;
    private final boolean dialog;

    public TextBox(String text) {
        this.dialog = true;
        this.visible = true;
        this.anchor = Graphics.HCENTER | Graphics.TOP;
        Vector wrapped = new Vector();
        int start = 0;
        // The test is <= so that the piece after the last '\n' is still handled. For "A\nB" the
        // pieces are "A" and "B", and the loop stops once start reaches 4. A trailing '\n' passes
        // an empty last piece.
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            // 116 - 2 * 3 leaves 110 px of text width inside the padding.
            GameFont.wrapLine(0, text.substring(start, end), DIALOG_WIDTH - 2 * PADDING, wrapped);
            start = end + 1;
        }
        this.lines = new String[wrapped.size()];
        wrapped.copyInto(this.lines);
        this.width = DIALOG_WIDTH;
        // The font field is still 0 here, so the wrapping, this height and the drawing in paint
        // all use font 0.
        this.height = this.lines.length * GameFont.getLineHeight(0) + 2 * PADDING;
        // All -1 keeps the computed size and centres the box. A width of 116 gives x = (128 - 116)
        // / 2 = 6.
        setBounds(-1, -1, -1, -1);
    }

    public TextBox(String text, int font, int style, int anchor, int x, int y, int width, int height, boolean visible) {
        this.dialog = false;
        this.lines = new String[] { text };
        this.font = font;
        this.style = style;
        this.anchor = anchor;
        this.visible = visible;
        // These sizes fit the text, but setBounds replaces them whenever width or height is 0 or
        // more. Passing -1 keeps them.
        this.width = GameFont.stringWidth(font, text) + 2 * PADDING;
        this.height = GameFont.fontHeight(font) + 2;
        setBounds(x, y, width, height);
    }

    /** -1 keeps the width or height and centres x or y in the 128x116 area. */
    public void setBounds(int x, int y, int width, int height) {
        if (width >= 0) {
            this.width = width;
        }
        if (height >= 0) {
            this.height = height;
        }
        this.x = x >= 0 ? x : (128 - this.width) / 2;
        this.y = y >= 0 ? y : (116 - this.height) / 2;
    }

    public void setOption(int glyphId) {
        this.glyph = glyphId;
        // The 7 px glyph plus a padding gap is the same offset that paint adds before the text. A
        // later setBounds with a width of 0 or more drops this widening.
        this.width += 7 + PADDING;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setOptionText(String text) {
        // Only the first line is replaced, as a row holds one line.
        this.lines[0] = text;
    }

    public void paint(Graphics g) {
        if (!this.visible) {
            return;
        }
        if (this.dialog) {
            g.setColor(0x000000);
            g.fillRect(this.x, this.y, this.width, this.height);
            g.setColor(0xffffff);
            g.drawRect(this.x, this.y, this.width - 1, this.height - 1);
        } else if (this.style == 2 || this.style == 3) {
            g.setColor(this.style == 3 ? 0xc00000 : 0x000060);
            g.fillRect(this.x, this.y, this.width, this.height);
        }
        int textX = this.x + PADDING;
        if (this.glyph >= 0) {
            // Centres the 7 px glyph vertically in the box.
            GameFont.drawGlyph(this.glyph, g, textX, this.y + (this.height - 7) / 2);
            textX += 7 + PADDING;
        }
        // A centred anchor moves the text to the box's middle, so the glyph offset only shifts
        // left-anchored text.
        if ((this.anchor & Graphics.HCENTER) != 0) {
            textX = this.x + this.width / 2;
        }
        // Dialog text starts below the padding, while a row starts 1 px down, matching the 2 px
        // added to its font height.
        int lineY = this.y + (this.dialog ? PADDING : 1);
        for (int i = 0; i < this.lines.length; ++i) {
            GameFont.drawString(this.font, this.lines[i], g, textX, lineY, this.anchor);
            lineY += GameFont.getLineHeight(this.font);
        }
    }
}
