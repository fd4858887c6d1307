// Stand-in for EaseUI (not served): shows a chat image full screen (extra "uri", else the file at "localUrl"); a tap closes it.
package com.hyphenate.easeui.ui;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.hyphenate.easeui.R;

import java.io.File;

public class EaseShowBigImageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Uri uri = getIntent().getParcelableExtra("uri");
        String localUrl = getIntent().getStringExtra("localUrl");
        if (uri == null && localUrl != null && new File(localUrl).exists()) {
            uri = Uri.fromFile(new File(localUrl));
        }
        if (uri != null) {
            imageView.setImageURI(uri);
        } else {
            // Unlike EaseUI, which downloads the message's image when there is no local copy, this
            // stub shows the default image.
            imageView.setImageResource(R.drawable.ease_default_image);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(imageView);
    }
}
