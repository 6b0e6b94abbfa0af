/*
 * Fetches the ringtone list by posting the given JSON body to the server's musics endpoint through
 * the shared Volley queue, and turns each entry of the reply's "seccess" array into a RingtoneItem
 * with number, title, full URL and a new flag. Parsing also records an ID in the "rhistory"
 * preferences and in static WallpaperPrefs fields. Results go to MusicListListener, and failures
 * go to the ErrorListener shared with WallpaperListLoader.
 */
package app.wallpaper.data;

import android.content.Context;
import android.content.SharedPreferences;

import wallpaper.ui.ringtone.RingtoneItem;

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

public class MusicListLoader {

    /**
     * Used both to reach the request queue and to open the "rhistory" preferences, so it must be
     * set before loadMusics; the constructor does so.
     */
    public Context context;

    public void loadMusics(JSONObject jsonObject, final MusicListListener musicListListener, final WallpaperListLoader.ErrorListener errorListener) {
        // Musics with a higher id than this one are marked as new
        final int seenMusicId = WallpaperPrefs.seenMusicId;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "http://media-server.example/Home/musics", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A missing "seccess" array throws here and lands in the outer catch, which
                    // reports onFailed instead of an empty list.
                    JSONArray img_arr = response.getJSONArray("seccess");

                    List<RingtoneItem> ringtoneItems = new ArrayList<>();
                    for (int i = 0; i < img_arr.length(); i++) {
                        RingtoneItem ringtoneItem = new RingtoneItem();
                        JSONObject jsonobject = null;
                        try {
                            jsonobject = img_arr.getJSONObject(i);
                            int musicID = jsonobject.getInt("musicID");

                            // The musicID of the first entry whose ID parses is written under "id"
                            // in "rhistory" only while the static flag is false, so later loads in
                            // the same process don't overwrite it; commit writes synchronously.
                            if (!WallpaperPrefs.musicHistorySaved) {
                                SharedPreferences sharedPreferences = MusicListLoader.this.context.getSharedPreferences("rhistory", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putInt("id", musicID);
                                editor.commit();
                                WallpaperPrefs.musicHistorySaved = true;
                            }

                            // Overwritten for each entry, so after the loop it holds the musicID
                            // of the last entry that got this far.
                            WallpaperPrefs.ringtonePage = musicID;
                            String title = jsonobject.getString("title");
                            String url = "http://media-server.example/" + jsonobject.getString("url");

                            ringtoneItem.number = musicID;

                            if (musicID > seenMusicId) {
                                ringtoneItem.isNew = true;
                            } else {
                                ringtoneItem.isNew = false;
                            }
                            ringtoneItem.title = title;
                            ringtoneItem.url = url;

                            ringtoneItems.add(ringtoneItem);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    musicListListener.onMusicsLoaded(ringtoneItems);
                } catch (Exception e) {
                    e.printStackTrace();
                    errorListener.onFailed();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                errorListener.onFailed();
            }
        });

        // 18-second timeout per attempt, with Volley's default retry count and backoff.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(18000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RequestManager.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    public MusicListLoader(Context context) {
        this.context = context;
    }

    public interface MusicListListener {
        void onMusicsLoaded(List<RingtoneItem> list);
    }
}
