/*
 * Stand-in for LWUIT's Transition (com.sun.lwuit.animations), written for this project. It is
 * not the toolkit's own code.
 */
package com.sun.lwuit.animations;

/**
 * How a form or dialog comes and goes; screens change at once here.
 */
public abstract class Transition {
}
