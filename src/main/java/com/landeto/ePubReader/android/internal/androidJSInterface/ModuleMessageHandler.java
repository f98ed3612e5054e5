/*
 * Handles messages from four script modules in one class, picked by the constructor's moduleType:
 * 0 for text-to-speech, 1 for asset credits, 2 for audio sync, any other value for fixed layout.
 * moduleName and processMessage switch on the same value, so a handler answers only to its own
 * module name and parses messages in that module's shape. Most events go out through BusProvider;
 * only the credits branch uses the poster it is handed.
 */
package com.landeto.ePubReader.android.internal.androidJSInterface;

import com.google.gson.Gson;
import com.landeto.ePubReader.android.audioSync.events.AudioSyncElementEvent;
import com.landeto.ePubReader.android.events.AssetCreditsEvent;
import com.landeto.ePubReader.android.events.UtteranceListEvent;
import com.landeto.ePubReader.android.events.TextToSpeechInitializedEvent;
import com.landeto.ePubReader.android.events.ViewportChangedEvent;
import com.landeto.ePubReader.android.models.gson.Credit;
import com.landeto.ePubReader.android.models.gson.EpubUtterance;
import com.landeto.ePubReader.android.models.gson.MultiAssetCreditDTO;
import com.landeto.ePubReader.android.models.gson.SingleAssetCreditDTO;
import com.landeto.ePubReader.android.utils.BusProvider;
import com.landeto.ePubReader.android.utils.UIThreadEvtPoster;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ModuleMessageHandler extends JSMessageHandler {
    public final int moduleType;

    public ModuleMessageHandler(int moduleType) {
        super();
        this.moduleType = moduleType;
    }

    @Override
    public final String moduleName() {
        switch (moduleType) {
            default:
                return "fixedLayoutModule";
            case 0:
                return "textToSpeechModule";
            case 2:
                return "audioSyncModule";
            case 1:
                return "assetCreditsModule";
        }
    }

    @Override
    public final void processMessage(UIThreadEvtPoster poster, String jsonMessage) {
        // Holds the parsed map in each branch that needs one; the text-to-speech branch works on
        // the raw string instead.
        Map<String, Object> fixedLayoutMap = null;
        final String windowId;

        switch (moduleType) {
            default:
                fixedLayoutMap = ModuleMessageHandler.splitMessage(jsonMessage);
                windowId = getWindowId(fixedLayoutMap);

                if (fixedLayoutMap != null) {
                    LogInstrumentation.d("f", "Message + " + fixedLayoutMap + " received from the fixed layout module");
                    if (fixedLayoutMap.containsKey("viewportHeight")) {
                        // Gson reads JSON numbers in an Object map as Double, hence the Double
                        // casts.
                        double viewportHeight = (Double) fixedLayoutMap.get("viewportHeight");
                        if (fixedLayoutMap.containsKey("viewportWidth")) {
                            // Both branches post the same event whatever the aspect ratio is.
                            if (viewportHeight / (Double) fixedLayoutMap.get("viewportWidth") <= 0.0 / 0.0) {
                                BusProvider.post(new ViewportChangedEvent(windowId));
                            } else {
                                BusProvider.post(new ViewportChangedEvent(windowId));
                            }
                        }
                    }
                }
                break;

            case 0:
                // Trimmed so the init notice is recognized whether sent bare or as a quoted JSON
                // string; anything else is parsed as a JSON array of utterances.
                String msg = jsonMessage.trim();
                if ("\"initialized\"".equals(msg) || INITIALIZED.equals(msg)) {
                    TextToSpeechInitializedEvent evt = new TextToSpeechInitializedEvent();
                    BusProvider.post(evt);
                } else {
                    // The typed token makes Gson build EpubUtterance objects instead of maps.
                    List<EpubUtterance> utterances = GsonInstrumentation.fromJson(new Gson(), jsonMessage, new UtteranceListTypeToken().getType());
                    UtteranceListEvent eventUtteranceListEvent = new UtteranceListEvent(utterances);
                    BusProvider.post(eventUtteranceListEvent);
                }
                break;

            case 2:
                fixedLayoutMap = ModuleMessageHandler.splitMessage(jsonMessage);
                windowId = getWindowId(fixedLayoutMap);

                if (fixedLayoutMap != null) {
                    // Messages without elementID are dropped; the window ID read above is not put
                    // on this event.
                    if (fixedLayoutMap.containsKey("elementID")) {
                        String elementId = (String) fixedLayoutMap.get("elementID");
                        AudioSyncElementEvent eventAudioSyncElement = new AudioSyncElementEvent();
                        eventAudioSyncElement.elementId = elementId;
                        BusProvider.post(eventAudioSyncElement);
                    }
                }
                break;

            case 1:
                fixedLayoutMap = ModuleMessageHandler.splitMessage(jsonMessage);
                LogInstrumentation.d("f", "assetCreditsModule Event received with a msg value " + jsonMessage);
                Gson gson = new Gson();
                // The action picks which DTO the whole message is parsed into again; other action
                // names post nothing.
                String action = (String) fixedLayoutMap.get(ACTION_TAG);
                ArrayList<Credit> credits;

                switch (action) {
                    case "credit-action":
                        LogInstrumentation.d("f", "credit-action event received!");
                        // A single credit is wrapped in a one-element list so both actions post
                        // the same AssetCreditsEvent shape; a message with no credit posts
                        // nothing.
                        SingleAssetCreditDTO singleAssetCreditDTO = GsonInstrumentation.fromJson(gson, jsonMessage, SingleAssetCreditDTO.class);
                        if (singleAssetCreditDTO.getCredit() != null) {
                            credits = new ArrayList<>();
                            credits.add(singleAssetCreditDTO.getCredit());
                            AssetCreditsEvent singleEvent = new AssetCreditsEvent();
                            singleEvent.credits = credits;
                            poster.postEventToBus(singleEvent);
                        }
                        break;
                    case "widget-credit-action":
                        LogInstrumentation.d("f", "widget-credit-action event received!");
                        MultiAssetCreditDTO multiCreditDTO = GsonInstrumentation.fromJson(gson, jsonMessage, MultiAssetCreditDTO.class);
                        // An absent or empty credits list posts nothing.
                        credits = (ArrayList<Credit>) multiCreditDTO.getCredits();

                        if (credits != null && !credits.isEmpty()) {
                            AssetCreditsEvent multiEvent = new AssetCreditsEvent();
                            multiEvent.credits = credits;
                            poster.postEventToBus(multiEvent);
                        }
                        break;
                }
                break;
        }
    }

}
