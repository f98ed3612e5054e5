package com.landeto.epubreader.sync

import com.landeto.epubreader.models.WidgetModel
import com.landeto.epubreader.util.MethodCallResult
import com.landeto.epubreader.util.Resource
import io.flutter.plugin.common.MethodChannel

 /**
 * Parses the widget result returned over the method channel.
 */
class WidgetMethodResult(methodChannel: MethodChannel?) : MethodCallResult<WidgetModel>(methodChannel) {
     companion object {
         /**
          * Key for the [HashMap] to access instance id
          */
         const val INSTANCE_ID_KEY = "instanceID"

         /**
          * Key for the [HashMap] to access client modified at value
          */
         const val CLIENT_MODIFIED_AT_KEY = "clientModifiedAt"

         /**
          * Key for the [HashMap] to access data
          */
         const val DATA_KEY = "data"
     }
     /**
      * A valid result is a HashMap holding instanceID, clientModifiedAt and data, each as a
      * String. Anything else becomes an error result rather than a thrown exception.
      */
     override fun parseResult(result: Any?, method:String): Resource<WidgetModel> {
        if (result == null) {
            val error = "Error: null result in WidgetMethodResult"
            return Resource.error(error)
        }

        try{
            // A result of another type throws ClassCastException here, which the catch below turns
            // into an error.
            val map = result as HashMap<*, *>

            // A missing or non-String value stops parsing. Keys are checked in this order, so only
            // the first failure is reported.
            val instanceID = map[INSTANCE_ID_KEY] as? String ?:
                return Resource.error("Empty instanceID received")

            val clientModifiedAt = map[CLIENT_MODIFIED_AT_KEY] as? String ?:
                return Resource.error("Empty clientModifiedAt received")

            val data = map[DATA_KEY] as? String ?:
                return Resource.error("Empty widgetData received")

            val model = WidgetModel(instanceID, clientModifiedAt, data)

            return Resource.success(model)
        } catch (exception: Exception) {
            val error = exception.message ?: "Error occurred parsing WidgetMethodResult"
            return Resource.error(error)
        }
    }

}
