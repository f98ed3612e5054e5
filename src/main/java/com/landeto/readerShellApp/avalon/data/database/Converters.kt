/*
 * Supplies Room with paired converters that store non-primitive entity fields as text and rebuild
 * them on read. Collections, SelectedContent, Chunk and AVAssignmentType go through Moshi JSON
 * adapters built once per Converters instance. AssetRef is stored as its id, ResourceType as its
 * value and AssignmentCompletionState as its enum name. Each write converter must stay the inverse
 * of its read converter, or rows already on disk stop reading back.
 */
package com.landeto.readerShellApp.avalon.data.database

import androidx.room.TypeConverter
import com.landeto.avalonSdk.models.AVAssignmentType
import com.landeto.readerShellApp.avalon.data.database.entities.SelectedContent
import com.landeto.readerShellApp.models.Chunk
import com.landeto.smartfactory.air.model.AssetRef
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import state.AssignmentCompletionState
import com.landeto.avalonSdk.util.ResourceType
import java.io.IOException

class Converters {
    /**
     * KotlinJsonAdapterFactory lets Moshi build Kotlin classes such as SelectedContent and Chunk
     * by reflection, using their constructor parameters and default values.
     */
    private val moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    /**
     * Generic type arguments are erased at runtime, so each collection adapter is requested with
     * an explicit parameterized Type.
     */
    private val listOfStringsType = Types.newParameterizedType(List::class.java, String::class.java)
    private val listOfStringsAdapter: JsonAdapter<List<String>> = moshi.adapter<List<String>>(listOfStringsType)
    private val setOfStringsType = Types.newParameterizedType(Set::class.java, String::class.java)
    private val setOfStringsAdapter: JsonAdapter<Set<String>> = moshi.adapter<Set<String>>(setOfStringsType)
    private val mapOfStringsType = Types.newParameterizedType(Map::class.java, String::class.java, String::class.java)
    private val mapOfStringsAdapter: JsonAdapter<Map<String, String>> = moshi.adapter<Map<String, String>>(mapOfStringsType)
    /**
     * The value type is nested: setOfStringsType serves as the map's value type, which gives
     * Map<String, Set<String>>.
     */
    private val mapOfSetOfStringsType = Types.newParameterizedType(Map::class.java, String::class.java, setOfStringsType)
    private val mapOfSetOfStringsAdapter: JsonAdapter<Map<String, Set<String>>> = moshi.adapter<Map<String, Set<String>>>(mapOfSetOfStringsType)
    private val listSelectedContent = Types.newParameterizedType(List::class.java, SelectedContent::class.java)
    private val selectedContentAdapter: JsonAdapter<SelectedContent> = moshi.adapter(SelectedContent::class.java)
    private val selectedContentListAdapter: JsonAdapter<List<SelectedContent>> = moshi.adapter<List<SelectedContent>>(listSelectedContent)
    private val listChunk = Types.newParameterizedType(List::class.java, Chunk::class.java)
    private val chunkAdapter: JsonAdapter<Chunk> = moshi.adapter(Chunk::class.java)
    private val chunkListAdapter: JsonAdapter<List<Chunk>> = moshi.adapter<List<Chunk>>(listChunk)
    private val assignmentTypeAdapter: JsonAdapter<AVAssignmentType> = moshi.adapter(AVAssignmentType::class.java)

    /**
     * Reads a JSON array; for example, ["a","b"] gives listOf("a", "b"). The text null gives null,
     * and malformed JSON throws.
     */
    @TypeConverter
    fun stringToList(string: String): List<String>? {
        return listOfStringsAdapter.fromJson(string)
    }

    @TypeConverter
    fun listToString(list: List<String>) : String {
        return listOfStringsAdapter.toJson(list)
    }

    /**
     * Only the id is stored, and reading wraps the stored string in a new AssetRef.
     */
    @TypeConverter
    fun stringToAssetRef(string: String) : AssetRef = AssetRef(string)

    @TypeConverter
    fun assetRefToString(assetRef: AssetRef) : String = assetRef.id

    @TypeConverter
    fun mapOfStringsToSetsOfStringsToString(map: Map<String, Set<String>>) : String = mapOfSetOfStringsAdapter.toJson(map)

    @TypeConverter
    @Throws(IOException::class)
    fun stringToMapOfSetOfStringsToStrings(string: String): Map<String, Set<String>>? = mapOfSetOfStringsAdapter.fromJson(string)


    @TypeConverter
    fun stringToLearningResourceType(learningResourceType: String): ResourceType =
        ResourceType.fromValue(learningResourceType)

    /**
     * Reuses the string-list format, so refs with ids x and y are stored as ["x","y"].
     */
    @TypeConverter
    fun listOfAssetRefToString(assetRefs: List<AssetRef>): String =
        listToString(assetRefs.map { assetRef ->
            assetRefToString(assetRef)
        })

    /**
     * A null list from stringToList stays null rather than becoming empty.
     */
    @TypeConverter
    fun stringToListOfAssetRef(string: String): List<AssetRef>? =
        stringToList(string)?.map { assetRef ->
            stringToAssetRef(assetRef)
        }

    @TypeConverter
    fun learningResourceTypeToString(learningResourceType: ResourceType): String =
        learningResourceType.value

    @TypeConverter
    fun selectedContentToString(selectedContent: SelectedContent): String = selectedContentAdapter.toJson(selectedContent)

    @TypeConverter
    @Throws(IOException::class)
    fun stringToSelectedContent(selectedContent: String): SelectedContent? = selectedContentAdapter.fromJson(selectedContent)

    @TypeConverter
    fun listSelectedContentToString(selectedContent: List<SelectedContent>): String = selectedContentListAdapter.toJson(selectedContent)

    @TypeConverter
    fun stringToListSelectedContent(selectedContent: String): List<SelectedContent>? = selectedContentListAdapter.fromJson(selectedContent)

    @TypeConverter
    fun assignmentCompletionStateToString(assignmentCompletionState: AssignmentCompletionState): String =
        assignmentCompletionState.name


    /**
     * valueOf throws IllegalArgumentException for a name that matches no constant, such as one
     * renamed after rows were written.
     */
    @TypeConverter
    fun stringToAssignmentCompletionState(completionStateName: String): AssignmentCompletionState =  AssignmentCompletionState.valueOf(completionStateName)


    @TypeConverter
    fun stringToListChunk(chunks: String): List<Chunk>? = chunkListAdapter.fromJson(chunks)

    @TypeConverter
    fun listChunkToString(chunks: List<Chunk>) : String = chunkListAdapter.toJson(chunks)

    /**
     * Unlike the completion state, this value goes through Moshi's enum adapter, which writes a
     * quoted JSON string, so the column holds the name in quotes.
     */
    @TypeConverter
    fun assignmentTypeToString(assignmentType: AVAssignmentType): String = assignmentTypeAdapter.toJson(assignmentType)

    /**
     * Reading expects that quoted form, and text naming no constant makes the adapter throw.
     */
    @TypeConverter
    @Throws(IOException::class)
    fun stringToAssignmentType(assignmentType: String): AVAssignmentType? = assignmentTypeAdapter.fromJson(assignmentType)

}
