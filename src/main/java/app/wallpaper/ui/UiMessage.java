package app.wallpaper.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * Tells the user the outcome of a background task. Posted with runOnUiThread.
 */
public class UiMessage implements Runnable {

    public final Context context;
    public final String message;

    public UiMessage(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        // A Toast must be shown on the main thread, hence runOnUiThread. The context is the task's
        // activity.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
