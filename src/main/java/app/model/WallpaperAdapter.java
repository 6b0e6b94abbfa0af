/*
 * Binds remote wallpaper items to cards in a staggered grid. Each bind sets the card's span, a
 * background shape chosen from the last digit of the item number, the new and live badges, the
 * cover loaded by Picasso, and a card height taken from the shared screen height. Taps go to a
 * WallpaperClickListener that holds this adapter, the item and its position, and reads the
 * adapter's context and list when the card is tapped.
 */
package app.model;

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

import com.pegasus.wallring.R;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Random;

public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.WallpaperViewHolder> {

    /**
     * The constructor keeps the caller's list reference, and WallpaperClickListener reads it at
     * tap time, so a change to the list shows only after a notify call.
     */
    public List<MediaItem> items;
    public Context context;

    public WallpaperAdapter(Context context, List<MediaItem> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public WallpaperViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view is inflated with attachToRoot false so that RecyclerView can attach it itself.
        View v = LayoutInflater.from(context).inflate(R.layout.layout_main_post_wallpaper, parent, false);
        return new WallpaperViewHolder(v);
    }


    @SuppressLint({"SimpleDateFormat", "SetTextI18n"})
    @Override
    public void onBindViewHolder(@NonNull WallpaperViewHolder holder, @SuppressLint("RecyclerView") int position) {

        MediaItem item = items.get(position);
        // The cast assumes a StaggeredGridLayoutManager; under any other layout manager it throws
        // ClassCastException.
        StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();

        // Both branches are needed because holders are reused: a recycled card would otherwise
        // keep the span of the item it showed before.
        if (item.fullSpan) {
            params.setFullSpan(true);
        } else {
            params.setFullSpan(false);
        }


        // The background shape is picked by the last digit of the item number.
        String last = String.valueOf(item.number);

        // This takes the last character of the decimal form, so 42 gives "2" and picks shape
        // three. Digits 4 and 9 fall through to shape five, so each shape serves two digits.
        last = last.substring(last.length() - 1);

        if (last.equals("0") || last.equals("5")) {
            holder.image.setBackgroundResource(R.drawable.custome_shape_one_l);
        } else if (last.equals("1") || last.equals("6")) {
            holder.image.setBackgroundResource(R.drawable.custome_shape_two_l);
        } else if (last.equals("2") || last.equals("7")) {
            holder.image.setBackgroundResource(R.drawable.custome_shape_three_l);
        } else if (last.equals("3") || last.equals("8")) {
            holder.image.setBackgroundResource(R.drawable.custome_shape_four_l);
        } else {
            holder.image.setBackgroundResource(R.drawable.custome_shape_five_l);
        }


        // The badge is set in both branches for the same reuse reason as the span.
        if (item.isNew) {
            holder.getNewIcon().setVisibility(View.VISIBLE);
        } else {
            holder.getNewIcon().setVisibility(View.GONE);
        }

        // The cover is loaded with no callback. Picasso cancels any earlier request for the same
        // ImageView, so a rebound card does not show the old item's image.
        Picasso.with(context).load(item.cover)
                .into(holder.image, null);

        int minHeight, maxHeight, height;

        // Portrait still images get an eighth plus a sixth of the screen height, and all others
        // get a quarter plus a third. Minimum and maximum are equal, so nextInt(1) gives 0 and the
        // height is fixed. With screenHeight 1920, portrait gives 240 + 320 = 560 and the others
        // get 480 + 640 = 1120.
        if (item.portrait && !item.isLive) {
            minHeight = (WallpaperPrefs.screenHeight / 8) + (WallpaperPrefs.screenHeight / 6);
            maxHeight = (WallpaperPrefs.screenHeight / 8) + (WallpaperPrefs.screenHeight / 6);
            Random random = new Random();
            height = random.nextInt(maxHeight - minHeight + 1) + minHeight;
            StaggeredGridLayoutManager.LayoutParams temp = (StaggeredGridLayoutManager.LayoutParams) holder.cardView.getLayoutParams();
            temp.height = height;
            holder.cardView.setLayoutParams(temp);
        } else {
            minHeight = (WallpaperPrefs.screenHeight / 4) + (WallpaperPrefs.screenHeight / 3);
            maxHeight = (WallpaperPrefs.screenHeight / 4) + (WallpaperPrefs.screenHeight / 3);
            Random random = new Random();
            height = random.nextInt(maxHeight - minHeight + 1) + minHeight;
            StaggeredGridLayoutManager.LayoutParams temp = (StaggeredGridLayoutManager.LayoutParams) holder.cardView.getLayoutParams();
            temp.height = height;
            holder.cardView.setLayoutParams(temp);
        }


        // The listener captures the position of this bind; it matches the list only until the list
        // changes and the card is bound again.
        holder.cardView.setOnClickListener(new WallpaperClickListener(this, item, position));

        if (item.isLive) {
            holder.getLiveIcon().setVisibility(View.VISIBLE);
        } else {
            holder.getLiveIcon().setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Finds the card's image, both badges and the container once per inflated view.
     */
    public class WallpaperViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public ImageView newIcon;
        public ImageView liveIcon;
        public CoordinatorLayout cardView;

        public WallpaperViewHolder(View view) {
            super(view);

            image = view.findViewById(R.id.item_image);
            cardView = view.findViewById(R.id.cardview_wallpaper);
            newIcon = view.findViewById(R.id.card_new_icon);
            liveIcon = view.findViewById(R.id.live);
        }
        private ImageView getNewIcon() {
            return newIcon;
        }

        private ImageView getLiveIcon() {
            return liveIcon;
        }
    }

}
