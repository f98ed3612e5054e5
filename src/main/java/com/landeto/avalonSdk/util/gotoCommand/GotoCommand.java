package com.landeto.avalonSdk.util.gotoCommand;

/**
 * Base class for the types of goto command.
 */
public abstract class GotoCommand {}
