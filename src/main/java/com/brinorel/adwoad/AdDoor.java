/*
 * A single static switch, off by default, shared by the whole process.
 */
package com.brinorel.adwoad;

/**
 * The class <code>AdDoor</code> holds the library's debug switch.
 */
class AdDoor {

    static boolean bdebug = false;
}
