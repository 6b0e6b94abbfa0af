/*
 * Binds local wallpaper files to fixed-height cards in a staggered grid for choosing which files
 * join the auto-change set. Each bind loads the cover, then the thumbnail file if it exists, and
 * sets the marker from AutoChangeWallpaper.selectedItems. A ToggleSelectListener holding the
 * holder and the item flips both the marker and the shared selection on tap.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.wallpaper.data.WallpaperPrefs;
import app.model.MediaItem;

import com.pegasus.wallring.R;
import com.prisanex.application.AutoChangeWallpaper;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * Adapter for picking local wallpapers for automatic change. A bound row is marked when its
 * thumbnail is in the shared selection.
 */
public class LocalWallpaperAdapter extends RecyclerView.Adapter<LocalWallpaperAdapter.LocalWallpaperViewHolder> {

    /**
     * Each item's thumbnail is used both as the file path to load and as the key stored in the
     * selection.
     */
    public List<MediaItem> items;

    public Context context;

    public LocalWallpaperAdapter(Context context, List<MediaItem> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public LocalWallpaperViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_main_post_wallpaper_local, parent, false);
        return new LocalWallpaperViewHolder(v);
    }


    @SuppressLint({"SimpleDateFormat", "SetTextI18n"})
    @Override
    public void onBindViewHolder(@NonNull LocalWallpaperViewHolder holder, @SuppressLint("RecyclerView") int position) {

        MediaItem item = items.get(position);

        // The cover loads first. When the thumbnail file exists, the second request below targets
        // the same view and Picasso cancels this one.
        Picasso.with(context).load(item.cover)
                .into(holder.getImage(), null);

        StaggeredGridLayoutManager.LayoutParams layoutParams =
                (StaggeredGridLayoutManager.LayoutParams) holder.cardView.getLayoutParams();
        // Every card gets a third plus a sixth of the screen height, using integer division. For a
        // screen 1920 high this gives 640 + 320 = 960, about half the screen.
        layoutParams.height = (WallpaperPrefs.screenHeight / 3) + (WallpaperPrefs.screenHeight / 6);
        holder.cardView.setLayoutParams(layoutParams);

        File imgFile = new File(item.thumbnail);

        if (imgFile.exists()) {
            Picasso.with(context).load(imgFile)
                    .into(holder.getImage(), null);
        }

        // Set on every bind because holders are reused: a scrolled-back row shows whether its
        // thumbnail is in the selection.
        holder.selectedMarker.setVisibility(AutoChangeWallpaper.selectedItems.contains(item.thumbnail) ? View.VISIBLE : View.GONE);

        // The listener holds this holder, so it toggles whatever marker the view currently shows.
        // Rebinding replaces the listener with one for the new item.
        holder.cardView.setOnClickListener(new ToggleSelectListener(this, holder, item));

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Finds the image, the card container and the selection marker once per inflated view.
     */
    public class LocalWallpaperViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public CoordinatorLayout cardView;
        public LinearLayout selectedMarker;

        public LocalWallpaperViewHolder(View view) {
            super(view);

            image = view.findViewById(R.id.item_image);
            cardView = view.findViewById(R.id.cardview_wallpaper);
            selectedMarker = view.findViewById(R.id.selected);
        }
        private ImageView getImage() {
            return image;
        }
    }

}
