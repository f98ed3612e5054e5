package com.landeto.ePubReader.android.toc.adapters;

import android.view.View;
import android.widget.TextView;

/** The views of one table-of-contents entry row. */
final class ChildViewHolder {
    View rowView;
    TextView titleView;
    /** Blank space before the title whose width indents the entry by its level. */
    TextView tabView;
}
