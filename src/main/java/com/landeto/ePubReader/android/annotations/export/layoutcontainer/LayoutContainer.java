/*
 * Base for export blocks that draw onto a Canvas and report their height; createLayout wraps text
 * left-aligned at a given pixel width, with normal line spacing and no extra font padding.
 */
package com.landeto.ePubReader.android.annotations.export.layoutcontainer;

import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public abstract class LayoutContainer {
    public abstract void draw2(Canvas canvas);

    public abstract int getHeight();

    public static StaticLayout createLayout(String charSequence, TextPaint textPaint, int widthPixels) {
        return new StaticLayout(charSequence, textPaint, widthPixels, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
    }
}
