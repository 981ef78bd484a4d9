/*
 * Builds a grid panel in code. It uses either 8 columns of emoji text cells from EmojiGridAdapter,
 * with a trailing backspace cell, or 4 columns of cells from an adapter the caller supplies. One
 * click listener turns each tap into an onEmojiSelected call with the caller's type passed through
 * unchanged. The listener field is read at tap time, so setOnEmojiListener may be called after
 * construction, and taps before that are ignored.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.List;

/**
 * A grid panel under the input: the emoji grid (type 0: the emoji given, then a backspace key)
 * or, with an adapter given, that adapter's cells (the chat's function icons, type 2). A tap
 * reports the panel type, the cell index and whether it was the backspace key.
 */
public class EmojiPanel {

    /** Told the tapped cell; the screens override one of the two. */
    public interface OnEmojiListener {
        /**
         * The panel calls only this method. By default it forwards to onPanelItemSelected, so an
         * implementer may override either one. If both are overridden, onPanelItemSelected runs
         * only when this override calls it.
         */
        default void onEmojiSelected(int type, int index, boolean isBackspace) {
            onPanelItemSelected(type, index, isBackspace);
        }

        default void onPanelItemSelected(int type, int index, boolean isBackspace) {
        }
    }

    private final GridView gridView;
    private OnEmojiListener listener;

    public EmojiPanel(Context context, final int type, List<?> data, BaseAdapter adapter) {
        gridView = new GridView(context);
        // With no adapter given, the panel uses its own emoji cells at 8 per row, and a caller's
        // adapter gets 4 per row.
        gridView.setNumColumns(adapter == null ? 8 : 4);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setBackgroundColor(Color.rgb(0xF5, 0xF5, 0xF5));
        gridView.setSelector(android.R.color.transparent);
        // Converts 8 dp to pixels for this screen's density, and uses it for padding and row
        // spacing. At density 2.0 this gives 16 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics());
        gridView.setPadding(padding, padding, padding, padding);
        gridView.setVerticalSpacing(padding);
        // The panel's height is fixed at 220 dp whatever the cell count, and it is as wide as its
        // parent.
        gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 220,
                        context.getResources().getDisplayMetrics())));
        // Final so the click listener below can tell which adapter it got.
        final BaseAdapter cells = adapter != null ? adapter : new EmojiGridAdapter(context, data);
        gridView.setAdapter(cells);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // Backspace only when the panel uses its own emoji adapter and the tap is on
                    // the last cell. With 10 emoji the count is 11, so position 10 is backspace.
                    // With a caller's adapter this is always false.
                    boolean backspace = cells instanceof EmojiGridAdapter && position == cells.getCount() - 1;
                    listener.onEmojiSelected(type, position, backspace);
                }
            }
        });
    }

    public View getView() {
        return gridView;
    }

    public void setOnEmojiListener(OnEmojiListener listener) {
        this.listener = listener;
    }

    /** Emoji cells, the last one a backspace key. */
    static class EmojiGridAdapter extends BaseAdapter {
        private final Context context;
        private final List<?> emoji;

        EmojiGridAdapter(Context context, List<?> emoji) {
            this.context = context;
            this.emoji = emoji;
        }

        @Override
        public int getCount() {
            // One extra cell for backspace, so an empty list still shows the key.
            return emoji.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // The backspace cell has no item.
            return position < emoji.size() ? emoji.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused only if it is a TextView. Every property is set again so
            // nothing from another cell remains.
            TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            cell.setTextColor(Color.DKGRAY);
            // String.valueOf shows any element type by its toString, and the position past the
            // list shows the backspace glyph.
            cell.setText(position < emoji.size() ? String.valueOf(emoji.get(position)) : "\u232B");
            return cell;
        }
    }
}
