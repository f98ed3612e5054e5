package com.landeto.ePubReader.android.viewRenderer.annotations;

import android.view.View;

/**
 * One view per highlight colour of the popup's palette: either the colour buttons or the marks
 * that show which colour is selected.
 */
public final class ColorViewSet {
    public final View yellow;
    public final View green;
    public final View blue;
    public final View pink;

    public ColorViewSet(View yellow, View green, View blue, View pink) {
        this.yellow = yellow;
        this.green = green;
        this.blue = blue;
        this.pink = pink;
    }
}
