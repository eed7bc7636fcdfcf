/*
 * Stand-in for LWUIT's SelectionListener (com.sun.lwuit.events), written for this project. It is
 * not the toolkit's own code.
 */
package com.sun.lwuit.events;

/**
 * Told of each change of a list's selected index.
 */
public interface SelectionListener {

    void selectionChanged(int oldSelected, int newSelected);
}
