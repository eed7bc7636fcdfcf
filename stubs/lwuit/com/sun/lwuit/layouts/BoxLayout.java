/*
 * Stand-in for LWUIT's BoxLayout (com.sun.lwuit.layouts), written for this project. It is not the
 * toolkit's own code.
 */
package com.sun.lwuit.layouts;

import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.plaf.Style;

/**
 * Components in a row (X_AXIS) or a column (Y_AXIS) with their preferred sizes, stretched across
 * the other axis.
 */
public class BoxLayout extends Layout {

    public static final int X_AXIS = 1;
    public static final int Y_AXIS = 2;

    private final int axis;

    public BoxLayout(int axis) {
        this.axis = axis;
    }

    public void layoutContainer(Container parent) {
        Style s = parent.getStyle();
        int innerW = parent.getWidth() - s.getHorizontalInsets();
        int innerH = parent.getHeight() - s.getVerticalInsets();
        // Components are always placed left to right from the top-left inset; LWUIT's own
        // BoxLayout reverses an X_AXIS row when the container is right to left.
        int pos = axis == X_AXIS ? left(parent) : top(parent);
        for (int i = 0; i < parent.getComponentCount(); i++) {
            Component c = parent.getComponentAt(i);
            if (axis == X_AXIS) {
                int w = c.getPreferredW();
                place(c, pos, top(parent), w, innerH);
                pos += w;
            } else {
                int h = c.getPreferredH();
                place(c, left(parent), pos, innerW, h);
                pos += h;
            }
        }
    }

    public int[] getPreferredSize(Container parent) {
        int along = 0;
        int across = 0;
        for (int i = 0; i < parent.getComponentCount(); i++) {
            Component c = parent.getComponentAt(i);
            along += axis == X_AXIS ? c.getPreferredW() : c.getPreferredH();
            across = Math.max(across, axis == X_AXIS ? c.getPreferredH() : c.getPreferredW());
        }
        Style s = parent.getStyle();
        if (axis == X_AXIS) {
            return new int[] {along + s.getHorizontalInsets(), across + s.getVerticalInsets()};
        }
        return new int[] {across + s.getHorizontalInsets(), along + s.getVerticalInsets()};
    }
}
