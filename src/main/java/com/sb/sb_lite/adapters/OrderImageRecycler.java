package com.sb.sb_lite.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sb.sb_lite.App;
import com.sb.sb_lite.R;
import com.sb.sb_lite.activities.SliderImagesView;
import com.sb.sb_lite.models.listener.lisen_to_image_changed;

import java.util.ArrayList;

/**
 * Images chosen for an order. Paths and bitmaps are index-aligned; a null bitmap at a position
 * means that image is loaded from its path with Glide.
 */
public class OrderImageRecycler extends RecyclerView.Adapter<OrderImageRecycler.ViewHolder> {
    ArrayList<Bitmap> bitmaps;
    ArrayList<String> Paths;
    Context context;
    lisen_to_image_changed listener;

    public OrderImageRecycler( ArrayList<String> Paths, ArrayList<Bitmap> bitmaps, Context context, lisen_to_image_changed listener) {
        this.bitmaps = bitmaps;
        this.listener = listener;
        this.Paths = Paths;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_image_order, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (bitmaps.get(position) != null){
            holder.image_is.setImageBitmap(bitmaps.get(position));
        }else {
            Glide.with(context).load(Paths.get(position)).into(holder.image_is);
        }

        holder.image_is.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bitmap reaches SliderImagesView through the static App.image field, not the
                // intent. A path-only entry, with no bitmap, hands its path in the "list" extra.
                App.image = bitmaps.get(position);
                context.startActivity(new Intent(context, SliderImagesView.class)
                        .putExtra("list", App.image == null ? Paths.get(position) : null));
            }
        });
        holder.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removal is left to the listener with the bound position; this adapter changes
                // neither list itself.
                listener.OnRemoveImage(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows Paths, so bitmaps must be at least as long.
        return Paths.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener {
        ImageView image_is,close ;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            image_is = itemView.findViewById(R.id.image);
            close = itemView.findViewById(R.id.delete);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.delete:
                    break;
            }
        }
    }
}
