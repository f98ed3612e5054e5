package com.landeto.avalonSdk.util;

import android.content.Context;

/**
 * This class is meant to represent all arguments necessary to create a TextDrawable.
 */
public final class TextDrawableConfig {

    /** Context of the Drawable's host Element/Component. */
    public Context context;

    /** Text to be displayed by the Drawable. */
    public String text;

    /** Font Size for the Drawable's text. (resource id) */
    public int textSizeResId;

    /** Text Color for the Drawable's text. (resource id) */
    public int colorResId;
}
