/*
 * Stand-in for LWUIT's ActionEvent (com.sun.lwuit.events), written for this project. It is not
 * the toolkit's own code.
 */
package com.sun.lwuit.events;

/**
 * An action of a button, a list, a command or a form.
 */
public class ActionEvent {

    private final Object source;

    public ActionEvent(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }
}
