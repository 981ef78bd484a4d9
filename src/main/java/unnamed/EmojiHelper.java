/*
 * Converts "/:name" codes in text into emoji characters, and hands out the emoji in panel order.
 * CODES and EMOJI are parallel arrays, so CODES[i] names EMOJI[i], and both must be edited
 * together at the same index. The class is a singleton that holds no changing state. The String
 * overload, replaceEmoji, parseEmoji and convertEmoji all delegate to the one CharSequence
 * conversion.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The emoji the app offers. They travel in text as Unicode characters; older text may carry the
 * code form "/:name", which every display conversion here turns into the character.
 */
public class EmojiHelper {
    /**
     * The class has no per-instance state, so every caller shares this one object.
     */
    private static final EmojiHelper INSTANCE = new EmojiHelper();

    /**
     * Code names without the "/:" prefix, each at the index of its character in EMOJI.
     */
    private static final String[] CODES = {"smile", "grin", "joy", "wink", "blush", "heart_eyes", "kiss",
            "tongue", "sweat", "pensive", "confused", "cry", "sob", "angry", "rage", "scream", "sleepy",
            "sunglasses", "thinking", "shush", "zipper", "sick", "mask", "clap", "thumbsup", "thumbsdown",
            "ok", "pray", "muscle", "wave", "heart", "broken_heart", "rose", "gift", "cake", "coffee",
            "beer", "sun", "moon", "star", "fire", "100", "tada", "bomb", "poop"};
    /**
     * Panel order. An entry's index is the panel cell index passed to getEmoji.
     */
    private static final String[] EMOJI = {"\uD83D\uDE04", "\uD83D\uDE01", "\uD83D\uDE02", "\uD83D\uDE09",
            "\uD83D\uDE0A", "\uD83D\uDE0D", "\uD83D\uDE18", "\uD83D\uDE1B", "\uD83D\uDE05", "\uD83D\uDE14",
            "\uD83D\uDE15", "\uD83D\uDE22", "\uD83D\uDE2D", "\uD83D\uDE20", "\uD83D\uDE21", "\uD83D\uDE31",
            "\uD83D\uDE2A", "\uD83D\uDE0E", "\uD83E\uDD14", "\uD83E\uDD2B", "\uD83E\uDD10", "\uD83E\uDD22",
            "\uD83D\uDE37", "\uD83D\uDC4F", "\uD83D\uDC4D", "\uD83D\uDC4E", "\uD83D\uDC4C", "\uD83D\uDE4F",
            "\uD83D\uDCAA", "\uD83D\uDC4B", "\u2764\uFE0F", "\uD83D\uDC94", "\uD83C\uDF39", "\uD83C\uDF81",
            "\uD83C\uDF82", "\u2615", "\uD83C\uDF7A", "\u2600\uFE0F", "\uD83C\uDF19", "\u2B50",
            "\uD83D\uDD25", "\uD83D\uDCAF", "\uD83C\uDF89", "\uD83D\uDCA3", "\uD83D\uDCA9"};

    public static EmojiHelper getInstance() {
        return INSTANCE;
    }

    /** The emoji in panel order. */
    public List<String> getEmojiList() {
        // A fresh ArrayList, so callers may add to or remove from it without touching the array.
        return new ArrayList<>(Arrays.asList(EMOJI));
    }

    /** The emoji at the panel position, as it goes into the input. */
    public CharSequence getEmoji(int index) {
        // An index outside the array throws ArrayIndexOutOfBoundsException.
        return EMOJI[index];
    }

    public CharSequence emojiTextAt(int index) {
        return getEmoji(index);
    }

    /** The text with every "/:name" code turned into its emoji. */
    public String toEmojiText(CharSequence text) {
        // Null gives null and empty text gives "".
        if (TextUtils.isEmpty(text)) {
            return text == null ? null : text.toString();
        }
        String result = text.toString();
        // Text without a marker is returned as is, with no builder.
        if (!result.contains("/:")) {
            return result;
        }
        StringBuilder builder = new StringBuilder();
        int start = 0;
        int index;
        // Each pass copies the text before the next marker, then either the emoji or the marker
        // itself, and moves start past what it used.
        while ((index = result.indexOf("/:", start)) >= 0) {
            builder.append(result, start, index);
            int found = -1;
            // the longest code that matches, so "/:heart_eyes" is not read as "/:heart"
            for (int i = 0; i < CODES.length; i++) {
                // startsWith at index + 2 tests the code right after the marker. In
                // "a/:heart_eyesb", both "heart" and "heart_eyes" match at index 1, and the longer
                // wins, giving "a", that emoji, then "b". Codes match as prefixes, so "/:smiley"
                // becomes the smile emoji followed by "y".
                if (result.startsWith(CODES[i], index + 2) && (found < 0 || CODES[i].length() > CODES[found].length())) {
                    found = i;
                }
            }
            // An unknown code keeps "/:" and resumes just after it, so "/:/:smile" keeps the first
            // marker and converts the second.
            if (found < 0) {
                builder.append("/:");
                start = index + 2;
            } else {
                builder.append(EMOJI[found]);
                start = index + 2 + CODES[found].length();
            }
        }
        // Appends the text after the last marker.
        return builder.append(result.substring(start)).toString();
    }

    /**
     * Lets String arguments resolve to this name while sharing the CharSequence logic.
     */
    public String toEmojiText(String text) {
        return toEmojiText((CharSequence) text);
    }

    public String replaceEmoji(String text) {
        return toEmojiText(text);
    }

    public CharSequence parseEmoji(CharSequence text) {
        return toEmojiText(text);
    }

    public CharSequence convertEmoji(CharSequence text) {
        return toEmojiText(text);
    }
}
