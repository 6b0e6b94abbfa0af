/*
 * Shows local wallpapers as fixed-height cards, each with a delete button. Each bind loads the
 * cover and then the thumbnail file if it exists. It also attaches a LocalItemClickListener, which
 * opens the wallpaper, and a LocalDeleteClickListener, which calls deleteItem. Both listeners read
 * this adapter's context and list, so they act on its state at tap time.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.wallpaper.data.WallpaperPrefs;
import app.model.MediaItem;

import com.pegasus.wallring.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class LocalWallpaperDeleteAdapter extends RecyclerView.Adapter<LocalWallpaperDeleteAdapter.LocalWallpaperDeleteViewHolder> {

    public List<MediaItem> items;
    public Context context;

    public LocalWallpaperDeleteAdapter(Context context, List<MediaItem> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public LocalWallpaperDeleteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout must carry a view with id del, which the holder looks up as the delete
        // button.
        View v = LayoutInflater.from(context).inflate(R.layout.layout_main_post_wallpaper_loc, parent, false);
        return new LocalWallpaperDeleteViewHolder(v);
    }


    @SuppressLint({"SimpleDateFormat", "SetTextI18n"})
    @Override
    public void onBindViewHolder(@NonNull LocalWallpaperDeleteViewHolder holder, @SuppressLint("RecyclerView") int position) {

        MediaItem item = items.get(position);

        Picasso.with(context).load(item.cover)
                .into(holder.getImage(), null);

        StaggeredGridLayoutManager.LayoutParams layoutParams =
                (StaggeredGridLayoutManager.LayoutParams) holder.cardView.getLayoutParams();
        // Uses the same height rule as the selection grid: a third plus a sixth of the screen
        // height. With integer division, a 1920 screen gives 960.
        layoutParams.height = (WallpaperPrefs.screenHeight / 3) + (WallpaperPrefs.screenHeight / 6);
        holder.cardView.setLayoutParams(layoutParams);

        // The thumbnail is treated as a file path. When that file is missing, the cover request
        // above stays the only request for the view.
        File imgFile = new File(item.thumbnail);

        if (imgFile.exists()) {
            Picasso.with(context).load(imgFile)
                    .into(holder.getImage(), null);
        }

        // Both listeners are rebuilt on each bind, so a reused card acts on its new item and
        // position.
        holder.cardView.setOnClickListener(new LocalItemClickListener(this, position));

        holder.deleteButton.setOnClickListener(new LocalDeleteClickListener(this, position, item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The file is deleted and its result ignored, then the item is removed by identity. The whole
     * list is refreshed because positions held by other listeners go stale.
     */
    public final void deleteItem(int position, String path, MediaItem item) {
        File oldPath = new File(path);
        oldPath.getAbsoluteFile().delete();
        items.remove(item);
        notifyDataSetChanged();
    }

    /**
     * Looks up the image, the card container and the delete button once per inflated view.
     */
    public class LocalWallpaperDeleteViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public CoordinatorLayout cardView;
        public ImageView deleteButton;

        public LocalWallpaperDeleteViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.item_image);
            cardView = view.findViewById(R.id.cardview_wallpaper);
            deleteButton = view.findViewById(R.id.del);
        }
        private ImageView getImage() {
            return image;
        }
    }

}
