/*
 * The photo picker grid keeps no selection of its own. Every tick, count check and limit comes
 * from the static CameraHelper.selectedPhotos and CameraHelper.limit, which other screens share.
 * Each bind sets the thumbnail, the duration badge and the selection mark, and attaches two click
 * handlers. Handlers report back through OnPhotoListener using the holder's position at click
 * time, not the position at bind time.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;
import com.elbenor.wc.entity.Photo;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo picker's grid. A tap on a photo asks the picker to preview it (with a limit of 1 it
 * becomes the whole selection first); the corner mark adds it to or removes it from
 * CameraHelper.selectedPhotos, within the limit.
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoHolder> {

    public Context context;
    public OnPhotoListener listener;
    /**
     * Kept by reference; setPhotos swaps in the caller's list without copying it.
     */
    public List<Photo> photos = new ArrayList<>();

    public interface OnPhotoListener {
        void onPhotoClick(int position);

        void onSelectionChanged();
    }

    public PhotoAdapter(Context context, OnPhotoListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setPhotos(List<Photo> photos) {
        // A null list becomes an empty one, so getItemCount never fails.
        this.photos = photos == null ? new ArrayList<Photo>() : photos;
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoHolder(LayoutInflater.from(context).inflate(R.layout.item_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(final PhotoHolder holder, int position) {
        final Photo photo = photos.get(position);
        AvatarLoader.getInstance().loadImage(context, photo.getPath(), holder.photoView);
        // An item counts as a video when its type string contains "video"; a null type counts as a
        // photo.
        boolean isVideo = photo.getType() != null && photo.getType().contains("video");
        holder.durationView.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        if (isVideo) {
            // The duration is read as milliseconds: 75500 gives 75 seconds, shown as "1:15".
            long seconds = photo.getDuration() / 1000;
            holder.durationView.setText(String.format("%d:%02d", seconds / 60, seconds % 60));
        }
        // Selection is judged by List.contains on the shared list, so it depends on how Photo
        // compares for equality.
        holder.selectView.setImageResource(CameraHelper.selectedPhotos.contains(photo)
                ? R.mipmap.ic_rounded_selected : R.mipmap.ic_rounded_unselect);

        holder.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In single-pick mode, tapping the image replaces the whole selection with this
                // photo before the preview opens.
                if (CameraHelper.limit == 1) {
                    CameraHelper.selectedPhotos.clear();
                    CameraHelper.addPhoto(photo);
                }
                // The adapter position is read at click time, so it stays correct after items
                // above have moved.
                listener.onPhotoClick(holder.getAdapterPosition());
            }
        });
        holder.selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CameraHelper.selectedPhotos.contains(photo)) {
                    CameraHelper.removePhoto(photo);
                } else if (CameraHelper.addPhoto(photo) != 0) {
                    QDUtil.showToast(context, String.format(context.getResources().getString(R.string.over_photo_limit),
                            String.valueOf(CameraHelper.limit)));
                    return;
                }
                // Only this cell is redrawn; the listener is told so the caller can update
                // whatever depends on the selection count.
                notifyItemChanged(holder.getAdapterPosition());
                listener.onSelectionChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    public static class PhotoHolder extends RecyclerView.ViewHolder {
        public ImageView photoView;
        public ImageView selectView;
        public TextView durationView;

        public PhotoHolder(View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.iv_photo);
            selectView = itemView.findViewById(R.id.iv_photo_select);
            durationView = itemView.findViewById(R.id.tv_photo_duration);
        }
    }
}
