package com.lannoren.appmakerstorenative.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lannoren.appmakerstorenative.R;

/**
 * Intents to other apps (browser, dialer, mail, SMS, YouTube); a missing activity or value does
 * nothing.
 */
public final class IntentUtils {

    private IntentUtils() {
    }

    /** Opens the url in a viewer; a url without a scheme is taken as "http://". */
    public static void openLink(@Nullable Activity activity, @Nullable String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null) {
            uri = Uri.parse("http://" + url);
        }
        startIntent(activity, new Intent(Intent.ACTION_VIEW, uri));
    }

    /** Opens the dialer with the number; nothing is called without the user. */
    public static void callPhone(@Nullable Activity activity, @Nullable String phone) {
        if (activity == null || TextUtils.isEmpty(phone)) {
            return;
        }
        // A "tel:" prefix is stripped so it is not doubled. fromParts encodes the rest, so "+" and
        // "#" survive.
        String number = phone.startsWith("tel:") ? phone.substring(4) : phone;
        startIntent(activity, new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
    }

    public static void sendEmail(@Nullable Activity activity, @Nullable String email) {
        if (activity == null || TextUtils.isEmpty(email)) {
            return;
        }
        // A "mailto:" prefix, 7 characters, is stripped for the same reason.
        String address = email.startsWith("mailto:") ? email.substring(7) : email;
        // SENDTO with a mailto uri is answered only by mail apps.
        startIntent(activity, new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null)));
    }

    /** Opens a messaging app with the number and the text filled in. */
    public static void sendSms(@Nullable Activity activity, @Nullable String phone, @Nullable String text) {
        if (activity == null || TextUtils.isEmpty(phone)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", phone, null));
        // Messaging apps read the prefilled text from "sms_body"; a null text leaves it blank.
        intent.putExtra("sms_body", text);
        startIntent(activity, intent);
    }

    /** Starts the intent when an app handles it, otherwise shows an error. */
    public static void startIntent(@Nullable Activity activity, Intent intent) {
        if (activity == null) {
            return;
        }
        // startActivity would throw ActivityNotFoundException when no app handles the intent.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            Toaster.showError(activity, R.string.error_activity_not_found);
        }
    }

    /** The video's page, opened by the YouTube app or a browser. */
    public static Intent youtubeIntent(String videoKey) {
        // The key is appended as it is, without encoding.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoKey));
    }
}
