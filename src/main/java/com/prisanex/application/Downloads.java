/*
 * Lists the wallpapers and ringtones saved under external storage, reading both folders once when
 * the activity is created. Each file in Application/Wallpaper becomes a MediaItem carrying only
 * its path, shown two per row in a staggered grid. Each file in Application/Ringtone becomes a
 * RingtoneItem with its name, path and a running number, shown in a vertical list. The two built
 * lists are handed to LocalWallpaperDeleteAdapter and LocalRingtoneAdapter.
 */
package com.prisanex.application;

import android.os.Bundle;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.model.MediaItem;
import app.ui.LocalRingtoneAdapter;
import app.ui.LocalWallpaperDeleteAdapter;

import com.pegasus.wallring.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import wallpaper.ui.ringtone.RingtoneItem;

/**
 * The saved wallpapers and ringtones, each to open, play or delete.
 */
public class Downloads extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads);
        String root = Environment.getExternalStorageDirectory().toString();

        List<MediaItem> wallpapers = new ArrayList<>();
        // listFiles gives null when the folder does not exist or cannot be read, so a missing
        // folder just leaves the list empty.
        File[] wallpaperFiles = new File(root + "/Application/Wallpaper").listFiles();
        if (wallpaperFiles != null) {
            for (File file : wallpaperFiles) {
                MediaItem item = new MediaItem();
                item.thumbnail = file.getPath();
                wallpapers.add(item);
            }
        }
        RecyclerView wallpaperList = findViewById(R.id.recycler_view_wallpaper_page);
        // Two columns that each stack on their own, so images of different heights pack without
        // gaps.
        wallpaperList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        wallpaperList.setAdapter(new LocalWallpaperDeleteAdapter(this, wallpapers));

        List<RingtoneItem> ringtones = new ArrayList<>();
        File[] ringtoneFiles = new File(root + "/Application/Ringtone").listFiles();
        if (ringtoneFiles != null) {
            for (File file : ringtoneFiles) {
                RingtoneItem item = new RingtoneItem();
                // The title keeps the file's extension, as in Tone 1.mp3.
                item.title = file.getName();
                item.url = file.getPath();
                // Numbered from 1, since playingId 0 means no row is playing.
                item.number = ringtones.size() + 1;
                ringtones.add(item);
            }
        }
        RecyclerView ringtoneList = findViewById(R.id.recycler_view_ringtone_page);
        ringtoneList.setLayoutManager(new LinearLayoutManager(this));
        ringtoneList.setAdapter(new LocalRingtoneAdapter(this, ringtones));
    }
}
