/*
 * Supplies one full-size, fit-centered ImageView page per photo path and forwards taps and drags
 * on it to OnThumbClickListener.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.elbenor.wc.entity.Photo;

import java.util.List;

/**
 * The photo preview's full-screen pages, one photo each. A tap toggles the screen's bars; a
 * drag hides them.
 */
public class ThumbAdapter extends RecyclerView.Adapter<ThumbAdapter.PageHolder> {

    public Context context;
    /**
     * Read at bind time, not copied; pages follow this list.
     */
    public List<Photo> photos;
    public OnThumbClickListener listener;

    public interface OnThumbClickListener {
        void onPreviewTap();

        void onPreviewDrag();
    }

    public ThumbAdapter(Context context, List<Photo> photos, OnThumbClickListener listener) {
        this.context = context;
        this.photos = photos;
        this.listener = listener;
    }

    @Override
    public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        // RecyclerView.LayoutParams with match_parent on both sides make each page fill the list.
        imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new PageHolder(imageView);
    }

    @Override
    public void onBindViewHolder(PageHolder holder, int position) {
        AvatarLoader.getInstance().loadImage(context, photos.get(position).getPath(), holder.imageView);
        // Listeners are set again on every bind so they follow the page now shown.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPreviewTap();
            }
        });
        holder.imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every move event calls onPreviewDrag, so one drag gives many calls, and a tap
                // with slight finger movement can call it too.
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    listener.onPreviewDrag();
                }
                // Returning false leaves the event unconsumed, so the view's own handling still
                // runs and taps still reach the click listener.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null photo list counts as zero pages.
        return photos == null ? 0 : photos.size();
    }

    public static class PageHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public PageHolder(ImageView itemView) {
            super(itemView);
            imageView = itemView;
        }
    }
}
