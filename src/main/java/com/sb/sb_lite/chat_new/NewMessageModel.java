/*
 * Holds one chat message as strings and can be built from an All_Messages snapshot. The snapshot
 * constructor reads the text, time and isImage children unconditionally. It falls back to the
 * current user's id for application and Sender_Id when those children are absent. ChatAdapter
 * reads sender_id, isImage, message_time and message_text to pick and fill a layout.
 */
package com.sb.sb_lite.chat_new;

import com.google.firebase.database.DataSnapshot;
import com.sb.sb_lite.models.ModelController;

import java.io.Serializable;

public class NewMessageModel implements Serializable {
    /**
     * The defaults stay in place only for models built with the no-arg constructor, as for the
     * local greeting.
     */
    String message_id = "message_id";
    String sender_id = "sender_id";
    String message_time = "";
    String message_text = "";
    String isImage = "";
    String application = "";

    public NewMessageModel() {
    }

    public NewMessageModel(DataSnapshot model) {
        // getValue() yields the stored object, and toString turns the "false" string or a URL into
        // the field value.
        this.message_text = model.child("Message_Text").getValue().toString();
        this.message_time = model.child("Message_Time").getValue().toString();

        if(model.hasChild("application")){
            this.application = model.child("application").getValue().toString();
        }else {
            this.application = String.valueOf(ModelController.getInstance().getModel().getUser().getId());
        }

        if (model.hasChild("Sender_Id")) {
            this.sender_id = model.child("Sender_Id").getValue().toString();
        } else {
            // A body without Sender_Id is treated as the current user's own message, so
            // ChatAdapter renders it with a sender layout.
            this.sender_id = String.valueOf(ModelController.getInstance().getModel().getUser().getId());
        }

        this.isImage = model.child("isImage").getValue().toString();
        // The snapshot key is the push key shared with the chat index entry.
        this.message_id = model.getKey();
    }


    public String getMessage_id() {
        return message_id;
    }

    /**
     * Returns the raw string, which is a URL, "false" or empty. getIsImage returns the same field,
     * and setImage and setIsImage both write it.
     */
    public String isImage() {
        return isImage;
    }

    public void setImage(String image) {
        this.isImage = image;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public String getSender_id() {
        return sender_id;
    }

    public void setSender_id(String sender_id) {
        this.sender_id = sender_id;
    }

    public String getMessage_time() {
        return message_time;
    }

    public void setMessage_time(String message_time) {
        this.message_time = message_time;
    }

    public String getMessage_text() {
        return message_text;
    }

    public void setMessage_text(String message_text) {
        this.message_text = message_text;
    }

    public String getIsImage() {
        return isImage;
    }

    public void setIsImage(String isImage) {
        this.isImage = isImage;
    }
}
