/*
 * Rows are built in getView, and each row's click runs openResult. That method turns the hit's
 * spine index into a location carrying the search term, asks the reader to show it, and closes the
 * activity. The caller must fill results and activity and call both setters before the list asks
 * for its first row.
 */
package com.landeto.ePubReader.android.search.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.readerlib.R;
import com.landeto.ePubReader.android.models.CFI;
import com.landeto.ePubReader.android.models.SearchItem;
import com.landeto.ePubReader.android.nativeGlue.NativeGlue;
import com.landeto.ePubReader.android.search.models.SearchResult;
import com.landeto.ePubReader.android.viewRenderer.viewController.RendererPresenter;
import com.landeto.ePubReader.android.viewRenderer.viewController.ReaderRenderController;

import java.util.List;

/**
 * The hits of a text search: chapter title and the text around the hit (the hit in bold). A tap
 * shows the hit in the reader screen and closes the search screen.
 */
public final class SearchResultsAdapter extends BaseAdapter {

    /**
     * May be null; getCount then reports no rows, so getItem is never asked for one.
     */
    public List<SearchResult> results;
    public Activity activity;
    /**
     * Must be set before the first getView, which inflates new rows with it.
     */
    private LayoutInflater layoutInflater;
    /**
     * Must be set before a row is tapped; openResult reads the book and the reader through it.
     */
    private RendererPresenter rendererPresenter;

    public void setLayoutInflater(LayoutInflater layoutInflater) {
        this.layoutInflater = layoutInflater;
    }

    public void setRendererPresenter(RendererPresenter rendererPresenter) {
        this.rendererPresenter = rendererPresenter;
    }

    @Override
    public int getCount() {
        return results != null ? results.size() : 0;
    }

    @Override
    public SearchResult getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row gets its texts, span and click listener set again below, so it never
        // keeps a former hit's content.
        View row = convertView != null ? convertView : layoutInflater.inflate(R.layout.search_result_item, parent, false);
        SearchResult result = getItem(position);
        TextView chapter = row.findViewById(R.id.search_result_chapter);
        TextView snippet = row.findViewById(R.id.search_result_snippet);
        chapter.setText(result.getChapterTitle());
        SpannableString text = new SpannableString(result.getSnippet());
        // The bold range is clamped to the snippet. With a 50-character snippet, a match start of
        // 60 gives start = end = 50, so nothing is bolded. A start of 40 with a 5-letter term
        // gives 40..45.
        int start = Math.max(0, Math.min(result.getSnippetMatchStart(), text.length()));
        int end = Math.min(text.length(), start + result.getTerm().length());
        text.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        snippet.setText(text);
        row.setOnClickListener(v -> openResult(result));
        return row;
    }

    /** Shows the hit's page, with the hit to be marked there, and returns to the reader. */
    private void openResult(SearchResult result) {
        long cfiRef = NativeGlue.getCFIFromSpineIndex(rendererPresenter.getBook().getContainerRef(), result.getSpineIndex());
        // When the spine index yields no valid location, the tap does nothing and the search
        // screen stays open.
        if (!CFI.isValidCFI(cfiRef)) {
            return;
        }
        // The SearchItem passes on the term, which hit of it in that spine document this is, and
        // the same location ref.
        CFI location = new CFI(cfiRef, null, new SearchItem(result.getTerm(), result.getSearchResultIdx(), cfiRef));
        if (rendererPresenter instanceof ReaderRenderController) {
            ((ReaderRenderController) rendererPresenter).showLocation(location);
        }
        // Runs even when the presenter is not a ReaderRenderController; the screen then closes
        // without moving the reader.
        activity.finish();
    }
}
