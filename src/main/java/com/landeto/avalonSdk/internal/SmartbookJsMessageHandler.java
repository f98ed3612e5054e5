/*
 * Turns messages from the page's script module into event bus posts. Each message is split into a
 * key-value map, and its action either announces that the module has initialized or reports which
 * annotation was tapped. Any other action is ignored.
 */
package com.landeto.avalonSdk.internal;

import com.landeto.ePubReader.android.events.LearningResourceHighlightTappedEvent;
import com.landeto.ePubReader.android.events.ModuleInitializedEvent;
import com.landeto.ePubReader.android.internal.androidJSInterface.JSMessageHandler;
import com.landeto.ePubReader.android.utils.UIThreadEvtPoster;

import java.util.Map;

public final class SmartbookJsMessageHandler extends JSMessageHandler {
    @Override // com.landeto.ePubReader.android.internal.androidJSInterface.JSMessageHandler
    public final String moduleName() {
        return "smartbookModule";
    }

    @Override // com.landeto.ePubReader.android.internal.androidJSInterface.JSMessageHandler
    public final void processMessage(UIThreadEvtPoster uiThreadEvtPoster, String str) {
        Map splitMessage = JSMessageHandler.splitMessage(str);
        String action = (String) splitMessage.get("action");
        // Every message must carry an action, and an annotationTapped message must also carry an
        // annotationID, or a NullPointerException follows.
        if (action.equals("initialized")) {
            uiThreadEvtPoster.postEventToBus(new ModuleInitializedEvent(moduleName()));
        } else if (action.equals("annotationTapped")) {
            uiThreadEvtPoster.postEventToBus(new LearningResourceHighlightTappedEvent(splitMessage.get("annotationID").toString()));
        }
    }
}
