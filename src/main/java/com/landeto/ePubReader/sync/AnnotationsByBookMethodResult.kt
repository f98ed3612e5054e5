package com.landeto.epubreader.sync

import com.google.gson.Gson
import com.landeto.epubreader.models.AnnotationsByBookModel
import com.landeto.epubreader.util.MethodCallResult
import com.landeto.epubreader.util.Resource
import io.flutter.plugin.common.MethodChannel

/**
 * Parses a page of a book's annotations returned over the method channel
 * (fetch_epub_annotation_spine, fetch_epub_annotation_book): the service's JSON body as a String,
 * or the same object decoded by Dart into a Map.
 */
class AnnotationsByBookMethodResult(methodChannel: MethodChannel?) :
    MethodCallResult<AnnotationsByBookModel>(methodChannel) {

    override fun parseResult(result: Any?, method: String): Resource<AnnotationsByBookModel> {
        if (result == null) {
            return Resource.error("Error: null result in AnnotationsByBookMethodResult ($method)")
        }
        return try {
            val gson = Gson()
            val model = when (result) {
                is String -> gson.fromJson(result, AnnotationsByBookModel::class.java)
                is Map<*, *> -> gson.fromJson(gson.toJsonTree(result), AnnotationsByBookModel::class.java)
                else -> return Resource.error("Unexpected ${result.javaClass.name} result for $method")
            } ?: return Resource.error("Empty annotations received for $method")
            Resource.success(model)
        } catch (exception: Exception) {
            Resource.error(exception.message ?: "Error occurred parsing AnnotationsByBookMethodResult")
        }
    }
}
