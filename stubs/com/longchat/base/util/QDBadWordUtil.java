// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.longchat.base.model.QDLoginInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The bad words the server's config lists, as "badwords": [{"word": "...", "level": 1}, ...]
 * in QDLoginInfo.getConfig(). Level 1 words are masked.
 */
public class QDBadWordUtil {
    private static Map<String, Integer> words() {
        Map<String, Integer> map = new LinkedHashMap<>();
        try {
            JsonObject config = JsonParser.parseString(QDLoginInfo.getInstance().getConfig()).getAsJsonObject();
            if (config.has("badwords")) {
                for (JsonElement e : config.getAsJsonArray("badwords")) {
                    JsonObject item = e.getAsJsonObject();
                    map.put(item.get("word").getAsString(), item.has("level") ? item.get("level").getAsInt() : 0);
                }
            }
        } catch (Exception ignored) {
        }
        return map;
    }

    public static boolean isContainBadWord(String text) {
        return !getBadWord(text).isEmpty();
    }

    public static List<String> getBadWord(String text) {
        List<String> found = new ArrayList<>();
        if (text == null) {
            return found;
        }
        for (String word : words().keySet()) {
            if (!word.isEmpty() && text.contains(word)) {
                found.add(word);
            }
        }
        return found;
    }

    public static int getLevel(String word) {
        Integer level = words().get(word);
        return level == null ? 0 : level;
    }

    public static String getReplaceChars(String ch, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(ch);
        }
        return sb.toString();
    }
}
