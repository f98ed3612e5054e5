/*
 * Runs one of three deferred tasks, chosen by kind, against an untyped target whose runtime type
 * must match that kind. Kinds 0 and 1 expect a ProbeActivity, and any other value expects a C0
 * passed to applyTruncation.
 */
package com.landeto.avalonSdk.views;

import androidx.recyclerview.widget.C0;

import com.landeto.avalonSdk.internal.AvalonCore;
import com.landeto.avalonSdk.views.utils.LanguageKeyboardTutorialDialog;

@SuppressWarnings("Convert2MethodRef")
public final class DeferredAction implements Runnable {

    public final Object target;

    public final int kind;

    public DeferredAction(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        final Object target = this.target;

        switch (kind) {
            case 0: ((ProbeActivity)target)._onProbeRendered(); return;
            case 1: {
                final ProbeActivity activity = (ProbeActivity)target;
                final LanguageKeyboardTutorialDialog dialog = new LanguageKeyboardTutorialDialog(activity);
                final String language = AvalonCore.launcherParams().getContents().getSpecialCharacterPaletteLanguage();
                // The tutorial dialog is shown only when the launcher contents name a
                // special-character palette language; otherwise it is built but never shown.
                if (language != null) {
                    dialog.showLanguageTutorialDialog(language);
                }
                return;
            }
            default: ConceptNavFragment.ConceptAdapter.applyTruncation((C0)target);
        }
    }
}
