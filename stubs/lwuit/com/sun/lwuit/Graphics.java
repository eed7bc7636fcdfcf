/*
 * Stand-in for LWUIT's Graphics (com.sun.lwuit), written for this project from the app's calls
 * and built on MIDP's lcdui. It is not the toolkit's own code.
 */
package com.sun.lwuit;

/**
 * Draws on an lcdui Graphics. Strings and images are placed by their top left corner.
 */
public class Graphics {

    private static final int TOP_LEFT = javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT;

    private final javax.microedition.lcdui.Graphics g;
    private Font font = Font.getDefaultFont();
    private static javax.microedition.lcdui.Image lastFill;
    private static int lastFillColor;

    Graphics(javax.microedition.lcdui.Graphics g) {
        this.g = g;
    }

    public void setColor(int rgb) {
        g.setColor(rgb & 0xffffff);
    }

    public int getColor() {
        return g.getColor();
    }

    public void setFont(Font f) {
        font = f;
        g.setFont(f.lcdui());
    }

    public Font getFont() {
        return font;
    }

    public void setAntiAliased(boolean a) {
    }

    public void setAntiAliasedText(boolean a) {
    }

    public void translate(int x, int y) {
        g.translate(x, y);
    }

    public int getTranslateX() {
        return g.getTranslateX();
    }

    public int getTranslateY() {
        return g.getTranslateY();
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }

    public void drawRect(int x, int y, int w, int h) {
        g.drawRect(x, y, w, h);
    }

    public void fillRect(int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    public void drawRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
        g.drawRoundRect(x, y, w, h, arcW, arcH);
    }

    public void fillRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
        g.fillRoundRect(x, y, w, h, arcW, arcH);
    }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        g.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    public void drawString(String s, int x, int y) {
        g.drawString(s, x, y, TOP_LEFT);
    }

    public void drawImage(Image img, int x, int y) {
        if (img != null) {
            g.drawImage(img.lcdui(), x, y, TOP_LEFT);
        }
    }

    /**
     * Fills the rectangle with colours running from start to end, left to right when horizontal
     * is true, else top to bottom.
     */
    public void fillLinearGradient(int start, int end, int x, int y, int w, int h, boolean horizontal) {
        int steps = horizontal ? w : h;
        int old = g.getColor();
        for (int i = 0; i < steps; i++) {
            g.setColor(mix(start, end, i, steps));
            if (horizontal) {
                g.fillRect(x + i, y, 1, h);
            } else {
                g.fillRect(x, y + i, w, 1);
            }
        }
        g.setColor(old);
    }

    private static int mix(int a, int b, int i, int n) {
        int c = 0;
        for (int shift = 0; shift <= 16; shift += 8) {
            int ca = (a >> shift) & 0xff;
            int cb = (b >> shift) & 0xff;
            c |= (ca + (cb - ca) * i / Math.max(n - 1, 1)) << shift;
        }
        return c;
    }

    /**
     * Fills with an ARGB colour, blending by its alpha. A translucent fill is drawn as an image,
     * since the emulator's drawRGB neither blends nor translates; the last one is kept.
     */
    void fillRectAlpha(int x, int y, int w, int h, int argb) {
        int alpha = argb >>> 24;
        if (w <= 0 || h <= 0 || alpha == 0) {
            return;
        }
        if (alpha == 255) {
            int old = g.getColor();
            g.setColor(argb & 0xffffff);
            g.fillRect(x, y, w, h);
            g.setColor(old);
            return;
        }
        javax.microedition.lcdui.Image fill = lastFill;
        if (fill == null || fill.getWidth() != w || fill.getHeight() != h || lastFillColor != argb) {
            int[] pixels = new int[w * h];
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = argb;
            }
            fill = javax.microedition.lcdui.Image.createRGBImage(pixels, w, h, true);
            lastFill = fill;
            lastFillColor = argb;
        }
        g.drawImage(fill, x, y, TOP_LEFT);
    }

    int getClipX() {
        return g.getClipX();
    }

    int getClipY() {
        return g.getClipY();
    }

    int getClipWidth() {
        return g.getClipWidth();
    }

    int getClipHeight() {
        return g.getClipHeight();
    }

    void setClip(int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    void clipRect(int x, int y, int w, int h) {
        g.clipRect(x, y, w, h);
    }
}
