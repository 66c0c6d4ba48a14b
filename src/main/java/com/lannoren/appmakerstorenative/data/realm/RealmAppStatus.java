package com.lannoren.appmakerstorenative.data.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * The app's status (status.json), stored as the single row of its class: access rules, the
 * profile fields, the lock flag and when each gadget last changed.
 */
public class RealmAppStatus extends RealmObject {

    @SerializedName("is_protection")
    private boolean isProtection;
    @SerializedName("can_register")
    private boolean canRegister;
    @SerializedName("is_renew_password_by_sms")
    private boolean isRenewPasswordBySms;
    @SerializedName("is_locked")
    private boolean isLocked;
    @SerializedName("privacy_policy_text")
    private String privacyPolicyText;
    @SerializedName("end_user_fields")
    private RealmList<EndUserField> endUserFields;
    @SerializedName("custom_fields")
    private RealmList<EndUserCustomField> customFields;
    @SerializedName("widget_updates")
    private RealmList<WidgetUpdates> widgetUpdates;
    /**
     * Fetched by a separate request and set by the app.
     */
    private AppPublishData appPublishData;

    public RealmAppStatus() {
    }

    /**
     * A detached copy of the stored status, or null when none is stored yet.
     */
    public static RealmAppStatus getInstance() {
        // Each call opens and closes its own Realm. The copy stays readable after close, but a
        // managed result would not.
        Realm realm = Realm.getDefaultInstance();
        try {
            RealmAppStatus status = realm.where(RealmAppStatus.class).findFirst();
            // copyFromRealm detaches the whole object graph. Later writes to the stored row are
            // not seen, and changes to the copy are not saved.
            return status == null ? null : realm.copyFromRealm(status);
        } finally {
            // Closing in finally balances getDefaultInstance even when the query throws.
            realm.close();
        }
    }

    public boolean isProtection() {
        return isProtection;
    }

    public boolean getCanRegister() {
        return canRegister;
    }

    public boolean isRenewPasswordBySms() {
        return isRenewPasswordBySms;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public String getPrivacyPolicyText() {
        return privacyPolicyText;
    }

    /**
     * Never null: an empty list when the server sent none.
     */
    public RealmList<EndUserField> getEndUserFields() {
        return endUserFields != null ? endUserFields : new RealmList<EndUserField>();
    }

    /**
     * Never null: an empty list when the server sent none.
     */
    public RealmList<EndUserCustomField> getCustomFields() {
        return customFields != null ? customFields : new RealmList<EndUserCustomField>();
    }

    /**
     * Never null: an empty list when the server sent none.
     */
    public RealmList<WidgetUpdates> getWidgetUpdates() {
        return widgetUpdates != null ? widgetUpdates : new RealmList<WidgetUpdates>();
    }

    /**
     * On a managed instance this must run inside a write transaction. On the copy from getInstance
     * it is not persisted until written back.
     */
    public void setAppPublishData(AppPublishData appPublishData) {
        this.appPublishData = appPublishData;
    }
}
