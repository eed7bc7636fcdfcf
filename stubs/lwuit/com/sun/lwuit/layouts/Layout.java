/*
 * Stand-in for LWUIT's Layout (com.sun.lwuit.layouts), written for this project. It is not the
 * toolkit's own code.
 */
package com.sun.lwuit.layouts;

import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.plaf.Style;

/**
 * Places a container's components: sets their x, y, width and height.
 */
public abstract class Layout {

    public abstract void layoutContainer(Container parent);

    /** Width and height the container wants. */
    public abstract int[] getPreferredSize(Container parent);

    static int left(Container c) {
        return c.getStyle().getPadding(Component.LEFT) + c.getStyle().borderWidth();
    }

    static int top(Container c) {
        return c.getStyle().getPadding(Component.TOP) + c.getStyle().borderWidth();
    }

    static void place(Component c, int x, int y, int w, int h) {
        Style s = c.getStyle();
        c.setX(x + s.getMargin(Component.LEFT));
        c.setY(y + s.getMargin(Component.TOP));
        c.setWidth(Math.max(0, w - s.getMargin(Component.LEFT) - s.getMargin(Component.RIGHT)));
        c.setHeight(Math.max(0, h - s.getMargin(Component.TOP) - s.getMargin(Component.BOTTOM)));
    }

    static int outerW(Component c) {
        return c.getPreferredW() + c.getStyle().getMargin(Component.LEFT) + c.getStyle().getMargin(Component.RIGHT);
    }

    static int outerH(Component c) {
        return c.getPreferredH() + c.getStyle().getMargin(Component.TOP) + c.getStyle().getMargin(Component.BOTTOM);
    }
}
