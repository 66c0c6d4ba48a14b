/*
 * Refreshes gadget content in the background. It fetches the app status, stores it in Realm, works
 * out which gadgets changed and downloads them, showing a notification while it runs.
 * onHandleIntent drives startUpdating, which opens the Realm instance that updateGadgets and
 * updatePromoGadget share, closes it, and then notifies any ResultReceiver the intent carries. The
 * companion start and stop are the entry points. stop raises a static flag that the update loops
 * poll so they stop writing early, and onCreate clears the flag for the next instance.
 */
package com.lannoren.appmakerstorenative

import android.app.Activity
import android.app.IntentService
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.ResultReceiver
import android.support.v4.app.NotificationCompat

import com.lannoren.appmakerstorenative.data.network.LannorenApi
import com.lannoren.appmakerstorenative.data.realm.WidgetUpdates
import com.lannoren.appmakerstorenative.data.user_realm.UserToken
import com.lannoren.appmakerstorenative.managers.RealmContentManager
import com.lannoren.appmakerstorenative.utils.AndroidIdDeviceParameter
import com.lannoren.appmakerstorenative.utils.ListUtils

import io.realm.Realm

import retrofit.RetrofitError

class GadgetUpdateService : IntentService(GadgetUpdateService::class.java.name) {

    /**
     * Holds the latest handled intent, so that sendUpdateResult can reach the ResultReceiver it
     * carries.
     */
    private var mIntent: Intent? = null
    /**
     * IntentService handles intents one at a time on a single worker thread; the flag is cleared
     * after each update, so every later intent runs one and gets its receiver notified.
     */
    private var mIsRunning = false
    private val mApi: LannorenApi by lazy {
        AMSApplication[this].apiComponent.api
    }

    override fun onCreate() {
        super.onCreate()
        // The flag is static and outlives a stopped instance, so it must be cleared here or a
        // restarted service would skip its writes.
        mIsStopped = false
    }

    override fun onHandleIntent(intent: Intent?) {
        mIntent = intent
        if (!mIsRunning) {
            mIsRunning = true
            startUpdating()
            mIsRunning = false
        }
    }

    private fun startUpdating() {
        // sendUpdateResult runs after the finally block, so the receiver gets RESULT_OK even when
        // a network call failed.
        val realm = Realm.getDefaultInstance()
        try {
            val appStatus = mApi.getAppStatusRequest()
            RealmContentManager.updateAppStatus(realm, appStatus)

            val updates = RealmContentManager.getWidgetUpdates(realm, appStatus)
            if (updates.isNotEmpty())
                updateGadgets(realm, updates)

        } catch (e: RetrofitError) {
            e.printStackTrace()
        } finally {
            realm.close()
        }
        sendUpdateResult()
    }

    private fun updateGadgets(realm: Realm, widgetUpdatesSet: Set<WidgetUpdates>) {

        var promoId: Long? = null
        val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val builder = NotificationCompat.Builder(applicationContext, "com.example.appgadgets_update_channel")
        builder.setSmallIcon(R.mipmap.ic_launcher)
        // More than 10 changed gadgets are fetched with one full app-content request and a
        // title-only notification. Ten or fewer are fetched one by one with a progress bar.
        if (widgetUpdatesSet.size > 10) {
            builder.setContentTitle(getString(R.string.notification_updating_gadgets))
            notificationManager.notify(NOTIFICATION_ID, builder.build())
            // The generated device id is sent only for users without a token.
            val androidId = if (UserToken.isAuthorized()) null else AndroidIdDeviceParameter.generateAndroidId(this)
            try {
                val appContent = mApi.getAppContent(androidId, null)
                RealmContentManager.updateAppContent(realm, appContent)
                if (!mIsStopped && !ListUtils.isEmpty(appContent.gadgets)) {
                    for (updates in widgetUpdatesSet) {
                        // Only gadgets named in the update set are stamped with their update time
                        // and added individually, and an id missing from the response is skipped.
                        val updatedGadget = appContent.gadgets.find { it.id == updates.id }
                        if (updatedGadget != null) {
                            updatedGadget.updatedAt = updates.updatedAt
                            RealmContentManager.addGadgetToRealm(realm, updatedGadget)
                            if (updatedGadget.key == "promo")
                                promoId = updatedGadget.id
                        }
                    }
                }

            } catch (e: RetrofitError) {
                e.printStackTrace()
            }

        } else {
            var counter = 0
            for (updates in widgetUpdatesSet) {
                if (mIsStopped) break
                // The count is shown before it is incremented, so 3 updates display (0/3), (1/3)
                // and (2/3) before the notification is cancelled.
                builder.setContentTitle(getString(R.string.notification_updating_gadgets) + " (" + counter + "/" + widgetUpdatesSet.size + ")")
                builder.setProgress(widgetUpdatesSet.size, counter, false)
                notificationManager.notify(NOTIFICATION_ID, builder.build())
                counter++

                try {
                    val gadget = mApi.getGadget(updates.id, null)
                    gadget.updatedAt = updates.updatedAt
                    // The stop flag is checked again after the download, so a gadget fetched
                    // during a stop is not written.
                    if (!mIsStopped)
                        RealmContentManager.addGadgetToRealm(realm, gadget)
                    if (gadget.key == "promo")
                        promoId = gadget.id
                } catch (e: RetrofitError) {
                    e.printStackTrace()
                }

            }
        }
        // promoId holds the last promo gadget seen, and its content is fetched once after all
        // gadgets are processed.
        promoId?.let { updatePromoGadget(realm, it) }

        // Every notify call uses NOTIFICATION_ID, so each one replaces the previous notification
        // and this single cancel removes it.
        notificationManager.cancel(NOTIFICATION_ID)
    }

    private fun updatePromoGadget(realm: Realm, promoId: Long) {
        val promoContent = mApi.getPromoContent(promoId)

        realm.executeTransaction(object : Realm.Transaction {
            override fun execute(realm: Realm) {
                RealmContentManager.updatePromoContent(promoContent)
            }
        })

    }

    private fun sendUpdateResult() {
        // Does nothing when the intent has no receiver extra; start adds one only when a receiver
        // is passed.
        mIntent?.takeIf { it.hasExtra(UPDATE_RECEIVER) }?.let {
            val resultReceiver = it.getParcelableExtra<ResultReceiver?>(UPDATE_RECEIVER)
            resultReceiver?.send(Activity.RESULT_OK, Bundle.EMPTY)
        }
    }

    companion object {

        const val UPDATE_RECEIVER = "com.example.app.update_receiver"
        const val NOTIFICATION_ID = 3
        /**
         * This is set by stop() from any thread and read on the worker thread, hence volatile.
         */
        @Volatile
        private var mIsStopped: Boolean = false

        fun start(context: Context, resultReceiver: ResultReceiver? = null) {
            val intent = Intent(context, GadgetUpdateService::class.java)
            resultReceiver?.let { intent.putExtra(UPDATE_RECEIVER, it) }
            context.startService(intent)
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, GadgetUpdateService::class.java))
            // The flag is set after stopService and is reset only when a new instance is created.
            mIsStopped = true
        }
    }


}
