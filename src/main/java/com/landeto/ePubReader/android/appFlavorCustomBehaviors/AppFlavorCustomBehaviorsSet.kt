package com.landeto.ePubReader.android.appFlavorCustomBehaviors

/**
 * The behaviors of each app flavor, as the host app gives them (one set per process, installed
 * with setInstance when the host starts).
 */
abstract class AppFlavorCustomBehaviorsSet {

    /** The behaviors for appFlavor, or null when this set has none for it. */
    abstract fun behaviorsFor(appFlavor: String?): AppFlavorCustomBehaviors?

    companion object {
        @Volatile
        private var instance: AppFlavorCustomBehaviorsSet? = null

        @JvmStatic
        fun setInstance(set: AppFlavorCustomBehaviorsSet?) {
            instance = set
        }

        /** The installed set's behaviors for appFlavor; null without a set or for an unknown flavor. */
        @JvmStatic
        fun getCustomBehaviorsObject(appFlavor: String?): AppFlavorCustomBehaviors? = instance?.behaviorsFor(appFlavor)
    }
}
