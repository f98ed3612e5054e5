package com.landeto.avalon_sdk_plugin

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.landeto.probedecklib.control.probe.multiplechoice.ProbeCardMultipleChoice
import com.landeto.avalonSdk.views.ProbeActivity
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

/** The app's Dart side launches an assignment; the welcome screen, then its first probe, show. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LaunchAssignmentTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun launchAssignmentShowsTheWelcomeScreenThenTheFirstProbe() {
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
        val probeIntent = nextStarted(welcome)
        val probe = Robolectric.buildActivity(ProbeActivity::class.java, probeIntent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The deck's card shown is the first probe (mc1), a multiple choice with its prompt.
        val card = views(probe.window.decorView).first { it is ProbeCardMultipleChoice }
        assertTrue(views(card).any { it is TextView && it.isShown && it.text.toString() == "2 + 2 = ?" })
    }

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
            {"id":"102","assessmentItemIds":["o1","st1","f1","tf2"]}],"answers":[],"events":[]}"""
    }
}
