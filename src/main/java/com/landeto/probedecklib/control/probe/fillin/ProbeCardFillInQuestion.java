/*
 * Question card for fill-in and deconstruction probes. It builds an HTML page in which each blank
 * of the question becomes a text input, shows the page in a WebView, and after a confidence click
 * reads every input back through JavaScript. initCard must run before postConfidenceClicked,
 * isScrollable, isScrolledToLimit or reset, because it assigns webView and scrollView. Each input
 * gets the id blank-N, and blankFields maps that id to its BlankAnswer so FillInAnswerSubmitter
 * can turn field values into responses. The static MathMLContent and MusicHtmlContent objects are
 * shared by every instance and replaced each time a card is initialised.
 */
package com.landeto.probedecklib.control.probe.fillin;

import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellavel.androidjsexecutorlib.core.executor.JsValueCallback;
import com.landeto.common.server.MathJaxWebServer;
import com.landeto.common.server.MusicRenderWebServer;
import com.landeto.common.utils.MHEFileUtils;
import com.landeto.probedecklib.R;
import com.landeto.probedecklib.control.AfterScrollView;
import com.landeto.probedecklib.control.probe.ProbeCard;
import com.landeto.probedecklib.control.probe.ProbeCardDeck;
import com.landeto.probedecklib.control.probe.matching.utils.ResourceTemplate;
import com.landeto.probedecklib.control.probe.util.PopulateCardData;
import com.landeto.probedecklib.control.probeText.MathMLContent;
import com.landeto.probedecklib.control.probeText.MusicHtmlContent;
import com.landeto.probedecklib.core.Confidence;
import com.landeto.probedecklib.model.answer.ScoredAnswer;
import com.landeto.probedecklib.model.probe.FillInProbe;
import com.landeto.probedecklib.model.probe.FillInResponse;
import com.landeto.probedecklib.model.probe.ProbeType;
import com.landeto.probedecklib.model.probe.fillIn.FillInBlank;
import com.landeto.probedecklib.utils.FragmentLauncher;
import com.landeto.probedecklib.utils.HtmlTextKt;
import com.landeto.probedecklib.utils.StringUtils;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;

import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

public class ProbeCardFillInQuestion extends ProbeCard<FillInResponse[]> {
    /**
     * Set in initCard from the probe type; a deconstruction probe gets its own prompt and one
     * extra blank appended to the question text.
     */
    public boolean isDeconstruction = false;
    /**
     * Checked and set under this card's monitor in postConfidenceClicked, so the inputs are read
     * at most once; nothing in this class sets it back to false.
     */
    public boolean isSubmitted = false;
    public FillInProbe probe;
    /**
     * Static, so all question cards share one instance; initCard overwrites it, and so can the
     * static setter.
     */
    public static MathMLContent mathMLContent;
    public static MusicHtmlContent musicContent;
    public final Confidence[] confidences;
    public final String confidenceLabel;

    /**
     * Keys are input ids such as blank-0 and values are BlankAnswer objects; filled in initCard
     * and read by FillInAnswerSubmitter.submitAnswers.
     */
    public final HashMap blankFields = new HashMap();


    public static void setMathMLContentObject(MathMLContent content) {
        mathMLContent = content;
    }

    public static void setMusicContentObject(MusicHtmlContent content) {
        musicContent = content;
    }

    public AfterScrollView scrollView;

    /**
     * Copies the probe, the confidence choices and label, and the rendering config from
     * populateCardData; initCard later replaces probe with the deck's probe.
     */
    public ProbeCardFillInQuestion(Context context, PopulateCardData populateCardData) {
        super(context);

        probe = (FillInProbe) populateCardData.getProbe();

        confidences = new Confidence[populateCardData.getConfidences().size()];
        populateCardData.getConfidences().toArray(confidences);
        confidenceLabel = populateCardData.getConfidenceLabelText();
        probeRenderingConfig = populateCardData.getProbeRenderingConfig();
    }

    /**
     * Static accessors to the card's deck, used by FillInAnswerSubmitter for the swipe flags and
     * for submitting responses.
     */
    public static ProbeCardDeck deckForScrollAllowed(ProbeCardFillInQuestion question) {
        return question.deck;
    }

    public static ProbeCardDeck deckForScrollBlocked(ProbeCardFillInQuestion question) {
        return question.deck;
    }

    public static ProbeCardDeck deckForSubmit(ProbeCardFillInQuestion question) {
        return question.deck;
    }


    @Override
    public int getLayoutId() {
        return R.layout.control_card_answer_fill;
    }

    public TextView instructionsView;
    public WebView webView;

    @Override
    public final void initCard(ProbeCardDeck deck, boolean isRestoring, boolean dontStackCards, FragmentLauncher fragmentLauncher) {
        // The restoring and stacking flags passed in are ignored; the base card is always
        // initialised with both false.
        super.initCard(deck, false, false, fragmentLauncher);
        probe = (FillInProbe) this.deck.getProbe();
        isDeconstruction = probe.getType() == ProbeType.deconstruction;

        instructionsView = card.findViewById(R.id.probe_instructions);
        if (!isDeconstruction) {
            // The plural prompt is used when the probe's answers map has more than one key.
            if (probe.getAnswers().size() > 1) {
                instructionsView.setText(R.string.answer_in_box_prompt_plural);
            } else {
                instructionsView.setText(R.string.answer_in_box_prompt);
            }
        } else {
            instructionsView.setText(R.string.deconstruct_prompt);
        }

        handleMedia(card, probe);

        initConfidenceButtons(confidences, confidenceLabel);

        scrollView = card.findViewById(R.id.match_list);
        // scrollListener is the FillInAnswerSubmitter that turns the scroll view's state into the
        // deck's swipe flags.
        scrollView.setOnAfterScrollListener(scrollListener);
        scrollView.notifyScrollState();

        webView = (WebView) findViewById(R.id.fill_in_webview);

        // Hides any open soft keyboard for the WebView's window while the card is set up.
        InputMethodManager im = (InputMethodManager) webView.getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(webView.getApplicationWindowToken(), 0);

        final LinearLayout cheatLayout = (LinearLayout) findViewById(R.id.cheater_view);


        String localContentString = null;

        // New helpers are built on every initCard, pointing at the local MathJax and music render
        // web servers started from this app's assets.
        mathMLContent = new MathMLContent(MathJaxWebServer.getInstance(getContext().getAssets()).getUrl());
        musicContent = new MusicHtmlContent(MusicRenderWebServer.getInstance(getContext().getAssets()).getUrl());

        String question = probe.getQuestion();
        // An empty question only logs a warning and leaves localContentString null.
        if (!TextUtils.isEmpty(question)) {
            localContentString = StringUtils.decodeNCR(question);
        } else {
            LogInstrumentation.w("ViewUtils", "[renderForTextView] input was empty!");
        }

        // For deconstruction, a line break and four underscores are appended as one more blank
        // before line breaks are converted for HTML.
        localContentString = HtmlTextKt.convertNewlinesToBr(isDeconstruction ? localContentString + "\n____" : localContentString);

        int idCounter = 0;
        // Ids are numbered in the iteration order of the answers map, and each pass replaces the
        // first blank still in the text. For a question with two blanks, blank-0 therefore takes
        // the first blank and blank-1 the second.
        for (String answer : (Set<String>) probe.getAnswers().keySet()) {
            String fieldId = "blank-"+String.valueOf(idCounter);
            blankFields.put(fieldId, new BlankAnswer(answer, (ScoredAnswer[]) probe.getAnswers().get(answer)));

            FillInBlank blank = probe.getNextBlankField(localContentString);

            String inputNonBreakingString = "<input type=\"text\" id=\"{idPlaceholder}\" autocorrect=\"off\" autocapitalize=\"off\" onkeypress=\"handleKeyUp(this,event)\" {valuePlaceholder} />";
            String updatedTextField = inputNonBreakingString.replace("{idPlaceholder}", "blank-"+String.valueOf(idCounter));
            // If the blank is absent, the id is still used up and blankFields still gets its
            // entry, but no input is written into the page.
            if (blank.isPresent(localContentString)) {
                // With cheats enabled, the input is pre-filled with the HTML-encoded text of the
                // first answer scoring exactly 1.0; otherwise the value placeholder is removed.
                if (probeRenderingConfig.shouldEnableCheats()) {
                    for (ScoredAnswer myAnswer : (ScoredAnswer[]) probe.getAnswers().get(answer)) {
                        if (myAnswer.getScore() == 1.0F) {
                            updatedTextField = updatedTextField.replace("{valuePlaceholder}", "value=\"" + TextUtils.htmlEncode(myAnswer.getText()) + "\"");
                            break;
                        }
                    }
                } else {
                    updatedTextField = updatedTextField.replace("{valuePlaceholder}", "");
                }

                localContentString = blank.replaceFirst(localContentString, updatedTextField);
            }

            ++idCounter;
        }


        // The fill-in template receives the converted content and the id prefix blank-, and that
        // page is then wrapped in the general HTML text template along with the MathJax URL. If
        // reading a raw resource throws IOException, the stack trace is printed and nothing is
        // loaded into the WebView.
        try {
            String htmlPage = MHEFileUtils.rawToString(R.raw.fillin_template, getContext());
            htmlPage = htmlPage.replace("{contentMarker}", localContentString).replace("{inputIdPrefix}", "blank-");
            WebSettings localWebSettings;
            localWebSettings = webView.getSettings();
            // JavaScript must be on for the evaluateJavascript call in postConfidenceClicked.
            localWebSettings.setJavaScriptEnabled(true);
            localWebSettings.setDefaultTextEncodingName("utf-8");

            ResourceTemplate resourceTemplate = new ResourceTemplate(R.raw.html_text_template, getContext());
            mathMLContent.replaceParameters(htmlPage, resourceTemplate);
            musicContent.replaceParameters(htmlPage, resourceTemplate);

            resourceTemplate.replacePlaceholder("mathJaxURLString", mathMLContent.mathJaxUrl());
            resourceTemplate.replacePlaceholder("content", htmlPage);

            String output = resourceTemplate.content.toString();
            webView.loadDataWithBaseURL(null, output, "text/html", "utf-8", null);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Field initializers run after the superclass constructor and before the constructor body.
     * This listener and answerSubmitter are two separate FillInAnswerSubmitter instances for the
     * same question.
     */
    public final FillInAnswerSubmitter scrollListener = new FillInAnswerSubmitter(this);




    @Override
    public final boolean isScrollable() {
        return scrollView.canScroll();
    }

    @Override
    public final boolean isScrolledToLimit(boolean limit) {
        // true asks whether the scroll view is at its start, false whether it is at its end.
        return limit ? scrollView.scrolledToStart : scrollView.scrolledToEnd;
    }

    /**
     * Handed to JsValueCallback together with the JavaScript result in postConfidenceClicked.
     */
    public final FillInAnswerSubmitter answerSubmitter = new FillInAnswerSubmitter(this);

    @Override
    public final void postConfidenceClicked() {
        InputMethodManager im = (InputMethodManager) webView.getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(webView.getApplicationWindowToken(), 0);

        // The synchronized check-and-set means a second call on the same card, even from another
        // thread, never starts a second read of the inputs.
        synchronized (this) {
            if (!isSubmitted) {
                isSubmitted = true;
                // Collect the id and value of every input field in the page
                webView.evaluateJavascript("Array.prototype.slice.apply(document.getElementsByTagName('input')).map(function(input){ return { \"id\" : input.id, \"value\" : input.value } })",
                        new JsValueCallback(answerSubmitter, 3));
            }
        }
    }


    @Override
    public final void reset() {
        // Only the scroll position is reset; isSubmitted, blankFields and the loaded page stay as
        // they are.
        scrollView.resetScroll();
    }

}
