/*
 * Keeps a single Volley request queue for the process. The queue is created on the first
 * getInstance call and reused after that, and addToRequestQueue passes each request straight to
 * it.
 */
package network.queue;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley request queue of the app.
 */
public class RequestManager {

    public static RequestManager instance;
    public final RequestQueue requestQueue;

    public RequestManager(Context context) {
        // Using the application context keeps the queue from holding the caller's activity.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
