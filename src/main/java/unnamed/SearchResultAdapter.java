/*
 * Shows message search results in a RecyclerView using two row kinds. A message with no id is a
 * title row showing its subject, and every other message is a photo row whose image URL is parsed
 * from its JSON file info. Tapping a photo passes the bound position and message to the listener.
 * Each photo row also gets a one-item forward popup that opens the contact picker with the message
 * attached. Data changes only through setMessages, which rebinds every row.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.longchat.base.bean.QDFileBody;
import com.longchat.base.bean.QDMessage;
import com.longchat.base.http.QDGson;
import com.elbenor.wc.R;
import com.elbenor.wc.activity.QDGroupSearchResultActivity;
import com.elbenor.wc.activity.QDSelectContactActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.SearchViewHolder> {

    public Context context;
    public List<QDMessage> messages;

    public QDGroupSearchResultActivity.ResultClickListener listener;

    public SearchResultAdapter(Context context, QDGroupSearchResultActivity.ResultClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // TextUtils.isEmpty treats both null and "" as empty, so a message with msgId "" becomes a
        // type 0 title row.
        if (TextUtils.isEmpty(messages.get(position).getMsgId())) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 inflates the title layout, and any other type inflates the photo layout.
        if (viewType == 0) {
            return new SearchViewHolder(LayoutInflater.from(context).inflate(R.layout.item_contact_title, parent, false));
        } else {
            return new SearchViewHolder(LayoutInflater.from(context).inflate(R.layout.item_search_photo, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(final SearchViewHolder holder, int position) {
        // The listener receives this bind-time position, not the holder's current position.
        final int adapterPosition = position;
        final QDMessage message = messages.get(position);

        if (getItemViewType(position) == 0) {
            // 标题
            holder.titleView.setText(message.getSubject());
        } else {
            // 图片
            QDFileBody fileBody = QDGson.getGson().fromJson(message.getFileInfo(), QDFileBody.class);
            // The file info JSON is parsed on every bind, and only its URL is used.
            AvatarLoader.getInstance().loadImage(context, fileBody.getUrl(), holder.photoView);
            // Setting a new listener replaces the one left from a previous bind when the holder is
            // reused.
            holder.photoView.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // 图片点击
                    if (listener != null) {
                        listener.onItemClick(adapterPosition, message);
                    }
                }
            });

            // A forward popup is attached on every photo bind.
            showForwardPopup(holder.photoView, message);
        }
    }

    @Override
    public int getItemCount() {
        // messages stays null until setMessages is called, and the count of 0 keeps the list empty
        // until then.
        if (messages == null) {
            return 0;
        }
        return messages.size();
    }

    public class SearchViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public ImageView photoView;

        public SearchViewHolder(View itemView) {
            super(itemView);
            // Both views are looked up for every row kind. Only the one that matches the row's
            // type is used.
            titleView = itemView.findViewById(R.id.tv_name);
            photoView = itemView.findViewById(R.id.iv_icon);
        }
    }

    public final void showForwardPopup(View view, final QDMessage message) {
        // textList and iconList are parallel, and index 0 is the forward entry.
        List<String> textList = new ArrayList<>();
        List<Integer> iconList = new ArrayList<>();

        textList.add(context.getResources().getString(R.string.str_forward));
        iconList.add(R.mipmap.ic_popup_forward);

        PopupMenu popupMenu = new PopupMenu();
        popupMenu.showPopup(context, view, textList, iconList, new PopupMenu.PopupItemListener() {
            @Override
            public void onPopupItemClick(View parent, int width, int position, String text) {
                // The popup has one entry, so position 0 is the only case.
                if (position == 0) {
                    // 转发
                    startSelectContact(message);
                }
            }
        });

        // The popup gets a dark gray indicator 16 dp by 8 dp, converted to pixels.
        popupMenu.setIndicator(popupMenu.createIndicator(popupMenu.dpToPx(16.0F), popupMenu.dpToPx(8.0F), Color.DKGRAY));
    }

    public final void startSelectContact(QDMessage message) {
        if (message != null) {
            Intent intent = new Intent(context, QDSelectContactActivity.class);
            // The picker receives mode 1001 and the message under the key "message". A null
            // message starts nothing.
            intent.putExtra("selectMode", 1001);
            intent.putExtra("message", message);
            context.startActivity(intent);
        }
    }

    public void setMessages(List<QDMessage> messages) {
        this.messages = messages;
        // The given list is stored as is, and notifyDataSetChanged rebinds every visible row.
        notifyDataSetChanged();
    }
}
