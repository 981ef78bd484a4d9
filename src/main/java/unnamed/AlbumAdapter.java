/*
 * Binds each album into the shared member row. The cover is the first photo's path, the count is
 * the size of the photo list, and a check image is drawn in the selected or unselected state.
 * selectedIndex is compared with each row's position to choose that state.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbenor.wc.R;
import com.elbenor.wc.adapter.QDListAdapter;
import com.elbenor.wc.entity.AlbumItem;

import java.util.List;

/**
 * The photo picker's album list: cover, name and number of photos; the album shown is marked.
 */
public class AlbumAdapter extends QDListAdapter<AlbumItem> {

    /**
     * Defaults to 0, so the first album is marked until the index is set. An index outside the
     * list marks no row.
     */
    public int selectedIndex;

    public AlbumAdapter(Context context, List<AlbumItem> albums) {
        super(context);
        setData(albums);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // Redraws every row, so the old and the new selected rows both swap their check images.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_member, parent, false);
        }
        ImageView coverView = convertView.findViewById(R.id.iv_member_icon);
        TextView nameView = convertView.findViewById(R.id.tv_member_name);
        TextView countView = convertView.findViewById(R.id.tv_member_desc);
        ImageView selectView = convertView.findViewById(R.id.iv_member_check);

        AlbumItem album = items.get(position);
        // An empty album has no first photo, so no cover request is made for it.
        if (album.getPhotoList().size() > 0) {
            AvatarLoader.getInstance().loadImage(context, album.getPhotoList().get(0).getPath(), coverView);
        }
        nameView.setText(album.getName());
        countView.setVisibility(View.VISIBLE);
        countView.setText(String.valueOf(album.getPhotoList().size()));
        selectView.setVisibility(View.VISIBLE);
        // For example, with selectedIndex 2 only the row at position 2 gets the selected image.
        selectView.setImageResource(position == selectedIndex ? R.mipmap.ic_rounded_selected : R.mipmap.ic_rounded_unselect);
        return convertView;
    }
}
