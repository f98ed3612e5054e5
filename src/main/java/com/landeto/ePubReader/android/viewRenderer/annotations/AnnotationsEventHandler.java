package com.landeto.ePubReader.android.viewRenderer.annotations;

import com.landeto.ePubReader.android.events.AnnotationsFailedEvent;
import com.landeto.ePubReader.android.events.SelectionUpdateEvent;

/** Receives the annotation module's reports about failed annotations and selection changes. */
public interface AnnotationsEventHandler {

    void onAnnotationsFailedEvent(AnnotationsFailedEvent event);

    void onUpdateJsSelectionEvent(SelectionUpdateEvent event);
}
