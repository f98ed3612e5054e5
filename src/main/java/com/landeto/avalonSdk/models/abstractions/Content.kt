package com.landeto.avalonSdk.models.abstractions

import android.os.Parcelable
import com.landeto.avalonSdk.models.AVAssignmentType
import com.landeto.avalonSdk.models.spkgv6.AvalonLearningObjective
import com.landeto.avalonSdk.models.spkgv6.Publish
import com.landeto.avalonSdk.util.AssignmentLimits
import com.landeto.ePubReader.android.models.Book
import com.landeto.probedecklib.model.probe.Probe
import com.landeto.smartfactory.air.model.Asset
import java.io.File

/**
 * The contents of an assignment package: its learning objectives with their probes, the assets
 * the probes show, the book (publish) and learning resources it points at, and how the assignment
 * plays. Content travels in a parcel with the screens that show it.
 */
interface Content : Parcelable {
    val id: String
    val assignmentId: String
    val assignmentMode: String
    var assignmentType: AVAssignmentType
    var isBookless: Boolean
    val ignoreSpelling: Boolean
    val specialCharacterPaletteLanguage: String?

    val learningObjectives: List<AvalonLearningObjective>
    val assets: List<Asset>
    val assetsAuthURL: String?

    /** Learning resources by id. */
    val learningResources: Map<String, Publish>?

    /** For each topic overview (learning resource id), the learning objectives it covers. */
    val topicOverviewMap: Map<String, Set<String?>>?

    /** Whether the package names a book. */
    val hasPublish: Boolean

    /** Whether the package has any learning resources. */
    val hasLRs: Boolean
        get() = !learningResources.isNullOrEmpty()

    /** An A2 assignment without learning resources: probes only. */
    val isProbeOnly: Boolean

    val chunks: List<EpubChunk>
    val title: String
    val author: String

    /** Where the book's search index lies, once known. */
    var searchDirectory: File?

    /** The part of the book the assignment covers; null until computeAssignmentLimits found it. */
    val assignmentLimits: AssignmentLimits?

    fun computeAssignmentLimits(book: Book)

    /** The index of the chunk to show first, or -1. */
    fun computeFirstChunkIndex(): Int

    fun createLearnObjectiveIdList(): List<String>

    fun getLearnObjectiveById(loId: String): AvalonLearningObjective?

    fun getAssetById(id: String): Asset?

    /** The probe made from the assessment item with this id; null when no objective holds one. */
    fun getProbeById(probeId: String): Probe<*>?

    /** Where in the book the objective holding this assessment item lies. */
    fun getCfiForProbeId(assessmentId: String, book: Book): LearningObjectiveLocation?
}
