/*
 * Mutable per-answer holder grouping the answer's text, its text stub, the ProbeText filled from
 * it, and its radio and check controls.
 */
package com.landeto.probedecklib.control.probe.multiplechoice;

import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.landeto.probedecklib.control.probeText.ProbeText;

public final class AnswerViewHolder {
   public String text;
   public ViewStub stub;
   public ProbeText probeText;
   public RadioButton radioButton;
   public CheckBox checkBox;
}
