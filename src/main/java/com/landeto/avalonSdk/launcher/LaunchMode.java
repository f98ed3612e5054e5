/*
 * Names the two launch modes the SDK knows: READER and PROBE.
 */
package com.landeto.avalonSdk.launcher;

public enum LaunchMode {
	READER,
	PROBE
}
