/*
 * Builds the chat face panel entirely in code: a vertical root holding a ViewPager over two fixed
 * views, with a bar of two tabs beneath it. Page changes, tab taps and the root becoming visible
 * all go through selectTab. That method highlights the tab and, for the custom page, reloads the
 * saved emoji from QDEmojiDao into the list that CustomAdapter draws. Taps on either page go to
 * the single OnPanelSelectListener, and taps made while it is unset are dropped.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.longchat.base.bean.QDFileBody;
import com.longchat.base.database.QDEmojiDao;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat's face panel: two pages with tabs under them, the emoji grid (tab 0, with a backspace
 * key) and the saved custom emoji (tab 1, cell 0 adds one). A tap reports the tab, the cell and,
 * for a custom emoji, its local path (thumbPath) or, for one saved from a received message, the
 * file info to send it again (filePath).
 */
public class ChatPanelPager {

    /**
     * tabPosition is 0 or 1. For tab 1, defPosition is the grid cell, so a saved emoji at list
     * index i arrives as i + 1, and cell 0 is the add cell. thumbPath and filePath are null for
     * tab 0 and for the add cell.
     */
    public interface OnPanelSelectListener {
        void onPanelSelect(int tabPosition, int defPosition, boolean isBackspace, String thumbPath, String filePath);
    }

    private final Context context;
    private final LinearLayout root;
    private final ViewPager pager;
    private final TextView[] tabs = new TextView[2];
    /**
     * Paths of the saved custom emoji, refilled by selectTab(1); grid cell n shows entry n - 1.
     */
    private final List<String> customEmoji = new ArrayList<>();
    private final BaseAdapter customAdapter;
    private OnPanelSelectListener listener;

    public ChatPanelPager(Context context, FragmentManager fragmentManager) {
        this.context = context;
        // Reloads the custom emoji whenever the panel, or a view above it, becomes visible again
        // while the custom page is current. pager is assigned further down this constructor, so a
        // callback that arrives before then sees null and is skipped.
        root = new LinearLayout(context) {
            @Override
            protected void onVisibilityChanged(View changedView, int visibility) {
                super.onVisibilityChanged(changedView, visibility);
                if (visibility == View.VISIBLE && pager != null && pager.getCurrentItem() == 1) {
                    selectTab(1);
                }
            }
        };
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.rgb(0xF5, 0xF5, 0xF5));

        EmojiPanel emojiPanel = new EmojiPanel(context, 0, EmojiHelper.getInstance().getEmojiList(), null);
        emojiPanel.setOnEmojiListener(new EmojiPanel.OnEmojiListener() {
            @Override
            public void onEmojiSelected(int type, int index, boolean isBackspace) {
                if (listener != null) {
                    listener.onPanelSelect(0, index, isBackspace, null, null);
                }
            }
        });
        final GridView customGrid = new GridView(context);
        customGrid.setNumColumns(4);
        customGrid.setVerticalSpacing(dp(8));
        customGrid.setPadding(dp(8), dp(8), dp(8), dp(8));
        customAdapter = new CustomAdapter();
        customGrid.setAdapter(customAdapter);
        customGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener == null) {
                    return;
                }
                // Cell 0 is the add cell, reported as tab 1, position 0, with no paths.
                if (position == 0) {
                    listener.onPanelSelect(1, 0, false, null, null);
                    return;
                }
                // The grid is shifted by one for the add cell, e.g. a tap on cell 3 reads
                // customEmoji[2].
                String path = customEmoji.get(position - 1);
                String fileInfo = null;
                // Only paths starting with http or files/ get a file body built from the file name
                // with the path as its URL; any other path is reported with fileInfo null.
                if (path.startsWith("http") || path.startsWith("files/")) {
                    QDFileBody body = new QDFileBody();
                    body.setName(new File(path).getName());
                    body.setUrl(path);
                    fileInfo = body.toString();
                }
                listener.onPanelSelect(1, position, false, path, fileInfo);
            }
        });
        // The two pages are created once and kept; the adapter only attaches and detaches these
        // same views.
        final View[] pages = {emojiPanel.getView(), customGrid};

        pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            // Returning the page view itself as the key lets isViewFromObject match by identity.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages[position]);
                return pages[position];
            }

            // The view must be removed here before instantiateItem can add it again, since a view
            // can have only one parent.
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Fixed pager height of 220 dp, e.g. 577 px at density 2.625 after dp() truncates 577.5.
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(220)));

        LinearLayout tabBar = new LinearLayout(context);
        tabBar.setBackgroundColor(Color.WHITE);
        String[] labels = {"\uD83D\uDE04", "\u2606"};
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i] = new TextView(context);
            tabs[i].setText(labels[i]);
            tabs[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            tabs[i].setGravity(Gravity.CENTER);
            // A tab tap only moves the pager; the highlight and the reload follow from
            // onPageSelected.
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(index);
                }
            });
            tabBar.addView(tabs[i], new LinearLayout.LayoutParams(dp(56), dp(40)));
        }
        root.addView(tabBar);
        // ViewPager does not call onPageSelected for its starting page, so the first tab is marked
        // here.
        selectTab(0);
    }

    public View getView() {
        return root;
    }

    /**
     * Only hides the panel. Showing it again through setVisibility triggers the reload in the
     * root's visibility hook when the custom page is current.
     */
    public void hide() {
        root.setVisibility(View.GONE);
    }

    public void setOnPanelSelectListener(OnPanelSelectListener listener) {
        this.listener = listener;
    }

    /** Marks the tab; the custom page reloads the saved emoji each time it is shown. */
    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setBackgroundColor(i == position ? Color.rgb(0xE0, 0xE0, 0xE0) : Color.WHITE);
        }
        // The DAO is read on every showing, so emoji added since the last showing appear. The list
        // is refilled in place because the adapter reads this same list.
        if (position == 1) {
            customEmoji.clear();
            customEmoji.addAll(QDEmojiDao.getInstance().getAllEmoji());
            customAdapter.notifyDataSetChanged();
        }
    }

    private int dp(int value) {
        // Converts dp to pixels with the display density and truncates the result, unlike a
        // rounding conversion.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Draws the add cell at position 0 and then one image cell per saved emoji, so the count is
     * always one more than the list size, even when nothing is saved.
     */
    private class CustomAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return customEmoji.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? null : customEmoji.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The add cell is built new on each call and never reused.
            if (position == 0) {
                TextView add = new TextView(context);
                add.setText("+");
                add.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                add.setGravity(Gravity.CENTER);
                add.setTextColor(Color.GRAY);
                add.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(64)));
                return add;
            }
            // All cells share one view type, so a recycled convertView can be the add cell's
            // TextView; only an ImageView is reused.
            ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(64)));
            AvatarLoader.getInstance().loadImage(context, customEmoji.get(position - 1), image);
            return image;
        }
    }
}
