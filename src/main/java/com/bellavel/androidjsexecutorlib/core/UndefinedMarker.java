/*
 * Marker that JsContainer.toJson turns into null wherever it appears.
 */
package com.bellavel.androidjsexecutorlib.core;

public final class UndefinedMarker {
}
