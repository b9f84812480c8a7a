package com.sb.sb_lite.adapters;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sb.sb_lite.R;
import com.sb.sb_lite.fragments.MainFunctions;
import com.sb.sb_lite.models.OrderResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Order rows show the id, date and a coloured status badge. The customer note is rendered as text,
 * an image strip, or an audio player.
 */
public class OrderRecyclerViewAdapter extends RecyclerView.Adapter<OrderRecyclerViewAdapter.OrderView>{
    List<OrderResponse> orderList = new ArrayList<>();
    Context context;

    public OrderRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the given list reference and redraws every row.
     */
    public void setOrderList(List<OrderResponse> orderList) {
        this.orderList = orderList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public OrderView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.order_item, parent, false);
        return new OrderView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OrderView holder, int position) {
        OrderResponse order = orderList.get(position);
        holder.orderDate.setText(order.getDateCreated());
        holder.order_id.setText("#"+order.getId());
        // Completed uses the success style. Rejected, failed and cancelled share the rejected
        // style, delivery has its own, and any other status falls back to pending.
        if (order.getStatus().equals(OrderResponse.ORDER_COMPLETED)) {
            holder.orderStatus.setBackground(ContextCompat.getDrawable(holder.orderStatus.getContext(), R.drawable.status_success));

        } else if (order.getStatus().equals(OrderResponse.ORDER_REJECTED)
                || order.getStatus().equals(OrderResponse.ORDER_FAILED)
                || order.getStatus().equals(OrderResponse.ORDER_CANCELLED)) {
            holder.orderStatus.setBackground(ContextCompat.getDrawable(holder.orderStatus.getContext(), R.drawable.status_rejected));
        } else if (order.getStatus().equals(OrderResponse.ORDER_Delivery)){
            holder.orderStatus.setBackground(ContextCompat.getDrawable(holder.orderStatus.getContext(), R.drawable.status_delivery));

        }else {
            holder.orderStatus.setBackground(ContextCompat.getDrawable(holder.orderStatus.getContext(), R.drawable.status_pending));
        }
        // Failed orders are labelled with the rejected status text.
        if (order.getStatus().equals(OrderResponse.ORDER_FAILED)){
            holder.orderStatus.setText(OrderResponse.ORDER_REJECTED);
        }else {
            holder.orderStatus.setText(order.getStatus());
        }

        // A note starting with "http" holds URLs joined by "-!-". If the first part contains png
        // or jpg, every part is shown as an image; for example, two such URLs split into a
        // two-element array and give two thumbnails. Otherwise the whole note is treated as one
        // audio URL. A recycled row first hides the note views of the order it showed before, and a
        // folded order's note stays hidden until its arrow opens it.
        holder.text.setVisibility(View.GONE);
        holder.images.setVisibility(View.GONE);
        holder.voice.setVisibility(View.GONE);
        if (order.getCustomerNote().startsWith("http")){
            String[] s = order.getCustomerNote().split("-!-");
            if ((s[0].contains("png") ||s[0].contains("jpg"))){
                LinearLayoutManager layoutManager = new LinearLayoutManager(context , LinearLayoutManager.HORIZONTAL, false);
                holder.images.setLayoutManager(layoutManager);

                OrderImageRecyclerShowDetails orderImageRecycler = new OrderImageRecyclerShowDetails(s , context, true,
                        Glide.with(context));
                holder.images.setAdapter(orderImageRecycler);
                holder.images.setVisibility(order.isOpen() ? View.VISIBLE : View.GONE);
                Log.e("layoutManager","image"+order.getDateCreated());

            }else {
                holder.voice.setVisibility(order.isOpen() ? View.VISIBLE : View.GONE);
                Log.e("layoutManager","voice"+order.getDateCreated());

            }

        }else {
            holder.text.setVisibility(order.isOpen() ? View.VISIBLE : View.GONE);
            holder.text.setText(order.getCustomerNote());
            Log.e("layoutManager","text"+order.getDateCreated());
        }
        // The first tap creates a player from the note and starts it. Later taps toggle pause and
        // resume on the same player.
        holder.play.setOnClickListener(view -> {
            if (holder.mediaPlayer != null){
                if (holder.mediaPlayer.isPlaying()){
                    holder.mediaPlayer.pause();
                    holder.play.setImageResource(R.drawable.play_record);
                }else {
                    holder.play.setImageResource(R.drawable.small_pause);
                        holder.mediaPlayer.start();
                }
            }else {
                holder.play.setImageResource(R.drawable.small_pause);
                holder.playVoiceNote(order.getCustomerNote());
            }
        });
        holder.arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The open flag is stored on the order itself. Opening re-applies the same
                // text/image/voice choice as binding; closing hides all three.
                order.setOpen(!order.isOpen());
                if (order.isOpen()){
                    if (order.getCustomerNote().startsWith("http")){
                        String[] s = order.getCustomerNote().split("-!-");
                        if ((s[0].contains("png") ||s[0].contains("jpg"))){
                            holder.images.setVisibility(View.VISIBLE);
                        }else {
                            holder.voice.setVisibility(View.VISIBLE);
                        }

                    }else {
                        holder.text.setVisibility(View.VISIBLE);
                    }
                }else {
                    holder.text.setVisibility(View.GONE);
                    holder.images.setVisibility(View.GONE);
                    holder.voice.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * A row leaving the list, or handed to another order, stops and lets go of its player, so the
     * next order bound to it plays its own note from an idle control.
     */
    @Override
    public void onViewRecycled(@NonNull OrderView holder) {
        super.onViewRecycled(holder);
        if (holder.mediaPlayer != null)
            holder.stopPlaying();
    }

    @Override
    public int getItemCount() {
        return orderList.size();
    }

    public class OrderView extends RecyclerView.ViewHolder {
        TextView order_id, time, total_time;
        ImageView play;
        SeekBar seekBar;
        TextView orderStatus, orderDate;
        ImageView arrow;
        LinearLayout voice;
        TextView text;
        RecyclerView images;
        MediaPlayer mediaPlayer;
        Handler mHandler = new Handler();

        public OrderView(@NonNull View itemView) {
            super(itemView);
            order_id = itemView.findViewById(R.id.order_id);
            play = itemView.findViewById(R.id.play);
            time = itemView.findViewById(R.id.time);
            total_time = itemView.findViewById(R.id.total_time);
            seekBar = itemView.findViewById(R.id.SeekBar);
            orderStatus = itemView.findViewById(R.id.status);
            orderDate = itemView.findViewById(R.id.date);
            arrow=itemView.findViewById(R.id.arrow);
            voice = itemView.findViewById(R.id.voice);
            text=itemView.findViewById(R.id.text);
            images = itemView.findViewById(R.id.images);
        }

        /**
         * The seek bar, time label and icon return to their idle state, the updates stop and the
         * player is released; the next tap makes a new one.
         */
        private void stopPlaying() {
            seekBar.setProgress(0);
            time.setText("00.00");
            play.setImageResource(R.drawable.play_record);
            mHandler.removeCallbacksAndMessages(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }

        /**
         * prepareAsync leaves the calling thread free; playback starts once the source is ready. A
         * source that cannot be set is printed and puts the row back to idle, and a failure while
         * preparing or playing ends like a completion, so the next tap tries again.
         */
        private void playVoiceNote(String url) {
            mediaPlayer = new MediaPlayer();

            try {
                mediaPlayer.setDataSource(url);
            } catch (IOException e) {
                e.printStackTrace();
                stopPlaying();
                return;
            }

            mediaPlayer.prepareAsync();
            // On completion, or an error, which comes here as no error listener is set, the row
            // stops playing.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlaying();
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();

                    int duration = mediaPlayer.getDuration();

                    // The seek bar range is the duration in milliseconds, so progress is set directly
                    // from getCurrentPosition. The runnable below re-posts itself on mHandler every
                    // 1000 ms to refresh the bar and time label, until the player completes or the
                    // row is recycled.
                    seekBar.setMax(duration);

                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mediaPlayer != null) {
                                seekBar.setProgress(mediaPlayer.getCurrentPosition());
                                long totalDuration = mediaPlayer.getDuration();
                                long currentDuration = mediaPlayer.getCurrentPosition();
                                // The hour field is added only for tracks longer than 3600000 ms
                                // (one hour). A shorter position such as 75000 ms renders as
                                // minutes and seconds.
                                if (totalDuration > 3600000) {
                                    time.setText(String.format(Locale.ENGLISH, "%02d:%02d:%02d", currentDuration / 3600000, currentDuration / 60000 % 60, currentDuration / 1000 % 60));
                                } else {
                                    time.setText(MainFunctions.getHumanTimeText(currentDuration));
                                }
                            }
                            // Running this again after 1000 milliseconds
                            mHandler.postDelayed(this, 1000);
                        }
                    });
                }
            });

        }
    }
}
