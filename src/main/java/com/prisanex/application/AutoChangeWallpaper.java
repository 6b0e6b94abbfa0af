/*
 * Configures automatic wallpaper rotation. It lists every file in Application/Wallpaper on
 * external storage in a two-column staggered grid, restores the saved on/off state and interval
 * from the "autowallpaperdb" preferences, and lets one button toggle rotation. Turning on requires
 * 3 to 12 entries in the static selectedItems list and at least one local file. It then saves the
 * selection as JSON, the interval in seconds and the on flag, and starts MyService. Turning off
 * clears the flag and stops that service.
 */
package com.prisanex.application;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.ui.LocalWallpaperAdapter;
import app.model.MediaItem;

import com.google.gson.Gson;
import com.pegasus.wallring.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AutoChangeWallpaper extends AppCompatActivity {

    public RadioGroup intervalGroup;
    /**
     * Static, so it outlives this activity and is shared across the process; this class only reads
     * it, checking its size and serialising it when rotation is turned on.
     */
    public static List<String> selectedItems = new ArrayList<>();
    /**
     * Mirrors the "ison" preference: it is loaded in onCreate and flipped by the button after each
     * change is saved.
     */
    public boolean autoChangeOn;
    /**
     * Number of files found in the folder, or 0 when there are none; enabling rotation is refused
     * at 0.
     */
    public int wallpaperCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_change_wallpaper);
        intervalGroup = findViewById(R.id.radio);
        RadioButton m1 = findViewById(R.id.m1);
        RadioButton m5 = findViewById(R.id.m5);
        RadioButton m10 = findViewById(R.id.m10);
        RadioButton m30 = findViewById(R.id.m30);
        RadioButton h1 = findViewById(R.id.h1);
        RadioButton h2 = findViewById(R.id.h2);
        RadioButton h5 = findViewById(R.id.h5);

        Button setAutoChange = findViewById(R.id.setauto);

        String filepath = Environment.getExternalStorageDirectory().toString();
        File file = new File(filepath + "/Application/Wallpaper");
        // listFiles returns null when the folder is missing or not a directory, which the check
        // below treats as no wallpapers.
        File[] listFile = file.listFiles();
        List<MediaItem> mediaItems = new ArrayList<>();

        if (listFile != null) {
            for (File file1 : listFile) {
                MediaItem item = new MediaItem();
                item.thumbnail = file1.getPath();
                mediaItems.add(item);
            }
        }

        // The grid is set up only when there are files; otherwise the RecyclerView is left without
        // an adapter.
        if (mediaItems.size() > 0) {
            wallpaperCount = mediaItems.size();
            RecyclerView mRecyclerView = findViewById(R.id.recycler_view_wallpaper_page);
            mRecyclerView.setHasFixedSize(true);
            final StaggeredGridLayoutManager mGridLayout = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(mGridLayout);
            mRecyclerView.setAdapter(new LocalWallpaperAdapter(this, mediaItems));
        } else {
            wallpaperCount = 0;
        }

        SharedPreferences sharedPreferences = getSharedPreferences("autowallpaperdb", Context.MODE_PRIVATE);
        autoChangeOn = sharedPreferences.getBoolean("ison", false);
        // Interval in seconds, defaulting to 60. The radio buttons are restored from it only while
        // rotation is on, and a value outside the seven options checks none.
        int i = sharedPreferences.getInt("second", 60);
        if (autoChangeOn) {
            switch (i) {
                case 60:
                    m1.setChecked(true);
                    break;
                case 300:
                    m5.setChecked(true);
                    break;
                case 600:
                    m10.setChecked(true);
                    break;
                case 1800:
                    m30.setChecked(true);
                    break;
                case 3600:
                    h1.setChecked(true);
                    break;
                case 7200:
                    h2.setChecked(true);
                    break;
                case 18000:
                    h5.setChecked(true);
                    break;
            }
            setAutoChange.setBackgroundResource(R.drawable.set1_button_effect);
            setAutoChange.setText("Turn Off");
        } else {
            setAutoChange.setBackgroundResource(R.drawable.set2_button_effect);
            setAutoChange.setText("Turn ON");
        }

        setAutoChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autoChangeOn) {
                    SharedPreferences sharedPreferences = getSharedPreferences("autowallpaperdb", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("ison", false);
                    editor.apply();
                    Intent intent = new Intent(AutoChangeWallpaper.this, MyService.class);
                    stopService(intent);
                    setAutoChange.setBackgroundResource(R.drawable.set2_button_effect);
                    setAutoChange.setText("Turn ON");
                    autoChangeOn = false;
                } else {
                    // Message priority is too few, then too many, then no downloads; with no local
                    // files but 3 to 12 selected, only the last message shows.
                    if (wallpaperCount == 0 || selectedItems.size() < 3 || selectedItems.size() > 12) {
                        if (selectedItems.size() < 3) {
                            Toast.makeText(AutoChangeWallpaper.this, "Please select minimum 3 Wallpaper", Toast.LENGTH_LONG).show();
                        } else if (selectedItems.size() > 12) {
                            Toast.makeText(AutoChangeWallpaper.this, "Please select maximum 12 Wallpaper", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(AutoChangeWallpaper.this, "Please download Wallpaper", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Change interval in seconds
                        int interval = 0;
                        // Maps the checked option to seconds, e.g. h2 gives 7200; if no option is
                        // checked the interval stays 0 and is saved as 0.
                        switch (intervalGroup.getCheckedRadioButtonId()) {
                            case R.id.m1:
                                interval = 60;
                                break;
                            case R.id.m5:
                                interval = 300;
                                break;
                            case R.id.m10:
                                interval = 600;
                                break;
                            case R.id.m30:
                                interval = 1800;
                                break;
                            case R.id.h1:
                                interval = 3600;
                                break;
                            case R.id.h2:
                                interval = 7200;
                                break;
                            case R.id.h5:
                                interval = 18000;
                                break;
                        }
                        Gson gson = new Gson();
                        // The selected entries are stored as a JSON array string under "items",
                        // alongside "second" and "ison".
                        String selectedItemsJson = gson.toJson(selectedItems);
                        SharedPreferences sharedPreferences1 = getSharedPreferences("autowallpaperdb", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor1 = sharedPreferences1.edit();
                        editor1.putBoolean("ison", true);
                        editor1.putString("items", selectedItemsJson);
                        editor1.putInt("second", interval);
                        // apply updates the in-memory preferences at once and writes to disk
                        // later, so readers in the same process see the values immediately, before
                        // startService below.
                        editor1.apply();
                        Intent intent = new Intent(AutoChangeWallpaper.this, MyService.class);
                        startService(intent);

                        setAutoChange.setBackgroundResource(R.drawable.set1_button_effect);
                        setAutoChange.setText("Turn Off");
                        autoChangeOn = true;
                    }
                }
            }
        });
    }
}
