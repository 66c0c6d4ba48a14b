/*
 * Saves an information item in one or two server calls and then stores the result. The JSON body
 * goes to create or update, depending on itemId. An optional picture is then uploaded as multipart
 * under the returned item's id. The final server item gets the gadget id and is written to the
 * default Realm before being returned.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import com.google.gson.JsonObject;
import com.lannoren.appmakerstorenative.data.gadget_item.RealmInformationItem;
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest;

import java.io.File;

import io.realm.Realm;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;

/**
 * Creates an information item (itemId 0) or updates the item itemId, then uploads its picture when
 * one was chosen; the server's item is stored.
 */
public class InfoCreateUpdateItemRequest extends BaseRetrofitRequest<RealmInformationItem> {

    private final long gadgetId;
    private final JsonObject body;
    private final String picturePath;
    private final long itemId;

    public InfoCreateUpdateItemRequest(long gadgetId, JsonObject body, String picturePath) {
        // This form passes itemId 0, so it always creates.
        this(gadgetId, body, picturePath, 0);
    }

    public InfoCreateUpdateItemRequest(long gadgetId, JsonObject body, String picturePath, long itemId) {
        this.gadgetId = gadgetId;
        this.body = body;
        this.picturePath = picturePath;
        this.itemId = itemId;
    }

    @Override
    public RealmInformationItem loadDataFromNetwork() {
        RealmInformationItem item = itemId == 0 ? getService().createInformationItem(gadgetId, body)
                : getService().updateInformationItem(gadgetId, itemId, body);
        // The upload uses item.getId(), which for a new item is known only from the first call.
        // Its response replaces item, so the stored copy is the one returned after the photo
        // upload.
        if (picturePath != null) {
            MultipartTypedOutput picture = new MultipartTypedOutput();
            // The part is declared as image/jpeg. The file at picturePath is read when the request
            // body is written.
            picture.addPart("widget_information_data[photo]", new TypedFile("image/jpeg", new File(picturePath)));
            item = getService().updateInformationItemImage(gadgetId, item.getId(), picture);
        }
        // An effectively final copy, so the transaction lambda can capture it.
        final RealmInformationItem stored = item;
        // Set before copying, so the stored row is tied to this gadget.
        stored.setGadgetId(gadgetId);
        Realm realm = Realm.getDefaultInstance();
        try {
            // copyToRealmOrUpdate replaces a stored row that has the same primary key. The
            // instance is closed in finally on the spice thread that opened it.
            realm.executeTransaction(r -> r.copyToRealmOrUpdate(stored));
        } finally {
            realm.close();
        }
        return stored;
    }
}
