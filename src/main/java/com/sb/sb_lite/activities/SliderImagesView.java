package com.sb.sb_lite.activities;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.sb.sb_lite.App;
import com.sb.sb_lite.R;

/**
 * Shows one image full screen: the URL in the "list" extra when there is one
 * (OrderImageRecyclerShowDetails), else the bitmap OrderImageRecycler left in App.image.
 */
public class SliderImagesView extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slider_images);
        ImageView image = findViewById(R.id.image);
        String url = getIntent().getStringExtra("list");
        if (url != null)
            Glide.with(this).load(url).into(image);
        else
            image.setImageBitmap(App.image);
    }
}
