/*
 * Stand-in for LWUIT's DefaultListCellRenderer (com.sun.lwuit.list), written for this project
 * from the app's calls. It is not the toolkit's own code.
 */
package com.sun.lwuit.list;

import com.sun.lwuit.Component;
import com.sun.lwuit.Label;
import com.sun.lwuit.List;
import com.sun.lwuit.plaf.Style;

/**
 * Paints a row as the item's text, optionally numbered, in the selected style on the selected
 * row.
 */
public class DefaultListCellRenderer extends Label implements ListCellRenderer {

    private boolean showNumbers = true;
    private boolean selected;

    public void setShowNumbers(boolean show) {
        showNumbers = show;
    }

    public Component getListCellRendererComponent(List list, Object value, int index, boolean isSelected) {
        selected = isSelected;
        setText((showNumbers ? (index + 1) + ". " : "") + String.valueOf(value));
        return this;
    }

    public Component getListFocusComponent(List list) {
        return null;
    }

    public Style getStyle() {
        return selected ? getSelectedStyle() : getUnselectedStyle();
    }
}
