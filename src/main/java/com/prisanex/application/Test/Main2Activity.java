/*
 * Only inflates the activity_main2 layout as its content; it holds no state and handles no events
 * of its own.
 */
package com.prisanex.application.Test;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pegasus.wallring.R;

public class Main2Activity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
    }
}
