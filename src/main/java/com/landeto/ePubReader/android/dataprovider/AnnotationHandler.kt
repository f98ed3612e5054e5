/*
 * Stores one book's annotations in a SyncableRepository kept under a directory built from the
 * service name and book id. Repositories are cached in a shared map keyed by that directory path,
 * so handlers pointing at the same directory share one repository. Deletes and updates run on the
 * IO dispatcher inside the handler's main scope. The two fetch methods load on IO and then call
 * their callback on the main thread, even if the load throws. Repository changes reach the caller
 * through onAnnotationsUpdate, which receives the token that was passed as windowId.
 */
package com.landeto.ePubReader.android.dataprovider

import android.util.Log
import com.landeto.ePubReader.android.models.Book
import com.landeto.ePubReader.android.models.gson.Annotation
import com.landeto.sync.client.SyncClient
import com.landeto.sync.persistence.SyncableObserver
import com.landeto.sync.persistence.SyncableRepository
import com.landeto.sync.persistence.SyncableValue
import com.newrelic.agent.android.instrumentation.Instrumented
import java.io.File
import java.net.URI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Instrumented
class AnnotationHandler(
  syncInfo: SyncInfo,
  private val syncClient: ReaderDataSyncClient?,
  persistenceDir: URI,
  val bookId: String,
  onAnnotationsUpdate: (String?) -> Unit
) : ExternalDataHandler(syncInfo), CoroutineScope by MainScope() {

  companion object {

    private const val TAG = "AnnotationHandler"

    const val PATH = "annotation"

    // Repositories shared across handlers, keyed by persistence path
    private val repositoryBank = LinkedHashMap<String, SyncableRepository>()

    @JvmStatic
    fun onClear() {
      synchronized(repositoryBank) {
        repositoryBank.clear()
      }
    }
  }

  /**
   * The lock is the shared map itself, so onClear and the repository getter synchronize on the
   * same monitor.
   */
  private val lock: Any = repositoryBank
  private val syncableObserver = AnnotationSyncableObserver(onAnnotationsUpdate)
  private val annotationPersistenceDir =
    File(persistenceDir.path, "userData/${syncInfo.serviceName}/$bookId/$PATH").apply {
      if (!exists()) { this.mkdirs() }
    }.toURI()

  private fun getAnnotationWithId(annotationId: String, onComplete: (Annotation?) -> Unit) {
    try {
      // This reads only the cache and triggers no load, so an id that is not cached yields null,
      // and so does any exception.
      onComplete(repository.getCachedSyncableValue(annotationId)?.toAnnotation())
    } catch (e: Exception) {
      Log.e(TAG, "Filed to get annotations", e)
      onComplete(null)
    }
  }

  private val repository: SyncableRepository
    get() {
      // The repository is created lazily on first access. The observer is added only at creation,
      // so a later handler sharing the path receives updates through the first handler's callback.
      synchronized(lock) {
        repositoryBank[annotationPersistenceDir.path]?.let {
          return it
        } ?: let {
          val newRepository =
            SyncableRepository(
              annotationPersistenceDir,
              syncClient as SyncClient
            ).also {
              it.add(syncableObserver)
            }
          repositoryBank[annotationPersistenceDir.path] = newRepository
          return newRepository
        }
      }

    }

  class AnnotationSyncableObserver(val onAnnotationUpdate: (String?) -> Unit) :
    SyncableObserver {

    /**
     * Only the token is forwarded. The caller re-reads the data, for example through
     * getAnnotations.
     */
    override fun onAllSyncablesUpdated(annotations: List<SyncableValue>, token: String?) {
      onAnnotationUpdate(token)
    }

    override fun onSyncablesUpdated(
      secondaryId: String,
      annotations: List<SyncableValue>,
      token: String?
    ) {
      onAnnotationUpdate(token)
    }
  }

  fun deleteAnnotation(annotation: Annotation, windowId: String?) {
    launch(Dispatchers.IO) {
      repository.deleteSyncableValue(annotation.toSyncableValue(), token = windowId)
    }
  }

  fun deleteAnnotationById(annotationId: String, windowId: String?) {
    launch(Dispatchers.IO) {
      // An annotation is deleted only if it is in the cache. The delete itself is a second launch
      // on IO.
      getAnnotationWithId(annotationId, onComplete = {
        if (it != null) {
          deleteAnnotation(it, windowId)
        }
      })
    }
  }

  fun getAllAnnotations(windowId: String?, onComplete: () -> Unit) = launch(Dispatchers.Main) {
    try {
      withContext(Dispatchers.IO) {
        // The loaded values are discarded here. Results become visible through the cache and the
        // observer callback.
        repository.getAllSyncableValues(false, windowId)
      }
    } catch (e: Exception) {
      Log.e(TAG, "Filed to get annotations", e)
    }
    onComplete()
  }

  fun getAnnotations(): List<Annotation> {
    return repository.getCachedSyncableValues(null).mapNotNull { it.toAnnotation() }
  }

  fun getAnnotationsForSpineItem(windowId: String?, spineId: String, onComplete: () -> Unit) =
    launch(Dispatchers.Main) {
      try {
        withContext(Dispatchers.IO) {
          repository.getSyncableValuesWithSecondaryId(
            spineId,
            false,
            windowId
          )
        }
      } catch (e: Exception) {
        Log.e(TAG, "Filed to get annotations", e)
      }
      onComplete()
    }

  fun setAnnotations(
    annotations: List<Annotation>,
    book: Book,
    spineId: String? = null,
    windowId: String?
  ) {
    // This runs on the caller's thread. It groups annotations by spine id, so annotations with
    // spines A, A and none lead to insert([a1, a2], "A") followed by setSyncableValues([a3]).
    val spineToSyncablesMap = mutableMapOf<String, MutableList<SyncableValue>>()
    val annotationsWithoutSpine = mutableListOf<SyncableValue>()
    annotations.forEach { annotation ->
      val annotationSpineId = annotation.cfi.spineId
      if (annotationSpineId != null) {
        if (!spineToSyncablesMap.containsKey(annotationSpineId)) {
          spineToSyncablesMap[annotationSpineId] = mutableListOf()
        }
        // add returns a non-null Boolean, so every annotation with a spine id skips the fallback
        // list below.
        if (spineToSyncablesMap[annotationSpineId]?.add(annotation.toSyncableValue()) != null) {
          return@forEach
        }
      }
      annotationsWithoutSpine.add(annotation.toSyncableValue())
    }

    spineToSyncablesMap.forEach {
      repository.insert(it.value, it.key, windowId)
    }
    if (annotationsWithoutSpine.isNotEmpty()) {
      repository.setSyncableValues(annotationsWithoutSpine, windowId)
    }
  }

  fun updateAnnotation(annotation: Annotation, windowId: String?) {
    launch(Dispatchers.IO) {
      repository.updateSyncableValue(annotation.toSyncableValue(), token = windowId)
    }
  }
}
