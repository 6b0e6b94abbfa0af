/*
 * Lists saved ringtones as rows, each with a trimmed title in an asset font, a background shape
 * chosen by the last digit of the item number, and a play or stop button. Row taps, delete taps
 * and play taps go to separate listeners that are built with this adapter. playingId decides at
 * bind which row is drawn as playing. deleteItem removes the backing file and the list entry, then
 * redraws the whole list.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.pegasus.wallring.R;

import java.io.File;
import java.util.List;

import wallpaper.ui.ringtone.RingtoneItem;

public class LocalRingtoneAdapter extends RecyclerView.Adapter<LocalRingtoneAdapter.RingtoneViewHolder> {

    /**
     * Static, so one player is shared by every instance of this adapter rather than one per list.
     */
    public static MediaPlayer mediaPlayer;
    public final List<RingtoneItem> items;
    public Context context;
    public boolean isPlaying = false;
    /**
     * Compared with each item's number at bind. Because it starts at 0, an item numbered 0 is
     * drawn with the stop icon before anything has played.
     */
    public int playingId = 0;
    public int selectedIndex = 0;

    public LocalRingtoneAdapter(Context context, List<RingtoneItem> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public RingtoneViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_main_post_ringtone_local, parent, false);
        return new RingtoneViewHolder(v);
    }


    @SuppressLint({"SetTextI18n", "ResourceAsColor"})
    @Override
    public void onBindViewHolder(@NonNull RingtoneViewHolder holder, @SuppressLint("RecyclerView") int position) {

        RingtoneItem item = items.get(position);
        // The font is created from the asset on every bind, and createFromAsset throws if that
        // asset path is missing.
        Typeface custom_font = Typeface.createFromAsset(context.getAssets(), "fonts/n.ttf");
        holder.getNameText().setTypeface(custom_font);
        // Drops the last four characters, so "ring.mp3" becomes "ring". A title shorter than four
        // characters makes substring throw.
        holder.getNameText().setText(item.title.substring(0, item.title.length() - 4));

        // The background shape is picked by the last digit of the item number.
        String last = String.valueOf(item.number);
        // Uses the last character of the decimal form, e.g. 37 gives "7". A negative number
        // still ends in a digit, since the sign comes first.
        last = last.substring(last.length() - 1);

        // Each digit has its own shape: 0 to 8 map in order to shapes one to nine, and 9 falls
        // through to shape ten.
        if (last.equals("0")) {
            holder.itemImage.setBackgroundResource(R.drawable.custome_shape_one);
        } else if (last.equals("1")) {
            holder.itemImage.setBackgroundResource(R.drawable.custome_shape_two);
        } else if (last.equals("2")) {
            holder.itemImage.setBackgroundResource(R.drawable.custome_shape_three);
        } else if (last.equals("3")) {
            holder.itemImage.setBackgroundResource(R.drawable.custome_shape_four);
        } else if (last.equals("4")) {
            holder.itemImage.setBackgroundResource(R.drawable.custome_shape_five);
        } else if (last.equals("5")) {
            holder.itemImage.setBackgroundResource(R.drawable.custome_shape_six);
        } else if (last.equals("6")) {
            holder.itemImage.setBackgroundResource(R.drawable.custome_shape_seven);
        } else if (last.equals("7")) {
            holder.itemImage.setBackgroundResource(R.drawable.custome_shape_eight);
        } else if (last.equals("8")) {
            holder.itemImage.setBackgroundResource(R.drawable.custome_shape_nine);
        } else {
            holder.itemImage.setBackgroundResource(R.drawable.custome_shape_ten);
        }

        // All three listeners are replaced on each bind, so a reused row never acts on the item it
        // showed before.
        holder.cardView.setOnClickListener(new RingtoneItemClickListener(this, position));
        holder.deleteButton.setOnClickListener(new RingtoneDeleteClickListener(this, item));
        holder.playStopButton.setOnClickListener(new RingtonePlayClickListener(this, position, item));

        // The button and its surrounding layout switch together between the playing and idle
        // looks. Both branches set them, so reused rows never keep a stale state.
        if (playingId == item.number) {
            holder.playStopButton.setBackgroundResource(R.drawable.stop);
            holder.getMusicButton().setBackgroundResource(R.drawable.design_play_btn);
        } else {
            holder.playStopButton.setBackgroundResource(R.drawable.play);
            holder.getMusicButton().setBackgroundResource(R.drawable.design_shadow_musicitems);
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The result of the file delete is ignored, and List.remove(Object) drops the entry. A full
     * notifyDataSetChanged is used because positions captured by row listeners shift after a
     * removal.
     */
    public final void deleteItem(String path, RingtoneItem item) {
        File oldPath = new File(path);
        oldPath.getAbsoluteFile().delete();
        items.remove(item);
        notifyDataSetChanged();
    }

    /**
     * Static nested, so it holds no reference to the adapter. It looks up its children once, and
     * the play button starts idle with no tag.
     */
    public static class RingtoneViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public RelativeLayout cardView;
        public ImageView playStopButton;
        public ImageView deleteButton;
        public RelativeLayout itemImage;
        public LinearLayout musicButton;

        public RingtoneViewHolder(View view) {
            super(view);
            // Views of this type carry none of the ringtone row children.
            if (view instanceof AdView) return;
            itemImage = view.findViewById(R.id.item_image);
            nameText = view.findViewById(R.id.text_name_ringtone);
            cardView = view.findViewById(R.id.cardview_ringtone);
            playStopButton = view.findViewById(R.id.play_stop_btn);
            playStopButton.setBackgroundResource(R.drawable.play);
            playStopButton.setTag(null);
            deleteButton = view.findViewById(R.id.del);
            musicButton = view.findViewById(R.id.musicbtn);
        }
        private TextView getNameText() {
            return nameText;
        }
        private LinearLayout getMusicButton() {
            return musicButton;
        }
    }

}
