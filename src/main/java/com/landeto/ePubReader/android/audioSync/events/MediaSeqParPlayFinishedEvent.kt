package com.landeto.ePubReader.android.audioSync.events

/** The audio sync player finished the region of one element (a SMIL par). */
class MediaSeqParPlayFinishedEvent
