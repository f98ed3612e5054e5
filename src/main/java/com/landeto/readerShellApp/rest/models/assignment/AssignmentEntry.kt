package com.landeto.readerShellApp.rest.models.assignment

import android.os.Parcelable
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * One entry of the assignment list that the assignment service returns for the signed-in user.
 * The id is unique within its service only; fullId joins both and is the key the download
 * ownership tables, the status table and the offline cache use.
 */
@Parcelize
data class AssignmentEntry(
    val id: String,
    val service: String,
    val title: String?,
    val type: String?,
    val startDate: String?,
    val dueDate: String?,
    val downloadRestrictions: List<String> = emptyList()
) : Parcelable {

    /** Restrictions the server can put on downloading an entry's content. */
    enum class DownloadRestriction {
        /** The content may be downloaded only once the start date has passed. */
        AFTER_START_DATE;

        /** Whether this restriction forbids the download at [now] for [entry]. */
        fun isActive(entry: AssignmentEntry, now: Date): Boolean = when (this) {
            AFTER_START_DATE -> entry.parsedStartDate?.let { now.before(it) } ?: false
        }
    }

    @IgnoredOnParcel
    val fullId: String
        get() = "$service$FULL_ID_SEPARATOR$id"

    @IgnoredOnParcel
    val parsedStartDate: Date?
        get() = parseDate(startDate)

    @IgnoredOnParcel
    val parsedDueDate: Date?
        get() = parseDate(dueDate)

    /**
     * An entry is current until its due date has passed; one without a due date stays current.
     * Current entries get their info requested again on every list refresh.
     */
    fun isCurrent(): Boolean {
        val due = parsedDueDate ?: return true
        return !Date().after(due)
    }

    /**
     * The known restrictions of this entry that forbid a download now. Names the app does not
     * know are skipped. Gson may leave the list null when the key is absent.
     */
    fun getActiveDownloadRestrictions(): Array<DownloadRestriction> {
        val now = Date()
        @Suppress("SENSELESS_COMPARISON", "UNNECESSARY_SAFE_CALL")
        val names: List<String> = downloadRestrictions ?: emptyList()
        return names.mapNotNull { name ->
            DownloadRestriction.values().firstOrNull { it.name.equals(name, ignoreCase = true) }
        }.filter { it.isActive(this, now) }.toTypedArray()
    }

    companion object {
        private const val FULL_ID_SEPARATOR = ":"

        /** ISO 8601 forms the service sends, with and without milliseconds and zone. */
        private val DATE_PATTERNS = arrayOf(
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd"
        )

        @JvmStatic
        fun parseDate(value: String?): Date? {
            if (value.isNullOrBlank()) return null
            for (pattern in DATE_PATTERNS) {
                val format = SimpleDateFormat(pattern, Locale.US)
                format.timeZone = TimeZone.getTimeZone("UTC")
                format.isLenient = false
                try {
                    return format.parse(value)
                } catch (_: ParseException) {
                    // try the next form
                }
            }
            return null
        }
    }
}
