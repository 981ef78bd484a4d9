/*
 * Static helpers for a chat client. They map file names to icons and viewer screens, open links
 * with values from the QDLoginInfo singleton filled in (fetching a fresh token when the cached one
 * has expired), and decide whether the current user may chat with or see another user. That
 * decision compares department level maps against flags in the server JSON config. They also keep
 * small per-user values in SharedPreferences and fixed draft files, and format times, durations
 * and sizes. Most permission checks re-parse the config string from QDLoginInfo on every call, so
 * they follow config changes without any cache. The only mutable static state is timeCache, a
 * plain HashMap shared by every caller.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.gson.JsonObject;
import com.haibin.calendarview.Calendar;
import com.longchat.base.QDClient;
import com.longchat.base.bean.QDFriend;
import com.longchat.base.bean.QDSession;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.database.QDFriendDao;
import com.longchat.base.database.QDSessionDao;
import com.longchat.base.http.QDGson;
import com.longchat.base.model.QDLoginInfo;
import com.longchat.base.util.QDLog;
import com.longchat.base.util.QDStringUtil;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;
import com.elbenor.wc.activity.QDBaseActivity;
import com.elbenor.wc.activity.QDFileDisplayActivity;
import com.elbenor.wc.activity.QDPlayMusicActivity;
import com.elbenor.wc.activity.QDPlayVideoActivity;
import com.elbenor.wc.activity.QDPreviewImgActivity;
import com.elbenor.wc.activity.QDWebActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static members and constants; callers use the class name and never create an
 * instance.
 */
public class AppUtil {
    /**
     * One process-wide map with no synchronization, so threads that write to it must coordinate
     * among themselves.
     */
    public static Map<String, Long> timeCache = new HashMap<String, Long>();

    /**
     * Finds an icon named "ic_file_" plus the text after the last dot, used exactly as written
     * with no lowercasing; e.g. "plan.docx" looks up "ic_file_docx". A null or empty name, a name
     * with no dot, or a zero resource id all give the unknown-file icon.
     */
    public static int getFileIconRes(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return R.mipmap.ic_file_unkown;
        }
        if (!name.contains(".")) {
            return R.mipmap.ic_file_unkown;
        }
        // A name that ends in a dot gives an empty extension here, so the lookup is for "ic_file_"
        // alone.
        String ext = name.substring(name.lastIndexOf(".") + 1);
        int res = ResourceUtil.getMipmapId(context, "ic_file_" + ext);
        if (res == 0) {
            return R.mipmap.ic_file_unkown;
        } else {
            return res;
        }
    }

    /**
     * Takes the extension with its leading dot and compares it against docExtensions,
     * case-sensitively: "a.pdf" is true but "a.PDF" is false. A name with no dot is false, and a
     * null name throws NullPointerException.
     */
    public static boolean isDocument(String name) {
        boolean ret = false;
        if (name.contains(".")) {
            String ext = name.substring(name.lastIndexOf("."));
            ret = Arrays.asList(docExtensions).contains(ext);
        }
        return ret;
    }

    /**
     * Returns the first UTF-16 char as written, with no upper-casing; "#" stands in for a null or
     * empty name.
     */
    public static String firstLetter(String name) {
        if (TextUtils.isEmpty(name)) {
            return "#";
        }
        return name.substring(0, 1);
    }

    public static void openLink(Context context, String url) {
        // Mode 1 is not 2, so openWebPage sends the link to the in-app QDWebActivity rather than
        // to an external viewer.
        openLinkWithMode(context, url, 1);
    }

    public static void openUrl(Context context, String url, int mode) {
        openWebPage(context, url, mode);
    }

    /**
     * Unlike openWebPage, this always builds an external ACTION_VIEW and does not catch the error
     * thrown when no activity can handle the URI.
     */
    public static void openInBrowser(Context context, String url) {
        Intent intent = new Intent();
        intent.setData(Uri.parse(fillPlaceholders(url)));
        intent.setAction("android.intent.action.VIEW");
        context.startActivity(intent);
    }

    /**
     * Adds the numeric values of the UTF-16 code units; e.g. "ab" gives 97 + 98 = 195. Order does
     * not matter, so "ba" gives the same sum.
     */
    public static int charSum(String text) {
        int length = text.length();
        int sum = 0;
        for (int i = 0; i < length; i++) {
            sum += text.charAt(i);
        }
        return sum;
    }

    public static void openUriWithType(View view, Uri uri, String type) {
        Context context = view.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From API 24 on, the grant flags let the receiving app read and write the given uri for
        // the life of that activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {// 大于等于7.0
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.setDataAndType(uri, type);
        context.startActivity(intent);
    }

    /**
     * Builds the resource name "user_status_" plus the status number from QDClient. If that lookup
     * gives 0, getString throws Resources.NotFoundException, so each status value needs its
     * matching string resource.
     */
    public static String getUserStatusText(Context context, String uid) {
        int status = QDClient.getInstance().getUserStatus(uid);
        return context.getString(ResourceUtil.getStringId(context, "user_status_" + status));
    }

    public static String getUserStatusTextById(Context context, int status) {
        return context.getString(ResourceUtil.getStringId(context, "user_status_" + status));
    }

    public static void openLinkWithMode(Context context, String url, int mode) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (url.startsWith("qdim")) {
            if (url.equalsIgnoreCase("qdim://alipay")) {
                openAlipay(context);
            } else {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    QDUtil.showToast(context, "地址不存在");
                }
            }
            return;
        }
        if (url.contains("[token]")) {
            // Expiry is compared in epoch milliseconds; an expiry equal to now counts as expired
            // and triggers the asynchronous token request.
            if (QDLoginInfo.getInstance().getTokenExpireTime() <= System.currentTimeMillis()) {
                openTokenUrl(context, url, mode);
            } else {
                openWebPage(context, url.replace("[token]", QDLoginInfo.getInstance().getToken()), mode);
            }
        } else {
            openWebPage(context, url, mode);
        }
    }

    /**
     * The context must be a QDBaseActivity, or the cast throws ClassCastException. The waiting
     * dialog stays up until the createToken callback runs, and both the success and error branches
     * dismiss it before doing anything else.
     */
    public static void openTokenUrl(final Context context, final String url, final int mode) {
        final QDBaseActivity activity = (QDBaseActivity) context;
        activity.getWaitingDialog().showDialog();
        QDClient.getInstance().getSelfManager().createToken(new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                activity.getWaitingDialog().dismissDialog();
                // String.replace swaps every occurrence of "[token]", so a url with the
                // placeholder twice gets the new token in both places.
                openUrl(context, url.replace("[token]", data), mode);
            }

            @Override
            public void onError(String errorMsg) {
                activity.getWaitingDialog().dismissDialog();
                QDUtil.showToast(context, R.string.get_token_error);
            }
        });
    }

    /**
     * Entries are lowercase and start with a dot, which matches isDocument's substring from the
     * last dot onward.
     */
    final static public String[] docExtensions = new String[]{".txt", ".rtf", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".htm", ".html", ".wpd", ".pdf"};


    /**
     * Mode 2 hands the url to any external app that handles ACTION_VIEW; every other mode value
     * opens QDWebActivity with the url in the "webUrl" extra. Both paths fill placeholders first.
     */
    public static void openWebPage(Context context, String url, int mode) {
        Intent intent;
        if (mode == 2) {
            intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(fillPlaceholders(url)));
        } else {
            intent = new Intent(context, QDWebActivity.class);
            intent.putExtra("webUrl", fillPlaceholders(url));
        }
        context.startActivity(intent);
    }

    /**
     * Draws the text once along the diagonal of a small tile and repeats that tile in both
     * directions. The color argument only fills the tile background; the text color comes from
     * R.color.colorWaterMark.
     */
    public static BitmapDrawable createWatermarkDrawable(Context base, final String text, final int color) {
        Paint paint = new Paint();
        paint.setTextSize(spToPx(base, 10));
        paint.setColor(base.getResources().getColor(R.color.colorWaterMark));
        paint.setAntiAlias(true);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        int width = bounds.width();
        // The tile is sized so the text fits along its diagonal. With integer halving, a text 200
        // px wide gives sqrt(40000 - 10000) ≈ 173, so at density 1 the tile is 173 + 40 = 213 px
        // wide and 100 + 40 = 140 px high.
        double dis = Math.sqrt(width * width - (width / 2) * (width / 2));
        int mark_width = (int) Math.round(dis) + dpToPx(base, 40);
        int mark_height = width / 2 + dpToPx(base, 40);
        Bitmap bitmap = Bitmap.createBitmap(mark_width, mark_height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        //背景
        canvas.drawColor(color);
        int s_width = bitmap.getWidth(), s_height = bitmap.getHeight();
        Path path = new Path();
        // The path runs from bottom-left to top-right, so the text rises at an angle, and the
        // horizontal offset of 15 px keeps it from starting in the very corner.
        path.moveTo(0, s_height);
        path.lineTo(s_width, 0);
        canvas.drawTextOnPath(text, path, 15, 0, paint);
        Bitmap watermark = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
        BitmapDrawable drawable = new BitmapDrawable(base.getResources(), watermark);
        drawable.setDither(true);
        //重复
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        return drawable;
    }

    /**
     * An existing friend or session allows chat at once. Otherwise the two users need at least one
     * department in common. With no common department the answer is false. If client flag 512 is
     * off, or bit 1 of grade_disable_ace is off, any shared department is enough. Only when both
     * are on does the level gap in each shared department decide.
     */
    public static boolean canChatWith(String id, String levelInfo, String deptInfo) {
        QDSession session = QDSessionDao.getInstance().getSessionById(id);
        QDFriend friend = QDFriendDao.getInstance().getFriendByAccount(id);
        if (friend != null || session != null) {
            return true;
        }
        // Both maps come from parseLevelMap, which only stores non-null Integers, so the later get
        // calls on common keys cannot unbox null.
        Map<String, Integer> myLevelMap = parseLevelMap(QDLoginInfo.getInstance().getLevelInfo(), QDLoginInfo.getInstance().getOwnDeptInfo());
        Map<String, Integer> friendMap = parseLevelMap(levelInfo, deptInfo);
        List<String> commons = new ArrayList<>();
        for (Map.Entry<String, Integer> e : myLevelMap.entrySet()) {
            if (friendMap.containsKey(e.getKey())) {
                commons.add(e.getKey());
            }
        }
        if (commons.size() == 0) {
            return false;
        }
        if (!hasClientFlag(512)) {
            return true;
        }
        if (!isGradeDisableAce(1)) {
            return true;
        }
        // hasClientFlag returned true just above, which it only does for a non-empty config
        // string, so this parse works on the same non-empty config.
        String jsContent = QDLoginInfo.getInstance().getConfig();
        JsonObject jsCfg = QDGson.getGson().fromJson(jsContent, JsonObject.class);
        int grade_cross = 0;
        // The value is read as a string and converted with strToInt. If the key is absent,
        // grade_cross stays 0, so an equal level passes but any positive gap with the own level
        // higher does not.
        if (jsCfg.has("grade_cross_grade")) {
            grade_cross = QDStringUtil.strToInt(jsCfg.get("grade_cross_grade").getAsString());
        }
        // blocked only if the own level exceeds the other's by more than grade_cross in every common dept
        for (String dept : commons) {
            // Worked case with grade_cross 1: own 5 and other 3 gives a gap of 2, which is greater
            // than 1, so that department does not allow chat; own 4 and other 3 gives a gap of 1,
            // which returns true.
            int my_value = myLevelMap.get(dept);
            int friend_value = friendMap.get(dept);
            if (my_value >= friend_value) {
                if (my_value - friend_value <= grade_cross) {
                    return true;
                }
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the stored server clock offset to the local clock to estimate the server's current
     * time, then formats it to the second.
     */
    public static String getServerTimeString() {
        long serverTime = QDLoginInfo.getInstance().getOffsetTime();
        serverTime = System.currentTimeMillis() + serverTime;
        return DateUtil.format(new Date(serverTime), "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Produces "key|value" pairs joined by "^" in HashMap iteration order; e.g. {a=1, b=2} may
     * give "a|1^b|2". A key or value must not contain "|" or "^", or parseSettingsMap will split
     * it wrongly.
     */
    public static String serializeMap(HashMap<String, String> map) {
        StringBuffer sb = new StringBuffer();
        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            sb.append(entry.getKey()).append("|").append(entry.getValue());
            if (it.hasNext()) {
                sb.append("^");
            }
        }
        return sb.toString();
    }

    /**
     * Reverses serializeMap. A later duplicate key overwrites an earlier one, and any text after a
     * second "|" in an item is dropped. StringTokenizer skips empty tokens, so every item needs a
     * non-empty key and value: "k|" makes the second nextToken throw NoSuchElementException.
     */
    public static HashMap<String, String> parseSettingsMap(String data) {
        if (TextUtils.isEmpty(data)) {
            return new HashMap<>();
        }
        HashMap<String, String> map = new HashMap<>();
        StringTokenizer mapTokenizer = new StringTokenizer(data, "^");
        while (mapTokenizer.hasMoreTokens()) {
            StringTokenizer itemTokenizer = new StringTokenizer(mapTokenizer.nextToken(), "|");
            map.put(itemTokenizer.nextToken(), itemTokenizer.nextToken());
        }
        return map;
    }

    public static String formatHms(long ms) {
        // Milliseconds are truncated to whole seconds, so anything under 1000 ms hits the zero
        // case and gives "00:00:00".
        int second = (int) (ms / 1000);
        if (second <= 0) {
            return "00:00:00";
        }
        StringBuffer sb = new StringBuffer();
        // Hours have no upper limit or wrap; e.g. 3,723,000 ms is 3723 s, which gives "01:02:03",
        // and 360,000,000 ms gives "100:00:00".
        int hh = second / 3600;
        sb.append(hh < 10 ? "0" + hh + ":" : "" + hh + ":");
        second = second % 3600;
        int mm = second / 60;
        sb.append(mm < 10 ? "0" + mm + ":" : "" + mm + ":");
        int ss = second % 60;
        sb.append(ss < 10 ? "0" + ss : "" + ss);
        return sb.toString();
    }

    /**
     * 获取缓存
     */
    public static Map<String, Long> getTimeCache() {
        // Returns the shared field itself, not a copy, so changes made through the result are seen
        // by every other caller.
        return timeCache;
    }

    public static void setTimeCache(Map<String, Long> timeStorage) {
    }

    public static String getAppVersionName(Context context) {
        // This literal is returned only when the package manager cannot find this app's own
        // package.
        String versionName = "1.0.01";
        PackageManager packageManager = context.getPackageManager();
        int i = 0;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), i);
            versionName = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * The cast truncates toward zero; e.g. 3 dp at density 1.5 is 4.5 px, which becomes 4.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * COMPLEX_UNIT_SP also applies the user's font scale, so the result grows with the system text
     * size, unlike dpToPx.
     */
    public static int spToPx(Context context, int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * First inserts the file into the MediaStore image table, which only logs a
     * FileNotFoundException and goes on. Then it broadcasts a scan request. A directory triggers a
     * mounted-style rescan of the whole external storage root through the media provider's
     * receiver. A file asks for a scan of that single path.
     */
    public static void scanMedia(Context context, File file) {
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(), null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Intent intent;
        if (file.isDirectory()) {//扫描文件夹时需要
            intent = new Intent(Intent.ACTION_MEDIA_MOUNTED);
            intent.setClassName("com.android.providers.media", "com.android.providers.media.MediaScannerReceiver");
            intent.setData(Uri.fromFile(Environment.getExternalStorageDirectory()));
        } else {
            intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
        }
        context.sendBroadcast(intent);
    }


    public static void openFile(Context context, String filePath) {
        // Passes an empty title, which only matters when the file falls through to
        // QDFileDisplayActivity.
        openFileByType(context, filePath, "");
    }

    /**
     * apply writes to disk asynchronously, so a getSavedVersion call right after still reads the
     * new value from memory, even if the disk write has not finished.
     */
    public static void saveVersion(Context context, int version) {
        SharedPreferences preferences = context.getSharedPreferences("com.elbenor.wc.ver", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("ver", version);
                editor.apply();
            }
        }
    }

    public static int getSavedVersion(Context context) {
        // Returns 0 when no version was ever saved.
        return context.getSharedPreferences("com.elbenor.wc.ver", Context.MODE_PRIVATE).getInt("ver", 0);

    }

    /**
     * Every account shares one preferences file, and the current user id is the key, so each
     * account keeps its own signature.
     */
    public static void saveSignature(Context context, String sign) {
        SharedPreferences preferences = context.getSharedPreferences("com.elbenor.wc.sign", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(QDLoginInfo.getInstance().getUserId(), sign);
                editor.apply();
            }
        }
    }

    /**
     * Unlike the signature, the punch id gets a separate preferences file per user id, always
     * under the key "punchId".
     */
    public static void savePunchId(Context context, String punchId) {
        SharedPreferences preferences = context.getSharedPreferences("com.elbenor.wc.punch." + QDLoginInfo.getInstance().getUserId(), Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("punchId", punchId);
                editor.apply();
            }
        }
    }

    public static String getSignature(Context context) {
        // Returns "" when this user has no saved signature.
        return context.getSharedPreferences("com.elbenor.wc.sign", Context.MODE_PRIVATE).getString(QDLoginInfo.getInstance().getUserId(), "");
    }

    public static String getPunchId(Context context) {
        return context.getSharedPreferences("com.elbenor.wc.punch." + QDLoginInfo.getInstance().getUserId(), Context.MODE_PRIVATE).getString("punchId", "");
    }

    /**
     * The file name includes both the user id and the time argument, so each distinct time string
     * gets its own preferences file. The value stored is the current wall-clock time in
     * milliseconds, not the argument.
     */
    public static void saveClockOffTime(Context context, String time) {
        SharedPreferences preferences = context.getSharedPreferences("com.elbenor.wc.clocktime." + QDLoginInfo.getInstance().getUserId() + "." + time, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putLong("lastClockOffTime", System.currentTimeMillis());
                editor.apply();
            }
        }
    }

    public static long getClockOffTime(Context context, String time) {
        // Returns 0 until saveClockOffTime has run for this same user and time string.
        return context.getSharedPreferences("com.elbenor.wc.clocktime." + QDLoginInfo.getInstance().getUserId() + "." + time, Context.MODE_PRIVATE).getLong("lastClockOffTime", 0);

    }

    /**
     * Tests one bit against the integer "cflag" in the config; e.g. cflag 514 (512 + 2) with cflag
     * argument 512 gives true. An empty config or a missing key gives false, and a non-numeric
     * value makes getAsInt throw.
     */
    public static boolean hasClientFlag(int cflag) {
        String jsContent = QDLoginInfo.getInstance().getConfig();
        if (TextUtils.isEmpty(jsContent)) {
            return false;
        }
        JsonObject jsCfg = QDGson.getGson().fromJson(jsContent, JsonObject.class);
        if (jsCfg.has("cflag")) {
            int cf = jsCfg.get("cflag").getAsInt();
            return (cflag & cf) != 0;
        }
        return false;
    }

    /**
     * Works in the opposite direction from canChatWith: it is blocked when, in any shared
     * department, the other side's level is higher than the own level by more than grade_cross.
     * With no shared department it is not blocked. Example with grade_cross 1: own 2 and other 5
     * gives a gap of 3, so it is blocked.
     */
    public static boolean isGradeBlocked(String id, String levelInfo, String deptInfo) {
        Map<String, Integer> myLevelMap = parseLevelMap(QDLoginInfo.getInstance().getLevelInfo(), QDLoginInfo.getInstance().getOwnDeptInfo());
        Map<String, Integer> groupMap = parseLevelMap(levelInfo, deptInfo);
        List<String> commons = new ArrayList<>();
        for (Map.Entry<String, Integer> e : myLevelMap.entrySet()) {
            if (groupMap.containsKey(e.getKey())) {
                commons.add(e.getKey());
            }
        }
        if (commons.size() == 0) {
            return false;
        }
        String jsContent = QDLoginInfo.getInstance().getConfig();
        JsonObject jsCfg = QDGson.getGson().fromJson(jsContent, JsonObject.class);
        int grade_cross = 0;
        if (jsCfg.has("grade_cross_grade")) {
            grade_cross = QDStringUtil.strToInt(jsCfg.get("grade_cross_grade").getAsString());
        }
        boolean blocked = false;
        for (String dept : commons) {
            int my_value = myLevelMap.get(dept);
            int value = groupMap.get(dept);
            // When the own level is equal or higher, that department never blocks here, however
            // large the gap.
            if (my_value < value) {
                if (value - my_value > grade_cross) {
                    blocked = true;
                    break;
                }
            }
        }
        return blocked;
    }

    /**
     * Returns true unless all of these hold: the id is neither a friend nor a session, flag 512 is
     * on, bit 1 of grade_disable_ace is on, and the own level in that department is higher than
     * level by more than grade_cross. Both lookups run first, before the && chain decides.
     */
    public static boolean canChatWithLevel(String id, String dept, int level) {
        QDSession session = QDSessionDao.getInstance().getSessionById(id);
        if (QDFriendDao.getInstance().getFriendByAccount(id) == null && session == null && hasClientFlag(512) && isGradeDisableAce(1)) {
            String jsContent = QDLoginInfo.getInstance().getConfig();
            JsonObject jsCfg = QDGson.getGson().fromJson(jsContent, JsonObject.class);
            int grade_cross = 0;
            if (jsCfg.has("grade_cross_grade")) {
                grade_cross = QDStringUtil.strToInt(jsCfg.get("grade_cross_grade").getAsString());
            }
            // A department missing from the own map gives null, and the check below then lets the
            // chat through.
            Integer my_value = parseLevelMap(QDLoginInfo.getInstance().getLevelInfo(), QDLoginInfo.getInstance().getOwnDeptInfo()).get(dept);
            // Example with grade_cross 2: own 7 against level 4 gives a gap of 3, which is greater
            // than 2, so this returns false; own 6 against level 4 returns true.
            if (my_value != null && my_value >= level && my_value - level > grade_cross) {
                return false;
            }
        }
        return true;
    }

    public static boolean isValidEmail(String email) {
        if (email == null || "".equals(email)) {
            return false;
        }
        Pattern p = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
        Matcher m = p.matcher(email);
        return m.matches();
    }

    public static String twoDigits(int n) {
        return (n < 10) ? ("0" + n) : String.valueOf(n);
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Looks only at the currently active network; with none active, activeNetwork is null and
        // the result is false.
        if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    /**
     * Starts the system crop activity on a square, with 160×160 output, and returns the planned
     * output path straight away. The cropped image only exists after the result for request code
     * 113 comes back, so the caller has to keep this path until then.
     */
    public static String cropImage(Activity activity, File file) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        Uri uri;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(file);
        } else {
            // From API 24 on, a plain file uri cannot be passed to another app, so the uri comes
            // from PermissionChecker with a read grant added.
            uri = PermissionChecker.getFileUri(activity, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");
        // 是否可裁剪
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 输出图片大小
        intent.putExtra("outputX", 160);
        intent.putExtra("outputY", 160);
        //保存路径
        String filePath = AppPaths.CROP_DIR + System.currentTimeMillis() + ".png";

        //Android R storage instead
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On API 30 and up, the output goes to the public Pictures directory instead of
            // AppPaths.CROP_DIR, and the name is again the current time in milliseconds.
            filePath = android.os.Environment.getExternalStoragePublicDirectory(
                    android.os.Environment.DIRECTORY_PICTURES).getPath() + File.separator + System.currentTimeMillis() + ".png";
        }

        intent.putExtra("output", Uri.parse("file:///" + filePath));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());  //返回格式
        activity.startActivityForResult(intent, 113);
        return filePath;
    }

    /**
     * Always writes to the one file draft.txt; opening FileOutputStream truncates it, so each save
     * replaces the previous draft. getBytes uses the platform default charset, which loadDraft
     * also uses. Any I/O error, such as a missing DRAFT_DIR, is only logged.
     */
    public static void saveDraft(String text) {
        File draftFile;
        try {
            draftFile = new File(AppPaths.DRAFT_DIR + "draft.txt");
            if (!draftFile.exists()) {
                draftFile.createNewFile();
            }
            FileOutputStream stream = new FileOutputStream(draftFile);
            try {
                stream.write(text.getBytes());
            } finally {
                stream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The file is deleted and created again before writing, so it holds only the latest id.
     */
    public static void saveReply(String id) {
        File replyFile;
        try {
            replyFile = new File(AppPaths.DRAFT_DIR + "reply.txt");
            if (replyFile.exists()) {
                replyFile.delete();
            }
            replyFile.createNewFile();
            FileOutputStream stream = new FileOutputStream(replyFile);
            try {
                stream.write(id.getBytes());
            } finally {
                stream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String loadDraft() {
        // Stays "" when the draft file does not exist or any read error happens.
        String draftText = "";
        File draftFile;
        try {
            draftFile = new File(AppPaths.DRAFT_DIR + "draft.txt");
            if (!draftFile.exists()) {
                return draftText;
            }
            FileInputStream fin = new FileInputStream(draftFile);
            int length = 1024;
            byte[] temp = new byte[length];

            // collect all bytes first so multi-byte characters are not split between chunks
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();

            int len = 0;
            try {
                while ((len = fin.read(temp)) != -1) {
                    bytes.write(temp, 0, len);
                }
            } finally {
                fin.close();
            }
            // Decodes with the same default charset that saveDraft used with getBytes.
            draftText = new String(bytes.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return draftText;
    }

    /**
     * Callers can tell the two cases apart: "-1" means reply.txt does not exist, while "" means it
     * exists but could not be read.
     */
    public static String loadReply() {
        String replyText = "";
        File replyFile;
        try {
            replyFile = new File(AppPaths.DRAFT_DIR + "reply.txt");
            if (!replyFile.exists()) {
                return "-1";
            }
            FileInputStream fin = new FileInputStream(replyFile);
            int length = 1024;
            byte[] temp = new byte[length];

            StringBuilder sb = new StringBuilder("");

            int len;
            try {
                while ((len = fin.read(temp)) != -1) {
                    // Each chunk of up to 1024 bytes is decoded into text separately, then
                    // appended.
                    sb.append(new String(temp, 0, len));
                }
            } finally {
                fin.close();
            }
            replyText = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return replyText;
    }

    /**
     * Uppercase hex digits indexed 0 to 15; toHex looks up one per nibble.
     */
    public static final char[] hexDigits = {'0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Streams the file through MD5 in 8 KB blocks and returns 32 lowercase hex characters. Any
     * failure, such as a missing file, returns "". The finally block closes the stream on both
     * paths, and an error while closing is only logged.
     */
    public static String computeMd5(File file) {
        MessageDigest digest = null;
        InputStream in = null;
        byte[] buffer = new byte[8192];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // read returns -1 at end of file and 0 only for a zero-length buffer, so stopping on a
            // value of 0 or less ends the loop exactly at end of file.
            while ((len = in.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
            return toHex(digest.digest()).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    QDLog.e("123", "", e);
                }
            }
        }
    }

    public static String toHex(byte[] bytes) {
        StringBuilder ret = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Masking before the unsigned shift keeps the byte's sign from leaking in; e.g. byte
            // -1 (0xFF) gives (0xF0) >>> 4 = 15 and 0x0F = 15, so the output is "FF".
            ret.append(hexDigits[(bytes[i] & 0xf0) >>> 4]);
            ret.append(hexDigits[bytes[i] & 0x0f]);
        }
        return ret.toString();
    }

    public static void showKeyboard(final EditText editText, final Context context) {
        // The EditText is given only to showSoftInput; toggleSoftInput acts on whichever window
        // currently has input focus.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * bitmap to png bytes
     *
     * @param recycle set true if the bitmap needs to be recycled.
     * @return byte array with PNG info
     */
    public static byte[] bitmapToPngBytes(Bitmap bitmap, boolean recycle) {
        byte[] values;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        if (recycle) {
            // Recycling happens only after compress has read the pixels; once recycle is true, the
            // caller must not draw or reuse the bitmap.
            bitmap.recycle();
        }
        values = os.toByteArray();
        try {
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return values;
    }

    /**
     * Checks the categories in order: image, audio, video, apk, then everything else. The image
     * test is case-sensitive while the others lowercase the path first, so "A.JPG" skips the
     * preview screen. Every test matches a raw suffix with no dot, so any path ending in those
     * letters counts.
     */
    public static void openFileByType(Context mContext, String filePath, String title) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        if (filePath.endsWith("bmp") || filePath.endsWith("gif") || filePath.endsWith("jpg")
                || filePath.endsWith("jpeg") || filePath.endsWith("png") || filePath.endsWith("tiff") || filePath.endsWith("psd")) { // 图片打开优先自己开发的界面
            Intent intent = new Intent(mContext, QDPreviewImgActivity.class);
            ArrayList<String> img = new ArrayList<>(1);
            img.add(filePath);
            intent.putStringArrayListExtra("imgList", img);
            mContext.startActivity(intent);
        } else if (filePath.toLowerCase().endsWith("wav") || filePath.toLowerCase().endsWith("aif")
                || filePath.toLowerCase().endsWith("au") || filePath.toLowerCase().endsWith("mp3")
                || filePath.toLowerCase().endsWith("ram") || filePath.toLowerCase().endsWith("wma")
                || filePath.toLowerCase().endsWith("mmf") || filePath.toLowerCase().endsWith("amr")
                || filePath.toLowerCase().endsWith("aac") || filePath.toLowerCase().endsWith("flac")) { // 音频打开优先自己的界面
            Intent intent = new Intent(mContext, QDPlayMusicActivity.class);
            intent.putExtra("filePath", filePath);
            mContext.startActivity(intent);
        } else if (filePath.toLowerCase().endsWith("rm") || filePath.toLowerCase().endsWith("rmvb")
                || filePath.toLowerCase().endsWith("mp4") || filePath.toLowerCase().endsWith("avi")
                || filePath.toLowerCase().endsWith("wav") || filePath.toLowerCase().endsWith("wmv")
                || filePath.toLowerCase().endsWith("mpg") || filePath.toLowerCase().endsWith("mov")
                || filePath.toLowerCase().endsWith("swf") || filePath.toLowerCase().endsWith("flv")
                || filePath.toLowerCase().endsWith("3gp")) { // 视频打开优先自己的界面
            Intent intent = new Intent(mContext, QDPlayVideoActivity.class);
            intent.putExtra("filePath", filePath);
            mContext.startActivity(intent);
        } else if (filePath.toLowerCase().endsWith("apk")) {
            // An apk is not opened for viewing; it goes to the installer builder from
            // PermissionChecker with the file set before start.
            ApkDownloader downloader = PermissionChecker.with(mContext).install();
            downloader.file(new File(filePath));
            downloader.start();
        } else {
            Intent intent = new Intent(mContext, QDFileDisplayActivity.class);
            intent.putExtra("filePath", filePath);
            intent.putExtra("title", title);
            mContext.startActivity(intent);
        }
    }

    /**
     * Does nothing if the file does not exist. The MIME type comes from the extension in the file
     * uri, and an unknown extension gives a null type. Failures to start an activity are only
     * logged.
     */
    public static void openFileExternally(Context mContext, String filePath) {
        // 打开文件
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 用于没有activity的context启动activity必须加这一行

        String destUrl = Uri.fromFile(file).toString();
        String extension = MimeTypeMap.getFileExtensionFromUrl(destUrl);
        String typeName = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {// 大于等于7.0
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // From API 24 on, the file is shared through the uri from PermissionChecker with a
            // read grant, because file uris cannot cross app boundaries there.
            Uri uri = PermissionChecker.getFileUri(mContext, file);
            intent.setDataAndType(uri, typeName);
        } else {
            intent.setDataAndType(Uri.fromFile(file), typeName);
        }

        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends exactly one Message whose obj is a Bitmap: either the loaded image or a generated
     * avatar. With no url, the avatar is made and sent on the calling thread. Otherwise a new
     * thread blocks on the Glide future and falls back to the avatar when loading fails.
     */
    public static void loadAvatarAsync(final Context context, final String account, final String name, final String url, final Handler handler) {
        final Message msg = new Message();
        if (TextUtils.isEmpty(url)) {
            Bitmap av = AvatarFactory.createAvatar(context, name, account);
            msg.obj = av;
            handler.sendMessage(msg);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    RequestBuilder<Bitmap> request = Glide.with(context).asBitmap();
                    // A relative url is made absolute against the file server before loading.
                    request.load(toAbsoluteUrl(url));
                    Future<Bitmap> f = request.submit();
                    Bitmap result = null;
                    try {
                        result = f.get();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (result == null) {
                        result = AvatarFactory.createAvatar(context, name, account);
                    }
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            }).start();
        }
    }

    /**
     * The prefix test ignores case, so "http" also covers "https" and "HTTP". Any other url is
     * appended as it stands to the file server URL with no separator added, so it should start
     * with "/".
     */
    public static String toAbsoluteUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String lowerUrl = url.toLowerCase();
        if (lowerUrl.startsWith("http")) {
            return url;
        }
        return getWebFileServerUrl() + url;
    }

    /**
     * The calendar library uses months 1 to 12 while java.util.Calendar uses 0 to 11, hence the
     * minus one. DAY_OF_WEEK runs from 1 for Sunday, so the result is 0 for Sunday through 6 for
     * Saturday.
     */
    public static int getWeekDay(com.haibin.calendarview.Calendar calendar) {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.set(calendar.getYear(), calendar.getMonth() - 1, calendar.getDay());
        return cal.get(java.util.Calendar.DAY_OF_WEEK) - 1;
    }

    public static boolean isToday(java.util.Calendar cal) {
        java.util.Calendar today = java.util.Calendar.getInstance(Locale.getDefault());

        // Compares year and day-of-year in the default time zone; the difference test is just
        // equality.
        return cal.get(java.util.Calendar.YEAR) == today.get(java.util.Calendar.YEAR)
                && cal.get(java.util.Calendar.DAY_OF_YEAR) - today.get(java.util.Calendar.DAY_OF_YEAR) == 0;
    }

    /**
     * Parses "dept,level|dept,level" into a map from department to level. The second field goes
     * through strToLevel, and an item with no level gets 99. When the user string is empty, the
     * dept string is used instead, with every department at 99. A later duplicate department
     * overwrites an earlier one. Example: "A,3|B" gives {A: strToLevel("3"), B: 99}.
     */
    public static Map<String, Integer> parseLevelMap(String user, String dept) {
        Map<String, Integer> map = new HashMap<>();
        if (!TextUtils.isEmpty(user)) {
            if (user.contains("|")) {
                String[] arr = user.split("\\|");
                for (String item : arr) {
                    String[] levels = item.split(",");
                    if (levels.length > 1) {
                        int level = QDStringUtil.strToLevel(levels[1]);
                        map.put(levels[0], level);
                    } else {
                        map.put(levels[0], 99);
                    }
                }
            } else {
                String[] levels = user.split(",");
                if (levels.length > 1) {
                    int level = QDStringUtil.strToLevel(levels[1]);
                    map.put(levels[0], level);
                } else {
                    map.put(levels[0], 99);
                }
            }
        } else {
            if (TextUtils.isEmpty(dept)) {
                return map;
            }
            if (dept.contains("|")) {
                String[] arr = dept.split("\\|");
                for (String item : arr) {
                    String[] levels = item.split(",");
                    map.put(levels[0], 99);
                }
            } else {
                String[] levels = dept.split(",");
                map.put(levels[0], 99);
            }
        }

        return map;
    }

    public static String getErrorMessage(Context context, Object key) {
        // The key is joined by string concatenation, so a null key looks up "error_code_null". Any
        // key without its own resource falls back to error_code_2.
        int res = ResourceUtil.getStringId(context, "error_code_" + key);
        if (res == 0) {
            return context.getResources().getString(R.string.error_code_2);
        } else {
            return context.getResources().getString(res);
        }
    }

    public static String getWebFileServerUrl() {
        // With no configured file server, falls back to plain http on the login server at port
        // 8002.
        if (TextUtils.isEmpty(QDLoginInfo.getInstance().getWebFileServer())) {
            return "http://" + QDLoginInfo.getInstance().getLoginServer() + ":8002";
        }
        return QDLoginInfo.getInstance().getWebFileServer();
    }

    public static String getWebApiServer() {
        // Uses the same fallback as getWebFileServerUrl when no web API server is set.
        if (TextUtils.isEmpty(QDLoginInfo.getInstance().getWebApiServer())) {
            return "http://" + QDLoginInfo.getInstance().getLoginServer() + ":8002";
        }
        return QDLoginInfo.getInstance().getWebApiServer();
    }

    /**
     * Replaces six placeholders one after another, each at every occurrence. String.replace throws
     * NullPointerException for a null argument, so both str and every login value used here must
     * be non-null.
     */
    public static String fillPlaceholders(String str) {
        return str.replace("[webserver]", getWebFileServerUrl()).replace("[uid]", QDLoginInfo.getInstance().getUserId())
                .replace("[loginname]", QDLoginInfo.getInstance().getAccount()).replace("[uname]", QDLoginInfo.getInstance().getUserName())
                .replace("[ssid]", QDLoginInfo.getInstance().getSsid())
                .replace("[verifytoken]", QDLoginInfo.getInstance().getVerifyToken());
    }

    /**
     * "client_ext" holds a JSON object encoded as a string inside the config, so it is parsed a
     * second time. Returns "" when the config, the key or the server entry is missing.
     */
    public static String getOfficeOnlineServer() {
        String jsContent = QDLoginInfo.getInstance().getConfig();
        if (!TextUtils.isEmpty(jsContent)) {
            JsonObject jsCfg = QDGson.getGson().fromJson(jsContent, JsonObject.class);
            if (jsCfg.has("client_ext")) {
                String jsExt = jsCfg.get("client_ext").getAsString();
                JsonObject jsCfgExt = QDGson.getGson().fromJson(jsExt, JsonObject.class);
                if (jsCfgExt.has("officeonline_server")) {
                    return jsCfgExt.get("officeonline_server").getAsString();
                }
            }
        }
        return "";
    }

    public static long getOfficeOnlineMaxSize() {
        // Defaults to 2 MiB, 2,097,152 bytes. A configured value is in MiB and is multiplied as a
        // long; e.g. 10 gives 10,485,760.
        long imageMaxSize = 2 * 1024 * 1024;
        String jsContent = QDLoginInfo.getInstance().getConfig();
        if (!TextUtils.isEmpty(jsContent)) {
            JsonObject jsCfg = QDGson.getGson().fromJson(jsContent, JsonObject.class);
            if (jsCfg.has("client_ext")) {
                String jsExt = jsCfg.get("client_ext").getAsString();
                JsonObject jsCfgExt = QDGson.getGson().fromJson(jsExt, JsonObject.class);
                if (jsCfgExt.has("officeonline_size")) {
                    long size = jsCfgExt.get("officeonline_size").getAsLong();
                    imageMaxSize = size *1024*1024;
                }
            }
        }
        return imageMaxSize;
    }


    /**
     * Includes the dot and uses the last dot anywhere in the string; e.g. "a.tar.gz" gives ".gz",
     * and a string with no dot gives "".
     */
    public static String getFileExtension(String url) {
        String extension = "";
        if (url.contains(".")) {
            extension = url.substring(url.lastIndexOf("."));
        }
        return extension;
    }

    public static String formatNumber(int n) {
        // Worked cases: 5 gives "05", 42 gives "42", and 123 becomes 123 / 10 = 12, so it gives
        // "12".
        return (n > 99) ? String.valueOf(n / 10) : ((n <= 9) ? ("0" + n) : (String.valueOf(n)));
    }

    /**
     * Drops whole hours before formatting minutes and seconds; e.g. 3725.5 becomes 125.5, which
     * shows as "02:05".
     */
    public static String formatSeconds(float second) {
        StringBuffer sb = new StringBuffer();
        second = second % 3600;
        int mins = (int) (second / 60.0f);
        sb.append(mins < 10 ? "0" + mins + ":" : "" + mins + ":");
        int secs = (int) (second % 60);
        sb.append(secs < 10 ? "0" + secs : "" + secs);
        return sb.toString();
    }

    public static String fillMediaServer(String text) {
        // Callers must write the placeholder with exactly this spelling, "[meida_server]";
        // "[uname]" is replaced too.
        return text.replace("[meida_server]", QDLoginInfo.getInstance().getMediaServer()).replace("[uname]", QDLoginInfo.getInstance().getUserName());
    }

    public static void setSpeakerMode(Context context, boolean isSpeakerMode) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // While a wired headset is plugged in, the audio routing is left as it is.
        if (isHeadsetConnected(audioManager)){
            return;
        }
        // A true argument turns speakerphone off and uses MODE_IN_COMMUNICATION; a false argument
        // turns speakerphone on and uses MODE_NORMAL.
        if (isSpeakerMode) {
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    /**
     * From API 23 on, scans every audio device for a wired headset or wired headphones; older
     * versions use isWiredHeadsetOn. Bluetooth devices are not counted, and a null manager gives
     * false.
     */
    public static boolean isHeadsetConnected(AudioManager mAudioManager) {
        if (mAudioManager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioDeviceInfo[] devices = mAudioManager.getDevices(AudioManager.GET_DEVICES_ALL);
            for (AudioDeviceInfo info : devices) {
                if (info.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET || info.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES) {
                    return true;
                }
            }
            return false;
        } else {
            return mAudioManager.isWiredHeadsetOn();
        }
    }

    /**
     * Replaces any existing file with a PNG of the bitmap and returns its absolute path, or null
     * when writing fails. The finally block recycles the bitmap on success as well as on failure,
     * unless closing the stream throws first. Either way, callers must not reuse it.
     */
    public static String saveBitmap(Bitmap bitmap, String savePath) {//png_thumb
        File file = new File(savePath);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file.getAbsoluteFile());
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (bitmap != null) {
                    bitmap.recycle();
                }
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Rounds to the nearest second, but anything strictly between 0 and 1 s becomes 1. For
     * example, 400 ms gives 1, 1499 ms gives 1, 1500 ms gives 2, and 0 stays 0.
     */
    public static int secondsFromMillis(long ms) {
        float f_second = ms / (1000.0f);
        if (f_second > 0 && f_second < 1) {
            return 1;
        }
        return Math.round(f_second);
    }

    public static String formatDuration(long ms) {
        // Truncates to whole seconds, and 0 becomes 1, so 0 to 999 ms shows as one second.
        // formatElapsedTime gives "MM:SS" or "H:MM:SS"; e.g. 65,000 ms gives "01:05".
        long seconds = ms / 1000;
        if (seconds == 0) {
            seconds += 1;
        }
        return DateUtils.formatElapsedTime(seconds);
    }

    /**
     * Prepares a MediaPlayer synchronously just to read the length in milliseconds, releasing it
     * in finally. The result uses the same rounding as secondsFromMillis. Only IOException is
     * caught and turned into 0; an empty path also gives 0.
     */
    public static int getAudioDuration(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return 0;
        }
        try {
            MediaPlayer player = new MediaPlayer();
            int duration;
            try {
                player.setDataSource(filePath);
                player.prepare();
                duration = player.getDuration();
                player.stop();
            } finally {
                player.release();
            }
            float f_second = duration / (1000.0f);
            if (f_second > 0 && f_second < 1) {
                return 1;
            }
            return Math.round(f_second);
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Grabs a frame and saves it through saveBitmap as THUMB_DIR plus the base name plus
     * ".png_thumb". A fileName with no dot makes substring throw, which gives "". A failed save
     * passes saveBitmap's null through.
     */
    public static String extractVideoThumb(String fileName, String videoPath) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(videoPath);
                Bitmap bitmap = retriever.getFrameAtTime();
                return saveBitmap(bitmap, AppPaths.THUMB_DIR + fileName.substring(0, fileName.lastIndexOf(".")) + ".png_thumb");
            } finally {
                retriever.release();
            }
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Each threshold is strictly greater than, so exactly 1024 gives "1024B". The GB branch shifts
     * away the sub-MiB part before dividing. For example, 1536 gives "1.5KB", 5,368,709,120 gives
     * "5GB", and DecimalFormat shows at most two decimals with no trailing zeros.
     */
    public static String formatFileSize(long size) {
        String info = "";
        if (size > 1024L * 1024 * 1024) {
            double ret = (size >>> 20) / 1024.0;
            info = new DecimalFormat("####.##").format(ret) + "GB";
        } else if (size > 1024 * 1024) {
            double ret = (size >>> 10) / 1024.0;
            info = new DecimalFormat("####.##").format(ret) + "MB";
        } else if (size > 1024) {
            double ret = size / 1024.0;
            info = new DecimalFormat("####.##").format(ret) + "KB";
        } else {
            info = size + "B";
        }
        return info;
    }

    /**
     * Adds up file lengths recursively through subdirectories. Directory entries add nothing
     * themselves, and a path that does not exist gives 0.
     */
    public static long getFileSize(File f) {
        long size = 0;
        if (f.exists()) {
            if (f.isDirectory()) {
                File[] files = f.listFiles();
                for (File file : files) {
                    long tmp1 = 0;
                    if (file.isDirectory()) {
                        tmp1 = getFileSize(file);
                    } else {
                        tmp1 = file.length();
                    }
                    size += tmp1;
                }
            } else {
                size = f.length();
            }
        }
        return size;
    }

    public static boolean isAlipayInstalled(Context context) {
        // Checks whether any installed activity resolves ACTION_VIEW for this scheme; a non-null
        // component means a handler exists.
        Uri alipayUrl = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, alipayUrl);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * Opens a fixed deep link only when a handler exists, and otherwise shows the install prompt
     * toast instead of throwing.
     */
    public static void openAlipay(Context context) {
        boolean hasInstalledAlipay = isAlipayInstalled(context);
        if (hasInstalledAlipay) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startapp?appId=20000067")));
        } else {
            QDUtil.showToast(context, R.string.install_alipay);
        }
    }

    /**
     * Asks a launcher's settings provider to set the icon badge count for the splash activity. On
     * devices without that provider, the call throws and the error is only logged.
     */
    public static void updateBadge(final Context context, final int badge) {
        try {
            Bundle extra = new Bundle();
            extra.putString("package", "com.elbenor.wc");
            extra.putString("class", "com.elbenor.wc.activity.QDSplashActivity");
            extra.putInt("badgenumber", badge);
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tests one bit of the config's "grade_disable_ace"; canChatWith tests bit 1 and
     * canAccessFriend tests bit 2. An empty config or a missing key gives false.
     */
    public static boolean isGradeDisableAce(int type) {
        String jsContent = QDLoginInfo.getInstance().getConfig();
        if (TextUtils.isEmpty(jsContent)) {
            return false;
        }
        JsonObject jsCfg = QDGson.getGson().fromJson(jsContent, JsonObject.class);
        if (jsCfg.has("grade_disable_ace")) {
            int value = jsCfg.get("grade_disable_ace").getAsInt();
            return (value & type) != 0;
        }
        return false;
    }


    /**
     * Follows the same rules as canChatWith, except the caller passes the friend object, no
     * session lookup is done, and bit 2 of grade_disable_ace decides whether level gaps apply.
     */
    public static boolean canAccessFriend(String idsArrayLevel, String groupIdsArrayLevel, QDFriend friend) {
        if (friend != null) {
            return true;
        }
        Map<String, Integer> myLevelMap = parseLevelMap(QDLoginInfo.getInstance().getLevelInfo(), QDLoginInfo.getInstance().getOwnDeptInfo());
        Map<String, Integer> groupMap = parseLevelMap(idsArrayLevel, groupIdsArrayLevel);
        List<String> commons = new ArrayList<>();
        for (Map.Entry<String, Integer> e : myLevelMap.entrySet()) {
            if (groupMap.containsKey(e.getKey())) {
                commons.add(e.getKey());
            }
        }
        if (commons.size() == 0) {
            return false;
        }
        if (!hasClientFlag(512)) {
            return true;
        }
        if (!isGradeDisableAce(2)) {
            return true;
        }
        String jsContent = QDLoginInfo.getInstance().getConfig();
        JsonObject jsCfg = QDGson.getGson().fromJson(jsContent, JsonObject.class);
        int grade_cross = 0;
        if (jsCfg.has("grade_cross_grade")) {
            grade_cross = QDStringUtil.strToInt(jsCfg.get("grade_cross_grade").getAsString());
        }
        for (String dept : commons) {
            int my_value = myLevelMap.get(dept);
            int value = groupMap.get(dept);
            if (my_value >= value) {
                if (my_value - value <= grade_cross) {
                    return true;
                }
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * true when the server bans editing the profile field of this bit: 1 mobile, 2 phone, 4 email, 16 title
     */
    public static boolean isProfileEditAllowed(int type) {
        // Stays 0, which makes the result false, when there is no config or no "imace" entry.
        int curPerm = 0;
        String jsContent = QDLoginInfo.getInstance().getConfig();
        if (!TextUtils.isEmpty(jsContent)) {
            JsonObject jsCfg = QDGson.getGson().fromJson(jsContent, JsonObject.class);
            if (jsCfg.has("imace")) {
                // "imace" holds JSON encoded as a string, so it is parsed again. Once it is
                // present, "profile_edit" must exist, or get returns null and getAsInt throws
                // NullPointerException.
                String imaceContent = jsCfg.get("imace").getAsString();
                jsCfg = QDGson.getGson().fromJson(imaceContent, JsonObject.class);
                curPerm = jsCfg.get("profile_edit").getAsInt();
            }
        }
        return (curPerm & type) != 0;
    }

    /**
     * true when the server hides this field of other users: 1 mobile, 2 phone, 4 email, 8 title
     */
    public static boolean isProfileViewAllowed(int type) {
        int curPerm = 0;
        String jsContent = QDLoginInfo.getInstance().getConfig();
        if (!TextUtils.isEmpty(jsContent)) {
            JsonObject jsCfg = QDGson.getGson().fromJson(jsContent, JsonObject.class);
            if (jsCfg.has("imace")) {
                String imaceContent = jsCfg.get("imace").getAsString();
                jsCfg = QDGson.getGson().fromJson(imaceContent, JsonObject.class);
                // Reads the "profile_view" bit field from the same nested "imace" object used by
                // isProfileEditAllowed, with the same rule that the key must exist.
                curPerm = jsCfg.get("profile_view").getAsInt();
            }
        }
        return (curPerm & type) != 0;
    }

    /**
     * true when the server bans this message action: 1 send file, 2 voice call, 4 video call, 16 download, 128 share
     */
    public static boolean isMsgAceAllowed(int type) {
        int curPerm = 0;
        String jsContent = QDLoginInfo.getInstance().getConfig();
        if (!TextUtils.isEmpty(jsContent)) {
            JsonObject jsCfg = QDGson.getGson().fromJson(jsContent, JsonObject.class);
            if (jsCfg.has("imace")) {
                String imaceContent = jsCfg.get("imace").getAsString();
                jsCfg = QDGson.getGson().fromJson(imaceContent, JsonObject.class);
                // Reads the "msg_ace" bit field from the nested "imace" object; the result is true
                // when any bit of type is set.
                curPerm = jsCfg.get("msg_ace").getAsInt();
            }
        }
        return (curPerm & type) != 0;
    }

    public static boolean hasFreeSpace(long bytes) {
        // Measures the available bytes on the app data partition, not on external storage; an
        // exact match counts as enough space.
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes() >= bytes;
    }
}
