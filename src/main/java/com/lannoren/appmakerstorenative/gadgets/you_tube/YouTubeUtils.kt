package com.lannoren.appmakerstorenative.gadgets.you_tube

/**
 * Addresses of a video's images on YouTube's image server.
 */
object YouTubeUtils {

    /** The video's high-quality (480x360) thumbnail. */
    fun makeHqThumbnailUrl(videoKey: String?): String = "https://img.youtube.com/vi/$videoKey/hqdefault.jpg"
}
