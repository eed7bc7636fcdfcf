/*
 * Stand-in for LWUIT's CoordinateLayout (com.sun.lwuit.layouts), written for this project. It is
 * not the toolkit's own code.
 */
package com.sun.lwuit.layouts;

import com.sun.lwuit.Component;
import com.sun.lwuit.Container;

/**
 * Each component stays at its own x and y with its preferred size; the container wants the size
 * given here.
 */
public class CoordinateLayout extends Layout {

    private final int width;
    private final int height;

    public CoordinateLayout(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void layoutContainer(Container parent) {
        for (int i = 0; i < parent.getComponentCount(); i++) {
            Component c = parent.getComponentAt(i);
            c.setWidth(c.getPreferredW());
            c.setHeight(c.getPreferredH());
        }
    }

    public int[] getPreferredSize(Container parent) {
        return new int[] {width, height};
    }
}
