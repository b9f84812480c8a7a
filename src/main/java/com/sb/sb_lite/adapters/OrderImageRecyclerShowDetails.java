/*
 * Shows a fixed array of image paths as thumbnails, each loaded through the RequestManager passed
 * in by the caller. When the value flag is true, tapping a row opens SliderImagesView with that
 * row's path in the "list" extra; when it is false, no click listener is set.
 */
package com.sb.sb_lite.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.sb.sb_lite.R;
import com.sb.sb_lite.activities.SliderImagesView;

public class
OrderImageRecyclerShowDetails extends RecyclerView.Adapter<OrderImageRecyclerShowDetails.ViewHolder> {
    String[] Paths;
    Context context;
    boolean value;
    private RequestManager mGlideManager;

    public OrderImageRecyclerShowDetails(String[] Paths, Context context, boolean value, RequestManager mGlideManager) {
        this.Paths = Paths;
        this.context = context;
        this.value = value;
        this.mGlideManager = mGlideManager;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_image_order2, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Loading through the injected RequestManager ties each request to that manager's
            // lifecycle instead of a fresh Glide.with lookup.
            mGlideManager.load(Paths[position]).into(holder.image_is);
        if (value){
            holder.itemView.setOnClickListener(view -> {
                Intent intent = new Intent(context, SliderImagesView.class);
                // The path is read from the position captured at bind time.
                intent.putExtra("list", Paths[position]);

                context.startActivity(intent);
            });
        }

    }

    @Override
    public int getItemCount() {
        // The row count is the array length, so one thumbnail appears per path.
        return Paths.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image_is;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            image_is = itemView.findViewById(R.id.image);
        }
    }
}
