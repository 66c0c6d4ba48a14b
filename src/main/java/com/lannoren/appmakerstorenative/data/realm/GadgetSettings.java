/*
 * Holds one gadget's settings as Gson parses them from the "settings" object, stored by Realm
 * inside its RealmGadget. Each field maps one JSON key. A key missing for a given gadget leaves
 * its field at the Java default: false, 0 or null. Only getCurrency, getTakeAwayDropDowns and
 * getPaymentSolutions turn a null into a fresh empty value. Every other getter returns the stored
 * value as is, so its callers must handle null.
 */
package com.lannoren.appmakerstorenative.data.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * A gadget's settings. One class for all gadgets: each gadget's JSON carries only its own keys
 * (take-away: order, points, payment and delivery; program, events, stamp and forecast: a few
 * flags).
 */
public class GadgetSettings extends RealmObject {

    // take_away
    @SerializedName("settings_obligatory_fields")
    private SettingsObligatoryFields settingsObligatoryFields;
    /**
     * Whole number as sent; an absent key reads as 0, as does amountForPoints below.
     */
    @SerializedName("points_reward")
    private int pointsReward;
    @SerializedName("amount_for_points")
    private int amountForPoints;
    @SerializedName("currency")
    private TakeAwayCurrency currency;
    @SerializedName("is_allow_purchase_with_zero_price")
    private boolean isAllowPurchaseWithZeroPrice;
    @SerializedName("is_fixed_address")
    private boolean isFixedAddress;
    @SerializedName("is_privacy_policy")
    private boolean isPrivacyPolicy;
    @SerializedName("privacy_policy_text")
    private String privacyPolicyText;
    /**
     * Drop-downs in JSON order; each TADropDown says whether it is required and whether it applies
     * only to deliveries.
     */
    @SerializedName("take_away_drop_downs")
    private RealmList<TADropDown> takeAwayDropDowns;
    @SerializedName("custom_order_fields")
    private RealmList<CustomOrderField> customOrderFields;
    /**
     * Each payment solution is wrapped in a RealmString because the list holds objects, not bare
     * strings; read each one with getValue.
     */
    @SerializedName("payment_solutions")
    private RealmList<RealmString> paymentSolutions;
    @SerializedName("delivery_options")
    private RealmList<DeliveryOption> deliveryOptions;
    /**
     * Wrapped strings like paymentSolutions; null when the key was absent.
     */
    @SerializedName("location_obligatories")
    private RealmList<RealmString> locationObligatories;
    @SerializedName("delivery_custom_fields")
    private RealmList<DeliveryCustomField> deliveryCustomFields;
    @SerializedName("is_apply_ffg")
    private boolean isApplyFFG;
    @SerializedName("is_jump_to_next_item_while_scrolling")
    private boolean isJumpToNextItemWhileScrolling;
    @SerializedName("is_show_sub_products")
    private boolean isShowSubProducts;

    // program
    @SerializedName("is_protected_with_code")
    private boolean isProtectedWithCode;

    // events
    @SerializedName("is_hide_attend_button")
    private boolean isHideAttendButton;
    @SerializedName("is_show_all_users")
    private boolean isShowAllUsers;

    // information
    @SerializedName("rating_image")
    private String ratingImage;

    // stamp
    @SerializedName("is_use_all_gadgets_history")
    private boolean isUseAllGadgetsHistory;

    // forecast
    @SerializedName("forecast")
    private ForecastSettings forecastSettings;

    /**
     * Realm needs a public no-argument constructor to create instances, and Gson builds instances
     * through it before filling the fields.
     */
    public GadgetSettings() {
    }

    public SettingsObligatoryFields getSettingsObligatoryFields() {
        return settingsObligatoryFields;
    }

    public int getPointsReward() {
        return pointsReward;
    }

    public int getAmountForPoints() {
        return amountForPoints;
    }

    /**
     * Never null: a currency without a code when the server sent none.
     */
    public TakeAwayCurrency getCurrency() {
        // A null currency yields a new, unmanaged TakeAwayCurrency whose getCode is null. It is
        // not added to Realm, and each call builds another one, so two calls do not return the
        // same object.
        return currency != null ? currency : new TakeAwayCurrency();
    }

    public boolean isAllowPurchaseWithZeroPrice() {
        return isAllowPurchaseWithZeroPrice;
    }

    public boolean isFixedAddress() {
        return isFixedAddress;
    }

    public boolean isPrivacyPolicy() {
        return isPrivacyPolicy;
    }

    public String getPrivacyPolicyText() {
        return privacyPolicyText;
    }

    /**
     * Never null: an empty list when the server sent none.
     */
    public RealmList<TADropDown> getTakeAwayDropDowns() {
        // The fallback list is unmanaged and not attached to this object, so items added to it are
        // neither kept here nor written to Realm.
        return takeAwayDropDowns != null ? takeAwayDropDowns : new RealmList<TADropDown>();
    }

    public RealmList<CustomOrderField> getCustomOrderFields() {
        // No fallback here: null when the parsed JSON lacked the key, unlike getTakeAwayDropDowns.
        return customOrderFields;
    }

    /**
     * Never null: an empty list when the server sent none.
     */
    public RealmList<RealmString> getPaymentSolutions() {
        return paymentSolutions != null ? paymentSolutions : new RealmList<RealmString>();
    }

    public RealmList<DeliveryOption> getDeliveryOptions() {
        // Returned as stored, with no empty-list fallback.
        return deliveryOptions;
    }

    public RealmList<RealmString> getLocationObligatories() {
        return locationObligatories;
    }

    public RealmList<DeliveryCustomField> getDeliveryCustomFields() {
        return deliveryCustomFields;
    }

    public boolean isApplyFFG() {
        return isApplyFFG;
    }

    public boolean isJumpToNextItemWhileScrolling() {
        return isJumpToNextItemWhileScrolling;
    }

    public boolean isShowSubProducts() {
        return isShowSubProducts;
    }

    public boolean isProtectedWithCode() {
        return isProtectedWithCode;
    }

    public boolean isHideAttendButton() {
        return isHideAttendButton;
    }

    public boolean isShowAllUsers() {
        return isShowAllUsers;
    }

    public String getRatingImage() {
        return ratingImage;
    }

    public boolean isUseAllGadgetsHistory() {
        return isUseAllGadgetsHistory;
    }

    public ForecastSettings getForecastSettings() {
        // Read from the JSON key "forecast"; null for gadgets whose settings lack it.
        return forecastSettings;
    }
}
