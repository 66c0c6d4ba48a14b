package com.lannoren.appmakerstorenative.data.user_realm;

import com.lannoren.appmakerstorenative.data.entity.login.SocialModel;
import com.lannoren.appmakerstorenative.data.realm.EndUserCustomField;
import com.lannoren.appmakerstorenative.data.realm.Photo;

import io.realm.annotations.RealmModule;

/**
 * The model classes of the user Realm: the signed-in user and what it holds.
 */
@RealmModule(classes = {RealmUser.class, PointDetails.class, Photo.class, EndUserCustomField.class,
        SocialModel.class})
public class RealmUserModule {
}
