/*
 * A text view that turns '•' markers into paragraph bullets. setBulletedText strips the markers,
 * records where each bulleted run starts and ends, and applies BulletSpans using the current gap
 * width and bullet color. The gap and color setters affect only later setBulletedText calls.
 */
package com.landeto.avalonSdk.views.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class BulletTextView extends androidx.appcompat.widget.AppCompatTextView {

    /**
     * Gap in pixels between the bullet and the text.
     */
    public int gapWidthPx = 5;

    public int bulletColor = Color.BLACK;

    public BulletTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBulletColorRes(int colorRes) {
        // The resource id is resolved to a color now through the view's context;
        // setBulletColorValue takes an already resolved color value.
        this.bulletColor = ContextCompat.getColor(getContext(), colorRes);
    }

    public void setBulletColorValue(int value){
        this.bulletColor = value;
    }
    /**
     * Each '•' is dropped and its index kept. Every '\n' is kept, and while a span is open the index
     * after it is recorded.
     * Indexes pair up as span start and end. "•a\n•b" becomes "a\nb" with indexes [0,2,2]. Padding
     * to [0,2,2,3] gives spans 0–2 and 2–3.
     */
    public void setBulletedText(CharSequence text) {
        StringBuilder stringBuilder = new StringBuilder();
        List<Integer> spannableAvoidedPosList = new ArrayList<>();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            switch (ch) {
                case '•':
                    // Each '•' must sit at a line start, because Android rejects paragraph spans
                    // whose ends are not at paragraph boundaries.
                    spannableAvoidedPosList.add(stringBuilder.length());
                    break;
                case '\n':
                    stringBuilder.append(ch);
                    // An odd count means a start still waits for its end, so the run closes just
                    // after this newline, which makes the span cover the whole line.
                    if (spannableAvoidedPosList.size() % 2 > 0) {
                        spannableAvoidedPosList.add(stringBuilder.length());
                    }
                    break;
                default:
                    stringBuilder.append(ch);
            }
        }
        // A final bullet with no trailing newline closes at the end of the text.
        if (spannableAvoidedPosList.size() % 2 > 0) {
            spannableAvoidedPosList.add(stringBuilder.length());
        }
        SpannableString spannableString = new SpannableString(stringBuilder.toString());
        // After padding, the count is even, so j + 1 is always in range.
        for (int j = 0; j < spannableAvoidedPosList.size(); j += 2) {
            spannableString.setSpan(new BulletSpan(gapWidthPx, bulletColor),
                    spannableAvoidedPosList.get(j),
                    spannableAvoidedPosList.get(j + 1),
                    Spanned.SPAN_PARAGRAPH);
        }
        super.setText(spannableString, TextView.BufferType.SPANNABLE);
    }

    public void setGapWidthPx(int gapWidthPx) {
        this.gapWidthPx = gapWidthPx;
    }
}
