/*
 * Finds the first item in a list whose assignment id matches, or returns null.
 */
@file:JvmName("DownloadItemKt")

package com.landeto.readerShellApp.avalon.download

fun List<DownloadItem>.getDownloadItemOrNull(assignmentId: String): DownloadItem? = firstOrNull { it.assignmentId == assignmentId }
