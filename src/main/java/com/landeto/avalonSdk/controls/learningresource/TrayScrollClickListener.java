/*
 * Handles taps that either scroll a tray's button strip or start and cancel an EPUB download for
 * one page of a spread. owner and threshold mean different things per mode. For MODE_PREVIOUS and
 * MODE_NEXT, owner must be a LearningResourceTray and threshold is a pixel distance. For any other
 * mode, owner must be a PageSpreadRendererFragment and threshold is a spread page number. An owner
 * of the wrong type fails with a ClassCastException when tapped.
 */
package com.landeto.avalonSdk.controls.learningresource;

import android.view.View;

import com.landeto.ePubReader.android.models.DataSourceContainer;
import com.landeto.ePubReader.android.models.TransactionState;
import com.landeto.ePubReader.android.pageSpread.presenter.PageSpreadPresenter;
import com.landeto.ePubReader.android.pageSpread.viewControllers.PageSpreadRendererFragment;

public final class TrayScrollClickListener implements View.OnClickListener {
    public static final int MODE_PREVIOUS = 0;
    public static final int MODE_NEXT = 1;


    public final Object owner;
    public final int threshold;
    public final int mode;


    public TrayScrollClickListener(Object owner, int threshold, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.threshold = threshold;
    }

    @Override
    public void onClick(View view) {
        switch(mode) {
            case TrayScrollClickListener.MODE_PREVIOUS:
                {
                    LearningResourceTray tray = (LearningResourceTray)owner;
                    // Steps 10 pixels past the threshold; with a 48-pixel button size the strip
                    // moves 58 pixels left.
                    tray.scrollView.smoothScrollBy(-(threshold + 10), 0);
                }

                break;

            case TrayScrollClickListener.MODE_NEXT:
                {
                    LearningResourceTray tray = (LearningResourceTray)owner;
                    tray.scrollView.smoothScrollBy(threshold + 10, 0);
                }

                break;

            default:
                {
                    PageSpreadRendererFragment fragment = (PageSpreadRendererFragment) owner;

                    PageSpreadPresenter presenter = fragment.spreadPresenter;
                    // For the page spread, the int value holds the spread page
                    int spreadPage = threshold;
                    // 0 selects the first page source, 1 the second, and any other value the
                    // third.
                    // Spread pages are numbered from 1, so page 1 is index 0.
                    int pageIndex = spreadPage - 1;
                    DataSourceContainer dataSourceContainer;
                    if (pageIndex == 0) {
                        dataSourceContainer = presenter.firstPageDataSource;
                    } else if (pageIndex == 1) {
                        dataSourceContainer = presenter.secondPageDataSource;
                    } else {
                        dataSourceContainer = presenter.thirdPageDataSource;
                    }
                    // The state is read once, so the control update below follows the state from
                    // before expandEpub or cancelDownload ran. A not-started page gets the true
                    // variant, a processing page the false one, and any other state changes
                    // nothing.
                    TransactionState state = dataSourceContainer.getTransactionState();
                    if (state == TransactionState.NOT_STARTED) {
                        dataSourceContainer.expandEpub();
                    } else if (state == TransactionState.PROCESSING) {
                        dataSourceContainer.cancelDownload();
                    }

                    if (state == TransactionState.NOT_STARTED) {
                        fragment.updateDownloadControls(spreadPage, true);
                    } else if (state == TransactionState.PROCESSING) {
                        fragment.updateDownloadControls(spreadPage, false);
                    }
                }

                return;
        }
    }
}
