/*
 * Serves two script modules picked by constructor: the file-path constructor gives mode 0, the
 * reporting module, and the no-argument one gives mode 1, the widget state module. In mode 0 a
 * highlight object becomes an AnnotationItem posted with the file path. In mode 1 save and
 * retrieve actions become widget events carrying the window ID and the whole raw message.
 */
package com.landeto.ePubReader.android.internal.androidJSInterface;

import com.landeto.ePubReader.android.dataprovider.AnnotationFields;
import com.landeto.ePubReader.android.events.AnnotationCreatedOrEditedEvt;
import com.landeto.ePubReader.android.events.ReaderTrackedEvents;
import com.landeto.ePubReader.android.events.ResendWidgetDataEvent;
import com.landeto.ePubReader.android.events.SaveWidgetDataEvent;
import com.landeto.ePubReader.android.internal.AppData;
import com.landeto.ePubReader.android.models.AnnotationItem;
import com.landeto.ePubReader.android.utils.UIThreadEvtPoster;

import java.util.Map;

public final class ReportingWidgetMessageHandler extends JSMessageHandler {
    public final int mode;
    /**
     * Holds the file path in mode 0 and the latest poster in mode 1; each use casts it back to the
     * type its mode stores.
     */
    public Object target;

    public ReportingWidgetMessageHandler(String filePath) {
        super();
        this.mode = 0;
        this.target = filePath;
    }

    public ReportingWidgetMessageHandler() {
        super();
        this.mode = 1;
    }

    @Override
    public final String moduleName() {
        switch (mode) {
            case 0:
                return "reportingModule";
            default:
            case 1:
                return "widgetStateModule";
        }
    }

    @Override
    public final void processMessage(UIThreadEvtPoster poster, String jsonMessage) throws org.json.JSONException {
        switch (mode) {
            case 0:
                Map<String, Object> widgetMap = splitMessage(jsonMessage);

                if (widgetMap != null) {
                    if (widgetMap.containsKey("highlight")) {
                        Map<String, Object> annotationMap = (Map<String, Object>) widgetMap.get("highlight");
                        AnnotationItem annotationItem = new AnnotationItem(annotationMap);

                        // Without an ID key the HTML ID is set to null explicitly.
                        if (annotationMap.containsKey(AnnotationFields.ID.getJsonKey())) {
                            annotationItem.setAnnotationHtmlId((String) annotationMap.get(AnnotationFields.ID.getJsonKey()));
                        } else {
                            annotationItem.setAnnotationHtmlId(null);
                        }

                        AnnotationCreatedOrEditedEvt evt = new AnnotationCreatedOrEditedEvt(annotationItem, (String) target);
                        poster.postEventToBus(evt);

                        // A placemark-created tracking event is also sent for a highlight with a
                        // placemark, but only once AppData is installed and has a context.
                        if (AppData.instance() != null && AppData.instance().applicationContext() != null && annotationItem.getAnnotation().hasPlacemark()) {
                            poster.postEventToBus(ReaderTrackedEvents.createPlacemarkCreatedEvent(AppData.instance().applicationContext()));
                        }
                    }
                }
                break;

            default:
            case 1:
                // Assigned before use so the casts below work.
                target = poster;
                Map<String, Object> widgetMap1 = splitMessage(jsonMessage);
                final String windowId = getWindowId(widgetMap1);
                final String action = (String) widgetMap1.get(ACTION_TAG);
                ResendWidgetDataEvent resendDataEvent;
                SaveWidgetDataEvent saveWidgetEvt;

                if (action != null) {
                    switch (action) {
                        // Two action names lead to each event; any other action, or none, is
                        // ignored.
                        case "saveWidgetData":
                        case "persistData":
                            // The event carries the whole raw JSON, not only a content field.
                            saveWidgetEvt = new SaveWidgetDataEvent(windowId, jsonMessage);
                            ((UIThreadEvtPoster) target).postEventToBus(saveWidgetEvt);
                            break;

                        case "retrieveData":
                        case "resendWidgetData":
                            resendDataEvent = new ResendWidgetDataEvent(windowId, jsonMessage);
                            ((UIThreadEvtPoster) target).postEventToBus(resendDataEvent);
                            break;

                        default:
                    }
                }
                break;
        }
    }
}
