import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text drawing on the device's system fonts. Font 0 is bold and carries its own light colour,
 * because its callers draw it on black; negative ids are plain and take the caller's colour.
 * Glyphs are 7 px icon cells side by side in /glyphs.png.
 */
public class GameFont {
    private static final int LIGHT_COLOUR = 0xffffff;
    private static final int GLYPH_SIZE = 7;
    private static final String BREAK = "<BR>";
    private static Image glyphs;

    /** Loads the glyph image at start-up. */
    public void load() {
        try {
            glyphs = Image.createImage("/glyphs.png");
        } catch (Exception e) {
        }
    }

    public static Font getFont(int font) {
        if (font >= 0) {
            return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        }
        return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    public static void drawString(int font, String text, Graphics g, int x, int y, int anchor) {
        g.setFont(getFont(font));
        if (font >= 0) {
            g.setColor(LIGHT_COLOUR);
        }
        g.drawString(text, x, y, anchor);
    }

    public static int stringWidth(int font, String text) {
        return getFont(font).stringWidth(text);
    }

    public static int fontHeight(int font) {
        return getFont(font).getHeight();
    }

    /** The distance between two lines of wrapped text. */
    public static int getLineHeight(int font) {
        return fontHeight(font) + 1;
    }

    public static void drawGlyph(int id, Graphics g, int x, int y) {
        if (glyphs == null) {
            return;
        }
        g.clipRect(x, y, GLYPH_SIZE, GLYPH_SIZE);
        g.drawImage(glyphs, x - id * GLYPH_SIZE, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 128, 116);
    }

    /**
     * Wraps paragraphs to width. Each <BR> starts a new line; a part after a <BR> that fits on one
     * line is centred. Returns { String[] lines, int[] centre flags }.
     */
    public static Object[] wrapText(int font, String[] paragraphs, int width) {
        Vector lines = new Vector();
        Vector centred = new Vector();
        for (int p = 0; p < paragraphs.length; ++p) {
            String rest = paragraphs[p];
            boolean afterBreak = false;
            while (rest != null) {
                int cut = rest.indexOf(BREAK);
                String part = cut < 0 ? rest : rest.substring(0, cut);
                rest = cut < 0 ? null : rest.substring(cut + BREAK.length());
                int first = lines.size();
                if (part.length() > 0 || afterBreak) {
                    wrapLine(font, part, width, lines);
                }
                boolean centre = afterBreak && lines.size() - first == 1 && part.length() > 0;
                while (centred.size() < lines.size()) {
                    centred.addElement(centre ? Boolean.TRUE : Boolean.FALSE);
                }
                afterBreak = true;
            }
        }
        String[] lineArray = new String[lines.size()];
        int[] flags = new int[lines.size()];
        lines.copyInto(lineArray);
        for (int i = 0; i < flags.length; ++i) {
            flags[i] = centred.elementAt(i) == Boolean.TRUE ? 1 : 0;
        }
        return new Object[] { lineArray, flags };
    }

    /** Word-wraps one line of text to width, adding the lines to out; empty text adds one empty line. */
    static void wrapLine(int font, String text, int width, Vector out) {
        String line = "";
        int start = 0;
        while (start <= text.length()) {
            int end = text.indexOf(' ', start);
            if (end < 0) {
                end = text.length();
            }
            String word = text.substring(start, end);
            String joined = line.length() == 0 ? word : line + " " + word;
            if (line.length() > 0 && stringWidth(font, joined) > width) {
                out.addElement(line);
                line = word;
            } else {
                line = joined;
            }
            start = end + 1;
        }
        out.addElement(line);
    }
}
