/*
 * Wraps a probe's learning resources in a view attachment that builds a learning resource tray on
 * demand, and lets that wrapper travel through a Parcel. buildLRTrayAttachment makes a
 * ProbeViewLearningResourceTrayDelegate from the probe id and context provider, passes it with the
 * content and resources to LRTrayProvider, and wraps the provider in a ViewAttachment. Each read
 * of LRTrayProvider.view creates a tray from the provider's current context, with arguments chosen
 * by the content's flags. writeToParcel and Creator.createFromParcel must keep the same field
 * order: content, resource count and resources, delegate, overview marker and overview, then
 * context provider.
 */
package com.landeto.avalonSdk.util

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import com.landeto.avalonSdk.controls.learningresource.LearningResourceTray
import com.landeto.avalonSdk.controls.learningresource.LearningResourceTrayListener
import com.landeto.avalonSdk.controls.learningresource.ProbeViewLearningResourceTrayDelegate
import com.landeto.avalonSdk.models.abstractions.Content
import com.landeto.avalonSdk.models.spkgv6.LearningResource
import com.landeto.probedecklib.model.probe.attachment.Attachment
import com.landeto.probedecklib.model.probe.attachment.ViewAttachment
import kotlin.jvm.JvmStatic

object ProbeUtils {
    /**
     * Builds an LR tray attachment for the probe view.
     */
    @JvmStatic
    fun buildLRTrayAttachment(
        learningResources: Array<LearningResource>,
        topicOverview: LearningResource?,
        probeId: String,
        contextProvider: ContextProvider,
        content: Content
    ): Attachment {
        // One delegate is made per attachment; the provider keeps it, so every tray built from
        // this attachment reports to the same listener.
        val lrTrayListenerMediator =
            ProbeViewLearningResourceTrayDelegate(probeId, contextProvider)

        return ViewAttachment(
            LRTrayProvider(
                content = content,
                learningResources = learningResources,
                topicOverview = topicOverview,
                lrTrayDelegate = lrTrayListenerMediator,
                contextProvider = contextProvider,
            )
        )
    }

    class LRTrayProvider constructor(
        val content: Content,
        val learningResources: Array<LearningResource>,
        private val lrTrayDelegate: LearningResourceTrayListener,
        val topicOverview: LearningResource?,
        private val contextProvider: ContextProvider
    ) : ViewAttachment.ViewProvider {

        /**
         * Nothing is cached, so each read builds and returns a new tray instance.
         */
        override val view: View
            get() {
                val context = contextProvider.context
                // Example: hasPublish true and isBookless false gives a tray with no overview and
                // true, false as the flag arguments; both false gives topicOverview with false,
                // false.
                val tray =
                    if (content.hasPublish || content.isBookless) {
                        // No topic overview is passed in this case
                        LearningResourceTray.create(
                            context,
                            learningResources,
                            null,
                            true,
                            content.isBookless,
                            lrTrayDelegate
                        )
                    } else {
                        // Content without a publish section gets the topic overview
                        LearningResourceTray.create(
                            context,
                            learningResources,
                            topicOverview,
                            false,
                            false,
                            lrTrayDelegate
                        )
                    }

                // Every tray is collapsed before it is returned.
                tray.collapse(false)
                return tray
            }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(content, flags)
            // The count goes before the items so Creator can size the array first; items are
            // written with their own writeToParcel, not writeParcelable, so no class name is
            // stored and the reader must use LearningResource.CREATOR directly.
            dest.writeInt(learningResources.size)
            for (learningResource in learningResources) {
                learningResource.writeToParcel(dest, flags)
            }
            dest.writeParcelable(lrTrayDelegate, flags)
            // A 0 or 1 marker stands in for null, since a null overview has no writeToParcel to
            // call; Creator reads it to know whether overview data follows.
            if (topicOverview == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                topicOverview.writeToParcel(dest, flags)
            }
            dest.writeParcelable(contextProvider, flags)
        }

        class Creator : Parcelable.Creator<LRTrayProvider> {
            override fun createFromParcel(`in`: Parcel): LRTrayProvider {
                // This class's loader is used to resolve the stored class names of the parcelable
                // fields.
                val content: Content? =
                    `in`.readParcelable<Content?>(LRTrayProvider::class.java.getClassLoader())

                val learningResources = Array(`in`.readInt()) {
                    LearningResource.CREATOR.createFromParcel(`in`)
                }
                val lrTrayDelegate: LearningResourceTrayListener? =
                    `in`.readParcelable(LRTrayProvider::class.java.classLoader)
                var topicOverview: LearningResource? = null
                if (`in`.readInt() != 0) {
                    topicOverview = LearningResource.CREATOR.createFromParcel(`in`)
                }
                val contextProvider: ContextProvider? =
                    `in`.readParcelable(LRTrayProvider::class.java.classLoader)
                // The !! calls throw NullPointerException if content, delegate or context provider
                // comes back null.
                return LRTrayProvider(
                    content!!,
                    learningResources,
                    lrTrayDelegate!!,
                    topicOverview,
                    contextProvider!!,
                )
            }

            /**
             * Returns an array of nulls for the caller to fill, as Parcelable.Creator requires.
             */
            override fun newArray(size: Int): Array<LRTrayProvider?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            /**
             * JvmField exposes CREATOR as a static field, which is where Android's Parcel
             * machinery looks for it.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<LRTrayProvider> = Creator()
        }
    }
}
