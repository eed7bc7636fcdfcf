/*
 * Stand-in for LWUIT's ListModel (com.sun.lwuit.list), written for this project. It is not the
 * toolkit's own code.
 */
package com.sun.lwuit.list;

import com.sun.lwuit.events.DataChangedListener;

/**
 * The items of a list and its selected index.
 */
public interface ListModel {

    Object getItemAt(int index);

    int getSize();

    int getSelectedIndex();

    void setSelectedIndex(int index);

    void addDataChangedListener(DataChangedListener l);
}
