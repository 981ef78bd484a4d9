package unnamed;

import android.content.Context;

import com.elbenor.wc.R;
import com.elbenor.wc.entity.QDCloud;
import com.longchat.base.QDClient;
import com.longchat.base.bean.QDFileBody;
import com.longchat.base.bean.QDMessage;
import com.longchat.base.util.QDUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The cloud files picked to be sent into the chat kept in CloudSelectHolder: their ids in pick
 * order, and a file message for each.
 */
public class CloudSelection {
    public static final List<String> selected = new ArrayList<>();
    public static final List<QDCloud> clouds = new ArrayList<>();

    public static void add(QDCloud cloud) {
        selected.add(cloud.getId());
        clouds.add(cloud);
    }

    public static void remove(QDCloud cloud) {
        int index = selected.indexOf(cloud.getId());
        if (index >= 0) {
            selected.remove(index);
            clouds.remove(index);
        }
    }

    /** A file message of the index-th picked file, to the chat in CloudSelectHolder. */
    public static QDMessage buildMessage(Context context, int index) {
        QDCloud cloud = clouds.get(index);
        String subject = context.getResources().getStringArray(R.array.chat_msg_subject)[2];
        QDMessage message = CloudSelectHolder.isGroup
                ? QDClient.getInstance().createGFileMessage(CloudSelectHolder.chatId, CloudSelectHolder.chatName, "file", subject, "")
                : QDClient.getInstance().createFileMessage(CloudSelectHolder.chatId, CloudSelectHolder.chatName, "file", subject, "");
        QDFileBody body = new QDFileBody();
        body.setId(cloud.getId());
        body.setName(cloud.getName());
        body.setUrl(cloud.getUrl());
        body.setSize(cloud.getSize());
        body.setOrgId(QDUtil.getOwnOrgId());
        message.setFileInfo(body.toString());
        message.setFileStatus(1);
        return message;
    }
}
