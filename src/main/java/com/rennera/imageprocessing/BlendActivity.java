/*
 * Inflates the activity_blend layout in onCreate and keeps its imgView image view in a field
 * before calling initViews, so setup placed there can use that view.
 */
package com.rennera.imageprocessing;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.rennera.R;

public class BlendActivity extends AppCompatActivity {

    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blend);
        imageView = (ImageView) findViewById(R.id.imgView);

        initViews();

    }


    private void initViews() {

    }

}
