/*
 * Plays one radio stream at a time on a MediaPlayer, driven by intents built with the companion's
 * helpers. Play starts loading a station, toggle pauses or resumes it, stop releases it, and any
 * other action only reports the state. Each state change either puts the service in the foreground
 * with a notification for that state or, on stop, takes it out. The state and station id are then
 * broadcast locally. Errors are broadcast with a flag and end the service, and after each command
 * the service stops itself if no player is left.
 */
package com.lannoren.appmakerstorenative.gadgets.radio

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.IBinder
import android.support.v4.content.LocalBroadcastManager

import com.lannoren.appmakerstorenative.R

/**
 * Plays a radio station's stream with MediaPlayer, in the foreground with the radio notification
 * while a station is on. Its state (loading, playing, paused, stopped) and the station's id go out
 * by local broadcast to [RadioStatusReceiver] at each change and when asked.
 */
class MediaStreamingService : Service(), MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    /**
     * Non-null from play until stop, an error or destruction. onStartCommand checks it to decide
     * whether the service keeps running.
     */
    private var player: MediaPlayer? = null
    private var state = RadioLauncherUtils.STATE_STOP
    /**
     * The station being played, or NOTHING_PLAYING when there is none. It goes out with every
     * broadcast.
     */
    private var contentId = NOTHING_PLAYING
    private var title: String? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel that RadioLauncherUtils' notification names.
            val channel = NotificationChannel(NOTIFICATION_CHANNEL, getString(R.string.radio_notification_channel),
                    NotificationManager.IMPORTANCE_LOW)
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Dispatches on the action. A status request, any unknown action or a null intent falls
        // through to a plain status broadcast.
        when (intent?.action) {
            // A missing id extra gives NOTHING_PLAYING.
            ACTION_PLAY -> play(intent.getStringExtra(EXTRA_URL), intent.getLongExtra(RadioStatusReceiver.EXTRA_CONTENT_ID, NOTHING_PLAYING),
                    intent.getStringExtra(EXTRA_TITLE))
            ACTION_TOGGLE -> toggle()
            ACTION_STOP -> stop()
            else -> sendStatus()
        }
        if (player == null) {
            // Stops only when no later command has come in meanwhile.
            stopSelf(startId)
        }
        // The system does not restart the service after killing it, so a new play intent is
        // needed.
        return START_NOT_STICKY
    }

    private fun play(url: String?, id: Long, stationTitle: String?) {
        // The previous station's player is released first, so only one stream plays.
        releasePlayer()
        // The id and title are set before loading, so the loading notification and broadcast
        // already name the new station.
        contentId = id
        title = stationTitle
        val mediaPlayer = MediaPlayer()
        player = mediaPlayer
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
        mediaPlayer.setOnPreparedListener(this)
        mediaPlayer.setOnErrorListener(this)
        try {
            mediaPlayer.setDataSource(url)
            mediaPlayer.prepareAsync()
            // Loading is reported at once. onPrepared switches to playing when the stream is
            // ready.
            setState(RadioLauncherUtils.STATE_LOADING)
        } catch (e: Exception) {
            // A URL that setDataSource rejects, including null, is handled as a player error: an
            // error broadcast, a stop and the end of the service.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
        }
    }

    override fun onPrepared(mediaPlayer: MediaPlayer) {
        mediaPlayer.start()
        setState(RadioLauncherUtils.STATE_PLAY)
    }

    /** Pauses a playing station and goes on with a paused one. */
    private fun toggle() {
        // With no player there is nothing to toggle, so only the state is reported. While loading
        // or stopped, toggling likewise only reports.
        val mediaPlayer = player ?: return sendStatus()
        when (state) {
            RadioLauncherUtils.STATE_PLAY -> {
                mediaPlayer.pause()
                setState(RadioLauncherUtils.STATE_PAUSE)
            }
            RadioLauncherUtils.STATE_PAUSE -> {
                mediaPlayer.start()
                setState(RadioLauncherUtils.STATE_PLAY)
            }
            else -> sendStatus()
        }
    }

    private fun stop() {
        releasePlayer()
        setState(RadioLauncherUtils.STATE_STOP)
        // Cleared after setState, so the stop broadcast still names the station that stopped.
        contentId = NOTHING_PLAYING
    }

    override fun onError(mediaPlayer: MediaPlayer, what: Int, extra: Int): Boolean {
        // The error broadcast carries the failing station's id, sent before stop clears it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(RadioStatusReceiver.ACTION_MEDIA_STREAMING_EVENT)
                .putExtra(RadioStatusReceiver.EXTRA_ERROR, true)
                .putExtra(RadioStatusReceiver.EXTRA_CONTENT_ID, contentId))
        stop()
        stopSelf()
        // Returning true marks the error as handled, so MediaPlayer does not go on to report
        // completion.
        return true
    }

    private fun setState(newState: Int) {
        state = newState
        if (state == RadioLauncherUtils.STATE_STOP) {
            // Taking the service out of the foreground also removes its notification.
            stopForeground(true)
        } else {
            // Reissued for every state except stop, so the notification under this id always shows
            // the current state.
            startForeground(RadioLauncherUtils.PLAY_NOTIFICATION_ID, RadioLauncherUtils.generatePlayNotification(this, state, title))
        }
        sendStatus()
    }

    private fun sendStatus() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(RadioStatusReceiver.ACTION_MEDIA_STREAMING_EVENT)
                .putExtra(RadioStatusReceiver.EXTRA_STATUS, state)
                .putExtra(RadioStatusReceiver.EXTRA_CONTENT_ID, contentId))
    }

    private fun releasePlayer() {
        player?.release()
        player = null
    }

    override fun onDestroy() {
        releasePlayer()
        super.onDestroy()
    }

    companion object {
        const val NOTIFICATION_CHANNEL = "com.example.customerappmuted_notification_channel"
        /**
         * The content id used when no station is loaded.
         */
        private const val NOTHING_PLAYING = -1L
        private const val ACTION_PLAY = "com.lannoren.appmakerstorenative.radio.PLAY"
        private const val ACTION_TOGGLE = "com.lannoren.appmakerstorenative.radio.TOGGLE"
        private const val ACTION_STOP = "com.lannoren.appmakerstorenative.radio.STOP"
        private const val ACTION_STATUS = "com.lannoren.appmakerstorenative.radio.STATUS"
        private const val EXTRA_URL = "url"
        private const val EXTRA_TITLE = "title"

        /**
         * Builds the intent that starts the service with a station's stream URL, content id and
         * title.
         */
        fun getStartServiceAndPlayIntent(context: Context, url: String, id: Long, title: String?): Intent =
                intent(context, ACTION_PLAY).putExtra(EXTRA_URL, url).putExtra(RadioStatusReceiver.EXTRA_CONTENT_ID, id)
                        .putExtra(EXTRA_TITLE, title)

        /** Pauses the playing station, or goes on with the paused one. */
        fun getPausePlayingIntent(context: Context): Intent = intent(context, ACTION_TOGGLE)

        fun getStopPlayingIntent(context: Context): Intent = intent(context, ACTION_STOP)

        /** Asks the service to broadcast its state. */
        fun getStatusAsync(context: Context) {
            // Starts the service if needed. The state arrives later as a broadcast, and the
            // service stops again at once if nothing is loaded.
            context.startService(intent(context, ACTION_STATUS))
        }

        private fun intent(context: Context, action: String) = Intent(context, MediaStreamingService::class.java).setAction(action)
    }
}
