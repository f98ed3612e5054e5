/*
 * Unchecked error thrown when a hidata version has no matching payload decoder.
 */
package com.landeto.avalonSdk.models.spkgv6.assessmentData;

public final class UnrecognizedObfuscationVersionException extends RuntimeException {

    public UnrecognizedObfuscationVersionException(String detailMessage) {
        super(detailMessage);
    }
}
