/*
 * Holds one assignment package: its learning objectives, assets, an optional publish with epub
 * chunks, learning resources and a topic overview map. It can be read from JSON through the shared
 * Moshi adapter, and it can be written to and read back from an Android Parcel. Given a Book, it
 * works out the spine range its objectives cover and the first chunk to show. It builds probes on
 * demand from the objectives' assessment items, adding learning resources, a topic overview and
 * local asset paths. writeToParcel and Creator.createFromParcel share one field order, so a change
 * to either must be mirrored in the other.
 */
package com.landeto.avalonSdk.models.spkgv6

import android.os.Parcel
import android.os.Parcelable
import com.landeto.avalonSdk.assessmentState.AssessmentStateManager
import com.landeto.avalonSdk.internal.AvalonCore
import com.landeto.avalonSdk.models.AVAssignmentType
import com.landeto.avalonSdk.models.abstractions.Content
import com.landeto.avalonSdk.models.abstractions.EpubChunk
import com.landeto.avalonSdk.models.abstractions.LearningObjectiveLocation
import com.landeto.avalonSdk.models.abstractions.ProbeData
import com.landeto.avalonSdk.topicoverview.TopicOverviewManager
import com.landeto.avalonSdk.util.AssignmentLimits
import com.landeto.avalonSdk.util.AvalonApplicationContextProvider
import com.landeto.avalonSdk.util.ContextProvider
import com.landeto.avalonSdk.util.ProbeUtils
import com.landeto.common.utils.MHEFileUtils
import com.landeto.ePubReader.android.models.Book
import com.landeto.probedecklib.model.probe.Probe
import com.landeto.probedecklib.model.probe.attachment.Attachment
import com.landeto.smartfactory.air.deserialization.AssessmentItemFactory
import com.landeto.smartfactory.air.model.AssessmentItem
import com.landeto.smartfactory.air.model.Asset
import com.landeto.smartfactory.probe.SmartFactoryProbeFactory
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlinx.parcelize.IgnoredOnParcel
import java.io.File

/**
 * Fields from the constructor are the ones that are serialized. The body-level transient fields
 * and assignmentLimits are not written to the parcel, so a copy read back from a parcel starts
 * with them null.
 */
data class SmartPackage(

    override val id: String,

    override val assignmentMode: String,

    override val learningObjectives: List<AvalonLearningObjective>,

    override val assets: List<Asset>,

    val publish: Publish?,

    override val assetsAuthURL: String?,

    override val learningResources: Map<String, Publish>?,

    override val topicOverviewMap: Map<String, Set<String?>>?,

    override val specialCharacterPaletteLanguage: String?,

    override var isBookless: Boolean,

    override var assignmentType: AVAssignmentType = AVAssignmentType.SMARTBOOK,

    override val ignoreSpelling: Boolean

) : Content {

    /**
     * Set by the caller before probes are built; getProbeById uses it to turn asset ids into file
     * paths, and while it is null every asset path becomes an empty string.
     */
    @Transient
    var assetPathProvider: AssetPathProvider? = null

    /**
     * Callback that maps an asset id to a local file; it may return null when no file is known.
     */
    interface AssetPathProvider {
        fun getAssetPath(assetId: String?): File?
    }

    /**
     * Lazily filled cache behind the chunks getter; it stays null until a publish with chunks is
     * seen.
     */
    @IgnoredOnParcel
    @Transient
    private var epubChunks: List<EpubChunk>? = null

    /**
     * Stays null until computeAssignmentLimits finds at least one objective location in the book.
     */
    override var assignmentLimits: AssignmentLimits? = null
        private set

    /**
     * Walks every location of every objective and keeps the whole location with the lowest spine
     * index (its CFI is needed too) and only the highest spine index. For example, locations at
     * spine 4, 2 and 9 give limits (2, 9, CFI of the location at 2). Because maximum starts at 0,
     * the upper bound is never below 0.
     */
    override fun computeAssignmentLimits(book: Book) {

        var minimum: LearningObjectiveLocation? = null
        var maximum = 0

        // find the pair with the lowest min value and the highest max value
        for (objective in learningObjectives) {
            val courseLocations = objective.createLocations(book)
            for (courseLocation in courseLocations) {
                // The first location always sets minimum; with strict less-than, the earliest
                // location seen wins a tie.
                if (minimum == null || courseLocation.spineIndex() < minimum.spineIndex()) {
                    minimum = courseLocation
                }

                if (courseLocation.spineIndex() > maximum) {
                    maximum = courseLocation.spineIndex()
                }
            }
        }
        // if we couldn't find a min and max then we can't set the spine index
        // range
        if (minimum != null) {
            val minSpineIndex = minimum.spineIndex()
            val minSpineCfiStr = minimum.spineCfiStr()
            assignmentLimits = AssignmentLimits.create(
                minSpineIndex,
                maximum,
                minSpineCfiStr
            )
        }
    }

    /**
     * Finds the chunk index that we should show the user during initial processing
     * @return the last chunk index whose spine index is at or before the lowest spine index of the
     * learning objectives, or -1 if there is no publish or no such chunk
     */
    override fun computeFirstChunkIndex(): Int {

        // Without a publish there are no chunks to choose from, so the result is -1.
        if (hasPublish) {
            val allSpineIndexValues = mutableListOf<Int>()

            learningObjectives.forEach {
                // An objective whose spine indexes are null adds nothing.
                val spines = it.computeSpineIndexes()?.toList() ?: emptyList()

                allSpineIndexValues.addAll(spines)
            }

            // Deduplicating and sorting only serve to expose the smallest spine index at position
            // 0.
            val uniqueSet = allSpineIndexValues.toSet()

            if (uniqueSet.isNotEmpty()) {
                val sortedList = uniqueSet.toMutableList()
                sortedList.sort()

                // Scans the chunks from last to first and returns the highest index whose spine
                // index is at or below the smallest objective spine. For example, chunk spines [0,
                // 3, 7] with a lowest objective spine of 5 give index 1. If the publish has no
                // chunks, control falls through to the -1 below.
                publish?.chunks?.let { chunks ->
                    for (index in chunks.indices.reversed()) {
                        if (chunks[index].spineIndex() <= sortedList.get(0))
                            return index
                    }
                    return -1
                }
            }
        }

        return -1
    }

    /**
     * Pairs each resource id of the objective with its Publish entry from learningResources and
     * keeps the objective's order. Ids missing from the map are dropped without notice, and an
     * objective with no ids gets an empty array.
     */
    private fun findLearningResources(learningObjective: AvalonLearningObjective): Array<LearningResource> {
        val ids = learningObjective.learningResources
        if (ids != null) {
            val resources: MutableList<LearningResource> = ArrayList()
            for (id in ids) {
                val publish = learningResources?.get(id)
                val resource: LearningResource?
                resource = if (publish != null) {
                    LearningResource(id, publish)
                } else {
                    null
                }
                if (resource != null) {
                    resources.add(resource)
                }
            }
            val cast: Array<LearningResource>? = resources.toTypedArray()
            if (cast != null) {
                return cast
            }
        }
        return emptyArray()
    }

    /**
     * Builds a new TopicOverviewManager on every call from the package map and the global
     * assessment state, and lets it choose the topic overview id for the objective. Returns null
     * when there is no map, when no id is chosen, or when the chosen id has no Publish in
     * learningResources.
     */
    private fun findTopicOverview(learningObjectiveId: String?): LearningResource? {
        if (topicOverviewMap != null) {
            val stateManager: AssessmentStateManager = AvalonCore.instance().assessmentStateManager()
            // Null entries are removed from each id set before the map is handed to the manager.
            val mgr = TopicOverviewManager(topicOverviewMap.mapValues { (_, ids) -> ids.filterNotNull().toSet() }, stateManager)
            val topicOverviewID: String? = learningObjectiveId?.let { mgr.topicOverviewId(it) }
            if (topicOverviewID != null) {
                val topicOverviewPublish = learningResources?.get(topicOverviewID)
                val resource: LearningResource?
                resource = if (topicOverviewPublish != null) {
                    LearningResource(topicOverviewID, topicOverviewPublish)
                } else {
                    null
                }
                return resource
            }
        }
        return null
    }

    /**
     * Ids are returned as strings, in the order of the objectives.
     */
    override fun createLearnObjectiveIdList(): List<String> {
        val list: MutableList<String> = ArrayList(learningObjectives.size)
        for (lo in learningObjectives) {
            list.add(lo.id.toString())
        }
        return list
    }

    /**
     * Matching uses the string form of each objective id, the same form createLearnObjectiveIdList
     * produces.
     */
    override fun getLearnObjectiveById(loId: String): AvalonLearningObjective? {
        return learningObjectives.firstOrNull { it.id.toString() == loId }
    }

    /**
     * True only for A2 assignments that have no learning resources; in that case getProbeById
     * leaves out the learning resource tray attachment.
     */
    override val isProbeOnly: Boolean
        get() = !hasLRs && assignmentType == AVAssignmentType.A2

    override fun getAssetById(id: String): Asset? {
        return assets.firstOrNull { id == it.id }
    }

    /**
     * Searches the objectives in order, and the first one holding an item with this id supplies
     * the probe. Returns null when no objective has the item.
     */
    override fun getProbeById(probeId: String): Probe<*>? {

        for (learningObjective in learningObjectives) {
            val items = learningObjective.assessmentItems

            val filtered = items.filter { probeId == it.id }

            if (filtered.isNotEmpty()) {

                val assessmentItem: AssessmentItem = filtered[0]

                // Resources and topic overview are looked up per call, so any change in assessment
                // state can change the topic overview chosen.
                val learningResources = learningObjective.let { findLearningResources(it) }
                val topicOverviewResource = findTopicOverview(learningObjective.id.toString())

                // Of the values set here, only the assessment item and the objective id are read
                // back for the factory call below.
                val probeData = ProbeData.CreationData()
                    .setAssessmentItem(assessmentItem)
                    .setProductId(assignmentId)
                    .setContent(this)
                    .setProbeId(probeId)
                    .setTopicOverview(topicOverviewResource)
                    .setLearningObjectiveId(learningObjective.id.toString())
                    .setLearningResources(learningResources)
                // Asset references on the item that do not match an asset in the package are
                // skipped.
                val itemAssetRefs = assessmentItem.assets
                val assets: MutableList<Asset> = ArrayList()
                for (ref in itemAssetRefs) {
                    val asset = getAssetById(ref.id)
                    if (asset != null) assets.add(asset)
                }

                // The tray attachment gets the same resources and topic overview as the probe
                // data, plus the application context provider.
                val attachments: Array<Attachment> = if (!isProbeOnly){
                    arrayOf(ProbeUtils.buildLRTrayAttachment(learningResources,topicOverviewResource,probeId,contextProvider, this))
                }else{
                    arrayOf()
                }

                // The path lambda yields an empty string when there is no provider or the provider
                // returns no file.
                return SmartFactoryProbeFactory.createProbe(
                    probeData.assessmentItem(),
                    probeData.learningObjectiveId(),
                    assets.toTypedArray(),
                    attachments,
                    ignoreSpelling
                ) { id -> assetPathProvider?.getAssetPath(id)?.absolutePath ?: "" }

            }
        }
        return null
    }

    /**
     * Not serialized, so it must be set again after the object is read back from JSON or a parcel.
     */
    @Transient
    override var searchDirectory: File? = null

    override val hasPublish: Boolean
        get() = publish != null

    override val assignmentId: String
        get() = id

    /**
     * Unlike getProbeById, the loop does not stop at a match. If several objectives hold the item,
     * the last one that has locations supplies the result, which is always that objective's first
     * location.
     */
    override fun getCfiForProbeId(assessmentId: String, book: Book): LearningObjectiveLocation? {
        var location: LearningObjectiveLocation? = null
        for (learningObjective in learningObjectives) {
            val items = learningObjective.assessmentItems
            val filtered: MutableList<AssessmentItem> = ArrayList()
            for (item in items) {
                if (item.id == assessmentId) {
                    filtered.add(item)
                }
            }
            if (filtered.isNotEmpty()) {
                val locations = learningObjective.createLocations(book)
                if (locations.isNotEmpty()) {
                    location = locations[0]
                }
            }
        }
        return location
    }

    override val chunks: List<EpubChunk>

        get() {
            // When there is no publish or it has no chunks, nothing is cached, so each later call
            // checks again and returns an empty list.
            if (epubChunks == null && publish != null && publish.chunks != null) {
                epubChunks = publish.chunks.toList()
            }

            return epubChunks ?: emptyList()
        }

    override val author: String
        get() = "[==Author_Placeholder==]"

    override val title: String
        get() = "[==Title_Placeholder==]"


    /**
     * Uses the shared companion adapter; transient fields are left out of the JSON.
     */
    fun toJson(): String {
        return moshi.toJson(this)
    }

    /**
     * Always the application-wide provider; getProbeById passes it into the learning resource tray
     * attachment.
     */
    val contextProvider: ContextProvider
        get() = AvalonApplicationContextProvider


    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here is the parcel format. Nullable maps are preceded by a 0 or 1 presence
     * flag and then a size, booleans are written as 0 or 1, and the enum is written by name.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(assignmentMode)

        // write learning objectives
        dest.writeInt(learningObjectives.size)
        learningObjectives.forEach {
            it.writeToParcel(dest, flags)
        }

        // write assets

        dest.writeInt(assets.size)
        assets.forEach {
            dest.writeParcelable(it, flags)
        }

        // write publish

        if (publish == null) {
            // The 0 or 1 flag lets the reader tell an absent publish apart from a present one.
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            publish.writeToParcel(dest, flags)
        }

        dest.writeString(assetsAuthURL)

        if (learningResources == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(learningResources.size)

            learningResources.entries.forEach {
                dest.writeString(it.key)
                it.value.writeToParcel(dest, flags)
            }
        }



        if (topicOverviewMap == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(topicOverviewMap.size)

            topicOverviewMap.entries.forEach {
                dest.writeString(it.key)
                // Each set's size comes before its strings, and entries in a set may be null.
                dest.writeInt(it.value.size)
                it.value.forEach { str ->
                    dest.writeString(str)
                }
            }
        }

        dest.writeString(specialCharacterPaletteLanguage)
        dest.writeInt(if (isBookless) 1 else 0)
        // Written by name and read back with valueOf, so renaming an enum constant makes earlier
        // parcels unreadable.
        dest.writeString(assignmentType.name)
        dest.writeInt(if (ignoreSpelling) 1 else 0)
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; reading one field out of
     * step shifts every later read.
     */
    class Creator : Parcelable.Creator<SmartPackage> {
        override fun createFromParcel(source: Parcel): SmartPackage {

            // The non-null asserts hold only because id and mode are non-null properties, so they
            // are always written as strings.
            val id = source.readString()!!
            val mode = source.readString()!!

            // read objectives
            var i: Int
            val objectivesLength = source.readInt()
            var objectives = ArrayList<AvalonLearningObjective>(objectivesLength)
            i = 0
            while (i < objectivesLength) {
                objectives.add(AvalonLearningObjective.CREATOR.createFromParcel(source))
                i++
            }

            // read assets

            val assetsLength = source.readInt()

            var assets = ArrayList<Asset>(assetsLength)

            i = 0
            while (i < assetsLength) {
                // The class loader of SmartPackage is used to find the Asset class when it is read
                // back.
                val asset: Asset = source.readParcelable(SmartPackage::class.java.classLoader)!!
                assets.add(asset)
                i++
            }

            var publish: Publish? = null
            if (source.readInt() != 0) {
                publish = Publish.CREATOR.createFromParcel(source)
            }

            val assetsAuthURL = source.readString()

            var learningResources: LinkedHashMap<String, Publish>? =  null
            if(source.readInt() != 0){
                val learningResourcesLength: Int = source.readInt()
                learningResources = LinkedHashMap<String, Publish>(learningResourcesLength)

                i = 0
                while (i < learningResourcesLength) {
                    val key = source.readString()!!
                    val value = Publish.CREATOR.createFromParcel(source)

                    learningResources.put(key, value)
                    i++
                }
            }

            var topicOverviewMap: LinkedHashMap<String, Set<String?>>? = null

            if (source.readInt() != 0 ) {
                val topicOverviewMapLength = source.readInt()
                topicOverviewMap = LinkedHashMap<String, Set<String?>>(topicOverviewMapLength)

                i = 0
                while (i < topicOverviewMapLength) {
                    val key = source.readString()!!

                    val valueLength = source.readInt()
                    // A LinkedHashSet keeps the order in which the strings were written.
                    val hashSet = LinkedHashSet<String?>(valueLength)
                    var j = 0
                    while (j < valueLength) {
                        hashSet.add(source.readString())
                        j++
                    }

                    topicOverviewMap[key] = hashSet
                    i++
                }
            }

            val specialCharacterPaletteLanguage = source.readString()
            val isBookless = source.readInt() != 0
            // Throws if the stored name no longer matches an AVAssignmentType constant.
            val assignmentType = AVAssignmentType.valueOf(source.readString()!!)
            val ignoreSpelling = source.readInt() != 0

            return SmartPackage(
                id, mode, objectives, assets, publish, assetsAuthURL,
                learningResources, topicOverviewMap,specialCharacterPaletteLanguage,
                isBookless, assignmentType, ignoreSpelling
            )
        }
        override fun newArray(size: Int): Array<SmartPackage?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        /**
         * Android looks up the static CREATOR field by reflection, so JvmField is what exposes it
         * as a plain static field.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<SmartPackage> = Creator()

        /**
         * Moshi consults factories in the order they were added, so AssessmentItemFactory gets the
         * first chance to handle assessment item types before reflective Kotlin adapters are used.
         */
        val moshi: JsonAdapter<SmartPackage?> = Moshi
            .Builder()
            .add(AssessmentItemFactory())
            .add(KotlinJsonAdapterFactory())
            .build()
            .adapter(SmartPackage::class.java)

        /**
         * Reads the whole file into memory first. A null or empty file gives null; anything else
         * is parsed with the given assignment type taking precedence.
         */
        @JvmStatic
        fun openPackageContents(packageFilename: String,assignmentType: AVAssignmentType): SmartPackage? {

            val contents = MHEFileUtils.fileToString(File(packageFilename))
            return if (contents != null && contents.isNotEmpty()) {
                parseJson(contents,assignmentType)
            } else null
        }

        @JvmStatic
        fun parseJson(contents: String, assignmentType: AVAssignmentType? = null): SmartPackage? {
            // When a type is passed, it overwrites the assignmentType read from the JSON. A JSON
            // null gives null, and malformed JSON makes Moshi throw, which this method does not
            // catch.
            return moshi.fromJson(contents)?.let {
                assignmentType?.let { type -> it.assignmentType = type }
                it
            }
        }

    }
}
