package com.landeto.avalonSdk.databinding;

import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Holds the views of one constraint layout so callers can reach them by field. Every reference is
 * fixed when the binding is constructed.
 */
public final class ConstraintLayoutViewBinding {
    public final Button firstButton;
    public final ConstraintLayout rootView;
    public final Button secondButton;
    public final TextView subtitleText;
    public final Button thirdButton;
    public final TextView titleText;

    public ConstraintLayoutViewBinding(ConstraintLayout rootView, TextView titleText, Button firstButton, TextView subtitleText, Button secondButton, Button thirdButton) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.firstButton = firstButton;
        this.subtitleText = subtitleText;
        this.secondButton = secondButton;
        this.thirdButton = thirdButton;
    }

}
