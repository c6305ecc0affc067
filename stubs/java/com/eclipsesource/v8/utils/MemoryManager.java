package com.eclipsesource.v8.utils;

import com.eclipsesource.v8.V8;

/**
 * Stand-in for J2V8's MemoryManager (com.eclipsesource.v8.utils): the runtime's values are held by
 * Nashorn and garbage-collected, so release frees nothing.
 */
public class MemoryManager {

    public MemoryManager(V8 v8) {
    }

    public void release() {
    }
}
