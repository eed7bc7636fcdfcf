/*
 * Stand-in for LWUIT's BorderLayout (com.sun.lwuit.layouts), written for this project. It is not
 * the toolkit's own code.
 */
package com.sun.lwuit.layouts;

import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.plaf.Style;

/**
 * The EAST component gets its preferred width at the right edge, the CENTER component the rest.
 */
public class BorderLayout extends Layout {

    /**
     * Only CENTER and EAST exist in this stub. A component added under any other constraint is
     * never placed, while LWUIT also lays out NORTH, SOUTH and WEST.
     */
    public static final String CENTER = "Center";
    public static final String EAST = "East";

    public void layoutContainer(Container parent) {
        Style s = parent.getStyle();
        int innerW = parent.getWidth() - s.getHorizontalInsets();
        int innerH = parent.getHeight() - s.getVerticalInsets();
        Component east = find(parent, EAST);
        int eastW = east == null ? 0 : Math.min(east.getPreferredW(), innerW);
        if (east != null) {
            place(east, left(parent) + innerW - eastW, top(parent), eastW, innerH);
        }
        Component center = find(parent, CENTER);
        if (center != null) {
            place(center, left(parent), top(parent), innerW - eastW, innerH);
        }
    }

    public int[] getPreferredSize(Container parent) {
        Component east = find(parent, EAST);
        Component center = find(parent, CENTER);
        int w = (east == null ? 0 : east.getPreferredW()) + (center == null ? 0 : center.getPreferredW());
        int h = Math.max(east == null ? 0 : east.getPreferredH(), center == null ? 0 : center.getPreferredH());
        Style s = parent.getStyle();
        return new int[] {w + s.getHorizontalInsets(), h + s.getVerticalInsets()};
    }

    private static Component find(Container parent, String where) {
        for (int i = 0; i < parent.getComponentCount(); i++) {
            Component c = parent.getComponentAt(i);
            if (where.equals(parent.getConstraint(c))) {
                return c;
            }
        }
        return null;
    }
}
