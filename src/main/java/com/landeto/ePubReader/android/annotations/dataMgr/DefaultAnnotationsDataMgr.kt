package com.landeto.ePubReader.android.annotations.dataMgr

import android.content.Context
import android.util.Log
import com.landeto.common.utils.MHEDateUtils
import com.landeto.ePubReader.android.annotations.events.AnnotationMapEvent
import com.landeto.ePubReader.android.annotations.events.AnnotationSelectionEvent
import com.landeto.ePubReader.android.dataprovider.AnnotationFields
import com.landeto.ePubReader.android.dataprovider.AnnotationHandler
import com.landeto.ePubReader.android.dataprovider.ReaderDataSyncClient
import com.landeto.ePubReader.android.dataprovider.SyncInfo
import com.landeto.ePubReader.android.events.AnnotationCreatedOrEditedEvt
import com.landeto.ePubReader.android.events.DetachAnnotationsEvent
import com.landeto.ePubReader.android.events.EmptyAnnotationsEvent
import com.landeto.ePubReader.android.events.FirebaseIdRequestEvent
import com.landeto.ePubReader.android.events.LoadAnnotationsEvent
import com.landeto.ePubReader.android.events.NewAnnotationsEvent
import com.landeto.ePubReader.android.events.OnAnnotationDataManagerRefreshEvent
import com.landeto.ePubReader.android.events.RemoveFailedAnnotationsEvent
import com.landeto.ePubReader.android.events.SaveAnnotationsEvent
import com.landeto.ePubReader.android.models.AnnotationItem
import com.landeto.ePubReader.android.models.Book
import com.landeto.ePubReader.android.models.CFI
import com.landeto.ePubReader.android.models.gson.Annotation
import com.landeto.ePubReader.android.models.gson.AnnotationColor
import com.landeto.ePubReader.android.models.gson.AnnotationShape
import com.landeto.ePubReader.android.models.gson.AnnotationType
import com.landeto.ePubReader.android.models.gson.Selection
import com.landeto.ePubReader.android.utils.BusProvider
import com.landeto.ePubReader.android.viewRenderer.utils.JavaScriptCalls
import com.squareup.otto.Subscribe

import java.net.URI
import java.util.Date
import java.util.UUID

import org.json.JSONArray
import org.json.JSONObject

private fun Selection.toJSONObject(): JSONObject =
  JSONObject()
    .put(AnnotationFields.CFI.jsonKey, cfiStringRep)
    .put(AnnotationFields.TEXT.jsonKey, text)

private fun Annotation.toJSONObject(): JSONObject =
  JSONObject()
    .put(AnnotationFields.ID.jsonKey, id)
    .put(AnnotationFields.CFI.jsonKey, cfiStringRep)
    .put(AnnotationFields.TEXT.jsonKey, text)
    .put(AnnotationFields.CREATED_BY.jsonKey, createdBy)
    .put(AnnotationFields.CREATED_DATE.jsonKey, MHEDateUtils.iso8601StringFromDate(createdDate))
    .put(AnnotationFields.MODIFIED_BY.jsonKey, modifiedBy)
    .put(AnnotationFields.MODIFIED_DATE.jsonKey, MHEDateUtils.iso8601StringFromDate(modifiedDate))
    .put(AnnotationFields.HIGHLIGHTED.jsonKey, highlight)
    .putOpt(AnnotationFields.NOTE.jsonKey, note)
    .putOpt(AnnotationFields.PLACEMARK.jsonKey, placemarkText)
    .putOpt(AnnotationFields.COLOR.jsonKey, color?.className)
    .putOpt(AnnotationFields.SHAPE.jsonKey, shape?.className)
    .putOpt(AnnotationFields.DETACHED.jsonKey, detached)

/**
 * Missing required keys throw JSONException from getString, getBoolean or get. Null is returned
 * only when a date value is neither Double, Long nor String.
 */
fun Annotation.Companion.fromJSONObject(jsonObject: JSONObject): Annotation? {
  // Reads the id under its JSON key first and falls back to its column name, so objects using
  // either key parse.
  val id = if (jsonObject.has(AnnotationFields.ID.jsonKey))
    jsonObject.getString(AnnotationFields.ID.jsonKey)
  else
    jsonObject.getString(AnnotationFields.ID.columnName)
  val cfi = jsonObject.getString(AnnotationFields.CFI.jsonKey)
  val text = jsonObject.getString(AnnotationFields.TEXT.jsonKey)
  val createdBy = jsonObject.getString(AnnotationFields.CREATED_BY.jsonKey)
  val createdDate = jsonObject.getDate(AnnotationFields.CREATED_DATE.jsonKey)
  val modifiedBy = jsonObject.getString(AnnotationFields.MODIFIED_BY.jsonKey)
  val modifiedDate = jsonObject.getDate(AnnotationFields.MODIFIED_DATE.jsonKey)
  val highlightValue = jsonObject.getBoolean(AnnotationFields.HIGHLIGHTED.jsonKey)
  val noteValue = jsonObject.getStringOrNull(AnnotationFields.NOTE.jsonKey)
  val placemarkTextValue = jsonObject.getStringOrNull(AnnotationFields.PLACEMARK.jsonKey)
  val colorValue = jsonObject.optString(AnnotationFields.COLOR.jsonKey)
  val colorValueEnum = AnnotationColor.fromClassName(colorValue)
  val shapeValue = jsonObject.optString(AnnotationFields.SHAPE.jsonKey)
  val shapeValueEnum = AnnotationShape.fromClassName(shapeValue)
  val detached = jsonObject.getBooleanOrNull(AnnotationFields.DETACHED.jsonKey)
  return if (createdDate != null && modifiedDate != null)
      Annotation(id, cfi, text, createdBy, createdDate, modifiedBy, modifiedDate, highlightValue, noteValue, placemarkTextValue, colorValueEnum, shapeValueEnum, detached)
  else
    null // both dates are required to build an annotation
}

/**
 * An absent key gives null instead of the JSONException that getString would throw.
 */
private fun JSONObject.getStringOrNull(key: String): String? = if (this.has(key)) this.getString(key) else null

private fun JSONObject.getBooleanOrNull(key: String): Boolean? = if (this.has(key)) this.getBoolean(key) else null

/**
 * Double and Long are taken as epoch milliseconds, and a Double's fraction is dropped. Any other
 * type, Integer included, gives null.
 */
private fun JSONObject.getDate(key: String): Date? =
  when (val rawDate = this.get(key)) {
    is Double -> Date(rawDate.toLong()) // timestamp in milliseconds
    is Long -> Date(rawDate)
    is String -> MHEDateUtils.dateFromISO8601String(rawDate) // ISO 8601 date string
    else -> null
  }

/**
 * The learner's own annotations of a book (highlights, notes, placemarks) for the plain reader.
 * It keeps what the pages' annotation module reports (SaveAnnotationsEvent), gives each page its
 * annotations when the page asks (LoadAnnotationsEvent), answers the module's requests for new
 * annotation ids, and removes annotations from the lists. With a sync client, a persistence
 * folder and a user, the annotations are also kept through AnnotationHandler (on the device and
 * synced); otherwise only for as long as the manager lives.
 */
class DefaultAnnotationsDataMgr(
    private val book: Book,
    /** The spine item of the page this manager was made for; null for a whole-book manager. */
    private val spineId: String?,
    shouldListenForBusEvents: Boolean,
    annotationClient: ReaderDataSyncClient?,
    persistenceDir: URI?
) : AnnotationsDataMgr() {

    /** The annotations by id, in the order they were first reported. */
    private val annotations = LinkedHashMap<String, Annotation>()
    private var annotationType: AnnotationType? = null

    private val handler: AnnotationHandler? = run {
        val user = book.userContext
        val bookId = book.bookIdentifier
        if (annotationClient == null || persistenceDir == null || user == null || bookId.isNullOrEmpty()) {
            null
        } else {
            AnnotationHandler(SyncInfo.create(user.userId, null, user.serviceName), annotationClient, persistenceDir, bookId) {
                reloadFromHandler()
            }
        }
    }

    init {
        handler?.getAllAnnotations(null) { reloadFromHandler() }
        if (shouldListenForBusEvents) {
            BusProvider.register(this)
        }
    }

    private fun reloadFromHandler() {
        val stored = handler?.getAnnotations() ?: return
        synchronized(annotations) {
            annotations.clear()
            stored.forEach { annotations[it.id] = it }
        }
        announceChange()
    }

    private fun snapshot(): List<Annotation> = synchronized(annotations) { annotations.values.toList() }

    private fun itemsOf(type: AnnotationType): List<AnnotationItem> =
        snapshot().filter { it.hasType(type) }
            .sortedWith(compareBy<Annotation>({ it.spineIndex }, { it.modifiedDate }))
            .map { AnnotationItem(it) }

    override val highlights: List<AnnotationItem>
        get() = itemsOf(AnnotationType.HIGHLIGHT)

    override val notes: List<AnnotationItem>
        get() = itemsOf(AnnotationType.NOTE)

    override val placemarks: List<AnnotationItem>
        get() = itemsOf(AnnotationType.PLACEMARK)

    override fun setAnnotationType(type: AnnotationType) {
        annotationType = type
    }

    /**
     * Takes the kind away from the annotation (its highlight, note or placemark); an annotation
     * left with none is deleted. The pages showing its chapter are given their annotations again.
     */
    override fun removeAnnotation(item: AnnotationItem, type: AnnotationType, context: Context?, callback: Callback) {
        val annotation = synchronized(annotations) { annotations[item.annotation.id] } ?: item.annotation
        when (type) {
            AnnotationType.HIGHLIGHT -> annotation.highlight = false
            AnnotationType.NOTE -> annotation.note = null
            AnnotationType.PLACEMARK -> annotation.placemarkText = null
        }
        val keep = AnnotationType.values().any { annotation.hasType(it) }
        synchronized(annotations) {
            if (keep) annotations[annotation.id] = annotation else annotations.remove(annotation.id)
        }
        handler?.let { if (keep) it.updateAnnotation(annotation, null) else it.deleteAnnotation(annotation, null) }
        // Each page is registered under its window id, the ref of the location it shows.
        windowIds.filter { CFI(it.toLong()).spineId == annotation.cfi.spineId }.forEach { sendAnnotations(it) }
        announceChange()
        callback.onSuccess()
    }

    /** Sends the page of windowId (every page for null) the annotations of the book. */
    private fun sendAnnotations(windowId: String?) {
        val array = JSONArray()
        snapshot().forEach { array.put(it.toJSONObject()) }
        executeJS(JavaScriptCalls.buildCall("highlightProvider.updateAnnotations", MODULE_NAME, array), windowId)
    }

    private fun announceChange() {
        BusProvider.post(OnAnnotationDataManagerRefreshEvent())
        BusProvider.post(if (synchronized(annotations) { annotations.isEmpty() }) EmptyAnnotationsEvent() else NewAnnotationsEvent())
    }

    /** A page asks for its annotations. */
    @Subscribe
    fun onLoadAnnotations(event: LoadAnnotationsEvent) {
        if (event.windowId == null || hasObserverForWindowId(event.windowId)) {
            sendAnnotations(event.windowId)
        }
    }

    /**
     * A page reports its annotations after a change: each is kept (replacing the one with the same
     * id), and annotations of the same spine items that the page no longer has are dropped.
     */
    @Subscribe
    fun onSaveAnnotations(event: SaveAnnotationsEvent) {
        if (event.windowId != null && !hasObserverForWindowId(event.windowId)) return
        val json = event.annotationsJson ?: return
        val reported = try {
            val array = JSONArray(json)
            (0 until array.length()).mapNotNull { Annotation.fromJSONObject(array.getJSONObject(it)) }
        } catch (e: Exception) {
            Log.e(TAG, "Unreadable annotations from the page", e)
            return
        }
        val spines = reported.mapNotNull { it.cfi.spineId }.toSet().ifEmpty { setOfNotNull(spineId) }
        val reportedIds = reported.map { it.id }.toSet()
        val dropped = synchronized(annotations) {
            val gone = annotations.values.filter { it.cfi.spineId in spines && it.id !in reportedIds }
            gone.forEach { annotations.remove(it.id) }
            reported.forEach { annotations[it.id] = it }
            gone
        }
        handler?.let { h ->
            dropped.forEach { h.deleteAnnotation(it, event.windowId) }
            if (reported.isNotEmpty()) h.setAnnotations(reported, book, spineId, event.windowId)
        }
        announceChange()
    }

    private fun isForThisManager(windowId: String?) = windowId == null || hasObserverForWindowId(windowId)

    private val userId: String
        get() = book.userContext?.userId.orEmpty()

    /**
     * The kept annotation the selection is (for a plain text selection, the one kept at its place,
     * as a highlight just made and then recoloured), or a new one (no kind yet).
     */
    private fun annotationFor(selection: Selection, now: Date): Annotation {
        if (selection is Annotation) {
            synchronized(annotations) { annotations[selection.id] }?.let { return it }
            return selection
        }
        synchronized(annotations) { annotations.values.firstOrNull { it.cfiStringRep == selection.cfiStringRep } }?.let { return it }
        return Annotation(UUID.randomUUID().toString(), selection.cfiStringRep, selection.text, userId, now,
            userId, now, false)
    }

    /** Keeps the annotation (deleting it when it has no kind left) and shows the change in the page. */
    private fun keep(annotation: Annotation, windowId: String?) {
        val hasKind = AnnotationType.values().any { annotation.hasType(it) }
        synchronized(annotations) {
            if (hasKind) annotations[annotation.id] = annotation else annotations.remove(annotation.id)
        }
        handler?.let {
            // The chapter's whole set is given, as setAnnotations replaces the chapter's set.
            if (hasKind) it.setAnnotations(snapshot().filter { a -> a.cfi.spineId == annotation.cfi.spineId },
                book, annotation.cfi.spineId, windowId)
            else it.deleteAnnotation(annotation, windowId)
        }
        sendAnnotations(windowId)
        announceChange()
    }

    /** The learner picked a highlight shape (and colour) in the annotation popup. */
    @Subscribe
    fun onAnnotationSelection(event: AnnotationSelectionEvent) {
        if (!isForThisManager(event.windowId)) return
        val selection = event.selection ?: return
        val now = Date()
        val old = annotationFor(selection, now)
        keep(Annotation(old.id, old.cfiStringRep, old.text, old.createdBy, old.createdDate, userId, now, true,
            old.note, old.placemarkText, event.color ?: old.color,
            AnnotationShape.fromClassName(event.shapeClassName) ?: old.shape, old.detached), event.windowId)
    }

    /**
     * A note was written (an empty note removes it) or a placemark set or removed, for the
     * selection the event carries.
     */
    @Subscribe
    fun onAnnotationMap(event: AnnotationMapEvent) {
        if (!isForThisManager(event.windowId)) return
        val values = event.annotations ?: return
        val selection = values["selection"] as? Selection ?: return
        val deleted = values["deleted"] as? Boolean ?: false
        val annotation = annotationFor(selection, Date())
        annotation.modifiedBy = userId
        annotation.modifiedDate = Date()
        if (values.containsKey("noteText")) {
            annotation.note = (values["noteText"] as? String)?.takeIf { !deleted && it.isNotEmpty() }
        }
        if (values["placemark"] == true) {
            annotation.placemarkText = if (deleted) null else annotation.text
        }
        keep(annotation, event.windowId)
    }

    /** The learner chose to delete the annotations the page could not place. */
    @Subscribe
    fun onRemoveFailedAnnotations(event: RemoveFailedAnnotationsEvent) {
        if (event.windowId != null && !hasObserverForWindowId(event.windowId)) return
        val removed = synchronized(annotations) { event.annotationIds.mapNotNull { annotations.remove(it) } }
        handler?.let { h -> removed.forEach { h.deleteAnnotation(it, event.windowId) } }
        sendAnnotations(event.windowId)
        announceChange()
    }

    /**
     * The learner chose to keep the annotations the page could not place, detached from the text:
     * they stay in the lists (marked detached) and the page no longer tries to place them.
     */
    @Subscribe
    fun onDetachAnnotations(event: DetachAnnotationsEvent) {
        if (event.windowId != null && !hasObserverForWindowId(event.windowId)) return
        val detached = synchronized(annotations) {
            event.annotationIds.mapNotNull { id -> annotations[id]?.also { it.detached = true } }
        }
        handler?.let { h -> detached.forEach { h.updateAnnotation(it, event.windowId) } }
        sendAnnotations(event.windowId)
        announceChange()
    }

    /** The page's annotation module asks for the id of an annotation it is making. */
    @Subscribe
    fun onFirebaseIdRequest(event: FirebaseIdRequestEvent) {
        if (event.windowId != null && !hasObserverForWindowId(event.windowId)) return
        executeJS(JavaScriptCalls.buildCall("asyncReturn.response", event.asyncReturnId, UUID.randomUUID().toString()), event.windowId)
    }

    /** A page of this book (the event's filePath names it) made or changed an annotation: it is kept as the popup's are. */
    @Subscribe
    fun onAnnotationCreatedOrEdited(event: AnnotationCreatedOrEditedEvt) {
        if (event.filePath != book.bookIdentifier) return
        keep(event.annotationItem.annotation, null)
    }

    /** Stops listening to the pages' reports. */
    fun destroy() {
        BusProvider.unregister(this)
        clearObservers()
    }

    companion object {
        private const val TAG = "DefaultAnnotationsDataMgr"
        /** The page module whose annotations these are. */
        private const val MODULE_NAME = "annotationModule"
    }
}
