package com.landeto.ePubReader.android.toc.events;

/**
 * toc empty events
 */
public final class TocEmptyEvent {}
