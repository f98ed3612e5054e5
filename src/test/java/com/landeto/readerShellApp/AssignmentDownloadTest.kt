/*
 * Runs the reader app's assignment flows end to end under Robolectric against a local
 * AssignmentServiceServer on a free port, and in one test also a StateSyncServer. signIn logs in
 * through LoginService and puts the user and device into SessionManager. serve starts the server
 * with that user's access token, points AssignmentServiceSettings at it and registers one
 * assignment, while openLink and openAssignmentsTab drive LibraryActivity. Started activities are
 * only recorded, so nextStarted polls for the intent of the wanted class and each test builds that
 * activity itself. After each test the session, the servers and the process-wide assignment
 * database are cleared.
 */
package com.landeto.readerShellApp

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import api.AssignmentClient
import api.AssignmentServiceSettings
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.landeto.avalonSdk.views.ProbeActivity
import com.landeto.avalonSdk.views.welcome.WelcomeToAssignmentActivity
import com.landeto.ePubReader.android.launcher.SdkLauncherActivity
import com.landeto.ePubReader.android.viewRenderer.viewController.RendererActivity
import com.landeto.epubreader.FlutterReaderLaunch
import com.landeto.readerShellApp.application.ReaderApplication
import com.landeto.readerShellApp.avalon.data.database.AssignmentDatabasePersistence
import com.landeto.readerShellApp.avalon.data.database.entities.AssignmentPublishEntity
import com.landeto.readerShellApp.avalon.download.AssignmentDownloadStep
import com.landeto.readerShellApp.avalon.views.AssignmentDownloadActivity
import com.landeto.readerShellApp.booksLibrary.viewControllers.LibraryActivity
import com.landeto.readerShellApp.login.models.RAUser
import com.landeto.readerShellApp.rest.models.login.CredentialLoginRequest
import com.landeto.statesync.StateSyncServer
import com.mh.readanywhere.JvmAndroidKeyStore
import java.io.File
import java.nio.file.Files
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.assignments.AssignmentServiceServer
import services.LoginService
import session.SessionManager
import storage.StorageManager

/** An assignment link opens the library, which downloads the assignment and launches it. */
@RunWith(RobolectricTestRunner::class)
class AssignmentDownloadTest {

    private var server: AssignmentServiceServer? = null
    private var stateSync: StateSyncServer? = null
    private val context get() = RuntimeEnvironment.getApplication()

    /** The download steps' client is the process's: it is made again for each test's app. */
    @Before
    fun newDownloadClient() {
        // set(null, …) writes the static field, and isAccessible lets reflection write it whatever
        // its visibility; AssignmentListTest resets the same field.
        AssignmentDownloadStep::class.java.getDeclaredField("assignmentClient").apply { isAccessible = true }.set(null, AssignmentClient())
    }

    @After
    fun stop() {
        SessionManager.getInstance().logout()
        server?.stop()
        stateSync?.stop()
        // The database is the process's: the next test starts without this one's assignments.
        runBlocking(Dispatchers.IO) { ReaderApplication.getAssignmentDatabase().clearAllTables() }
    }

    private fun signIn(): RAUser {
        // LoginService.login returns its result directly; its user and device are put in
        // SessionManager, and stop() logs that session out.
        val result = LoginService.login(CredentialLoginRequest(null, context, "reader", "secret"), context)
        SessionManager.getInstance().setUser(result.user)
        SessionManager.getInstance().setDevice(result.device)
        return result.user
    }

    /** The stand-in service with the user's assignment [id] (context [contextId]), opened by the link token [token]. */
    private fun serve(user: RAUser, id: String, contextId: String, token: String?, syncUrl: String? = null): AssignmentServiceServer {
        // Port 0 lets the system pick a free port, read back through baseUrl(); the server is
        // given the user's access token, and also records it for stop().
        val service = AssignmentServiceServer("localhost", 0, user.accessToken).startServer().also { server = it }
        AssignmentServiceSettings.setBaseUrl(context, service.baseUrl())
        // The package's content addresses are files of the stand-in's data folder.
        service.loadFolder(File(javaClass.getResource("/avalon/content")!!.toURI()))
        // The arguments are the assignment info with a future due date, its launch data, the
        // package JSON from test resources, false and the link token. The launch data embeds STATE
        // unquoted as a JSON object, and progressSyncURL is the given syncUrl or else the server's
        // own sync path.
        service.addAssignment(
            """{"id":"$id","service":"svc","title":"Cells and more","type":"smartbook","startDate":null,"dueDate":"2099-01-01T00:00:00Z","downloadRestrictions":[]}""",
            """{"contentID":"assignment-42","assessmentStateContextID":"$contextId","epubPublishID":"book-1",
               "progressSyncURL":"${syncUrl ?: service.baseUrl() + "sync"}","initialAssessmentState":{"synchronizationId":"sync-1","state":$STATE}}""",
            javaClass.getResource("/avalon/smartbook_package.json")!!.readText(), false, token)
        return service
    }

    /** Another app opens the assignment link: the system picks the library for it. */
    private fun openLink(token: String) {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://readanywhere.app.link/a?avalonToken=$token"))
        // resolveActivity matches the ACTION_VIEW intent against the manifest's intent filters; !!
        // fails the test when no activity handles it.
        val target = context.packageManager.resolveActivity(link, 0)!!.activityInfo.name
        assertEquals(LibraryActivity::class.java.name, target)
        // setClassName makes the intent explicit, so LibraryActivity is built with the link's data
        // as the system would start it.
        Robolectric.buildActivity(LibraryActivity::class.java, link.setClassName(context, target)).setup()
    }

    @Test
    fun anAssignmentLinkDownloadsTheAssignmentAndOpensItsWelcomeScreen() {
        JvmAndroidKeyStore.install()
        val user = signIn()
        // The assignment is registered with the token the link below carries, so the link resolves
        // to it.
        serve(user, "assignment-42", "ctx-1", "link-token-1")
        // The user is in the library and has seen the Assignments tab, which stores the list.
        openAssignmentsTab(user)
        val database = ReaderApplication.getAssignmentDatabase()

        openLink("link-token-1")

        // Starting an activity is only recorded under Robolectric, so the welcome screen is built
        // here from the intent the download flow started.
        val welcome = Robolectric.buildActivity(WelcomeToAssignmentActivity::class.java,
            nextStarted(WelcomeToAssignmentActivity::class.java)).setup().get()
        assertEquals("Cells and more", welcome.findViewById<TextView>(com.landeto.avalonSdk.R.id.assignment_title).text.toString())
        // The finished download's content is stored after the launch.
        val stored = runBlocking {
            // Polls every 50 ms; after ten seconds withTimeoutOrNull yields null and the !! below
            // fails the test.
            withTimeoutOrNull(10_000) {
                // Both arguments are assignment-42, which serve uses both as the assignment id and
                // as the launch data's contentID.
                var content = database.assignmentContentDao.getAssignmentContent("assignment-42", "assignment-42")
                while (content == null) {
                    delay(50)
                    content = database.assignmentContentDao.getAssignmentContent("assignment-42", "assignment-42")
                }
                content
            }
        }
        // Sorting makes the check independent of storage order; the ids are those of STATE's two
        // objectives.
        assertEquals(listOf(101, 102), stored!!.learningObjectives.map { it.learningObjectiveEntity.learningObjectiveId }.sorted())
        // The package ignores spelling, and so does the one rebuilt from the database.
        assertTrue(stored.toSmartPackage().ignoreSpelling)
    }

    @Test
    fun aTappedRowDownloadsTheAssignmentWhoseWelcomeScreenOpensTheReaderAndTheQuestions() {
        JvmAndroidKeyStore.install()
        val user = signIn()
        val seeds = Files.createTempDirectory("seeds").toFile()
        // Both servers are given the same seeds folder, the sync server here and the assignment
        // server through setStateSeeds.
        val sync = StateSyncServer("localhost", 0, "/sync", seeds).also { stateSync = it; it.start() }
        serve(user, "assignment-42", "ctx-1", null, sync.url).setStateSeeds(seeds)
        val list = openAssignmentsTab(user).findViewById<RecyclerView>(R.id.assignments_list)
        // Measuring and laying the list out in a 1000 by 4000 frame makes its rows child views
        // that can be searched and clicked.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 4000)
        (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<View>(R.id.assignment_title) != null }.performClick()

        // The download activity must be built for its work to start the welcome screen awaited
        // next.
        Robolectric.buildActivity(AssignmentDownloadActivity::class.java, nextStarted(AssignmentDownloadActivity::class.java)).setup()
        val welcome = Robolectric.buildActivity(WelcomeToAssignmentActivity::class.java,
            nextStarted(WelcomeToAssignmentActivity::class.java)).setup().get()
        // The chunk of the objectives' content (chunk 1) and the learning resource are on the device.
        val files = RuntimeEnvironment.getApplication().filesDir
        assertTrue(File(files, "assignment-42/chunk_1/ReadyData/OEBPS/s6.xhtml").isFile)
        assertTrue(File(StorageManager.getChunksCacheDir(), "lr-video/0/ReadyData/index.html").isFile)
        // The state-sync server knew the new session's state and answered the launch's refresh.
        assertNotNull(sync.latestSynchronizationId(seeds.listFiles()!!.single().nameWithoutExtension))

        FlutterReaderLaunch.bindReadAloud()
        welcome.findViewById<View>(com.landeto.avalonSdk.R.id.btn_start_reading).performClick()
        // The launcher only needs create(); the RendererActivity it starts is read from the
        // launcher's own shadow, not from the application's queue.
        val launcher = Robolectric.buildActivity(SdkLauncherActivity::class.java, nextStarted(SdkLauncherActivity::class.java)).create().get()
        val reader = Robolectric.buildActivity(RendererActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // The reader is on the objectives' first chapter (spine 6), in the downloaded chunk.
        assertEquals(6, reader.rendererViewModel().getCurrentSpineIndex())
        assertTrue(reader.rendererViewModel().isCurrentItemDownloaded())

        welcome.findViewById<View>(com.landeto.avalonSdk.R.id.btn_start_questions).performClick()
        val probe = Robolectric.buildActivity(ProbeActivity::class.java, nextStarted(ProbeActivity::class.java)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The first probe (mc1) shows its prompt.
        fun texts(view: View): List<String> = (view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { texts(g.getChildAt(it)) } }
            ?: listOfNotNull((view as? TextView)?.takeIf { it.isShown }?.text?.toString())
        assertTrue(texts(probe.window.decorView).contains("2 + 2 = ?"))
    }

    @Test
    fun aLinkToAnAssignmentNotInTheUsersListAsksToSignOut() {
        serve(signIn(), "assignment-7", "ctx-7", "link-token-7")
        openLink("link-token-7")

        val message = context.getString(R.string.alert_logout_current_user_message)
        // Polls for up to twenty seconds, accepting only a showing AlertDialog whose message view
        // holds the sign-out text; a missing message view becomes the string "null", which does
        // not match. check fails with the server's request log.
        val end = System.currentTimeMillis() + 20_000
        var dialog: AlertDialog? = null
        while (dialog == null) {
            shadowOf(Looper.getMainLooper()).idle()
            dialog = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf {
                it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text.toString() == message
            }
            check(System.currentTimeMillis() < end) { "no sign-out question; requests: ${server?.requestLog()}" }
            Thread.sleep(10)
        }
        // The positive button accepts the sign-out, after which the session must no longer be
        // logged in.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(SessionManager.getInstance().isLoggedIn)
    }

    @Test
    fun aPublishStoredAgainWithNewFieldsReplacesTheStoredOne() {
        val database = ReaderApplication.getAssignmentDatabase()
        // Both publishes share the id book-1 and differ in the field read back as coverImageURL;
        // the stored row must be the second one.
        val stored = runBlocking(Dispatchers.IO) {
            AssignmentDatabasePersistence.persistPublish(database, AssignmentPublishEntity("book-1", "old.png", null, "", listOf()))
            AssignmentDatabasePersistence.persistPublish(database, AssignmentPublishEntity("book-1", "new.png", null, "", listOf()))
            database.assignmentPublishDao.getPublish("book-1")
        }
        assertEquals("new.png", stored!!.coverImageURL)
    }

    /** The library on its Assignments tab, once the list with the assignment's info is stored. */
    private fun openAssignmentsTab(user: RAUser): LibraryActivity {
        val library = Robolectric.buildActivity(LibraryActivity::class.java).setup().get()
        library.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.action_item_assignment_list
        runBlocking {
            withTimeout(20_000) {
                // Loops while none of the user's stored assignments has its info yet, or while the
                // list shows fewer than two items, where a missing list or adapter counts as 0;
                // withTimeout throws after twenty seconds.
                while (ReaderApplication.getAssignmentDatabase().assignmentEntryDao.getAllUserAssignments(user.id)
                        .none { it.assignment.assignmentInfo != null } ||
                    (library.findViewById<RecyclerView>(R.id.assignments_list)?.adapter?.itemCount ?: 0) < 2) {
                    shadowOf(Looper.getMainLooper()).idle()
                    delay(50)
                }
            }
        }
        return library
    }

    private fun nextStarted(activity: Class<*>): Intent {
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            // nextStartedActivity removes the intent it returns, so an intent for another class is
            // dropped, not kept for a later call.
            shadowOf(context).nextStartedActivity?.takeIf { it.component?.className == activity.name }?.let { return it }
            check(System.currentTimeMillis() < end) { "no ${activity.simpleName} started; requests: ${server?.requestLog()}" }
            Thread.sleep(10)
        }
    }

    private companion object {
        /**
         * Two objectives with four item ids each and no answers or events; mc1 comes first, and it
         * is the probe whose prompt the row-tap test reads.
         */
        const val STATE = """{"assignmentMode":"newMaterial","learningObjectives":[
            {"id":"101","assessmentItemIds":["mc1","mc2","tf1","m1"]},
            {"id":"102","assessmentItemIds":["o1","st1","f1","tf2"]}],"answers":[],"events":[]}"""
    }
}
