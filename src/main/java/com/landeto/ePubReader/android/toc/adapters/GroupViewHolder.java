package com.landeto.ePubReader.android.toc.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landeto.common.view.downloadView.MheDownloadView;

/** The views of one chapter-group row: its title, download control and expand caret. */
final class GroupViewHolder {
    View containerView;
    TextView titleView;
    MheDownloadView downloadView;
    ImageView indicatorView;
}
