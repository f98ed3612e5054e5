package com.landeto.probedecklib.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import java.io.ByteArrayInputStream
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

/**
 * Whether the app is a debug build: marked debuggable, or signed with Android's debug key (whose
 * certificate names "CN=Android Debug"). Debug builds may show probe ids on the cards.
 */
object DebugSignatureCheck {
    private const val DEBUG_SUBJECT = "CN=Android Debug"

    @JvmStatic
    fun isDebuggable(context: Context): Boolean {
        if (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) return true
        return try {
            val info = context.packageManager.getPackageInfo(
                context.packageName, PackageManager.GET_SIGNING_CERTIFICATES
            )
            val signatures = info.signingInfo?.apkContentsSigners ?: return false
            val factory = CertificateFactory.getInstance("X.509")
            signatures.any { signature ->
                val certificate = factory.generateCertificate(ByteArrayInputStream(signature.toByteArray())) as X509Certificate
                certificate.subjectX500Principal.name.contains(DEBUG_SUBJECT)
            }
        } catch (e: Exception) {
            // An unknown package or an unreadable certificate counts as a release build.
            false
        }
    }
}
