package com.landeto.common.generalInterfaces;

/**
 * A step to run later with the result of some work; the result may be null.
 */
public interface ResultAction<T> {
    void performAction(T withResult);
}
