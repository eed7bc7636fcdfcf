/*
 * Stand-in for LWUIT's Style (com.sun.lwuit.plaf), written for this project from the app's calls.
 * It is not the toolkit's own code.
 */
package com.sun.lwuit.plaf;

import com.sun.lwuit.Component;
import com.sun.lwuit.Font;
import com.sun.lwuit.Image;

/**
 * How a component looks: colours, transparency, background image or gradient, font, padding,
 * margins and border.
 */
public class Style {

    /** Background type: a vertical gradient from the start to the end colour. */
    public static final byte BACKGROUND_GRADIENT_LINEAR_VERTICAL = 6;

    private int fgColor;
    private int bgColor;
    private int transparency;
    private Image bgImage;
    private byte backgroundType;
    private int gradientStart;
    private int gradientEnd;
    private Font font;
    private final int[] padding = {2, 2, 2, 2};
    private Border border;

    public Style(int fgColor, int bgColor, int transparency, Border border) {
        this.fgColor = fgColor;
        this.bgColor = bgColor;
        this.transparency = transparency;
        this.border = border;
    }

    public int getFgColor() {
        return fgColor;
    }

    public void setFgColor(int c) {
        fgColor = c;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int c) {
        bgColor = c;
    }

    public int getBgTransparency() {
        return transparency;
    }

    public void setBgTransparency(int t) {
        transparency = t & 0xff;
    }

    public Image getBgImage() {
        return bgImage;
    }

    public void setBgImage(Image i) {
        bgImage = i;
    }

    public byte getBackgroundType() {
        return backgroundType;
    }

    public void setBackgroundType(byte t) {
        backgroundType = t;
    }

    public int getBackgroundGradientStartColor() {
        return gradientStart;
    }

    public void setBackgroundGradientStartColor(int c) {
        gradientStart = c;
    }

    public int getBackgroundGradientEndColor() {
        return gradientEnd;
    }

    public void setBackgroundGradientEndColor(int c) {
        gradientEnd = c;
    }

    public Font getFont() {
        return font == null ? Font.getDefaultFont() : font;
    }

    public void setFont(Font f) {
        font = f;
    }

    /** Side is Component.TOP, BOTTOM, LEFT or RIGHT; the layout here is always left to right. */
    public int getPadding(boolean rtl, int side) {
        return padding[side];
    }

    public int getPadding(int side) {
        return padding[side];
    }

    public void setPadding(int side, int p) {
        padding[side] = p;
    }

    /** Components have no margins here. */
    public int getMargin(int side) {
        return 0;
    }

    public Border getBorder() {
        return border;
    }

    public void setBorder(Border b) {
        border = b;
    }

    /** Padding plus border on both sides of one axis. */
    public int getHorizontalInsets() {
        return padding[Component.LEFT] + padding[Component.RIGHT] + 2 * borderWidth();
    }

    public int getVerticalInsets() {
        return padding[Component.TOP] + padding[Component.BOTTOM] + 2 * borderWidth();
    }

    public int borderWidth() {
        return border == null ? 0 : border.getThickness();
    }
}
