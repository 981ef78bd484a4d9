/*
 * Shows thumbnails of the static CameraHelper.selectedPhotos list and frames the one at
 * selectedPosition. It holds no list of its own, so any change to that shared selection needs a
 * notify on this adapter before the count and the rows agree again.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.elbenor.wc.R;

/**
 * The strip of selected photos under the preview (CameraHelper.selectedPhotos). The photo shown
 * above is framed; a tap shows that photo.
 */
public class PreviewAdapter extends RecyclerView.Adapter<PreviewAdapter.ThumbHolder> {

    public Context context;
    public OnPreviewListener listener;
    /**
     * -1 means no thumbnail is framed.
     */
    public int selectedPosition = -1;

    public interface OnPreviewListener {
        void onThumbSelected(int position);
    }

    public PreviewAdapter(Context context, OnPreviewListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // Rebinding every row both clears the old frame and draws the new one.
        notifyDataSetChanged();
    }

    @Override
    public ThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThumbHolder(LayoutInflater.from(context).inflate(R.layout.item_preview_thumb, parent, false));
    }

    @Override
    public void onBindViewHolder(final ThumbHolder holder, int position) {
        AvatarLoader.getInstance().loadImage(context, CameraHelper.selectedPhotos.get(position).getPath(), holder.imageView);
        holder.frameView.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position at click time; the listener must be set, as it is called
                // without a null check.
                listener.onThumbSelected(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return CameraHelper.selectedPhotos.size();
    }

    public static class ThumbHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public View frameView;

        public ThumbHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_preview_thumb);
            frameView = itemView.findViewById(R.id.view_preview_frame);
        }
    }
}
