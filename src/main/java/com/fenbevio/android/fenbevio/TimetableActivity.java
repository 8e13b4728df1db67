package com.fenbevio.android.fenbevio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.widget.ImageView;

import app.ui.ImageZoomTouchListener;

/* Shows a line's timetable image, which the user can pan and zoom. */
public class TimetableActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timetable);
        Intent intent = getIntent();
        ImageView image = findViewById(R.id.timetableImage);
        boolean dark = intent.getBooleanExtra("com.fenbevio.android.fenbevio.darkState", false);
        image.setBackgroundColor(dark ? Color.BLACK : Color.WHITE);
        byte[] data = intent.getByteArrayExtra("com.fenbevio.android.fenbevio.imageData");
        if (data != null) {
            image.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
        }
        // The image starts unscaled at the top left; the listener pans and zooms from there.
        image.setOnTouchListener(new ImageZoomTouchListener(new Matrix()));
    }
}
