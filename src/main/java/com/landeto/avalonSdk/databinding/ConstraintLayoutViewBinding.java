/*
 * Holds typed references to a constraint-layout screen's title, subtitle and three buttons, so
 * callers find each view once instead of by ID on every use. Callers either inflate the layout
 * through one of the inflate methods, which end in bind, or call bind on a view that is already
 * inflated. getRoot then returns the view to hand to setContentView or to a parent.
 */
package com.landeto.avalonSdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.landeto.avalonSdk.R;

public final class ConstraintLayoutViewBinding {
    public final Button firstButton;
    public final ConstraintLayout rootView;
    public final Button secondButton;
    public final TextView subtitleText;
    public final Button thirdButton;
    public final TextView titleText;

    /**
     * The parameter order differs from the field order, so code that builds an instance by hand
     * must follow this signature rather than the field list.
     */
    public ConstraintLayoutViewBinding(ConstraintLayout rootView, TextView titleText, Button firstButton, TextView subtitleText, Button secondButton, Button thirdButton) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.firstButton = firstButton;
        this.subtitleText = subtitleText;
        this.secondButton = secondButton;
        this.thirdButton = thirdButton;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates the recharge welcome layout (R.layout.activity_welcome_to_recharge) and binds its
     * views: the bookless notice (title), the exit, reader and probe buttons and the type line.
     */
    public static ConstraintLayoutViewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ConstraintLayoutViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing false for attach means inflate always returns the layout's own root, never the
        // parent, so the cast in bind holds. The view is added by hand afterwards; with
        // attachToParent true, parent must not be null.
        View root = inflater.inflate(R.layout.activity_welcome_to_recharge, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ConstraintLayoutViewBinding bind(View root) {
        // The root must be a ConstraintLayout or the cast throws ClassCastException. An ID missing
        // from the layout leaves its field null instead of failing here.
        return new ConstraintLayoutViewBinding((ConstraintLayout) root,
                root.findViewById(R.id.title_text),
                root.findViewById(R.id.first_button),
                root.findViewById(R.id.subtitle_text),
                root.findViewById(R.id.second_button),
                root.findViewById(R.id.third_button));
    }
}
