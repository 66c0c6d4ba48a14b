package com.lannoren.appmakerstorenative.fragments.rss

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment

/**
 * Hands a feed item's media file to Android's download manager, which saves it in the public
 * downloads folder and shows its progress in a notification.
 */
class RssFileDownloader(activity: Activity, url: String?, title: String?, mimeType: String) {

    init {
        // Without a URL nothing is queued.
        if (!url.isNullOrEmpty()) {
            val uri = Uri.parse(url)
            // The file is named after the URL's last path segment, or after the title when the URL
            // has none. The notification stays after completion.
            val request = DownloadManager.Request(uri)
                    .setTitle(title)
                    .setMimeType(mimeType)
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.lastPathSegment ?: title)
            (activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
        }
    }
}
