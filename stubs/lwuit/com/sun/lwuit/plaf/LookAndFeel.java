/*
 * Stand-in for LWUIT's LookAndFeel (com.sun.lwuit.plaf), written for this project. It is not the
 * toolkit's own code.
 */
package com.sun.lwuit.plaf;

/**
 * Sizes of the toolkit's own decorations.
 */
public class LookAndFeel {

    public int getVerticalScrollWidth() {
        return 4;
    }
}
