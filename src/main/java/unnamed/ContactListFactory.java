/*
 * Builds flat lists of QDContact rows for the contact screens, with each row tagged by a numeric
 * type that selects how it is drawn. The logged-in user's department string is split by company
 * ("|"), then by department path (";"), then by path segment ("/"), and each segment is "id,name".
 * The build methods combine these parsed companies with menu, header, divider, session and friend
 * rows in a fixed order. Shared state comes only from the login info and the DAO singletons, and
 * buildContactList also subscribes to status updates for the friends it lists.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.longchat.base.QDClient;
import com.longchat.base.bean.QDFriend;
import com.longchat.base.bean.QDGroupMember;
import com.longchat.base.bean.QDMessage;
import com.longchat.base.bean.QDSession;
import com.longchat.base.database.QDApplyDao;
import com.longchat.base.database.QDFriendDao;
import com.longchat.base.database.QDSessionDao;
import com.longchat.base.model.QDLoginInfo;
import com.elbenor.wc.R;
import com.elbenor.wc.entity.QDContact;
import com.elbenor.wc.entity.QDSelfCompany;
import com.elbenor.wc.entity.QDSelfDept;

import java.util.ArrayList;
import java.util.List;

public class ContactListFactory {

    // 建立部门
    public static List<QDSelfCompany> getSelfCompanies() {
        List<QDSelfCompany> companies = new ArrayList<>();
        String deptInfo = QDLoginInfo.getInstance().getOwnDeptInfo();

        // TextUtils.isEmpty treats null and "" alike. A user with no department info gets an empty
        // list, so no company rows appear.
        if (TextUtils.isEmpty(deptInfo)) {
            return companies;
        }

        if (deptInfo.contains("|")) {
            // 有多个公司
            String[] companyGroup = deptInfo.split("\\|");
            // The pipe is escaped because split takes a regular expression, and a bare "|" would
            // split between every character.
            for (String each : companyGroup) {
                QDSelfCompany company = parseCompany(each);
                companies.add(company);
            }
        } else {
            // 只有一个公司
            QDSelfCompany company = parseCompany(deptInfo);
            companies.add(company);
        }
        return companies;
    }

    // 解析公司
    public static QDSelfCompany parseCompany(String deptInfo) {
        QDSelfCompany company = new QDSelfCompany();
        List<QDSelfDept> deptList = new ArrayList<>();
        boolean hasSep = deptInfo.contains(";");

        if (hasSep) {
            // 有多个部门
            String[] deptGroup = deptInfo.split(";");

            // Company id and name come only from the first segment of the first path. With
            // "c1,Acme/d1,Sales;c1,Acme/d2,Ops" the company becomes id "c1" and name "Acme". A
            // segment without a comma throws ArrayIndexOutOfBoundsException at index [1].
            String[] firstGroup = deptGroup[0].split("/");
            company.setId(firstGroup[0].split(",")[0]);
            company.setName(firstGroup[0].split(",")[1]);

            // 解析每个部门
            for (String deptString : deptGroup) {
                // A path with no "/" names only a company, so parseDept returns null for it and
                // the path is skipped.
                QDSelfDept qdSelfDept = parseDept(deptString);
                if (qdSelfDept != null) {
                    deptList.add(qdSelfDept);
                }
            }
        } else {
            // 只有一个部门路径
            String[] oneString = deptInfo.split("/");

            // A single path "c1,Acme/d1,Sales" gives company c1/Acme and one department. A lone
            // "c1,Acme" names the company but adds no department.
            company.setId(oneString[0].split(",")[0]);
            company.setName(oneString[0].split(",")[1]);

            QDSelfDept qdSelfDept = parseDept(deptInfo);
            if (qdSelfDept != null) {
                deptList.add(qdSelfDept);
            }
        }
        // When no path held a department, an empty list is stored, not null.
        company.setDeptList(deptList);
        return company;
    }

    // 解析部门
    public static QDSelfDept parseDept(String deptString) {
        QDSelfDept selfDept = new QDSelfDept();

        // Only a string with at least one "/" yields a department, taken from the last segment.
        // "c1,Acme/d1,Sales/d3,East" gives deptId "d3" and deptName "East".
        if (deptString.contains("/")) {
            String[] deptGroup = deptString.split("/");
            int length = deptGroup.length;

            selfDept.setDeptId(deptGroup[length - 1].split(",")[0]);
            selfDept.setDeptName(deptGroup[length - 1].split(",")[1]);

            // The path is rejoined with ";" instead of "/", giving "c1,Acme;d1,Sales;d3,East".
            // createPathContact splits on ";" to recover the last name.
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < length; i++) {
                sb.append(deptGroup[i]);
                if (i != length - 1) {
                    // 路径头 尾巴没有分隔符
                    sb.append(";");
                }
            }
            selfDept.setPath(sb.toString());
            return selfDept;
        } else {
            return null;
        }
    }

    // 通讯录首界面列表
    public static List<QDContact> buildContactList(Context context, int startType) {
        List<QDContact> contacts = new ArrayList<>();

        // The menu rows are identified by the ids "apply", "groups" and "friendLabel". Of these,
        // only "apply" gets an unread count in createMenuContact.
        contacts.add(createMenuContact("apply", context.getResources().getString(R.string.application_notice)));
        contacts.add(createMenuContact("groups", context.getResources().getString(R.string.contact_group)));
        contacts.add(createMenuContact("friendLabel", context.getResources().getString(R.string.external_contact)));

        // startType 1 adds the residents menu row here and later hides the per-company row.
        if (startType == 1) {
            contacts.add(createMenuContact("villager", context.getResources().getString(R.string.contact_resident)));
        }

        // This divider is added unconditionally, even when there are no companies.
        contacts.add(createDividerContact());

        // 部门列表
        List<QDSelfCompany> companies = getSelfCompanies();
        // outSize is cached so that the last company can be detected and left without a trailing
        // divider.
        for (int outIndex = 0, outSize = companies.size(); outIndex < outSize; outIndex++) {
            QDSelfCompany company = companies.get(outIndex);
            // 公司
            contacts.add(createCompanyHeader(company.getName()));
            // Each company gets a type 1 header. The clickable type 0 company row is added only
            // when startType is not 1.
            if (startType != 1) {
                contacts.add(createCompanyContact(company.getId(), company.getName()));
            }
            // 部门
            for (QDSelfDept dept : company.getDeptList()) {
                // Each department row takes its display name from the last ";"-joined segment of
                // its path.
                contacts.add(createPathContact(dept.getDeptId(), dept.getPath()));
            }
            // 最后一个公司后面不加分隔符
            if (outIndex != outSize - 1) {
                contacts.add(createDividerContact());
            }
        }

        List<QDFriend> friends = QDFriendDao.getInstance().getAllFriends();
        // Sorting must come first, because a letter header is emitted whenever the first letter
        // changes. Unsorted friends would repeat headers.
        AccListUtil.sortFriends(friends);

        if (friends != null && friends.size() != 0) {
            // firstChar starts empty, so the first friend with a non-empty letter opens the first
            // header.
            String firstChar = "";
            List<String> friendAccount = new ArrayList<>();

            for (QDFriend friend : friends) {
                String nameSp = AppUtil.firstLetter(friend.getNameSp());
                // The comparison ignores case. Friends with letters a, A, b produce two headers,
                // "A" and "B".
                if (!nameSp.equalsIgnoreCase(firstChar)) {
                    // 首字符不相同 表示切换了字母 另起一个标题
                    firstChar = nameSp;
                    QDContact titleContact = createHeaderContact(firstChar.toUpperCase());
                    contacts.add(titleContact);
                }
                QDContact friendContact = createFriendContact(friend);
                contacts.add(friendContact);
                friendAccount.add(friend.getAccount());
            }
            // All listed accounts go in one subscribeStatus call, made only when there is at least
            // one friend.
            QDClient.getInstance().subscribeStatus(friendAccount);
        }

        return contacts;
    }

    // 选择联系人列表
    public static List<QDContact> buildSelectContactList(Context context, int selectMode,
                                                         QDMessage oneMsg, List<QDMessage> msgList, String oneSession, int startType) {

        List<QDContact> contacts = new ArrayList<>();

        // Mode 1002 skips all session and company rows and can only receive the residents row
        // below.
        if (selectMode != 1002) {
            contacts.add(createNoticeContact());

            // The recent header (type 11) appears when a single message or a message list is being
            // sent. It is placed before the company rows that follow.
            if (oneMsg != null || msgList != null) {
                QDContact recentTitleCt = createRecentHeaderContact();
                contacts.add(recentTitleCt);
            }

            if (!TextUtils.isEmpty(oneSession)) {
                contacts.add(createSpacerContact());
            }

            // Sessions are read by type 0 each time the list is built.
            List<QDSession> sessions = QDSessionDao.getInstance().getSessionByType(0);
            // 显示最近的会话列表
            List<QDContact> contactList = new ArrayList<>();
            // The current user leads the recent list only when there is something to send.
            if (oneMsg != null || msgList != null) {
                contactList.add(createSelfContact());
            }
            if (sessions.size() != 0) {
                for (QDSession session : sessions) {
                    // Sessions with id "1" or "imadmin" (in any case), or with an id starting with
                    // "viradmin" (case-sensitive), never appear in the recent list.
                    if (session.getId().equalsIgnoreCase("1")) {
                        continue;
                    }
                    if (session.getId().equalsIgnoreCase("imadmin")) {
                        continue;
                    }
                    if (session.getId().startsWith("viradmin")) {
                        continue;
                    }
                    QDContact contact = createSessionContact(session);
                    contactList.add(contact);
                }
            }
            // 部门列表
            List<QDSelfCompany> companies = getSelfCompanies();
            for (QDSelfCompany company : companies) {
                // startType 1 appends each department by name as a type 14 row. Other start types
                // add one type 8 row per company.
                if (startType == 1) {
                    for (QDSelfDept pathBean : company.getDeptList()) {
                        contacts.add(createDepartmentContact(pathBean.getDeptId(), pathBean.getDeptName()));
                    }
                } else {
                    QDContact departmentContact = createMemberContact(company.getId(), company.getName());
                    // Inserting at index 0 puts companies ahead of the notice row in reverse
                    // order. For companies A and B, with a message being sent and no oneSession,
                    // the list becomes B, A, notice, recent header, then the recent rows.
                    contacts.add(0, departmentContact);
                }
            }

            if (startType == 1) {
                QDContact villageContact = createMenuContact("villager", context.getResources().getString(R.string.contact_resident));
                contacts.add(villageContact);
            }

            // The recent title and its rows go last, and only if the self row or at least one
            // session was collected.
            if (contactList.size() > 0) {
                QDContact titleContact = createHeaderContact(context.getResources().getString(R.string.recent_contact));
                contacts.add(titleContact);
                contacts.addAll(contactList);
            }

        } else {
            if (startType == 1) {
                QDContact villageContact = createMenuContact("villager", context.getResources().getString(R.string.contact_resident));
                contacts.add(villageContact);
            }
        }

        return contacts;
    }

    /**
     * Type 9 is a notice row carrying no id or name.
     */
    public static QDContact createNoticeContact() {
        QDContact contact = new QDContact();
        contact.setType(9);
        return contact;
    }

    // 通讯录分组或其他标题
    public static QDContact createMenuContact(String id, String name) {
        QDContact contact = new QDContact();
        contact.setId(id);
        contact.setName(name);
        contact.setType(6);
        // The count is read from the apply DAO when the row is built, so it goes stale until the
        // list is rebuilt.
        if (id.equalsIgnoreCase("apply")) {
            contact.setCount(QDApplyDao.getInstance().getUnreadApplyCount());
        }
        return contact;
    }

    // 公司标题
    public static QDContact createCompanyHeader(String name) {
        QDContact contact = new QDContact();
        contact.setName(name);
        // Type 1 rows are company titles with a name only. The company with an id uses type 0
        // below.
        contact.setType(1);
        return contact;
    }

    // 公司条目
    public static QDContact createCompanyContact(String id, String name) {
        QDContact contact = new QDContact();
        contact.setId(id);
        contact.setName(name);
        contact.setType(0);
        return contact;
    }

    // 分组标题
    public static QDContact createHeaderContact(String name) {
        QDContact contact = new QDContact();
        contact.setName(name);
        // Type 4 holds both letter headers and named section titles such as recent contacts and
        // residents.
        contact.setType(4);
        return contact;
    }

    // 组织结构里的[部门]部分
    public static QDContact createPathContact(String id, String path) {
        QDContact contact = new QDContact();
        contact.setId(id);
        String[] pathGroup = path.split(";");
        // The name is the text after the first comma of the last segment, so the path
        // "c1,Acme;d1,Sales" gives "Sales".
        contact.setName(pathGroup[pathGroup.length - 1].split(",")[1]);
        contact.setPath(path);
        contact.setType(2);
        return contact;
    }

    public static QDContact createSpacerContact() {
        QDContact contact = new QDContact();
        // Type 13 is an empty spacer row added when oneSession is set.
        contact.setType(13);
        return contact;
    }

    public static QDContact createDepartmentContact(String id, String name) {
        QDContact contact = new QDContact();
        contact.setId(id);
        contact.setName(name);
        contact.setType(14);
        return contact;
    }

    public static QDContact createMemberContact(String id, String name) {
        QDContact contact = new QDContact();
        contact.setId(id);
        contact.setName(name);
        contact.setType(8);
        return contact;
    }

    // 当前登录用户
    public static QDContact createSelfContact() {
        // The id, name and icon come from the current login info at call time.
        QDContact contact = new QDContact();
        contact.setType(12);
        contact.setId(QDLoginInfo.getInstance().getUserId());
        contact.setName(QDLoginInfo.getInstance().getUserName());
        contact.setIcon(QDLoginInfo.getInstance().getUserIcon());
        return contact;
    }

    public static QDContact createDividerContact() {
        QDContact contact = new QDContact();
        // Type 3 rows are dividers with no data.
        contact.setType(3);
        return contact;
    }

    public static QDContact createRecentHeaderContact() {
        QDContact contact = new QDContact();
        contact.setType(11);
        return contact;
    }

    // 通讯录[我的好友]用户的项目
    public static QDContact createFriendContact(QDFriend friend) {
        QDContact contact = new QDContact();
        contact.setId(friend.getAccount());
        contact.setName(friend.getName());
        contact.setNickName(friend.getNickName());
        contact.setIcon(friend.getIcon());
        contact.setType(10);
        return contact;
    }

    // 通讯录[群成员]
    public static QDContact createGroupMemberContact(QDGroupMember member) {
        QDContact contact = new QDContact();
        contact.setId(member.getAccount());
        contact.setName(member.getName());
        contact.setNickName(member.getNickName());
        contact.setIcon(member.getIcon());
        // Group members share type 10 with friends, so both kinds of row are handled alike.
        contact.setType(10);
        return contact;
    }

    // 最近会话条目
    public static QDContact createSessionContact(QDSession session) {
        QDContact contact = new QDContact();
        contact.setId(session.getId());
        contact.setName(session.getName());
        contact.setIcon(session.getIcon());
        // Type 5 marks a recent session row, keyed by the session id.
        contact.setType(5);
        return contact;
    }

    public static List<QDContact> buildVillagerContacts(Context context, String str) {
        // Input "1,A|2,B" yields a residents header followed by type 7 rows 1/A and 2/B. An entry
        // without a comma throws at index [1].
        String[] villagerGroup = str.split("\\|");
        List<QDContact> contacts = new ArrayList<>();

        QDContact titleContact = createHeaderContact(context.getResources().getString(R.string.contact_resident));
        contacts.add(titleContact);

        for (String villager : villagerGroup) {
            String id = villager.split(",")[0];
            String name = villager.split(",")[1];
            QDContact villagerContact = createVillagerContact(id, name);
            contacts.add(villagerContact);
        }
        return contacts;
    }

    public static QDContact createVillagerContact(String id, String name) {
        QDContact contact = new QDContact();
        contact.setId(id);
        contact.setName(name);
        contact.setType(7);
        return contact;
    }
}
