/*
 * Writes one value to a path in the Firebase Realtime Database and reports the outcome to a
 * DataFromFirebaseOnAdded callback.
 */
package com.sb.sb_lite.chat;

import android.content.Context;

import com.google.firebase.database.FirebaseDatabase;
import com.sb.sb_lite.models.ModelController;
import com.sb.sb_lite.models.UserData;

import org.json.JSONException;

public class setDataToServer {

    private Context context;

    private String url;
    private Object values;
    UserData main_user = ModelController.getInstance().getModel().getUser();

    public setDataToServer(Context context, String url, Object values) {
        this.context = context;
        this.values = values;
        this.url = url;
    }

    /**
     * url is resolved as a child path of the root, so slashes in it name nested keys. setValue
     * replaces whatever was stored at that path, then success or failure goes to the matching
     * callback method.
     */
    public void Data(DataFromFirebaseOnAdded dataFromFirebaseOnGet) throws JSONException {
        FirebaseDatabase.getInstance().getReference().child(url).setValue(values).addOnSuccessListener(aVoid -> dataFromFirebaseOnGet.onSuccess(aVoid)).addOnFailureListener(e -> dataFromFirebaseOnGet.onFailure(e));
    }

}
