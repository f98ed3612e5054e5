package com.landeto.ePubReader.android.nativeGlue

/**
 * A parsed EPUB canonical fragment identifier, e.g. `epubcfi(/6/4[chap01]!/4[body01]/10:3)`.
 * The first part addresses the spine itemref in the package document (`/6` is the spine, `/4`
 * its second itemref); the part after `!` addresses a place inside that content document.
 */
internal class EpubCfi private constructor(
    val packagePath: List<Step>,
    val contentPath: List<Step>,
    val offset: String?
) {
    class Step(val index: Int, val assertion: String?)

    /** Zero-based spine index, or -1 when the package path names no itemref. */
    val spineIndex: Int
        get() {
            val step = packagePath.getOrNull(1) ?: return -1
            return if (step.index >= 2 && step.index % 2 == 0) step.index / 2 - 1 else -1
        }

    /** The itemref idref asserted in brackets, if any. */
    val spineIdRef: String? get() = packagePath.getOrNull(1)?.assertion

    /** The last element id asserted inside the content document, if any. */
    val lastContentId: String? get() = contentPath.lastOrNull { it.assertion != null }?.assertion

    fun asString(): String {
        val sb = StringBuilder("epubcfi(")
        packagePath.forEach { appendStep(sb, it) }
        sb.append('!')
        contentPath.forEach { appendStep(sb, it) }
        if (offset != null) sb.append(':').append(offset)
        sb.append(')')
        return sb.toString()
    }

    private fun appendStep(sb: StringBuilder, step: Step) {
        sb.append('/').append(step.index)
        if (step.assertion != null) sb.append('[').append(step.assertion).append(']')
    }

    companion object {
        private val STEP = Regex("""/(\d+)(?:\[([^\]]*)])?""")

        /** Parses a CFI string; null when it is not one. */
        fun parse(text: String?): EpubCfi? {
            if (text == null) return null
            var body = text.trim()
            if (body.startsWith("epubcfi(") && body.endsWith(")")) {
                body = body.substring(8, body.length - 1)
            } else if (!body.startsWith("/")) {
                return null
            }
            val bang = body.indexOf('!')
            val pkg = if (bang >= 0) body.substring(0, bang) else body
            var content = if (bang >= 0) body.substring(bang + 1) else ""
            var offset: String? = null
            val colon = content.indexOf(':')
            if (colon >= 0) {
                offset = content.substring(colon + 1)
                content = content.substring(0, colon)
            }
            val packageSteps = steps(pkg) ?: return null
            if (packageSteps.size < 2) return null
            val contentSteps = steps(content) ?: return null
            return EpubCfi(packageSteps, contentSteps, offset)
        }

        /** The CFI of a whole spine item. */
        fun forSpineItem(spineIndex: Int, idRef: String?): EpubCfi =
            EpubCfi(listOf(Step(6, null), Step((spineIndex + 1) * 2, idRef)), emptyList(), null)

        private fun steps(text: String): List<Step>? {
            if (text.isEmpty()) return emptyList()
            val out = mutableListOf<Step>()
            var pos = 0
            while (pos < text.length) {
                val m = STEP.matchAt(text, pos) ?: return null
                out.add(Step(m.groupValues[1].toInt(), m.groups[2]?.value))
                pos = m.range.last + 1
            }
            return out
        }
    }
}
