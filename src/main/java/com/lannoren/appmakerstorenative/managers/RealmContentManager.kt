package com.lannoren.appmakerstorenative.managers

import com.lannoren.appmakerstorenative.data.realm.AppPublishData
import com.lannoren.appmakerstorenative.data.realm.EndUserCustomField
import com.lannoren.appmakerstorenative.data.realm.EndUserField
import com.lannoren.appmakerstorenative.data.realm.EventStatus
import com.lannoren.appmakerstorenative.data.realm.RealmAppContent
import com.lannoren.appmakerstorenative.data.realm.RealmAppStatus
import com.lannoren.appmakerstorenative.data.realm.RealmGadget
import com.lannoren.appmakerstorenative.data.realm.RealmPromoContent
import com.lannoren.appmakerstorenative.data.realm.WidgetUpdates
import com.lannoren.appmakerstorenative.gadgets.GadgetKey
import io.realm.Realm

/**
 * Stores what the backend sends: the app status, the app content with its gadgets and their
 * items, and promo content.
 */
object RealmContentManager {

    /** Replaces the stored status. */
    fun updateAppStatus(realm: Realm, appStatus: RealmAppStatus) {
        realm.executeTransaction {
            // The status's child objects are deleted as well. copyToRealm then adds the status and
            // its children fresh, with none left over from before.
            it.delete(RealmAppStatus::class.java)
            it.delete(WidgetUpdates::class.java)
            it.delete(EndUserField::class.java)
            it.delete(EndUserCustomField::class.java)
            it.delete(AppPublishData::class.java)
            it.copyToRealm(appStatus)
        }
    }

    /** The status's entries for gadgets that are not stored, or were stored at another time. */
    fun getWidgetUpdates(realm: Realm, appStatus: RealmAppStatus): Set<WidgetUpdates> =
            appStatus.widgetUpdates.filter {
                // A gadget that is not stored yields null here, so its entry is kept unless the
                // entry's updatedAt is null as well.
                realm.where(RealmGadget::class.java).equalTo("id", it.id).findFirst()?.updatedAt != it.updatedAt
            }.toSet()

    /**
     * Replaces the stored content and its gadgets; gadgets gone from the content are deleted with
     * their items.
     */
    fun updateAppContent(realm: Realm, appContent: RealmAppContent) {
        realm.executeTransaction {
            // Null gadgets count as none, and then every stored gadget is deleted below.
            val gadgets = appContent.gadgets.orEmpty()
            for (gadget in gadgets) {
                storeGadget(it, gadget)
            }
            // Runs after storing, so gadgets still in the content match by id and are kept.
            for (old in it.where(RealmGadget::class.java).findAll()) {
                if (gadgets.none { gadget -> gadget.id == old.id }) {
                    // The items are deleted one by one before their gadget, so none stay behind
                    // once it is gone.
                    old.items.forEach { item -> item.deleteCascade() }
                    old.deleteFromRealm()
                }
            }
            // Only one content object is kept: the old one goes before the new one is inserted.
            it.delete(RealmAppContent::class.java)
            it.insertOrUpdate(appContent)
        }
    }

    /** Stores one gadget with its items, replacing the stored one; a new gadget joins the content. */
    fun addGadgetToRealm(realm: Realm, gadget: RealmGadget) {
        realm.executeTransaction {
            val stored = storeGadget(it, gadget)
            val gadgets = it.where(RealmAppContent::class.java).findFirst()?.gadgets
            // With no stored content nothing is linked. A gadget already in the list is not
            // appended again.
            if (gadgets != null && !gadgets.contains(stored)) {
                gadgets.add(stored)
            }
        }
    }

    /** Stores a promo gadget's content; called inside a write transaction on the default Realm. */
    fun updatePromoContent(promoContent: RealmPromoContent) {
        Realm.getDefaultInstance().use { it.copyToRealmOrUpdate(promoContent) }
    }

    private fun storeGadget(realm: Realm, gadget: RealmGadget): RealmGadget {
        // The old items are deleted before the copy, so items the backend dropped do not stay
        // stored.
        realm.where(RealmGadget::class.java).equalTo("id", gadget.id).findFirst()
                ?.items?.forEach { it.deleteCascade() }
        // Each item records its gadget's id before it is copied.
        gadget.items.forEach { it.setGadgetId(gadget.id) }
        if (gadget.key == GadgetKey.EVENTS) {
            // Runs before the copy, so the eventsCount set there is stored with the gadget.
            storeEventStatuses(realm, gadget)
        }
        return realm.copyToRealmOrUpdate(gadget)
    }

    /**
     * Events not stored before are new (unseen) until their screen is opened; the gadget's badge
     * counts them. Statuses of events gone from the gadget are deleted.
     */
    private fun storeEventStatuses(realm: Realm, gadget: RealmGadget) {
        val ids = gadget.items.map { it.id }
        // Statuses of this gadget whose event id is no longer among its items.
        realm.where(EventStatus::class.java).equalTo("gadgetId", gadget.id).findAll()
                .filter { it.id !in ids }.forEach { it.deleteFromRealm() }
        // Only unknown ids get a new status. An existing status keeps its isNew flag, so events
        // already seen stay seen.
        ids.filter { realm.where(EventStatus::class.java).equalTo("id", it).findFirst() == null }
                .forEach { realm.copyToRealm(EventStatus(it, gadget.id, true)) }
        // Example: with 5 events, 2 of which still have isNew true, eventsCount is 2.
        gadget.eventsCount = realm.where(EventStatus::class.java)
                .equalTo("gadgetId", gadget.id).equalTo("isNew", true).count()
    }
}
