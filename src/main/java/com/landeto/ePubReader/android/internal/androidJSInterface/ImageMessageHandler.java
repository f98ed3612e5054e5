/*
 * Turns image taps from the reader script into ImageCreditEvents carrying the source and optional
 * credit, posted through BusProvider instead of the poster it is given.
 */
package com.landeto.ePubReader.android.internal.androidJSInterface;

import com.landeto.ePubReader.android.events.ImageCreditEvent;
import com.landeto.ePubReader.android.utils.BusProvider;
import com.landeto.ePubReader.android.utils.UIThreadEvtPoster;

import java.util.Map;

public final class ImageMessageHandler extends JSMessageHandler {
    public long lastClickTime;

    @Override
    public final String moduleName() {
        return "imageModule";
    }

    @Override
    public final void processMessage(UIThreadEvtPoster poster, String jsonMessage) {
        Map<String, Object> msgMap = splitMessage(jsonMessage);

        String src = (String) msgMap.get("src");
        String credit = null;
        if (msgMap.containsKey("credit"))
            credit = (String) msgMap.get("credit");

        postImageEvent(src, credit);
    }

    public final void postImageEvent(String pageFilePath, String credit) {
        // Ignore clicks that follow the previous one within 500 ms.
        long currentTime = System.currentTimeMillis();
        // Each ignored click still moves lastClickTime, so a steady stream of taps under 500 ms
        // apart is ignored after the first; taps at 0, 400 and 800 ms post only at 0.
        if (lastClickTime > 0 && (currentTime - lastClickTime) <= 500) {
            lastClickTime = currentTime;
            return;
        }

        lastClickTime = currentTime;
        // The throttle runs before this check, so an undefined source still counts as a click.
        if (pageFilePath.equalsIgnoreCase("undefined")) {
            return;
        }

        ImageCreditEvent imageCreditEvent = new ImageCreditEvent();
        imageCreditEvent.src = pageFilePath;
        imageCreditEvent.credit = credit;

        BusProvider.post(imageCreditEvent);
    }
}
