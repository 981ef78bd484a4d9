package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/** Image helpers: the group avatar, and image files decoded at a bounded size. */
public class ImageUtil {

    /** The group avatar made of the members' avatars, as {@link ImageMerger#merge}. */
    public static Bitmap combineBitmaps(Context context, int gap, List<Bitmap> bitmaps) {
        return ImageMerger.merge(context, gap, bitmaps);
    }

    /** The image file scaled down by powers of two to at most about maxSide a side; null if it is none. */
    static Bitmap decodeFile(String path, int maxSide) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = new FileInputStream(path)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / sample > maxSide) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            try (InputStream in = new FileInputStream(path)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException e) {
            return null;
        }
    }
}
