/*
 * Stand-in for LWUIT's Border (com.sun.lwuit.plaf), written for this project. It is not the
 * toolkit's own code.
 */
package com.sun.lwuit.plaf;

import com.sun.lwuit.Graphics;

/**
 * A plain line around a component.
 */
public class Border {

    private final int thickness;
    private final int color;

    private Border(int thickness, int color) {
        this.thickness = thickness;
        this.color = color;
    }

    public static Border createLineBorder(int thickness, int color) {
        return new Border(thickness, color);
    }

    public int getThickness() {
        return thickness;
    }

    public void paint(Graphics g, int x, int y, int w, int h) {
        g.setColor(color);
        for (int i = 0; i < thickness; i++) {
            g.drawRect(x + i, y + i, w - 1 - 2 * i, h - 1 - 2 * i);
        }
    }
}
