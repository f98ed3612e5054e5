/*
 * File and resource helpers: extension extraction, the app's private files path, reading assets,
 * raw resources and files into strings, and copying a file between directories. The Context
 * overloads only pick the AssetManager or Resources and delegate. Read failures are printed and
 * turned into null, while copyFile lets its exceptions reach the caller.
 */
package com.landeto.common.utils

import android.content.Context
import android.content.res.AssetManager
import android.content.res.Resources
import android.text.TextUtils

import com.landeto.common.extensions.readToString

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

import kotlin.io.FileSystemException

@Suppress("unused")
class MHEFileUtils{
    companion object {

        @JvmStatic
        fun getFileExtension(filename: String): String? {
            if (TextUtils.isEmpty(filename)) return null

            // Uses the first dot, so "archive.tar.gz" yields "tar.gz".
            val dotPos = filename.indexOf(".")
            val slashPos = filename.indexOf("/")

            // "dir/file.txt" gives "txt"; "dir.v2/file" gives null because the first slash comes
            // after the first dot.
            return if (dotPos >= 0 && (slashPos < 0 || slashPos <= dotPos)) {
                filename.substring(dotPos + 1)
            } else null
        }

        @JvmStatic
        fun getAppRootDir(context: Context): String {
            return context.filesDir.absolutePath
        }

        @JvmStatic
        fun assetToString(assetName: String, context: Context): String? {
            val assetManager = context.assets
            return assetToString(assetName, assetManager)
        }

        @Throws(IOException::class)
        @JvmStatic
        fun rawToString(rawId: Int, context: Context): String? {
            val assetManager = context.resources
            return rawToString(rawId, assetManager)
        }

        @JvmStatic
        fun assetToString(assetName: String, assets: AssetManager): String? {
            return try {
                val inputStream = assets.open(assetName)
                inputStream.readToString()
            } catch (e: IOException) {
                e.printStackTrace()
                null
            }
        }

        @JvmStatic
        fun rawToString(rawId: Int, resources: Resources): String? {
            return try {
                val inputStream = resources.openRawResource(rawId)
                inputStream.readToString()
            } catch (e: Resources.NotFoundException) {
                e.printStackTrace()
                null
            }
        }

        @Throws(FileNotFoundException::class, FileSystemException::class)
        @JvmStatic
        fun copyFile(inputPath: String, inputFile: String, outputPath: String) {
            val source = File(inputPath, inputFile)
            val dest = File(outputPath, inputFile)
            // Overwrite replaces an existing destination, a directory source is copied as a whole
            // tree, and a missing source raises NoSuchFileException.
            source.copyRecursively(dest, overwrite = true)
        }

        @JvmStatic
        fun fileToString(file: File): String? {
            return try {
                // readText decodes as UTF-8 by default.
                file.readText()
            } catch (e: IOException) {
                e.printStackTrace()
                null
            }

        }
    }
}
