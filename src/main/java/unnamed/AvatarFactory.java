/*
 * Draws a new 120 by 120 ARGB bitmap on every call, with no caching. The background colour is
 * chosen by a hash, and the initial is drawn centred on it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

/**
 * The placeholder avatar of a user without a picture: the name's initial in white on a colour
 * picked from the account, so a user keeps one colour.
 */
public class AvatarFactory {
    private static final int SIZE = 120;
    private static final int[] COLORS = {0xFF5B8FF9, 0xFF5AD8A6, 0xFFF6BD16, 0xFFE8684A, 0xFF6DC8EC,
            0xFF9270CA, 0xFFFF9D4D, 0xFF269A99};

    public static Bitmap createAvatar(Context context, String name, String account) {
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The account is used when it is non-empty, otherwise the name. With a null name and no
        // account the key is "null".
        String key = TextUtils.isEmpty(account) ? String.valueOf(name) : account;
        // Masking the sign bit keeps the index non-negative. For example, a hash of -1 becomes
        // 2147483647, and 2147483647 % 8 = 7 picks 0xFF269A99.
        canvas.drawColor(COLORS[(key.hashCode() & 0x7fffffff) % COLORS.length]);
        String trimmed = name == null ? "" : name.trim();
        if (!trimmed.isEmpty()) {
            // Taking one code point, not one char, keeps a character made of a surrogate pair
            // whole.
            String letter = trimmed.substring(0, trimmed.offsetByCodePoints(0, 1)).toUpperCase();
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            // 0.45 × 120 gives text 54 px high.
            paint.setTextSize(SIZE * 0.45f);
            paint.setTextAlign(Paint.Align.CENTER);
            // The ascent is negative, so subtracting half of descent plus ascent from 60 puts the
            // glyphs' vertical middle at the centre.
            float y = SIZE / 2f - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(letter, SIZE / 2f, y, paint);
        }
        return bitmap;
    }
}
