package com.eclipsesource.v8;

/**
 * Stand-in for J2V8's V8Value (com.eclipsesource.v8, whose native engine has no Linux Arm build): a
 * value of a runtime, here held by Nashorn. Nashorn's values are garbage-collected, so release frees
 * nothing.
 */
public abstract class V8Value {

    protected V8 v8;

    public V8 getRuntime() {
        return v8;
    }

    public void release() {
    }
}
