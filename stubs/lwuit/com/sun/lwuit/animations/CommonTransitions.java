/*
 * Stand-in for LWUIT's CommonTransitions (com.sun.lwuit.animations), written for this project.
 * It is not the toolkit's own code.
 */
package com.sun.lwuit.animations;

public class CommonTransitions extends Transition {

    /** No animation: the screen changes at once. */
    public static CommonTransitions createEmpty() {
        return new CommonTransitions();
    }
}
