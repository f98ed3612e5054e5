package com.landeto.probedecklib.model.probe.attachment

import android.os.Parcelable

/**
 * Something shown with a probe besides its text: media (a [ByteAttachment]) or a view
 * ([ViewAttachment]). Attachments travel with their probe in a parcel.
 */
interface Attachment : Parcelable
