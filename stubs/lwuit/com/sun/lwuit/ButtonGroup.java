/*
 * Stand-in for LWUIT's ButtonGroup (com.sun.lwuit), written for this project from the app's
 * calls. It is not the toolkit's own code.
 */
package com.sun.lwuit;

import java.util.Vector;

/**
 * Radio buttons of which one at most is selected.
 */
public class ButtonGroup {

    private final Vector buttons = new Vector();

    public void add(RadioButton b) {
        buttons.addElement(b);
        b.group = this;
        if (b.isSelected()) {
            selected(b);
        }
    }

    void selected(RadioButton b) {
        for (int i = 0; i < buttons.size(); i++) {
            RadioButton other = (RadioButton) buttons.elementAt(i);
            if (other != b && other.isSelected()) {
                other.setSelected(false);
            }
        }
    }
}
