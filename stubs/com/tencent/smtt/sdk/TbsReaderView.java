// Stand-in for the X5 SDK's document reader (see WebView for why the served SDK is not used). It shows what
// Android can show by itself: text files as text, pictures as pictures, web pages in a web view. preOpen
// answers false for other kinds, so the caller hands them on; a file that cannot be read says so.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class TbsReaderView extends FrameLayout {
    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }

    private static final List<String> TEXT = Arrays.asList("txt", "log", "csv", "json", "xml", "md", "ini", "conf");
    private static final List<String> IMAGE = Arrays.asList("png", "jpg", "jpeg", "gif", "bmp", "webp");
    private static final List<String> WEB = Arrays.asList("html", "htm");
    private static final int MAX_TEXT = 1 << 20;

    private final ReaderCallback callback;

    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
        this.callback = callback;
    }

    /**
     * The second argument is ignored here; in the X5 SDK it says whether the reader plugin may be
     * downloaded. This stub never downloads anything and answers only from the extension's list.
     */
    public boolean preOpen(String extension, boolean unused) {
        String ext = extension == null ? "" : extension.toLowerCase(Locale.ROOT);
        return TEXT.contains(ext) || IMAGE.contains(ext) || WEB.contains(ext);
    }

    public void openFile(Bundle bundle) {
        removeAllViews();
        String path = bundle.getString("filePath");
        File file = path == null ? null : new File(path);
        String ext = path == null ? "" : path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        if (file == null || !file.canRead()) {
            showText("Cannot open " + path + ": the file is missing or unreadable.");
        } else if (IMAGE.contains(ext)) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                showText("Cannot open " + file.getName() + ": not a picture Android can decode.");
            } else {
                ImageView image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setImageBitmap(bitmap);
                addView(image, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
        } else if (WEB.contains(ext)) {
            android.webkit.WebView web = new android.webkit.WebView(getContext());
            web.loadUrl(Uri.fromFile(file).toString());
            addView(web, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        } else {
            try {
                byte[] bytes = Files.readAllBytes(file.toPath());
                String text = new String(bytes, 0, Math.min(bytes.length, MAX_TEXT), StandardCharsets.UTF_8);
                showText(text);
            } catch (IOException e) {
                showText("Cannot open " + file.getName() + ": " + e.getMessage());
            }
        }
        if (callback != null) {
            callback.onCallBackAction(0, bundle, null);
        }
    }

    private void showText(String text) {
        ScrollView scroll = new ScrollView(getContext());
        TextView view = new TextView(getContext());
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setTextIsSelectable(true);
        view.setText(text);
        scroll.addView(view);
        addView(scroll, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void onStop() {
        removeAllViews();
    }
}
