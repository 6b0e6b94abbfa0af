/*
 * Binds the online ringtone rows, reusing the stored-ringtone adapter's list, context and playing
 * state. Each bind sets the title, a background shape chosen by the item number and the new badge.
 * It also attaches two handlers: the card opens the player screen for the remote URL, and the play
 * button goes through RingtonePlayClickListener. The play/stop and music drawables are worked out
 * from isPlaying and playingId on every bind. This is why the listener's notifyDataSetChanged is
 * enough to move the stop mark from one row to another.
 */
package wallpaper.ui.ringtone;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.ui.LocalRingtoneAdapter;
import app.ui.RingtonePlayClickListener;

import com.pegasus.wallring.R;
import com.prisanex.application.Main6Activity;

import java.util.List;

/**
 * Adapter for the online ringtone list. It shares the stored ringtones' player, so one preview
 * plays at a time; a tap on a row opens the player screen for the remote sound.
 */
public class RingtoneAdapter extends LocalRingtoneAdapter {

    // The row's shape follows the last digit of the item number.
    public static final int[] SHAPES = {R.drawable.custome_shape_one, R.drawable.custome_shape_two,
            R.drawable.custome_shape_three, R.drawable.custome_shape_four, R.drawable.custome_shape_five,
            R.drawable.custome_shape_six, R.drawable.custome_shape_seven, R.drawable.custome_shape_eight,
            R.drawable.custome_shape_nine, R.drawable.custome_shape_ten};

    public RingtoneAdapter(Context context, List<RingtoneItem> items) {
        super(context, items);
    }

    @NonNull
    @Override
    public RingtoneViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_main_post_ringtone, parent, false);
        return new RingtoneViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RingtoneViewHolder holder, int position) {
        final RingtoneItem item = items.get(position);
        holder.nameText.setText(item.title);
        // Java's % keeps the dividend's sign, so Math.abs keeps the index in 0 to 9. Number 27
        // gives 7, the eighth shape, and number -13 gives -3, which becomes index 3.
        holder.itemImage.setBackgroundResource(SHAPES[Math.abs(item.number % 10)]);
        holder.itemView.findViewById(R.id.card_new_icon).setVisibility(item.isNew ? View.VISIBLE : View.GONE);

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in1 = new Intent(context, Main6Activity.class);
                in1.putExtra("Thumbnail", item.url);
                in1.putExtra("name", item.title);
                // False tells the player screen that the Thumbnail extra is a remote URL rather
                // than a stored file.
                in1.putExtra("local", false);
                context.startActivity(in1);
            }
        });
        // The item is captured here, so this row's sound is what plays, and the position is stored
        // as the adapter's selectedIndex.
        holder.playStopButton.setOnClickListener(new RingtonePlayClickListener(this, position, item));

        // A row shows the stop state only while something is playing and its number equals
        // playingId. Since playingId is reset to 0 on stop, every row then shows play.
        boolean playing = isPlaying && playingId == item.number;
        holder.playStopButton.setBackgroundResource(playing ? R.drawable.stop : R.drawable.play);
        holder.musicButton.setBackgroundResource(playing ? R.drawable.design_play_btn : R.drawable.design_shadow_musicitems);
    }
}
