/*
 * Fetches wallpaper metadata by posting the given JSON body to the server's wallpapers endpoint
 * via the shared Volley queue. It builds one MediaItem per entry of the reply's "seccess" array,
 * with orientation, span, live flag, new flag, number and image URLs. Like MusicListLoader, it
 * records an ID in the "whistory" preferences and updates static WallpaperPrefs fields as a side
 * effect. Results go to WallpaperListListener; request failures or a reply without the array go to
 * ErrorListener.
 */
package app.wallpaper.data;

import android.content.Context;
import android.content.SharedPreferences;

import app.model.MediaItem;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import network.queue.RequestManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperListLoader {

    public Context context;

    public WallpaperListLoader(Context context) {
        this.context = context;
    }

    public void loadWallpapers(JSONObject jsonObject, final WallpaperListListener wallpaperListListener, final ErrorListener errorListener) {
        // Wallpapers with a higher id than this one are marked as new
        final int seenWallpaperId = WallpaperPrefs.seenWallpaperId;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "http://media-server.example/Home/wallpapers", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                JSONArray img_arr = null;
                try {
                    // Without the array there is nothing to list, so the error path runs and the
                    // success listener is never called.
                    img_arr = response.getJSONArray("seccess");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    errorListener.onFailed();
                    return;
                }

                List<MediaItem> items = new ArrayList<>();
                for (int i = 0; i < img_arr.length(); i++) {
                    MediaItem item = new MediaItem();
                    JSONObject jsonobject = null;
                    try {
                        jsonobject = img_arr.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Entries lacking "portraite", "fullline" or "wallpaperID" throw JSONException
                    // and are skipped by the continue, so the new flag, number and URLs below are
                    // set only for complete entries.
                    int wallpaperID = 0;
                    try {
                        item.portrait = jsonobject.getBoolean("portraite");
                        item.fullSpan = jsonobject.getBoolean("fullline");
                        // "live" is optional: a missing or non-boolean value makes the item a
                        // still wallpaper.
                        try {
                            item.setLive(jsonobject.getBoolean("live"));
                        } catch (Exception e) {
                            item.setLive(false);
                        }
                        wallpaperID = jsonobject.getInt("wallpaperID");
                        // Overwritten for each entry, leaving the ID of the last entry that
                        // reached here.
                        WallpaperPrefs.wallpaperPage = wallpaperID;

                        // Only the first ID parsed in the process is written under "id" in
                        // "whistory"; the static flag blocks later writes.
                        if (!WallpaperPrefs.wallpaperHistorySaved) {
                            SharedPreferences sharedPreferences = WallpaperListLoader.this.context.getSharedPreferences("whistory", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putInt("id", wallpaperID);
                            editor.commit();
                            WallpaperPrefs.wallpaperHistorySaved = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        continue;
                    }
                    // Compared with the snapshot taken when the request was sent, not with the
                    // current static value.
                    if (wallpaperID > seenWallpaperId) {
                        item.setNew(true);
                    } else {
                        item.setNew(false);
                    }
                    item.setNumber(wallpaperID);
                    // Live wallpapers are GIFs with a JPG preview; still ones use a separate thumbnail
                    if (item.isLive) {
                        // E.g. ID 42 live gives cover 42.jpg and thumbnail 42.gif; still gives
                        // cover c42.jpg and thumbnail 42.jpg.
                        item.setCover("http://media-server.example/wallpaper/" + wallpaperID + ".jpg");
                        item.thumbnail = ("http://media-server.example/wallpaper/" + wallpaperID + ".gif");
                    } else {
                        item.setCover("http://media-server.example/wallpaper/c" + wallpaperID + ".jpg");
                        item.thumbnail = ("http://media-server.example/wallpaper/" + wallpaperID + ".jpg");
                    }


                    items.add(item);
                }
                wallpaperListListener.onWallpapersLoaded(items);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                errorListener.onFailed();
            }
        });

        // 18-second timeout per attempt, with Volley's default retry count and backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(18000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RequestManager.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    public interface WallpaperListListener {
        void onWallpapersLoaded(List<MediaItem> list);
    }

    /**
     * Also used by MusicListLoader as its failure callback.
     */
    public interface ErrorListener {
        void onFailed();
    }
}
