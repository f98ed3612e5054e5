/*
 * Empty interface that declares no methods.
 */
package com.landeto.probedecklib.control.probe;

public interface ProbeCardCallback {
}
