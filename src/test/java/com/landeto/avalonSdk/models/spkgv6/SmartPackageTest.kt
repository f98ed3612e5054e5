package com.landeto.avalonSdk.models.spkgv6

import com.landeto.avalonSdk.models.AVAssignmentType
import com.landeto.avalonSdk.util.ProbeUtils
import com.landeto.probedecklib.model.probe.attachment.ViewAttachment
import com.landeto.smartfactory.probe.SmartFactoryProbe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A content package (src/test/resources/avalon/smartbook_package.json): two learning objectives,
 * an item of every probe type and one hidata item, a publish of three chunks and a learning
 * resource, read by SmartPackage.parseJson as the assignment launch reads it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SmartPackageTest {

    private val json = javaClass.getResource("/avalon/smartbook_package.json")!!.readText()

    @Test
    fun parsesThePackageAndMakesTheProbeOfEveryItem() {
        val pkg = SmartPackage.parseJson(json, AVAssignmentType.SMARTBOOK)!!

        assertEquals("assignment-42 newMaterial SMARTBOOK", "${pkg.id} ${pkg.assignmentMode} ${pkg.assignmentType}")
        assertEquals(listOf("101", "102"), pkg.createLearnObjectiveIdList())
        assertEquals("book-1", pkg.publish!!.publishID)
        assertEquals(listOf("Part 1", "Part 2", "Part 3"), pkg.chunks.map { it.title })
        assertEquals(setOf("lr-video"), pkg.learningResources!!.keys)
        assertFalse(pkg.isProbeOnly)

        val probes = listOf("mc1", "mc2", "tf1", "m1", "o1", "st1", "f1", "tf2")
            .map { pkg.getProbeById(it) as SmartFactoryProbe<*> }
        assertEquals(
            listOf(
                "mc1 101 multipleChoiceSingleAnswer", "mc2 101 multipleChoiceMultiAnswer",
                "tf1 101 multipleChoiceSingleAnswer", "m1 101 matching", "o1 102 rank",
                "st1 102 selectText", "f1 102 fillIn", "tf2 102 multipleChoiceSingleAnswer"
            ),
            probes.map { "${it.id} ${it.learningObjectiveId} ${it.type}" })

        // Each probe carries its objective's learning-resource tray; ids with no resource in the
        // package are left out.
        val tray = (probes.first().attachments.single() as ViewAttachment).provider as ProbeUtils.LRTrayProvider
        assertEquals(listOf("lr-video"), tray.learningResources.map { it.id })
        assertEquals(0, ((probes[4].attachments.single() as ViewAttachment).provider as ProbeUtils.LRTrayProvider)
            .learningResources.size)

        assertNull(pkg.getProbeById("no-such-item"))
    }

    @Test
    fun firstChunkIsTheLastOneStartingAtOrBeforeTheEarliestObjective() {
        // Chunks start at spine 0, 4 and 9; the objectives' content is at spine 6 and 12.
        assertEquals(1, SmartPackage.parseJson(json)!!.computeFirstChunkIndex())

        // Content before every chunk, and a package without a publish, have no first chunk.
        val early = json.replace("epubcfi(/6/2)", "epubcfi(/6/16)").replace("epubcfi(/6/10)", "epubcfi(/6/18)")
        assertEquals(-1, SmartPackage.parseJson(early)!!.computeFirstChunkIndex())
        val bookless = SmartPackage.parseJson(json)!!.copy(publish = null)
        assertEquals(-1, bookless.computeFirstChunkIndex())
    }
}
