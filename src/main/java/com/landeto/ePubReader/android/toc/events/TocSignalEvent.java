package com.landeto.ePubReader.android.toc.events;

/**
 * represents toc signal events
 */
public final class TocSignalEvent {}
