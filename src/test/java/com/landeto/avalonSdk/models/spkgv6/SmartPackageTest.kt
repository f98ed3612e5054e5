package com.landeto.avalonSdk.models.spkgv6

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The test content package (src/test/resources/avalon/smartbook_package.json), whose probes
 * LaunchAssignmentTest answers: the chunk an assignment's download starts from.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SmartPackageTest {

    private val json = javaClass.getResource("/avalon/smartbook_package.json")!!.readText()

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
