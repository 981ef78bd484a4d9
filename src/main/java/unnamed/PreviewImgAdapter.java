/*
 * Pages of image URLs, each page an ImageView built in code that fills the page and fits the image
 * inside it. Gestures are passed to OnImageActionListener: a tap toggles the title, any move hides
 * it and a long press asks for the menu with that page's URL. A non-null user switches every page
 * to avatar loading with that user's id and name.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.longchat.base.bean.QDUser;

import java.util.List;

/**
 * The image viewer's full-screen pages. A tap toggles the title, a drag hides it and a long
 * press asks for the image's menu. With a user set (a single avatar being shown) the page shows
 * that user's avatar.
 */
public class PreviewImgAdapter extends RecyclerView.Adapter<PreviewImgAdapter.ImageHolder> {

    public Context context;
    public List<String> imageUrls;
    public OnImageActionListener listener;
    /**
     * When set, every page is loaded as this user's avatar, with the page URL passed along.
     */
    public QDUser user;

    public interface OnImageActionListener {
        void onToggleTitle();

        void onHideTitle();

        void onImageMenuRequested(String imgUrl);
    }

    public PreviewImgAdapter(Context context, List<String> imageUrls, OnImageActionListener listener) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.listener = listener;
    }

    public void setUser(QDUser user) {
        this.user = user;
        // Rebinds all pages so that the switch between avatar and plain image takes effect at
        // once.
        notifyDataSetChanged();
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new ImageHolder(imageView);
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        final String url = imageUrls.get(position);
        if (user != null) {
            AvatarLoader.getInstance().loadAvatar(context, user.getId(), user.getName(), url, holder.imageView);
        } else {
            AvatarLoader.getInstance().loadImage(context, url, holder.imageView);
        }
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onToggleTitle();
            }
        });
        holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onImageMenuRequested(url);
                return true;
            }
        });
        // Returning false leaves the touch unconsumed, so tap and long press still work.
        // onHideTitle runs on every move event, so a single drag can call it many times.
        holder.imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    listener.onHideTitle();
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no pages; onBindViewHolder is never reached in that case.
        return imageUrls == null ? 0 : imageUrls.size();
    }

    public static class ImageHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public ImageHolder(ImageView itemView) {
            super(itemView);
            imageView = itemView;
        }
    }
}
