package com.landeto.probedecklib.control.probe;

import android.content.Context;
import android.util.AttributeSet;

import com.landeto.probedecklib.control.probe.util.PopulateCardData;
import com.landeto.probedecklib.core.Confidence;
import com.landeto.probedecklib.model.probe.Probe;

/**
 * This class helps interact with the result card.
 */

public abstract class ProbeCardResult<T> extends ProbeCard<T> {

    /**
     * Disabled buttons are dimmed to half opacity.
     */
    private static final float DISABLED_BUTTON_ALPHA = 0.5f;
    private static final float ENABLED_BUTTON_ALPHA = 1.0f;

    protected Probe<T> probe;
    protected Confidence confidence;

    public ProbeCardResult(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only this constructor sets probe and probeRenderingConfig. The AttributeSet constructors
     * leave them unset.
     */
    public ProbeCardResult(Context context, PopulateCardData data) {
        super(context);
        this.probe = (Probe<T>) data.getProbe();
        this.probeRenderingConfig = data.getProbeRenderingConfig();
    }

    public ProbeCardResult(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Populate the results.
     * @param response          Response given
     * @param confidenceLevel   Confidence value
     */
    public abstract void populateResults(T response, Confidence confidenceLevel);

    /**
     * Probe was mastered, show the necessary UI elements/text.
     */
    public abstract void showMasteredUI();

    @Override
    public boolean isResultCard() {
        return true;
    }

    /**
     * enable or disable Next Button view
     */
    public void setProgressEnabled(boolean status){
        nextButton.setEnabled(status);
        if (status) {
            nextButton.setAlpha(ENABLED_BUTTON_ALPHA);
        } else {
            nextButton.setAlpha(DISABLED_BUTTON_ALPHA);
        }
    }
}
