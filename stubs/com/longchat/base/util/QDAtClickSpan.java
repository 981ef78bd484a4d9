// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

// An @-mention in a text: the user it names, drawn in the given colour.
public class QDAtClickSpan extends ClickableSpan {
    private final int color;
    private final String userId;
    private final String userName;
    private int startIndex;
    private int length;

    public QDAtClickSpan(int color, String userId, String userName) {
        this.color = color;
        this.userId = userId;
        this.userName = userName;
    }

    @Override
    public void onClick(View widget) {
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
