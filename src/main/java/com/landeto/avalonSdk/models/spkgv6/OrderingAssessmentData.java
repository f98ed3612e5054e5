/*
 * Holds an ordering item read through Gson and builds an AvalonOrderingProbe from it. choices()
 * holds key and text pairs and answers() lists keys in their correct order. createAvalonAnswers
 * pairs the choice at each position with the answer key expected at that same position. The nested
 * deserializer maps ORDERING items to the OrderingProbe class.
 */
package com.landeto.avalonSdk.models.spkgv6;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.landeto.avalonSdk.models.abstractions.ProbeData;
import com.landeto.smartfactory.air.model.AirProbe;
import com.landeto.smartfactory.air.model.AirType;
import com.landeto.smartfactory.air.model.OrderingProbe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import answers.AvalonOrderingAnswer;
import orderingprobes.AvalonOrderingProbe;

@AutoValue
public abstract class OrderingAssessmentData extends AssessmentData<AvalonOrderingProbe> {

    public static TypeAdapter<OrderingAssessmentData> typeAdapter(Gson gson) {
        return new AutoValue_OrderingAssessmentData.GsonTypeAdapter(gson);
    }

    public abstract List<OrderingChoice> choices();

    public abstract List<String> answers();

    public abstract List<String> distractors();

    public abstract int nextKey();

    public abstract boolean showDistractors();

    @Override
    public AvalonOrderingProbe createAvalonProbe(ProbeData.CreationData data) {
        // Unlike the multiple-choice item, the prompt comes from this object's own prompt(), and
        // the probe gets one answer per entry in answers().
        final AvalonOrderingProbe orderingProbe =
                new AvalonOrderingProbe(
                        data.probeId(),
                        prompt(),
                        data.learningObjectiveId(),
                        AssessmentData.buildAttachments(data),
                        createAvalonAnswers());
        return orderingProbe;
    }

    /**
     * Answer i carries the key and text of choices().get(i) together with answers().get(i), the
     * key expected at position i. Example: choices (a, "Sun"), (b, "Moon") with answers [b, a]
     * give answers (a, {a: Sun}, b) and (b, {b: Moon}, a). choices() must hold at least as many
     * entries as answers(), or get(i) throws IndexOutOfBoundsException.
     */
    private List<AvalonOrderingAnswer> createAvalonAnswers() {
        List<AvalonOrderingAnswer> avalonOrderingAnswers = new ArrayList<>();
        List<String> orderingKeyAndText = new ArrayList<>();
        // Key to text lookup built from choices(); a repeated key keeps the text of its last
        // occurrence.
        Map<String, String> originalMap = new HashMap<>();
        for(OrderingChoice choice : choices()) {
            originalMap.put(choice.key(), choice.text());
        }

        for(int i = 0; i < answers().size(); i++) {
            orderingKeyAndText.add(originalMap.get(answers().get(i)));
            OrderingChoice originalAnswer = choices().get(i);
            AvalonOrderingAnswer answer = new AvalonOrderingAnswer(originalAnswer.key(),
                    Collections.singletonMap(originalAnswer.key(), originalAnswer.text()),
                    answers().get(i), "");
            avalonOrderingAnswers.add(answer);
        }
        return avalonOrderingAnswers;
    }

    public static final class OrderingAssessmentDataDeserializer extends AssessmentDataDeserializer {

        @Override
        protected Class<? extends AirProbe> assessmentClass() {
            return OrderingProbe.class;
        }

        @Override
        protected AirType type() {
            return AirType.ORDERING;
        }
    }
}
