/*
 * Lists radio stations and controls MediaStreamingService from them. Tapping a row starts
 * streaming that station's URL or pauses the current one, and status broadcasts from the service
 * decide which row shows the pause icon. The RadioStatusReceiver is created once in onCreate and
 * registered with LocalBroadcastManager only between onResume and onPause. A status request is
 * sent after each registration and after each data change, and currentPlayingId decides on each
 * click whether to pause or start.
 */
package com.lannoren.appmakerstorenative.gadgets.radio

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.LocalBroadcastManager
import android.content.IntentFilter

import com.lannoren.appmakerstorenative.adapters.BaseRealmAdapter
import com.lannoren.appmakerstorenative.data.gadget_item.RealmRadioItem
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetListFragment

import io.realm.RealmResults

class RadioMainFragment : BaseRealmGadgetListFragment<RealmRadioItem>() {
    /**
     * Starts at 0, meaning not yet known. onStatusChanged adopts a broadcast id only while this is
     * still 0; after that, only onItemClick changes it.
     */
    private var currentPlayingId: Long = 0
    private var radioReceiver: RadioStatusReceiver? = null

    override fun getNewAdapter(): BaseRealmAdapter<RealmRadioItem> = RadioListAdapter(activity!!)

    override fun getSearchableField(): String? = "title"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        radioReceiver = RadioStatusReceiver(::onStatusChanged, ::onError)
    }

    private fun onStatusChanged(status: Int, contentId: Long) {
        (listAdapter as RadioListAdapter?)?.let {adapter ->
            var finalId = contentId
            // only the playing status marks the item as playing
            if (status != RadioLauncherUtils.STATE_PLAY) {
                // Loading, pause and stop all map to -1. For example, a loading item with id 5
                // keeps its play icon until STATE_PLAY arrives for it.
                finalId = NOTHING_PLAYING
            }
            if (currentPlayingId == 0L) {
                currentPlayingId = finalId
            }
            adapter.setPlayingStatus(finalId)
        }
    }

    private fun onError(contentId: Long) {
        // contentId is not used, so every error shows the same message.
        showError("Sorry, your phone cannot play radio stream")
    }

    override fun onPause() {
        super.onPause()
        registerBroadcastReceiver(false)
    }

    override fun onResume() {
        super.onResume()
        // The receiver is registered before the status request, so it is already listening when
        // the reply is broadcast.
        registerBroadcastReceiver(true)
        MediaStreamingService.getStatusAsync(activity!!)
    }

    private fun registerBroadcastReceiver(register: Boolean) {
        radioReceiver?.let {
            val broadcastManager = LocalBroadcastManager.getInstance(activity!!)
            if (register) {
                broadcastManager.registerReceiver(it, IntentFilter(RadioStatusReceiver.ACTION_MEDIA_STREAMING_EVENT))
            } else {
                broadcastManager.unregisterReceiver(it)
            }
        }
    }

    override fun isReplaceOneItem() = false

    override fun getRealmClass(): Class<RealmRadioItem> = RealmRadioItem::class.java

    override fun onChange(results: RealmResults<RealmRadioItem>) {
        super.onChange(results)
        // New or changed rows need the current playing marker, so status is requested again after
        // each Realm update.
        MediaStreamingService.getStatusAsync(activity!!)
    }

    override fun onItemClick(position: Int, item: RealmRadioItem) {
        activity?.let {
            val curId = item.id
            // Tapping the current station pauses it. For example, if id 5 is playing and is tapped
            // again, the pause intent is sent and the value becomes -1, so the next tap on 5
            // starts it again.
            if (curId == currentPlayingId) {
                it.startService(MediaStreamingService.getPausePlayingIntent(it))
                currentPlayingId = NOTHING_PLAYING
            } else {
                // The Ogg URL is used when it is non-empty, otherwise the plain URL. The chosen
                // URL is trimmed, and a null URL starts nothing and leaves currentPlayingId
                // unchanged.
                var url = if (item.urlOgg.isNullOrEmpty()) item.url else item.urlOgg
                url = url?.trim()
                if (url != null) {
                    it.startService(MediaStreamingService.getStartServiceAndPlayIntent(it, url, curId, item.title))
                    currentPlayingId = curId
                }
            }
        }
    }

    override fun getChildFragment(item: RealmRadioItem): Fragment? = null

    companion object {
        /**
         * Marks that nothing is playing, which is different from the initial 0 of currentPlayingId
         * that means the state is not yet known.
         */
        private const val NOTHING_PLAYING = -1L
    }
}
