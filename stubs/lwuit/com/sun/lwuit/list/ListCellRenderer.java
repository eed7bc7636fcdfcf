/*
 * Stand-in for LWUIT's ListCellRenderer (com.sun.lwuit.list), written for this project. It is
 * not the toolkit's own code.
 */
package com.sun.lwuit.list;

import com.sun.lwuit.Component;
import com.sun.lwuit.List;

/**
 * Gives the component that paints one row of a list, and the one painted behind the selected row.
 */
public interface ListCellRenderer {

    Component getListCellRendererComponent(List list, Object value, int index, boolean isSelected);

    Component getListFocusComponent(List list);
}
