/*
 * Draws a copy of the nearest preceding header row over the top of the list once the rows are
 * drawn. onDrawOver finds that header from the first visible row, and getHeaderView binds and lays
 * out one cached holder for it. wrap must be given the adapter first, since item types are read
 * from it.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps the group header (item type 1) of the rows at the top of the app list drawn at the top,
 * pushed up by the next header, with an optional shadow under it.
 */
public class StickyDecoration extends RecyclerView.ItemDecoration {

    public AppListAdapter adapter;
    public NinePatchDrawable divider;
    public boolean stickyEnabled;
    public boolean overlayEnabled;
    public boolean drawOverlay;
    public int headerHeight;
    public AppListAdapter.AppHolder headerHolder;
    /**
     * Adapter position currently bound into headerHolder; -1 means nothing is bound yet, so the
     * first draw always binds.
     */
    public int headerPosition = -1;

    public void setDivider(NinePatchDrawable divider) {
        this.divider = divider;
    }

    public void setStickyEnabled(boolean stickyEnabled) {
        this.stickyEnabled = stickyEnabled;
    }

    /**
     * With overlay enabled the header is drawn even while its own row is at the top.
     */
    public void setOverlayEnabled(boolean overlayEnabled) {
        this.overlayEnabled = overlayEnabled;
    }

    /**
     * Draws the shadow under the sticky header.
     */
    public void setDrawOverlay(boolean drawOverlay) {
        this.drawOverlay = drawOverlay;
    }

    /**
     * The tallest a sticky header may be, in pixels.
     */
    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }

    public RecyclerView.Adapter wrap(AppListAdapter adapter) {
        this.adapter = adapter;
        return adapter;
    }

    public void attachTo(RecyclerView recyclerView) {
        recyclerView.addItemDecoration(this);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (!stickyEnabled || adapter == null || parent.getChildCount() == 0) {
            return;
        }
        View first = parent.getChildAt(0);
        int firstPosition = parent.getChildAdapterPosition(first);
        if (firstPosition == RecyclerView.NO_POSITION) {
            return;
        }
        int position = firstPosition;
        // Walks back to the closest header at or above the first visible row; with headers at 0
        // and 7 and row 5 at the top, it stops at 0.
        while (position >= 0 && adapter.getItemType(position) != 1) {
            position--;
        }
        // No header above means nothing to pin; without overlay, a header row that is itself first
        // and fully visible is left to show as itself.
        if (position < 0 || (!overlayEnabled && position == firstPosition && first.getTop() >= 0)) {
            return;
        }

        View header = getHeaderView(parent, position);
        // The next header pushes this one up
        int offset = 0;
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int childPosition = parent.getChildAdapterPosition(child);
            if (childPosition != RecyclerView.NO_POSITION && adapter.getItemType(childPosition) == 1) {
                if (child.getTop() < header.getHeight()) {
                    // With a header 60 px tall and the next header's top at 40, offset is -20, so
                    // the pinned header slides up by 20 px.
                    offset = child.getTop() - header.getHeight();
                }
                break;
            }
        }
        c.save();
        c.translate(0, offset);
        header.draw(c);
        if (drawOverlay && divider != null) {
            // The shadow sits right under the header, full width, as tall as the nine-patch's
            // intrinsic height, and moves with the same translation.
            divider.setBounds(0, header.getHeight(), parent.getWidth(), header.getHeight() + divider.getIntrinsicHeight());
            divider.draw(c);
        }
        c.restore();
    }

    public final View getHeaderView(RecyclerView parent, int position) {
        if (headerHolder == null) {
            headerHolder = adapter.onCreateViewHolder(parent, 1);
        }
        // Rebinding only on a new position or a width change keeps each frame from rebinding the
        // header.
        if (headerPosition != position || headerHolder.itemView.getWidth() != parent.getWidth()) {
            headerPosition = position;
            adapter.onBindViewHolder(headerHolder, position);
            View view = headerHolder.itemView;
            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
            // A positive headerHeight caps the measured height; otherwise the header takes its
            // natural height.
            int heightSpec = headerHeight > 0
                    ? View.MeasureSpec.makeMeasureSpec(headerHeight, View.MeasureSpec.AT_MOST)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.measure(widthSpec, heightSpec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        return headerHolder.itemView;
    }
}
