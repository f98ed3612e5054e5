package com.landeto.common.generalInterfaces;

/**
 * A step to run later, with no input and no result.
 */
public interface Action {
    void performAction();
}
