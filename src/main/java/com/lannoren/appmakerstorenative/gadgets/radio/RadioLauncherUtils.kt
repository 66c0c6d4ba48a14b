/*
 * Builds the ongoing notification shown while the radio streams, and holds the notification id and
 * the four playback state codes callers pass in as state. generatePlayNotification chooses the
 * text, small icon and buttons from the state. It wires a play/pause button and a stop button to
 * service intents from MediaStreamingService, and tapping the notification body opens the app's
 * launch intent.
 */
package com.lannoren.appmakerstorenative.gadgets.radio

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.support.v4.app.NotificationCompat
import android.widget.RemoteViews

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.utils.LauncherUtils

object RadioLauncherUtils: LauncherUtils() {
    const val PLAY_NOTIFICATION_ID = 10

    const val STATE_LOADING = 1
    const val STATE_PLAY = 2
    const val STATE_PAUSE = 3
    const val STATE_STOP = 4

    fun generatePlayNotification(context: Service, state: Int, radioTitle: String?): Notification {

        val notificationBuilder = NotificationCompat.Builder(context, MediaStreamingService.NOTIFICATION_CHANNEL)
        // Request codes 0 and 1 keep the pause and stop PendingIntents apart. With
        // FLAG_CANCEL_CURRENT, any earlier PendingIntent with the same request code and intent is
        // cancelled and replaced each time the notification is rebuilt.
        val pendingIntentPause = PendingIntent.getService(context, 0, MediaStreamingService.getPausePlayingIntent(context), PendingIntent.FLAG_CANCEL_CURRENT)
        val pendingIntentStop = PendingIntent.getService(context, 1, MediaStreamingService.getStopPlayingIntent(context), PendingIntent.FLAG_CANCEL_CURRENT)
        val remoteView = RemoteViews(context.packageName, R.layout.notification_radio_gadget)
        // The play button sends the pause intent in every state; only its image changes, showing
        // pause while playing and play while paused.
        remoteView.setOnClickPendingIntent(R.id.play, pendingIntentPause)
        remoteView.setOnClickPendingIntent(R.id.stop, pendingIntentStop)

        val tickerResId: Int
        val iconResId: Int
        // Each branch must assign both vals, so the else branch is required. STATE_STOP and any
        // unknown value get the same "playing" text and the platform play icon.
        when(state) {
            STATE_STOP -> {
                tickerResId = R.string.notification_playing
                iconResId = android.R.drawable.ic_media_play
            }
            STATE_PLAY -> {
                tickerResId = R.string.notification_playing
                iconResId = R.drawable.ic_media_play
                remoteView.setImageViewResource(R.id.play, R.drawable.ic_media_pause)
                // These actions repeat the custom layout's buttons for the standard notification
                // view, which is used where the custom content is not shown.
                notificationBuilder.apply { 
                    addAction(R.drawable.ic_media_pause, context.getText(R.string.notification_radio_button_pause), pendingIntentPause)
                    addAction(R.drawable.ic_media_stop, context.getText(R.string.notification_radio_button_stop), pendingIntentStop)
                }
            }
            STATE_PAUSE -> {
                tickerResId = R.string.notification_paused
                iconResId = R.drawable.ic_media_pause
                remoteView.setImageViewResource(R.id.play, R.drawable.ic_media_play)
                notificationBuilder.apply {
                    addAction(R.drawable.ic_media_play, context.getText(R.string.notification_radio_button_play), pendingIntentPause)
                    addAction(R.drawable.ic_media_stop, context.getText(R.string.notification_radio_button_stop), pendingIntentStop)
                }
            }
            STATE_LOADING -> {
                tickerResId = R.string.notification_loading
                iconResId = android.R.drawable.stat_sys_download
                // A max of 0 and progress of 0 with indeterminate set shows a moving bar instead
                // of a percentage. No actions are added in this state.
                notificationBuilder.setProgress(0, 0, true)
            }
            else -> {
                tickerResId = R.string.notification_playing
                iconResId = android.R.drawable.ic_media_play
            }
        }

        remoteView.setTextViewText(R.id.tvTitle, radioTitle)
        remoteView.setTextViewText(R.id.tvDescription, context.getString(tickerResId))
        // Ongoing and not auto-cancelled, so the notification stays after a tap and cannot be
        // swiped away. FLAG_UPDATE_CURRENT refreshes the extras of an existing launch
        // PendingIntent instead of replacing it.
        notificationBuilder
                .setTicker(context.getString(tickerResId))
                .setContentText(context.getString(tickerResId))
                .setContentTitle(radioTitle)
                .setSmallIcon(iconResId)
                .setAutoCancel(false)
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, LauncherUtils.getLaunchIntent(context), PendingIntent.FLAG_UPDATE_CURRENT))

        // the custom layout is not used while the stream is still loading
        if (state != STATE_LOADING) {
            notificationBuilder.setContent(remoteView)
        }

        return notificationBuilder.build()
    }

}
