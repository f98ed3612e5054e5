/*
 * Draws one string centered in its bounds, with a drawable size taken from the measured text. The
 * constructor resolves size and color resources from the config, builds an anti-aliased, centered
 * sans-serif paint and measures once; draw then centers the baseline vertically.
 */
package com.landeto.avalonSdk.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * This class extends {@link Drawable} to provide styled text as content.
 */
public final class TextDrawable extends Drawable {

    /** Calculated text bounds. */
    public final int intrinsicHeight;
    public final int intrinsicWidth;

    /** Target text style. */
    public final Paint paint;

    /** Target text content. */
    public final String text;

    /** True if the base text was homogeneously upper-case. */
    public final boolean uppercase;

    public TextDrawable(TextDrawableConfig config) {
        this.text = config.text + "";
        // Text with no lowercase letters, such as "ABC" or "123", counts as uppercase; a null text
        // throws NullPointerException here.
        this.uppercase = config.text.equals(config.text.toUpperCase());

        final Context context = config.context;
        final float textSize = context.getResources().getDimensionPixelSize(config.textSizeResId);
        final int color = context.getResources().getColor(config.colorResId);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(color);
        // applyDimension with the pixel unit returns the pixel size unchanged.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, textSize, context.getResources().getDisplayMetrics()));
        paint.setTypeface(Typeface.create("sans-serif", 0));

        // Adding 0.5 before the int cast rounds the width, so 41.6 becomes 42.
        intrinsicWidth = (int)(paint.measureText(text, 0, text.length()) + 0.5);
        intrinsicHeight = paint.getFontMetricsInt(null);
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();

        final float cx = bounds.centerX();
        final float cy = bounds.centerY();

        if (uppercase) {
            // Caps sit almost entirely above the baseline, so shifting by half the negative ascent
            // lowers the baseline enough to center them.
            canvas.drawText(text, 0, text.length(), cx, cy - paint.ascent() / 2, paint);
        } else {
            // Centers the ascent-to-descent span: with ascent -30 and descent 8, the baseline
            // lands at cy + 11.
            canvas.drawText(text, 0, text.length(), cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }
}
