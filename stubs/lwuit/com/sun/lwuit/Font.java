/*
 * Stand-in for LWUIT's Font (com.sun.lwuit), written for this project from the app's calls and
 * built on MIDP's lcdui. It is not the toolkit's own code.
 */
package com.sun.lwuit;

/**
 * A system font of the phone; faces, styles and sizes are lcdui's.
 */
public class Font {

    public static final int FACE_SYSTEM = javax.microedition.lcdui.Font.FACE_SYSTEM;
    public static final int FACE_PROPORTIONAL = javax.microedition.lcdui.Font.FACE_PROPORTIONAL;
    public static final int FACE_MONOSPACE = javax.microedition.lcdui.Font.FACE_MONOSPACE;
    public static final int STYLE_PLAIN = javax.microedition.lcdui.Font.STYLE_PLAIN;
    public static final int STYLE_BOLD = javax.microedition.lcdui.Font.STYLE_BOLD;
    public static final int STYLE_ITALIC = javax.microedition.lcdui.Font.STYLE_ITALIC;
    public static final int SIZE_SMALL = javax.microedition.lcdui.Font.SIZE_SMALL;
    public static final int SIZE_MEDIUM = javax.microedition.lcdui.Font.SIZE_MEDIUM;
    public static final int SIZE_LARGE = javax.microedition.lcdui.Font.SIZE_LARGE;

    private static Font defaultFont;
    private final javax.microedition.lcdui.Font font;

    private Font(javax.microedition.lcdui.Font font) {
        this.font = font;
    }

    public static Font createSystemFont(int face, int style, int size) {
        return new Font(javax.microedition.lcdui.Font.getFont(face, style, size));
    }

    public static Font getDefaultFont() {
        if (defaultFont == null) {
            defaultFont = createSystemFont(FACE_PROPORTIONAL, STYLE_PLAIN, SIZE_MEDIUM);
        }
        return defaultFont;
    }

    public int stringWidth(String s) {
        return font.stringWidth(s);
    }

    public int getHeight() {
        return font.getHeight();
    }

    javax.microedition.lcdui.Font lcdui() {
        return font;
    }
}
