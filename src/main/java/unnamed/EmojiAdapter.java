/*
 * Backs a grid of saved custom emoji paths with an extra "add" cell in front, so adapter position
 * p shows emojis index p - 1. The adapter keeps the list it is given and changes it in place
 * through addEmoji and notifyEmojisChanged, so the caller's list object changes too.
 * selectedEmojis is only read here, through contains, so any change to it shows after the next
 * redraw. Marks appear only when editMode is 1.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.longchat.base.database.QDEmojiDao;
import com.elbenor.wc.R;

import java.util.List;

/**
 * The custom emoji grid: cell 0 adds an emoji, the others show the saved ones (newest first). In
 * edit mode (1) each emoji shows whether it is in the selected list.
 */
public class EmojiAdapter extends BaseAdapter {

    /**
     * Used only to inflate rows and to pass to the image loader.
     */
    public Context context;
    /**
     * Saved emoji paths, with position 0 of the grid taken by the add cell.
     */
    public List<String> emojis;
    public List<String> selectedEmojis;
    /**
     * Starts at 0. Only the value 1 shows the selection marks, and any other value hides them.
     */
    public int editMode;

    public EmojiAdapter(Context context, List<String> emojis, List<String> selectedEmojis) {
        this.context = context;
        this.emojis = emojis;
        this.selectedEmojis = selectedEmojis;
    }

    /**
     * The marks depend on this flag in getView, so every cell is redrawn.
     */
    public void setEditMode(int editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public void addEmoji(String path) {
        // Index 0 puts the new emoji first, at grid position 1, right after the add cell.
        emojis.add(0, path);
        notifyDataSetChanged();
    }

    /**
     * Reloads the emojis after they were reordered or deleted in the database.
     */
    public void notifyEmojisChanged() {
        // Clearing and refilling keeps the same list object that the caller shares, instead of
        // replacing it.
        emojis.clear();
        emojis.addAll(QDEmojiDao.getInstance().getAllEmoji());
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One more than the list for the add cell, so an empty list still gives a count of 1.
        return emojis.size() + 1;
    }

    @Override
    public String getItem(int position) {
        // The add cell has no item. For example, position 3 reads emojis index 2.
        return position == 0 ? null : emojis.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep whatever the previous cell set, so each branch below sets the
        // visibility of every view it uses.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_photo, parent, false);
        }
        ImageView imageView = convertView.findViewById(R.id.iv_photo);
        ImageView markView = convertView.findViewById(R.id.iv_photo_select);
        TextView addView = convertView.findViewById(R.id.tv_photo_duration);

        if (position == 0) {
            // Clears any emoji image left by a recycled row.
            imageView.setImageDrawable(null);
            markView.setVisibility(View.GONE);
            addView.setVisibility(View.VISIBLE);
            addView.setText("+");
            addView.setTextColor(0xFF999999);
            addView.setTextSize(32);
            return convertView;
        }
        addView.setVisibility(View.GONE);
        String emoji = getItem(position);
        AvatarLoader.getInstance().loadImage(context, emoji, imageView);
        if (editMode == 1) {
            markView.setVisibility(View.VISIBLE);
            // Matches by equals on the path string.
            markView.setImageResource(selectedEmojis.contains(emoji) ? R.mipmap.ic_rounded_selected : R.mipmap.ic_rounded_unselect);
        } else {
            markView.setVisibility(View.GONE);
        }
        return convertView;
    }
}
