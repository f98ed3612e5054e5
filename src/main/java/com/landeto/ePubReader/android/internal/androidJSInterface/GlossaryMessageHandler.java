/*
 * Resolves glossary and footnote taps from the reader script into content items. processMessage
 * reads the isGlossary and isFootnote flags, href and wordId, keeps only the path of the href, and
 * calls showGlossary or showFootnote; glossary wins when both flags are set. Each show method maps
 * the HTTP path to a local file through the web server on the presenter's port. It asks NativeGlue
 * for the content, attaches a localhost URL with the word ID as fragment, and posts a
 * ContentItemReadyEvent.
 */
package com.landeto.ePubReader.android.internal.androidJSInterface;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.landeto.ePubReader.android.events.ContentItemReadyEvent;
import com.landeto.ePubReader.android.internal.preferences.ReaderPreferencesMgr;
import com.landeto.ePubReader.android.models.FootNoteItem;
import com.landeto.ePubReader.android.models.GlossaryItem;
import com.landeto.ePubReader.android.nativeGlue.NativeGlue;
import com.landeto.ePubReader.android.server.ReaderWebServer;
import com.landeto.ePubReader.android.utils.UIThreadEvtPoster;
import com.landeto.ePubReader.android.viewRenderer.viewController.RendererPresenter;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class GlossaryMessageHandler extends JSMessageHandler {
    public final Context context;
    public final RendererPresenter presenter;
    public UIThreadEvtPoster poster;

    public GlossaryMessageHandler(Context context, RendererPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
    }

    public final void showGlossary(@NonNull String href, @NonNull String wordId) {
        String path = ReaderWebServer.getInstance(presenter.webServerPortNumber()).getFilePathFromHttpPath(href);
        LogInstrumentation.d("b", "showGlossaryItem: http:" + href + " item:" + wordId + " file:" + path);
        if (!TextUtils.isEmpty(path)) {
            //TODO find better way to determine if this is a multi-lang EPUB
            boolean isLegacy = false;
            // An empty language list, or an empty first entry, marks the book as single-language;
            // then no preference is looked up and null is passed to getGlossaryContent.
            List<String> languages = Arrays.asList(NativeGlue.getLanguages(path, wordId));
            if (languages.isEmpty() || TextUtils.isEmpty(languages.get(0))) {
                isLegacy = true;
            }

            String prefLang = null;
            if (!isLegacy) {
                // The stored preference is lowercased before the native lookup.
                prefLang = ReaderPreferencesMgr.getPreferredLanguage(context).getValue();
                if (prefLang != null)
                    prefLang = prefLang.toLowerCase();
            }

            GlossaryItem glossaryItem = (GlossaryItem) NativeGlue.getGlossaryContent(path, wordId, prefLang);
            glossaryItem.setFilePath(buildHttpUrl(href, wordId));
            glossaryItem.setIsLegacy(isLegacy);
            // The glossary event is keyed by the HTTP path, while the footnote event below uses
            // the local file path.
            poster.postEventToBus(new ContentItemReadyEvent(href, wordId, glossaryItem));
        }
    }

    public final void showFootnote(@NonNull String href, @NonNull String wordId, @Nullable String txtContent) {
        // A null text becomes the header [null] through string concatenation.
        String content = "[" + txtContent + "]";
        LogInstrumentation.d("b", "showFootnoteItem: " + href + " and " + wordId + " with header: " + content);

        String path = ReaderWebServer.getInstance(presenter.webServerPortNumber()).getFilePathFromHttpPath(href);

        if (!TextUtils.isEmpty(path)) {
            FootNoteItem footNoteItem = (FootNoteItem) NativeGlue.getFootNoteContent(path, wordId);
            footNoteItem.setFootNoteHeader(content);
            footNoteItem.setFilePath(buildHttpUrl(href, wordId));
            poster.postEventToBus(new ContentItemReadyEvent(path, wordId, footNoteItem));
        }
    }

    @Override
    public final String moduleName() {
        return "glossaryModule";
    }

    @Override
    public final void processMessage(UIThreadEvtPoster poster, String jsonMsg) {
        this.poster = poster;
        Map<String, Object> msgMap = splitMessage(jsonMsg);

        boolean isGlossary = false;
        // Missing flags default to false; a present flag must be a JSON boolean or the cast fails.
        if (msgMap.get("isGlossary") != null)
            isGlossary = (Boolean) msgMap.get("isGlossary");

        boolean isFootnote = false;
        if (msgMap.get("isFootnote") != null)
            isFootnote = (Boolean) msgMap.get("isFootnote");

        Object hrefObj = msgMap.get("href");
        Object wordIdObj = msgMap.get("wordId");

        // Messages lacking href or wordId are ignored.
        if (hrefObj != null && wordIdObj != null) {
            try {
                URI u = new URI(hrefObj.toString());
                String href = u.getPath();
                String wordId = wordIdObj.toString();

                if (isGlossary) {
                    showGlossary(href, wordId);
                    return;
                }

                if (isFootnote) {
                    String contentText = (String) msgMap.get("elementText");
                    showFootnote(href, wordId, contentText);
                }
            } catch (URISyntaxException e) {
                //TODO rethrow exception intelligently or not at all?
                throw new IllegalArgumentException(e);
            }
        }
    }

    @Nullable
    public final String buildHttpUrl(@NonNull String filePath, @NonNull String id) {
        try {
            URI uri = new URI("http", null, "localhost", presenter.webServerPortNumber(), filePath, null, id);
            return uri.normalize().toString();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }
}
