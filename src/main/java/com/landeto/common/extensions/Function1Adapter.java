/*
 * Lets one Function1 class stand in for two call shapes chosen by type. Type 0 treats the argument
 * as a Map.Entry for MapKt.invokeForEntry, and any other value treats it as a Throwable for
 * ExceptionsConstructorKt.b, passing the wrapped function along.
 */
package com.landeto.common.extensions;

import java.util.Map;

import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.internal.ExceptionsConstructorKt;

public final class Function1Adapter implements Function1 {
    public final int type;
    public final Function1 function;

    public Function1Adapter(int type, Function1 function) {
        this.type = type;
        this.function = function;
    }

    @Override
    public final Object invoke(Object p0) {
        switch (type) {
            case 0:
                // An argument of the wrong class for the chosen type fails here with
                // ClassCastException.
                return MapKt.invokeForEntry(function, (java.util.Map.Entry)p0);
            default:
                return ExceptionsConstructorKt.b(function, (Throwable)p0);
        }
    }
}
