package com.landeto.epubreader.models

/** The answer to fetch_epub_video_urls: {"videos": [...]}. */
data class VideoListWrapper(val videos: List<VideoListEntry>?)
