/*
 * Turns a streaming broadcast into one of two callbacks: when the error flag is set, the station
 * id goes to onError; otherwise the status and id go to onStatus. A sender has to use the
 * companion's action and extra keys for either callback to fire.
 */
package com.lannoren.appmakerstorenative.gadgets.radio

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Hears [MediaStreamingService]'s local broadcasts: its state with the station's id, or that the
 * station's stream cannot be played.
 */
class RadioStatusReceiver(private val onStatus: (Int, Long) -> Unit, private val onError: (Long) -> Unit) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // A broadcast without an id reports -1 to either callback.
        val contentId = intent.getLongExtra(EXTRA_CONTENT_ID, -1L)
        if (intent.getBooleanExtra(EXTRA_ERROR, false)) {
            onError(contentId)
        } else {
            // A broadcast without a status reads as STATE_STOP.
            onStatus(intent.getIntExtra(EXTRA_STATUS, RadioLauncherUtils.STATE_STOP), contentId)
        }
    }

    companion object {
        const val ACTION_MEDIA_STREAMING_EVENT = "com.lannoren.appmakerstorenative.radio.MEDIA_STREAMING_EVENT"
        const val EXTRA_STATUS = "status"
        const val EXTRA_CONTENT_ID = "content_id"
        const val EXTRA_ERROR = "error"
    }
}
