/*
 * Rhino callable returning its second argument; as a JSON.parse reviver, called with key then
 * value, it keeps each value.
 */
package com.bellavel.androidjsexecutorlib.core;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

public final class ReturnSecondArgCallable implements Callable {
    @Override
    public final Object call(Context context, Scriptable scriptable, Scriptable scriptable1, Object[] objects) {
        return objects[1];
    }
}
