/*
 * Groups a linear-layout root with its list and its action button. Unlike the constraint-layout
 * binding it has no inflate or bind methods, so a caller must look up the views and pass them in.
 */
package com.landeto.avalonSdk.databinding;

import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

public final class LinearLayoutViewBinding {
    public final Button actionButton;
    public final RecyclerView recyclerView;
    public final LinearLayout rootView;

    public LinearLayoutViewBinding(LinearLayout rootView, RecyclerView recyclerView, Button actionButton) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.actionButton = actionButton;
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
