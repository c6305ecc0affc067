package com.eclipsesource.v8;

import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;
import org.openjdk.nashorn.api.scripting.ScriptObjectMirror;

import javax.script.ScriptEngine;
import javax.script.ScriptException;

/**
 * Stand-in for J2V8's V8 runtime (com.eclipsesource.v8), whose native engine has no Linux Arm build:
 * the work is handed on to Nashorn in its ES6 mode. The runtime is its global object. Values come back
 * as J2V8 gives them: integral numbers as Integer, other numbers as Double, arrays as V8Array, objects
 * as V8Object. A script error throws a RuntimeException.
 */
public class V8 extends V8Object {

    private final ScriptEngine mEngine;

    private V8(ScriptEngine engine) {
        super(null, (ScriptObjectMirror) eval(engine, "this"));
        v8 = this;
        mEngine = engine;
    }

    public static V8 createV8Runtime() {
        return new V8(new NashornScriptEngineFactory()
                .getScriptEngine(new String[]{"--language=es6"}, V8.class.getClassLoader()));
    }

    public Object executeScript(String script) {
        return toJava(eval(script));
    }

    /**
     * Calls the global function name with the given arguments.
     */
    public Object executeJSFunction(String name, Object... parameters) {
        return toJava(mObject.callMember(name, parameters));
    }

    public void release(boolean reportMemoryLeaks) {
    }

    Object eval(String script) {
        return eval(mEngine, script);
    }

    private static Object eval(ScriptEngine engine, String script) {
        try {
            return engine.eval(script);
        } catch (ScriptException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    Object toJava(Object value) {
        if (value instanceof ScriptObjectMirror) {
            ScriptObjectMirror object = (ScriptObjectMirror) value;
            return object.isArray() ? new V8Array(this, object) : new V8Object(this, object);
        }
        if (value instanceof Number) {
            double number = ((Number) value).doubleValue();
            return number == (int) number ? (Object) (int) number : (Object) number;
        }
        return ScriptObjectMirror.isUndefined(value) ? null : value;
    }
}
