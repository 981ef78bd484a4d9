/*
 * Plays a voice message when its bubble is tapped. It marks an unplayed direction-1 voice as
 * played, disables the bubble, swaps the icon for a play animation and starts playback through
 * QDRecorderUtil. The animation is handed to VoicePlayCompleteCallback, which undoes these changes
 * on completion. Fields are public so that callback can read view, iconView and direction.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.longchat.base.bean.QDFileBody;
import com.longchat.base.bean.QDMessage;
import com.longchat.base.database.QDMessageDao;
import com.longchat.base.http.QDGson;
import com.elbenor.wc.R;
import com.elbenor.wc.utils.QDRecorderUtil;

public class VoicePlayClickListener implements View.OnClickListener {
    public final QDMessage message;
    public final int direction;
    public final QDFileBody body;
    public final View view;
    public final ImageView iconView;
    public final Context context;

    public VoicePlayClickListener(QDMessage message, int direction, QDFileBody body,
                                  View view, ImageView iconView, Context context) {
        this.message = message;
        this.direction = direction;
        this.body = body;
        this.view = view;
        this.iconView = iconView;
        this.context = context;
    }


    @Override
    public void onClick(View v) {
        // Without a local file, such as while a download is pending or after it failed, taps are
        // ignored.
        if (TextUtils.isEmpty(message.getFilePath())) {
            return;
        }

        // Only the first play of a direction-1 voice sets playTime, re-serialises the body into
        // fileInfo and persists it, so the unread dot stays hidden after a re-render.
        if (direction == 1 && body.getPlayTime() == 0) {
            body.setPlayTime(System.currentTimeMillis());
            message.setFileInfo(QDGson.getGson().toJson(body));
            QDMessageDao.getInstance().updateMessage(message);
            view.findViewById(R.id.iv_read_point).setVisibility(View.GONE);
        }

        view.setEnabled(false);
        if (direction == 0) {
            iconView.setImageResource(R.drawable.im_chat_record_play_anim_right);
        } else {
            iconView.setImageResource(R.drawable.im_chat_record_play_anim_left);
        }

        AnimationDrawable drawable = (AnimationDrawable) iconView.getDrawable();
        drawable.start();

        QDRecorderUtil.playVoice(context, message.getFilePath(), new VoicePlayCompleteCallback(this, drawable));
    }
}
