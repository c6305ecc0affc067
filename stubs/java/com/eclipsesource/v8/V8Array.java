package com.eclipsesource.v8;

import org.openjdk.nashorn.api.scripting.ScriptObjectMirror;

/**
 * Stand-in for J2V8's V8Array (com.eclipsesource.v8): a JavaScript array of a {@link V8} runtime, here
 * a Nashorn array.
 */
public class V8Array extends V8Object {

    V8Array(V8 v8, ScriptObjectMirror array) {
        super(v8, array);
    }

    public int length() {
        return ((Number) mObject.getMember("length")).intValue();
    }

    /**
     * The element's value, converted as {@link V8Object#get(String)} does.
     */
    public Object get(int index) {
        return v8.toJava(mObject.getSlot(index));
    }
}
