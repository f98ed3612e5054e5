package com.landeto.avalon_sdk_plugin

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.landeto.probedecklib.control.probe.multiplechoice.ProbeCardMultipleChoice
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

    @Test
    fun theProbeSessionRunsFromTheFirstQuestionToTheCompletionScreen() {
        session()
    }

    @Test
    fun aRechargeShowsTheChallengingObjectivesQuestionsAgain() {
        val completed = session()
        completed.findViewById<View>(com.landeto.avalonSdk.R.id.btn_start_recharge).performClick()
        val recharge = Robolectric.buildActivity(WelcomeToRechargeActivity::class.java, nextStarted(completed)).setup().get()
        recharge.findViewById<View>(com.landeto.avalonSdk.R.id.third_button).performClick()
        val probe = Robolectric.buildActivity(ProbeActivity::class.java, nextStarted(recharge)).setup().get()
        // Cells (mc1, tf1) had the wrong answer: its questions come again, each until answered right.
        assertEquals("mc1", answer(probe, true))
        next(probe)
        assertEquals("tf1", answer(probe, true))
        next(probe)
        assertEquals(AssignmentCompletedActivity::class.java.name, nextStarted(probe).component!!.className)
    }

    /** Answers mc1 wrong, then every question right, picking Energy from the concept sheet on the way. */
    private fun session(): AssignmentCompletedActivity {
        JvmAndroidKeyStore.install()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val state = folder.newFile("state.json").apply { writeText(STATE) }
        val pkg = javaClass.getResource("/avalon/smartbook_package.json")!!.readText()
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

        welcome.findViewById<View>(com.landeto.avalonSdk.R.id.btn_start_questions).performClick()
        val probe = Robolectric.buildActivity(ProbeActivity::class.java, nextStarted(welcome)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The deck's card shown is the first probe (mc1), a multiple choice with its prompt and one
        // tray of its objective's learning resources.
        assertTrue(views(page(probe).probeCardDeck).any { it is TextView && it.isShown && it.text.toString() == "2 + 2 = ?" })
        assertEquals(1, views(page(probe).probeCardDeck).count { it is LearningResourceTray })
        val percent = { probe.progressBar.percent_text.text.toString() }
        assertEquals("mc1" to "0%", answer(probe, false) to percent())
        next(probe)
        assertEquals("tf1" to "25%", answer(probe, true) to percent())
        // Tapping the progress bar opens the concept sheet; Energy's question (tf2) comes next, not mc1.
        probe.progressBar.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        click(ConceptNavFragment.newInstance().dialog!!.window!!.decorView, "Energy")
        next(probe)
        assertEquals("tf2" to "75%", answer(probe, true) to percent())
        next(probe)
        assertEquals("mc1" to "100%", answer(probe, true) to percent())
        assertEquals("2", probe.progressBar.start_label.text.toString())
        next(probe)
        val completedIntent = nextStarted(probe)
        assertEquals(AssignmentCompletedActivity::class.java.name, completedIntent.component!!.className)
        return Robolectric.buildActivity(AssignmentCompletedActivity::class.java, completedIntent).setup().get()
    }

    private fun page(probe: ProbeActivity) =
        probe.probeFragment.adapter.fragments[probe.probeFragment.viewPager.currentItem] as ProbeCardStackFragment

    /** Picks the right (or a wrong) choice of the card shown and a confidence; the result card shows. */
    private fun answer(probe: ProbeActivity, right: Boolean): String {
        val deck = page(probe).probeCardDeck
        val card = views(deck).filterIsInstance<ProbeCardMultipleChoice>().single()
        click(card, card.probe!!.getAnswers().first { (it.score == 1f) == right }.text)
        card.findViewById<ViewGroup>(com.landeto.probedecklib.R.id.confidence_button_container).getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(deck.resultCard.isShown)
        return card.probe!!.id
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
            {"id":"101","assessmentItemIds":["mc1","tf1"]},{"id":"102","assessmentItemIds":["tf2"]}],"answers":[],"events":[]}"""
    }
}
