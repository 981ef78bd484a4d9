// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.http;

import com.google.gson.Gson;

public class QDGson {
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
