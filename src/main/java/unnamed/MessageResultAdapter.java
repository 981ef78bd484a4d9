/*
 * Binds found messages into RecyclerView rows reusing the member-row layout. The row's avatar
 * comes from the icons map keyed by sender account. The name line joins the sender name and the
 * formatted creation time with two spaces. The content is either a file label built from the
 * parsed file info or the text run through the emoji parser. setMessages replaces the whole list
 * and redraws it, and a tap passes the row's current position and its message to the listener.
 */
package unnamed;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Messages found in one chat (those that mention me, or the files): sender, time and the text or
 * file name. Sender icons come from the map of member icons by account.
 */
public class MessageResultAdapter extends RecyclerView.Adapter<MessageResultAdapter.ResultHolder> {

    public Context context;
    public Map<String, String> icons;
    public QDGroupSearchResultActivity.ResultClickListener listener;
    /**
     * Starts empty; setMessages turns null into an empty list so getItemCount stays valid.
     */
    public List<QDMessage> messages = new ArrayList<>();

    public MessageResultAdapter(Context context, Map<String, String> icons, QDGroupSearchResultActivity.ResultClickListener listener) {
        this.context = context;
        this.icons = icons;
        this.listener = listener;
    }

    public void setMessages(List<QDMessage> messages) {
        this.messages = messages == null ? new ArrayList<QDMessage>() : messages;
        notifyDataSetChanged();
    }

    @Override
    public ResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ResultHolder(LayoutInflater.from(context).inflate(R.layout.item_member, parent, false));
    }

    @Override
    public void onBindViewHolder(final ResultHolder holder, int position) {
        final QDMessage message = messages.get(position);
        String account = message.getSenderAccount();
        // An account missing from the map passes a null icon to the loader.
        AvatarLoader.getInstance().loadAvatar(context, account, message.getSenderName(), icons.get(account), holder.iconView);
        holder.nameView.setText(message.getSenderName() + "  " + DateUtil.formatTime(context, message.getCreateTime()));
        holder.contentView.setVisibility(View.VISIBLE);
        // Comparing from the constant means a null type falls through to the text branch.
        if ("file".equalsIgnoreCase(message.getType())) {
            // fileInfo is JSON parsed on every bind; its name fills the file string's placeholder.
            QDFileBody body = QDGson.getGson().fromJson(message.getFileInfo(), QDFileBody.class);
            holder.contentView.setText(context.getString(R.string.adapter_msg_file, body.getName()));
        } else {
            holder.contentView.setText(EmojiHelper.getInstance().parseEmoji((CharSequence) message.getText()));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time, not bind time. RecyclerView reports
                // NO_POSITION (-1) if the row was removed before layout.
                listener.onItemClick(holder.getAdapterPosition(), message);
            }
        });
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Finds the avatar, name and description views once per created row, so binds skip the
     * lookups.
     */
    public static class ResultHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public TextView contentView;

        public ResultHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_member_icon);
            nameView = itemView.findViewById(R.id.tv_member_name);
            contentView = itemView.findViewById(R.id.tv_member_desc);
        }
    }
}
