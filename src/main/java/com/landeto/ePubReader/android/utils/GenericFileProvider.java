package com.landeto.ePubReader.android.utils;

/**
 * File provider subclass with no members of its own.
 */
public class GenericFileProvider extends androidx.core.content.FileProvider {
  /**
   * Android creates declared providers through a public no-argument constructor.
   */
  public GenericFileProvider() {
    super(0);
  }
}
