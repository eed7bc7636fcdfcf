/*
 * Stand-in for LWUIT's Image (com.sun.lwuit), written for this project from the app's calls and
 * built on MIDP's lcdui. It is not the toolkit's own code.
 */
package com.sun.lwuit;

import javax.microedition.lcdui.game.Sprite;

/**
 * An lcdui image. Images made with createImage(w, h) can be drawn on; the others are immutable.
 * The last scaled copy of an immutable image is kept, as it is asked for on every paint.
 */
public class Image {

    private final javax.microedition.lcdui.Image img;
    private Image scaledCache;

    private Image(javax.microedition.lcdui.Image img) {
        this.img = img;
    }

    public static Image createImage(int w, int h) {
        return new Image(javax.microedition.lcdui.Image.createImage(Math.max(w, 1), Math.max(h, 1)));
    }

    /** A mutable image filled with the colour; mutable lcdui images are opaque, so alpha is dropped. */
    public static Image createImage(int w, int h, int fillColor) {
        Image i = createImage(w, h);
        javax.microedition.lcdui.Graphics g = i.img.getGraphics();
        g.setColor(fillColor & 0xffffff);
        g.fillRect(0, 0, w, h);
        return i;
    }

    /** Decodes a PNG. */
    public static Image createImage(byte[] bytes, int offset, int length) {
        return new Image(javax.microedition.lcdui.Image.createImage(bytes, offset, length));
    }

    static Image createImage(int[] argb, int w, int h) {
        return new Image(javax.microedition.lcdui.Image.createRGBImage(argb, w, h, true));
    }

    javax.microedition.lcdui.Image lcdui() {
        return img;
    }

    public int getWidth() {
        return img.getWidth();
    }

    public int getHeight() {
        return img.getHeight();
    }

    public Graphics getGraphics() {
        return new Graphics(img.getGraphics());
    }

    public int[] getRGB() {
        int[] argb = new int[getWidth() * getHeight()];
        img.getRGB(argb, 0, getWidth(), 0, 0, getWidth(), getHeight());
        return argb;
    }

    public Image subImage(int x, int y, int w, int h, boolean processAlpha) {
        return new Image(javax.microedition.lcdui.Image.createImage(img, x, y, w, h, Sprite.TRANS_NONE));
    }

    /** Turns the image clockwise by 90, 180 or 270 degrees. */
    public Image rotate(int degrees) {
        int t = degrees == 90 ? Sprite.TRANS_ROT90 : degrees == 180 ? Sprite.TRANS_ROT180 : degrees == 270 ? Sprite.TRANS_ROT270 : Sprite.TRANS_NONE;
        return new Image(javax.microedition.lcdui.Image.createImage(img, 0, 0, getWidth(), getHeight(), t));
    }

    public Image scaledWidth(int w) {
        return scaled(w, Math.max(1, getHeight() * w / getWidth()));
    }

    public Image scaledHeight(int h) {
        return scaled(Math.max(1, getWidth() * h / getHeight()), h);
    }

    /** Nearest-neighbour scaling to w x h. */
    public Image scaled(int w, int h) {
        w = Math.max(w, 1);
        h = Math.max(h, 1);
        if (w == getWidth() && h == getHeight()) {
            return this;
        }
        Image cached = scaledCache;
        if (cached != null && cached.getWidth() == w && cached.getHeight() == h) {
            return cached;
        }
        int sw = getWidth();
        int sh = getHeight();
        int[] src = getRGB();
        int[] dst = new int[w * h];
        for (int y = 0; y < h; y++) {
            int row = (y * sh / h) * sw;
            for (int x = 0; x < w; x++) {
                dst[y * w + x] = src[row + x * sw / w];
            }
        }
        Image result = createImage(dst, w, h);
        if (!img.isMutable()) {
            scaledCache = result;
        }
        return result;
    }
}
