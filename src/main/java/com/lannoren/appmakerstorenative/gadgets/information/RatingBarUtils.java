package com.lannoren.appmakerstorenative.gadgets.information;

import com.lannoren.appmakerstorenative.data.realm.GadgetSettings;
import com.lannoren.appmakerstorenative.data.realm.InfoRating;
import com.lannoren.appmakerstorenative.data.realm.RealmGadget;

import java.util.List;

import io.realm.Realm;

/**
 * The average of an item's ratings and the image a gadget shows for each point of it.
 */
public final class RatingBarUtils {

    private RatingBarUtils() {
    }

    /** The rounded average rate, 0 without ratings. */
    public static int getAverageRating(List<InfoRating> ratings) {
        // This also keeps the division below from dividing by zero.
        if (ratings == null || ratings.isEmpty()) {
            return 0;
        }
        int sum = 0;
        for (InfoRating rating : ratings) {
            sum += rating.getRate();
        }
        // Float division, then rounding half up: [4, 5] gives 4.5, shown as 5; [3, 4, 4] gives
        // 3.67, shown as 4.
        return Math.round((float) sum / ratings.size());
    }

    /** The gadget's rating image, or null for the app's own star. */
    public static String getImageUrl(Realm realm, long gadgetId) {
        RealmGadget gadget = realm.where(RealmGadget.class).equalTo("id", gadgetId).findFirst();
        // A missing gadget and missing settings both give null.
        GadgetSettings settings = gadget == null ? null : gadget.getSettings();
        return settings == null ? null : settings.getRatingImage();
    }
}
