package unnamed;

import com.elbenor.wc.entity.QDMeetingModel;
import com.longchat.base.bean.QDFriend;
import com.longchat.base.bean.QDMessage;
import com.longchat.base.bean.QDRelation;
import com.longchat.base.model.QDAccModel;

import java.io.File;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/** The orders the lists show: accounts, relations, friends, messages, meetings and files. */
public class AccListUtil {
    private static final Collator COLLATOR = Collator.getInstance(Locale.CHINA);

    /** Official accounts by name. */
    public static void prepare(List<QDAccModel> list) {
        if (list == null) {
            return;
        }
        Collections.sort(list, new Comparator<QDAccModel>() {
            @Override
            public int compare(QDAccModel a, QDAccModel b) {
                return COLLATOR.compare(String.valueOf(a.getName()), String.valueOf(b.getName()));
            }
        });
    }

    /** Departments (types 0 and 1) before people (2 and 3), each kept in the server's order. */
    public static void prepareRelations(List<QDRelation> list) {
        if (list == null) {
            return;
        }
        Collections.sort(list, new Comparator<QDRelation>() {
            @Override
            public int compare(QDRelation a, QDRelation b) {
                return Integer.compare(a.getType() >= 2 ? 1 : 0, b.getType() >= 2 ? 1 : 0);
            }
        });
    }

    /** Friends by the spelling of their names, so each first letter forms one block. */
    public static void sortFriends(List<QDFriend> list) {
        if (list == null) {
            return;
        }
        Collections.sort(list, new Comparator<QDFriend>() {
            @Override
            public int compare(QDFriend a, QDFriend b) {
                return String.valueOf(a.getNameSp()).compareToIgnoreCase(String.valueOf(b.getNameSp()));
            }
        });
    }

    /** Messages in the order they were sent. */
    public static void sortMessages(List<QDMessage> list) {
        Collections.sort(list, new Comparator<QDMessage>() {
            @Override
            public int compare(QDMessage a, QDMessage b) {
                return Long.compare(a.getCreateTime(), b.getCreateTime());
            }
        });
    }

    /** Meetings by start time, the latest first; files by last change, the latest first. */
    @SuppressWarnings("unchecked")
    public static void sort(List<?> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        if (list.get(0) instanceof File) {
            Collections.sort((List<File>) list, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
        } else {
            Collections.sort((List<QDMeetingModel>) list, new Comparator<QDMeetingModel>() {
                @Override
                public int compare(QDMeetingModel a, QDMeetingModel b) {
                    return Long.compare(b.getStartTime(), a.getStartTime());
                }
            });
        }
    }
}
