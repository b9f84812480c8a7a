/*
 * Renders a list of NewMessageModel chat entries in a RecyclerView. getItemViewType picks one of
 * four layouts by checking whether the entry's image field holds an https URL and whether its
 * sender id matches the logged-in user's id. onCreateViewHolder inflates that layout id directly,
 * and onBindViewHolder then fills in the time and either the text or the image. The list is held
 * by reference, so the owning activity appends to it and calls the notify methods itself.
 */
package com.sb.sb_lite.chat_new;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sb.sb_lite.R;
import com.sb.sb_lite.models.ModelController;
import com.sb.sb_lite.models.UserData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {


    /**
     * Shared with ChatDelivery, which appends to it. The adapter only reads it and never copies
     * it.
     */
    ArrayList<NewMessageModel> ListData;

    public ChatAdapter(Context context, ArrayList<NewMessageModel> listData) {
        ListData = listData;
        this.context = context;
    }

    Context context;


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type is the layout resource id chosen in getItemViewType
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public int getItemViewType(int position) {
        // Fetched on every call, and the numeric id is compared as a string. For example, id 42
        // matches sender_id "42", but a model built with the no-arg constructor keeps sender_id
        // "sender_id", never matches, and gets a receiver layout.
        UserData user = ModelController.getInstance().getModel().getUser();
        // Only values starting with "https" count as images. The "false" that sendMassage stores
        // selects a text layout.
        if (!ListData.get(position).isImage().isEmpty() && ListData.get(position).isImage().startsWith("https")) {
            if (ListData.get(position).getSender_id().equals(String.valueOf(user.getId()))) {
                return R.layout.senderchatimage;
            } else {
                return R.layout.receiverchatimage;
            }
        } else {
            if (ListData.get(position).getSender_id().equals(String.valueOf(user.getId()))) {
                return R.layout.senderchat;
            } else {
                return R.layout.receiverchat;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {


        // Uses the same pattern ChatDelivery writes Message_Time with, so stored times parse here.
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        String time = "";


        try {
            Date date = s.parse(ListData.get(position).getMessage_time());
            Calendar calendar = Calendar.getInstance();
            // Relative to the current time at second granularity, so a message sent three minutes
            // earlier shows as a phrase like "3 minutes ago".
            time = (String) DateUtils.getRelativeTimeSpanString(date.getTime(), calendar.getTimeInMillis(), DateUtils.SECOND_IN_MILLIS);

        } catch (ParseException e) {
            // On a parse failure time stays empty, as for the local greeting, whose message_time
            // is "" and which is hidden below.
            e.printStackTrace();
        }

        holder.messageTime.setText(time);


        // Visibility is set in both branches because a recycled holder keeps the state of the item
        // it showed before.
        if (ListData.get(position).getMessage_time().equals("")) {
            holder.messageTime.setVisibility(View.GONE);
        } else {
            holder.messageTime.setVisibility(View.VISIBLE);
        }
        // Repeats the test in getItemViewType, so the Glide branch only runs on holders inflated
        // from an image layout.
        if (!ListData.get(position).isImage().isEmpty() && ListData.get(position).isImage().startsWith("https")) {
            Glide.with(context)
                    .load(ListData.get(position).isImage())
                    .into(holder.image);

        } else {
            holder.messageText.setText(ListData.get(position).getMessage_text());
        }


    }

    @Override
    public int getItemCount() {
        return ListData.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Looked up by id. A field stays null when the inflated layout has no view with that id.
         */
        TextView messageText, messageTime;
        ImageView image;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            messageText = itemView.findViewById(R.id.messageText);
            messageTime = itemView.findViewById(R.id.messageTime);
            image = itemView.findViewById(R.id.image_chat);

        }

        @Override
        public void onClick(View v) {

        }
    }

}
