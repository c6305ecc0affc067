package com.eclipsesource.v8;

import org.openjdk.nashorn.api.scripting.AbstractJSObject;
import org.openjdk.nashorn.api.scripting.ScriptObjectMirror;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Stand-in for J2V8's V8Object (com.eclipsesource.v8): a JavaScript object of a {@link V8} runtime,
 * here a Nashorn object.
 */
public class V8Object extends V8Value {

    final ScriptObjectMirror mObject;

    /**
     * A new empty object.
     */
    public V8Object(V8 v8) {
        this(v8, (ScriptObjectMirror) v8.eval("({})"));
    }

    V8Object(V8 v8, ScriptObjectMirror object) {
        this.v8 = v8;
        mObject = object;
    }

    /**
     * The property's value: an integral number as Integer, an array as V8Array, an object as V8Object.
     */
    public Object get(String key) {
        return v8.toJava(mObject.getMember(key));
    }

    public V8Object add(String key, V8Value value) {
        mObject.setMember(key, ((V8Object) value).mObject);
        return this;
    }

    /**
     * Makes jsName a function of this object that calls the public method javaName of receiver.
     */
    public V8Object registerJavaMethod(Object receiver, String jsName, String javaName, Class<?>[] parameterTypes) {
        Method method;
        try {
            method = receiver.getClass().getMethod(javaName, parameterTypes);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(e);
        }
        method.setAccessible(true);
        mObject.setMember(jsName, new AbstractJSObject() {
            @Override
            public boolean isFunction() {
                return true;
            }

            @Override
            public Object call(Object thiz, Object... args) {
                try {
                    return method.invoke(receiver, Arrays.copyOf(args, parameterTypes.length));
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        return this;
    }
}
