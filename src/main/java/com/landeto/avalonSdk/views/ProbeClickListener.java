/*
 * Dispatches a click by kind to a target whose type depends on that kind. Kind 0 opens
 * ProbeFeedbackActivity from a ProbeActivity, 1 calls that activity's handleClick, and any other
 * value reports done on a ConceptNavFragment.
 */
package com.landeto.avalonSdk.views;

import android.content.Context;
import android.content.Intent;
import android.view.View;

@SuppressWarnings("Convert2MethodRef")
public final class ProbeClickListener implements View.OnClickListener {

    public final Object target;

    public final int kind;

    public ProbeClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        final Object target = this.target;

        switch (kind) {
            case 0: {
                // The ProbeActivity serves as the Context that starts the feedback screen.
                final Context context = (ProbeActivity)target;
                context.startActivity(new Intent(context, ProbeFeedbackActivity.class));
                return;
            }
            case 1: ((ProbeActivity) target).handleClick(); return;
            default: ConceptNavFragment.onDoneClicked((ConceptNavFragment)target, view);
        }
    }
}
