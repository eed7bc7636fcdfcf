/*
 * Stand-in for LWUIT's DefaultListModel (com.sun.lwuit.list), written for this project from the
 * app's calls. It is not the toolkit's own code.
 */
package com.sun.lwuit.list;

import java.util.Vector;

import com.sun.lwuit.events.DataChangedListener;

/**
 * A list model over the given Vector itself, so items that the owner adds to the Vector show in
 * the list.
 */
public class DefaultListModel implements ListModel {

    private final Vector items;
    private final Vector listeners = new Vector();
    private int selected;

    public DefaultListModel(Vector items) {
        this.items = items;
    }

    public Object getItemAt(int index) {
        return index >= 0 && index < items.size() ? items.elementAt(index) : null;
    }

    public int getSize() {
        return items.size();
    }

    public int getSelectedIndex() {
        return selected;
    }

    public void setSelectedIndex(int index) {
        selected = index;
    }

    public void addDataChangedListener(DataChangedListener l) {
        listeners.addElement(l);
    }

    /** Empties the Vector and tells the listeners. */
    public void removeAll() {
        items.removeAllElements();
        selected = 0;
        for (int i = 0; i < listeners.size(); i++) {
            ((DataChangedListener) listeners.elementAt(i)).dataChanged(DataChangedListener.REMOVED, -1);
        }
    }
}
