package com.landeto.avalon_sdk_plugin

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.landeto.probedecklib.control.probe.ProbeCard
import com.landeto.probedecklib.control.probe.fillin.ProbeCardFillInQuestion
import com.landeto.probedecklib.control.probe.matching.CellShapeRight
import com.landeto.probedecklib.control.probe.matching.ProbeCardMatchQuestion
import com.landeto.probedecklib.control.probe.multiplechoice.ProbeCardMultipleChoice
import com.landeto.probedecklib.control.probe.selecttext.ProbeCardSelectTextQuestion
import com.landeto.avalonSdk.controls.learningresource.LearningResourceTray
import com.landeto.avalonSdk.views.AssignmentCompletedActivity
import com.landeto.avalonSdk.views.ConceptNavFragment
import com.landeto.avalonSdk.views.ProbeActivity
import com.landeto.avalonSdk.views.welcome.WelcomeToRechargeActivity
import com.landeto.probedecklib.fragment.ProbeCardStackFragment
import com.landeto.avalonSdk.views.welcome.WelcomeToAssignmentActivity
import com.mh.readanywhere.DartSide
import com.mh.readanywhere.DartSide.Reply
import com.mh.readanywhere.JvmAndroidKeyStore
import com.mh.readanywhere.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The app's Dart side launches an assignment; from the welcome screen the learner answers its
 * probes to the completion screen, then recharges.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LaunchAssignmentTest {

    @get:Rule
    val folder = TemporaryFolder()

    /** The session runs from the first question to the completion screen, then the learner recharges. */
    @Test
    fun aRechargeShowsTheChallengingObjectivesQuestionsAgain() {
        val completed = session()
        completed.findViewById<View>(com.landeto.avalonSdk.R.id.btn_start_recharge).performClick()
        val recharge = Robolectric.buildActivity(WelcomeToRechargeActivity::class.java, nextStarted(completed)).setup().get()
        recharge.findViewById<View>(com.landeto.avalonSdk.R.id.third_button).performClick()
        val probe = Robolectric.buildActivity(ProbeActivity::class.java, nextStarted(recharge)).setup().get()
        // Cells had the wrong answer: its questions come again, each until answered right.
        assertEquals(listOf("mc1", "mc2", "tf1", "m1"), List(4) { answer(probe, true).also { next(probe) } })
        assertEquals(AssignmentCompletedActivity::class.java.name, nextStarted(probe).component!!.className)
    }

    /** A bookless assignment (probes only) has no book to serve; its welcome screen still comes. */
    @Test
    fun aBooklessAssignmentOpensItsWelcomeScreen() {
        welcome(javaClass.getResource("/avalon/smartbook_package.json")!!.readText()
            .replace("\"isBookless\": false", "\"isBookless\": true"))
    }

    /** Answers mc1 wrong, then every card right, picking Energy from the concept sheet on the way. */
    private fun session(): AssignmentCompletedActivity {
        val welcome = welcome(javaClass.getResource("/avalon/smartbook_package.json")!!.readText())
        welcome.findViewById<View>(com.landeto.avalonSdk.R.id.btn_start_questions).performClick()
        val probe = Robolectric.buildActivity(ProbeActivity::class.java, nextStarted(welcome)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The deck's card shown is the first probe (mc1), a multiple choice with its prompt.
        assertTrue(views(page(probe).probeCardDeck).any { it is TextView && it.isShown && it.text.toString() == "2 + 2 = ?" })
        val percent = { probe.progressBar.percent_text.text.toString() }
        val answered = mutableListOf<String>()
        val answerAndNext = { right: Boolean -> answered += "${answer(probe, right)} ${percent()}"; next(probe) }
        answerAndNext(false)
        answerAndNext(true)
        answered += "${answer(probe, true)} ${percent()}"
        // Tapping the progress bar opens the concept sheet: Energy, picked on tf1's result, comes
        // next, not mc1; picked again on its o1, its next item follows.
        val pick = { probe.progressBar.performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            click((probe.supportFragmentManager.findFragmentByTag(ConceptNavFragment.TAG) as ConceptNavFragment).dialog!!.window!!.decorView, "Energy") }
        pick()
        next(probe)
        pick()
        repeat(7) { answerAndNext(true) }
        assertEquals(listOf("mc1 0%", "mc2 13%", "tf1 25%", "o1 35%", "st1 45%", "mc1 57%", "m1 70%", "f1 80%",
            "tf2 90%", "sr1 100%"), answered)
        assertEquals("2", probe.progressBar.start_label.text.toString())
        val completedIntent = nextStarted(probe)
        assertEquals(AssignmentCompletedActivity::class.java.name, completedIntent.component!!.className)
        return Robolectric.buildActivity(AssignmentCompletedActivity::class.java, completedIntent).setup().get()
    }

    /** The Dart side launches the assignment of [pkg]; its welcome screen opens with its title. */
    private fun welcome(pkg: String): WelcomeToAssignmentActivity {
        JvmAndroidKeyStore.install()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val state = folder.newFile("state.json").apply { writeText(STATE) }
        val info = """{"contentID":null,"assessmentStateContextID":"ctx-1","epubPublishID":"book-1","publishId":"book-1",
            "progressSyncURL":"http://localhost:1/sync","synchronizationId":"sync-1","statePath":"${state.path}"}"""
        val arguments = listOf(hashMapOf("userId" to "user-1", "userRole" to "LEARNER", "service" to "svc"),
            pkg, info, "jwt", "assignment-42", "Cells and more", 1_900_000_000_000L,
            folder.newFolder("publish").path, hashMapOf<String, String>(), "smartbook", "token-1")

        assertEquals(Reply("success", "Success"), DartSide(main.flutterEngine).call("avalon_channel", "launch_assignment", arguments))
        // The package is loaded off the main thread; the welcome screen starts when it is ready.
        val welcomeIntent = nextStarted(main)
        assertEquals(WelcomeToAssignmentActivity::class.java.name, welcomeIntent.component!!.className)
        val welcome = Robolectric.buildActivity(WelcomeToAssignmentActivity::class.java, welcomeIntent).setup().get()
        assertEquals("Cells and more", welcome.findViewById<TextView>(com.landeto.avalonSdk.R.id.assignment_title).text.toString())
        return welcome
    }

    private fun page(probe: ProbeActivity) =
        probe.probeFragment.adapter.fragments[probe.probeFragment.viewPager.currentItem] as ProbeCardStackFragment

    /**
     * Answers the card shown right (or wrong) through its own controls and picks a confidence; the
     * result card shows. Each card has one learning-resource tray. Matching and ordering cards here
     * have two rows of one choice each.
     */
    private fun answer(probe: ProbeActivity, right: Boolean): String {
        val deck = page(probe).probeCardDeck
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(deck.probe.id, 1, views(deck.cards[0]).count { it is LearningResourceTray })
        when (val card = deck.cards[0]) {
            is ProbeCardMultipleChoice -> card.probe!!.getAnswers().filter { (it.score == 1f) == right }.forEach { click(card, it.text) }
            is ProbeCardMatchQuestion -> if (card.matchOptions!!.areMatchesCorrect() != right)
                views(card).filterIsInstance<CellShapeRight>().forEach { it.performClick() }
            is ProbeCardSelectTextQuestion -> {
                val text = card.findViewById<TextView>(com.landeto.probedecklib.R.id.selectableTextView)
                (text.text as Spanned).getSpans(0, text.length(), ClickableSpan::class.java).forEach { it.onClick(text) }
                (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.run {
                    views(window!!.decorView).filterIsInstance<EditText>().single().setText("runs")
                    getButton(AlertDialog.BUTTON_POSITIVE).performClick()
                }
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
        ProbeCard.getConfidenceButtonContainer(deck.cards[0]).getChildAt(0).performClick()
        // The fill-in card reads its blanks from its page, where the learner typed the answer.
        (deck.cards[0] as? ProbeCardFillInQuestion)?.let {
            shadowOf(it.webView).lastEvaluatedJavascriptCallback.onReceiveValue("""[{"id":"blank-0","value":"ATP"}]""")
        }
        shadowOf(Looper.getMainLooper()).idle()
        val verdict = probe.getString(if (right) com.landeto.probedecklib.R.string.correct else com.landeto.probedecklib.R.string.incorrect)
        assertTrue(views(deck.resultCard).any { it is TextView && it.isShown && it.text.toString() == verdict })
        return deck.probe.id
    }

    private fun next(probe: ProbeActivity) {
        views(page(probe).probeCardDeck.resultCard).first { it.id == com.landeto.probedecklib.R.id.next_button }.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    private fun click(root: View, text: String) =
        generateSequence(views(root).first { it is TextView && it.isShown && it.text.toString() == text }) { it.parent as? View }
            .first { it.hasOnClickListeners() }.performClick()

    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    private fun nextStarted(activity: Activity): Intent {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(activity).nextStartedActivity?.let { return it }
            check(System.currentTimeMillis() < end) { "no activity started from $activity" }
            Thread.sleep(10)
        }
    }

    private companion object {
        const val STATE = """{"assignmentMode":"newMaterial","learningObjectives":[
            {"id":"101","assessmentItemIds":["mc1","mc2","tf1","m1"]},
            {"id":"102","assessmentItemIds":["o1","st1","f1","tf2","sr1"]}],"answers":[],"events":[]}"""
    }
}
