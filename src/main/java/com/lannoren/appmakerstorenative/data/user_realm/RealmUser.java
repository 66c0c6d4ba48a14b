/*
 * The signed-in user's record, filled from server JSON through the SerializedName names and stored
 * in the user Realm. Static helpers read it, replace it and clear it, and updateUser and clearUser
 * both go through deleteAll, so at most one user is stored at a time. getUser hands out a detached
 * copy, so callers can read it and its lists after the Realm has been closed. Changes to such a
 * copy, such as setBirth, are stored only when the copy is passed back to updateUser.
 */
package com.lannoren.appmakerstorenative.data.user_realm;

import com.google.gson.annotations.SerializedName;
import com.lannoren.appmakerstorenative.data.entity.login.SocialModel;
import com.lannoren.appmakerstorenative.data.realm.EndUserCustomField;
import com.lannoren.appmakerstorenative.data.realm.Photo;
import com.lannoren.appmakerstorenative.managers.RealmUtils;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * The signed-in user as the server returns it (sign-in, sign-up, me), stored alone in the user
 * Realm with its points. birth is in epoch milliseconds, 0 when unset.
 */
public class RealmUser extends RealmObject {

    @SerializedName("token")
    private String token;
    @SerializedName("is_sms_confirmation")
    private boolean isSmsConfirmation;
    @SerializedName("is_team_member")
    private boolean isTeamMember;
    @SerializedName("login")
    private String login;
    @SerializedName("email")
    private String email;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("phone")
    private String phone;
    @SerializedName("contact_email")
    private String contactEmail;
    @SerializedName("zip")
    private String zip;
    @SerializedName("city")
    private String city;
    @SerializedName("address")
    private String address;
    @SerializedName("country_id")
    private long countryId;
    @SerializedName("country_name")
    private String countryName;
    @SerializedName("avatar")
    private Photo avatar;
    /**
     * Boxed, so an absent or JSON null gender stays null instead of becoming false.
     */
    @SerializedName("female")
    private Boolean isFemale;
    @SerializedName("birth")
    private long birth;
    @SerializedName("birthdate")
    private String birthdateStr;
    @SerializedName("custom_fields")
    private RealmList<EndUserCustomField> customFields;
    @SerializedName("social_models_list")
    private RealmList<SocialModel> socialModelsList;
    @SerializedName("locations_count")
    private int locationsCount;
    /**
     * Boxed, so it is null when the server sends no total_points.
     */
    @SerializedName("total_points")
    private Integer totalPoints;
    @SerializedName("point_details")
    private RealmList<PointDetails> pointDetails;

    public RealmUser() {
    }

    /**
     * A detached copy of the stored user, or null when no user is stored.
     */
    public static RealmUser getUser() {
        // The instance is closed in the finally block before the caller uses the result, so the
        // result must not be managed by it.
        Realm realm = RealmUtils.getUserRealm();
        try {
            // There is no sort, and findFirst is enough because updateUser keeps at most one user.
            RealmUser user = realm.where(RealmUser.class).findFirst();
            // copyFromRealm detaches the user with its avatar and lists, so they stay readable
            // after close.
            return user == null ? null : realm.copyFromRealm(user);
        } finally {
            realm.close();
        }
    }

    public static boolean isUserTeamMember() {
        // Reads a whole detached copy to get one flag, and gives false when no user is stored.
        RealmUser user = getUser();
        return user != null && user.isTeamMember();
    }

    /**
     * Stores the user, with its points, in place of the one stored before; null is ignored.
     */
    public static void updateUser(final RealmUser user) {
        // Returning before the transaction leaves the stored user in place when null is passed.
        if (user == null) {
            return;
        }
        Realm realm = RealmUtils.getUserRealm();
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Deleting first, in the same transaction, removes the old user together with
                    // its points, photos, custom fields and social models, so the copy becomes the
                    // only user and no old children are left behind. Both steps commit together,
                    // or neither does if either one throws.
                    deleteAll(realm);
                    // Copies the user and every object it links to as new rows of the user Realm.
                    realm.copyToRealm(user);
                }
            });
        } finally {
            realm.close();
        }
    }

    /**
     * Removes the stored user and everything it holds.
     */
    public static void clearUser() {
        Realm realm = RealmUtils.getUserRealm();
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // The same wipe as updateUser, with nothing written after it.
                    deleteAll(realm);
                }
            });
        } finally {
            realm.close();
        }
    }

    /**
     * Empties each class listed in RealmUserModule. A class added to that module but not here
     * would outlive updateUser and clearUser. Realm's delete(Class) needs the open transaction
     * that both callers provide.
     */
    private static void deleteAll(Realm realm) {
        realm.delete(RealmUser.class);
        realm.delete(PointDetails.class);
        realm.delete(Photo.class);
        realm.delete(EndUserCustomField.class);
        realm.delete(SocialModel.class);
    }

    public String getToken() {
        return token;
    }

    public boolean isSmsConfirmation() {
        return isSmsConfirmation;
    }

    public boolean isTeamMember() {
        return isTeamMember;
    }

    public String getLogin() {
        return login;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhone() {
        return phone;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public String getZip() {
        return zip;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }

    public long getCountryId() {
        return countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public Photo getAvatar() {
        return avatar;
    }

    /**
     * Null when the user gave no gender.
     */
    public Boolean isFemale() {
        return isFemale;
    }

    public long getBirth() {
        return birth;
    }

    /**
     * The only setter. It changes this object alone, and on a copy from getUser nothing is stored
     * until updateUser is called.
     */
    public void setBirth(long birth) {
        this.birth = birth;
    }

    public String getBirthdateStr() {
        return birthdateStr;
    }

    public RealmList<EndUserCustomField> getCustomFields() {
        return customFields;
    }

    public RealmList<SocialModel> getSocialModelsList() {
        return socialModelsList;
    }

    public int getLocationsCount() {
        return locationsCount;
    }

    public Integer getTotalPoints() {
        return totalPoints;
    }
}
