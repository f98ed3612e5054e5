/*
 * Highlight annotation built from selected content, with an optional note and list of related
 * items. Both its colour and its JSON depend on whether that list has entries, and toHighlightJson
 * describes the highlight as a JSON object keyed by its CFI string and id.
 */
package com.landeto.avalonSdk.annotations;

import android.text.TextUtils;

import com.landeto.avalonSdk.models.spkgv6.AvalonSelectedContent;
import com.landeto.ePubReader.android.models.AnnotationItem;
import com.landeto.ePubReader.android.models.gson.AnnotationColor;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class HighlightAnnotation extends AnnotationItem {
    public final String note;
    public final List lrItems;

    public HighlightAnnotation(AvalonSelectedContent avalonSelectedContent, List list, String str) {
        // A non-empty list gives BLUE; a null or empty list gives YELLOW.
        super(new AvalonAnnotation(avalonSelectedContent.getId(), avalonSelectedContent.getLocation(), "", list != null && !list.isEmpty() ? AnnotationColor.BLUE : AnnotationColor.YELLOW));
        this.note = str;
        this.lrItems = list;
    }

    public final JSONObject toHighlightJson(boolean z) {
        String id = getAnnotation().getId();
        String cfiStringRepresentation = getAnnotation().getCfi().getCfiStringRepresentation();
        // Without both an id and a CFI string no JSON is built and null is returned.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(cfiStringRepresentation)) {
            return null;
        }
        String str = z ? "smartbook-highlight sb-highlight-active" : "smartbook-highlight";
        List list = this.lrItems;
        if (list != null && list.size() > 0) {
            // For example, an active highlight with two items gives "smartbook-highlight
            // sb-highlight-active has-lr".
            str = str + " has-lr";
        }
        try {
            return new JSONObject().put("cfi", cfiStringRepresentation).put("color", str).put("highlight", true).put("$id", id);
        } catch (JSONException e) {
            String simpleName = HighlightAnnotation.class.getSimpleName();
            LogInstrumentation.e(simpleName, e.getLocalizedMessage(), e);
            return null;
        }
    }
}
