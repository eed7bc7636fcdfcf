/*
 * Stand-in for LWUIT's CheckBox (com.sun.lwuit), written for this project from the app's calls.
 * It is not the toolkit's own code.
 */
package com.sun.lwuit;

/**
 * A button that turns its selection over on each press.
 */
public class CheckBox extends RadioButton {

    public CheckBox(String text) {
        super(text);
    }

    String getUIID() {
        return "CheckBox";
    }

    void released() {
        setSelected(!isSelected());
        fireActionEvent();
    }

    boolean isRound() {
        return false;
    }
}
