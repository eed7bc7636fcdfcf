/*
 * Stand-in for LWUIT's DataChangedListener (com.sun.lwuit.events), written for this project. It
 * is not the toolkit's own code.
 */
package com.sun.lwuit.events;

/**
 * Told of each change of a text field's text or a list model's items.
 */
public interface DataChangedListener {

    int REMOVED = 0;
    int ADDED = 1;
    int CHANGED = 2;

    void dataChanged(int type, int index);
}
