package ir.rallevan.salesman;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.jsibbold.zoomage.ZoomageView;

/**
 * Shows the picture at the full URL in the "image" extra, zoomable. Without an image it closes
 * at once.
 */
public class ZoomImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_image);
        String image = getIntent().getStringExtra("image");
        if (image == null || image.replace(" ", "").isEmpty()) {
            finish();
            return;
        }
        getSupportActionBar().hide();
        Glide.with(this).load(image)
                .error(R.mipmap.noimage)
                .into((ZoomageView) findViewById(R.id.img_zoom));
    }
}
