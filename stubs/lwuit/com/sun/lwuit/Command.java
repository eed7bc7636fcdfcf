/*
 * Stand-in for LWUIT's Command (com.sun.lwuit), written for this project from the app's calls. It
 * is not the toolkit's own code.
 */
package com.sun.lwuit;

/**
 * An action offered on a soft button or in the menu; the ActionEvent of a pressed command has
 * the command as its source.
 */
public class Command {

    private final String name;

    public Command(String name) {
        this.name = name == null ? "" : name;
    }

    public String getCommandName() {
        return name;
    }

    public String toString() {
        return name;
    }
}
