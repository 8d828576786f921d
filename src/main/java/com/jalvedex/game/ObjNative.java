package com.jalvedex.game;

/**
 * A script object (a function or a value of the script engine) handed to Java through javafunc.
 * Java only keeps it and hands it back to callfunc2 and touchobj.
 */
public class ObjNative {
}
