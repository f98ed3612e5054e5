/*
 * Keeps a persistent text log in the app's private files directory: append adds one timestamped
 * line per call and clear deletes the file. With a null context, append logs a warning and clear
 * does nothing; neither throws.
 */
package com.landeto.common.utils

import android.content.Context
import android.util.Log

import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation

import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class RALog {
        @Instrumented
        companion object {
            private val TAG = RALog::class.java.simpleName

            @JvmStatic
            fun append(input: String, context: Context?) {
                val output: String
                if (context != null) {
                    val outputDir = context.getFilesDir()
                    // append and clear must build the same path, ra_crash_error.txt under
                    // filesDir, or clear would miss the file.
                    val outputFile = File(outputDir.toString() + "/" + "ra_crash_error" + ".txt")
                    try {
                        // Locale.ROOT keeps the timestamp independent of the device locale; each
                        // line reads "yyyy-MM-dd HH:mm:ss | message".
                        val dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT)
                        // Opened in append mode so earlier entries are kept; use closes the writer
                        // after the write.
                        val bw = FileWriter(outputFile, true)
                        val date = dateFormat.format(Calendar.getInstance().time)
                        output = "$date | $input"
                        bw.use { it.write("$output \n") }
                    } catch (e: IOException) {
                        // Write failures are only logged and never reach the caller.
                        Log.w(TAG, e)
                    }
                } else {
                    LogInstrumentation.w(TAG, "Invalid context")
                }
            }

            @JvmStatic
            fun clear(context: Context?) {
                if (context != null) {
                    LogInstrumentation.w(TAG, "Cleaning RALog persisted file.")
                    val outputDir: File = context.getFilesDir()
                    val outputFile = File(outputDir.toString() + "/" + "ra_crash_error" + ".txt")
                    // The result is ignored, so clearing when no file exists is harmless.
                    outputFile.deleteRecursively()
                }
            }
        }

}
