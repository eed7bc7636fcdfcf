/*
 * Stand-in for LWUIT's Layout (com.sun.lwuit.layouts), written for this project. It is not the
 * toolkit's own code.
 */
package com.sun.lwuit.layouts;

import com.sun.lwuit.Component;
import com.sun.lwuit.Container;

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
        c.setX(x);
        c.setY(y);
        c.setWidth(Math.max(0, w));
        c.setHeight(Math.max(0, h));
    }
}
