/*
 * Turns JSON messages from the annotation script into bus events and popup calls. processMessage
 * parses the message into a map, reads its window ID and action, and switches on the action. Most
 * branches deserialize the content field into RequestProps with a Gson that has a custom Selection
 * deserializer. They then post an event through the poster or hand the selection to a popup
 * manager. The poster from each call is kept in a field and reused, and action names that match no
 * case do nothing.
 */
package com.landeto.ePubReader.android.internal.androidJSInterface;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.landeto.ePubReader.android.events.AnnotationsFailedEvent;
import com.landeto.ePubReader.android.events.ContextMenuEvent;
import com.landeto.ePubReader.android.events.DismissContextMenuEvent;
import com.landeto.ePubReader.android.events.FirebaseIdRequestEvent;
import com.landeto.ePubReader.android.events.FocusAnnotationEvent;
import com.landeto.ePubReader.android.events.LoadAnnotationsEvent;
import com.landeto.ePubReader.android.events.ModuleInitializedEvent;
import com.landeto.ePubReader.android.events.SaveAnnotationsEvent;
import com.landeto.ePubReader.android.events.SelectionUpdateEvent;
import com.landeto.ePubReader.android.models.gson.RequestProps;
import com.landeto.ePubReader.android.models.gson.Selection;
import com.landeto.ePubReader.android.utils.UIThreadEvtPoster;
import com.landeto.ePubReader.android.viewRenderer.annotations.AnnotationsPopupManager;
import com.landeto.ePubReader.android.viewRenderer.viewController.RendererPresenter;
import com.landeto.ePubReader.android.viewRenderer.viewController.RendererViewModel;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

public final class AnnotationMessageHandler extends JSMessageHandler {
    public final RendererPresenter presenter;
    public final AnnotationsPopupManager popupManager;
    public UIThreadEvtPoster poster;

    /**
     * Built once per handler; the registered SelectionDeserializer governs how the selection
     * inside RequestProps is read, while the static content helper uses a plain Gson.
     */
    public final Gson gson = new GsonBuilder().registerTypeAdapter(Selection.class, new RequestProps.SelectionDeserializer()).create();

    public AnnotationMessageHandler(RendererPresenter presenter, AnnotationsPopupManager popupManager) {
        this.presenter = presenter;
        this.popupManager = popupManager;
    }

    /**
     * Re-serializes only the content entry of the parsed message back to JSON so it can be read
     * again as a typed class. Gson turns nested objects into maps, so this round trip is how
     * content becomes RequestProps. A missing content key gives the JSON text null.
     */
    public static String annotationContentJson(Map<String, Object> msgMap) {
        return GsonInstrumentation.toJson(new Gson(), msgMap.get("content"));
    }

    @Override
    public final String moduleName() {
        return "annotationModule";
    }

    @Override
    public final void processMessage(UIThreadEvtPoster poster, String jsonMessage) {
        // Stored before the switch so deferred work such as the annotationsFailed runnable can
        // reach it; each new message replaces it.
        this.poster = poster;
        Map<String, Object> msgMap = splitMessage(jsonMessage);

        final String windowId = getWindowId(msgMap);
        final String action = (String) msgMap.get(ACTION_TAG);
        String content;

        switch (action) {
            case INITIALIZED:
                // The load request needs the view model only for the search-term flag; without a
                // view model no LoadAnnotationsEvent is sent, but the module-initialized event is
                // posted either way.
                RendererViewModel rendererViewModel = presenter.rendererViewModel();
                if(rendererViewModel != null){
                    boolean isSearchTermSelected = rendererViewModel.isSearchTermSelected();
                    LoadAnnotationsEvent evt = new LoadAnnotationsEvent(windowId, isSearchTermSelected);
                    this.poster.postEventToBus(evt);
                }
                ModuleInitializedEvent moduleInitializedEvent = new ModuleInitializedEvent(moduleName());
                this.poster.postEventToBus(moduleInitializedEvent);
                break;
            case "updateSelection":
                final String updateSelectionObj = annotationContentJson(msgMap);
                RequestProps updateSelRequest = GsonInstrumentation.fromJson(gson, updateSelectionObj, RequestProps.class);
                SelectionUpdateEvent updateSelectionEvt = new SelectionUpdateEvent();
                updateSelectionEvt.requestProps = updateSelRequest;

                // The popup manager hears only about a selection with real text; a null selection,
                // empty text or the literal undefined in any letter case is dropped. The built
                // event is not posted to the bus.
                Selection selection = updateSelRequest.getSelection();

                if (selection != null) {
                    String txt = selection.getText();
                    if (!TextUtils.isEmpty(txt) && !txt.equalsIgnoreCase("undefined")) {
                        this.popupManager.onUpdateJsSelectionEvent(updateSelectionEvt);
                    }
                }

                break;
            case "getNewFirebaseID":
                // The async return ID is carried unchanged on the request event alongside the
                // window ID.
                String asyncReturnId = (String) msgMap.get(ASYNC_RETURN_ID_TAG);
                LogInstrumentation.d("a", "getNewAnnotationID() invoked with a asyncReturnID value of  " + asyncReturnId);
                FirebaseIdRequestEvent firebaseReq = new FirebaseIdRequestEvent(windowId);
                firebaseReq.asyncReturnId = asyncReturnId;

                poster.postEventToBus(firebaseReq);

                break;

            case "showContextMenu":
                content = annotationContentJson(msgMap);
                RequestProps request = GsonInstrumentation.fromJson(gson, content, RequestProps.class);
                ContextMenuEvent contextualMenuEvent = new ContextMenuEvent(windowId);
                contextualMenuEvent.requestProps = request;

                //Do not show the contextual menu if we are speaking with the TTS...
                if (!presenter.isSpeaking()) {
                    poster.postEventToBus(contextualMenuEvent);
                }
                break;
            case "dismissContextMenu":
                LogInstrumentation.d("a", "dismissJsContextMenu() invoked");
                DismissContextMenuEvent dismissContextMenuEvent = new DismissContextMenuEvent();
                poster.postEventToBus(dismissContextMenuEvent);
                break;
            case "saveAnnotations":
                // The raw content JSON is posted for saving first; the scan below only picks which
                // annotation to focus, and its failures are logged without undoing the save.
                content = annotationContentJson(msgMap);
                LogInstrumentation.d("a", "saveAnnotations() invoked");
                SaveAnnotationsEvent saveEvent = new SaveAnnotationsEvent(windowId);
                saveEvent.annotationsJson = content;
                poster.postEventToBus(saveEvent);
                try {
                    org.json.JSONArray annotations = new org.json.JSONArray(content);
                    // Only ISO-style UTC stamps with milliseconds and a literal Z parse; a stamp
                    // in any other shape throws ParseException and that annotation is skipped.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.US);
                    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date latestDate = null;
                    org.json.JSONObject latestAnnotation = null;
                    // Keeps the annotation with the strictly latest clientModifiedAt; on a tie the
                    // earlier entry wins because after() is false for equal dates. With stamps at
                    // 10:00:00.000 and 10:00:05.000, the second replaces the first.
                    for (int i = 0; i < annotations.length(); i++) {
                        org.json.JSONObject annotation = annotations.getJSONObject(i);
                        if (annotation.has("clientModifiedAt")) {
                            String dateStr = annotation.getString("clientModifiedAt");
                            try {
                                Date clientModifiedAt = dateFormat.parse(dateStr);
                                if (clientModifiedAt != null) {
                                    if (latestDate == null || clientModifiedAt.after(latestDate)) {
                                        latestDate = clientModifiedAt;
                                        latestAnnotation = annotation;
                                    }
                                }
                            } catch (ParseException e) {
                                LogInstrumentation.e("a", "Error parsing date: " + dateStr, e);
                            }
                        }
                    }
                    // Focus is requested only when the newest annotation has a non-empty
                    // resourceUUID; an empty array or no parseable stamps posts no focus event.
                    if (latestAnnotation != null && latestAnnotation.has("resourceUUID")) {
                        String resourceUUID = latestAnnotation.getString("resourceUUID");
                        if (!TextUtils.isEmpty(resourceUUID)) {
                            FocusAnnotationEvent focusEvent = new FocusAnnotationEvent(windowId, resourceUUID);
                            poster.postEventToBus(focusEvent);
                            LogInstrumentation.d("a", "Posted FocusAnnotationEvent for annotation resourceUUID: " + resourceUUID);
                        }
                    }
                } catch (Exception e) {
                    // Catches JSON errors such as content that is not an array or entries that are
                    // not objects; the save event has already gone out by then.
                    LogInstrumentation.e("a", "Error extracting annotation resourceUUID for focus", e);
                }
                break;
            case "showColorMenu":
                content = annotationContentJson(msgMap);
                RequestProps colorRequest = GsonInstrumentation.fromJson(gson, content, RequestProps.class);
                // The selection goes to the presenter's current popup manager, not the one given
                // to the constructor; a missing manager raises an error instead of being skipped.
                if (presenter.annotationsPopupManager() == null) {
                    throw new IllegalStateException("AndroidJSIntfImpl.showColorMenu() should not have been called when there isn't an annotation present...");
                }
                presenter.annotationsPopupManager().setSelection(colorRequest.getSelection());
                break;
            case "annotationsFailed":
                final String failedContent = annotationContentJson(msgMap);
                LogInstrumentation.d("a", "annotationsFailed() invoked");
                // Posting is wrapped in a runnable queued on the main looper, unlike the other
                // actions, which post directly.
                this.poster.addRunnableToMainLooper(() -> poster.postEventToBus(new AnnotationsFailedEvent(windowId, failedContent)));
                break;
        }
    }
}
