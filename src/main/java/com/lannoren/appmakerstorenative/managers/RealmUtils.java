/*
 * Sets up Realm storage: a default realm seeded from a bundled asset database when one ships with
 * the app, and a separate user realm with its own module and schema version. initRealm must run
 * before any default-instance use, because it registers the default configuration that
 * executeSingleTransaction and other callers open. deleteNotNull, like any Realm delete, must run
 * inside a write transaction.
 */
package com.lannoren.appmakerstorenative.managers;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.lannoren.appmakerstorenative.data.gadget_item.RealmItem;
import com.lannoren.appmakerstorenative.data.user_realm.RealmUserModule;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.exceptions.RealmMigrationNeededException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public abstract class RealmUtils {

    private static final String REALM_DB_ASSETS_PATH = "databases" + File.separator + "default.realm";

    public static void initRealm(Context context) {

        Realm.init(context);
        RealmConfiguration config = getRealmConfiguration(context);
        Realm.setDefaultConfiguration(config);

        try {
            // Opening and closing an instance forces a schema check. When the asset-seeded
            // configuration meets a changed schema, the file is deleted so the next open recreates
            // it.
            Realm realm = Realm.getDefaultInstance();
            realm.close();
        } catch (RealmMigrationNeededException ex) {
            Log.v("realm", "realm was updated");
            Realm.deleteRealm(config);
        }
    }

    public static Realm getUserRealm() {
        RealmConfiguration config =
                new RealmConfiguration.Builder()
                        .name("user.realm")
                        .modules(new RealmUserModule())
                        .schemaVersion(2L)
                        .deleteRealmIfMigrationNeeded()
                        .build();
        // The caller owns the returned instance and must close it.
        return Realm.getInstance(config);
    }

    private static RealmConfiguration getRealmConfiguration(Context context) {
        RealmConfiguration.Builder builder = new RealmConfiguration.Builder()
                .name("default.realm");

        // Without a bundled asset the realm is simply wiped on a schema change. With one, the
        // asset file is copied in when the realm does not exist yet.
        if (!isAssetExists(context, REALM_DB_ASSETS_PATH)) {
            builder.deleteRealmIfMigrationNeeded();
        } else {
            builder.assetFile(REALM_DB_ASSETS_PATH);
        }

        return builder.build();
    }

    private static boolean isAssetExists(Context context, String pathToFile) {
        AssetManager assetManager = context.getResources().getAssets();
        InputStream inputStream = null;
        try {
            // Returns true only when the asset opens. A failed open returns false from the catch,
            // and the finally replaces the result with true only when a stream was actually
            // opened.
            inputStream = assetManager.open(pathToFile);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return true;
            }
        }
        return false;
    }

    public static void deleteNotNull(RealmObject realmObject) {
        if (realmObject != null) {
            realmObject.deleteFromRealm();
        }
    }

    public static void deleteListCascade(RealmList<? extends RealmItem> doomed) {
        for (RealmItem item : doomed) {
            item.deleteCascade();
        }
    }

    public static void executeSingleTransaction(Realm.Transaction transaction) {
        // Opens its own default instance so callers need not hold one; the transaction runs
        // synchronously on the calling thread.
        Realm realm = Realm.getDefaultInstance();

        realm.executeTransaction(transaction);

        realm.close();
    }
}
