package com.landeto.epubreader.sync

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.landeto.epubreader.models.AnnotationModel
import com.landeto.epubreader.util.MethodCallResult
import com.landeto.epubreader.util.Resource
import io.flutter.plugin.common.MethodChannel

/**
 * Parses the annotations the service returns for a batch update (patch_epub_annotation): a JSON
 * array of annotations as a String, or the same array decoded by Dart into a List.
 */
class AnnotationsMethodResult(methodChannel: MethodChannel?) :
    MethodCallResult<List<AnnotationModel>>(methodChannel) {

    override fun parseResult(result: Any?, method: String): Resource<List<AnnotationModel>> {
        if (result == null) {
            return Resource.error("Error: null result in AnnotationsMethodResult ($method)")
        }
        return try {
            val gson = Gson()
            val listType = object : TypeToken<List<AnnotationModel>>() {}.type
            val annotations: List<AnnotationModel>? = when (result) {
                is String -> gson.fromJson(result, listType)
                is List<*> -> gson.fromJson(gson.toJsonTree(result), listType)
                else -> return Resource.error("Unexpected ${result.javaClass.name} result for $method")
            }
            Resource.success(annotations ?: emptyList())
        } catch (exception: Exception) {
            Resource.error(exception.message ?: "Error occurred parsing AnnotationsMethodResult")
        }
    }
}
