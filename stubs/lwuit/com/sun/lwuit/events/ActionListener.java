/*
 * Stand-in for LWUIT's ActionListener (com.sun.lwuit.events), written for this project. It is
 * not the toolkit's own code.
 */
package com.sun.lwuit.events;

public interface ActionListener {

    void actionPerformed(ActionEvent evt);
}
