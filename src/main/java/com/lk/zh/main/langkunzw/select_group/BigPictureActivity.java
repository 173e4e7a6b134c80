/*
 * Full-screen image viewer. The url extra goes through ServerSetting.url, which may move it to a
 * configured server, and Glide loads the result into the image view; a tap on the image closes the
 * activity.
 */
package com.lk.zh.main.langkunzw.select_group;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lk.zh.main.langkunzw.R;
import com.lk.zh.main.langkunzw.utils.ServerSetting;

/**
 * 查看大图，点击关闭
 */
public class BigPictureActivity extends AppCompatActivity {
    ImageView big_picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar; it is set before the layout is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_big_picture);
        big_picture = (ImageView) findViewById(R.id.big_picture);
        String url = getIntent().getStringExtra("url");
        Glide.with(this).load(ServerSetting.url(url)).into(big_picture);
        big_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
