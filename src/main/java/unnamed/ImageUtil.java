package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

/** Image helpers of the group screens. */
public class ImageUtil {

    /** The group avatar made of the members' avatars, as {@link ImageMerger#merge}. */
    public static Bitmap combineBitmaps(Context context, int gap, List<Bitmap> bitmaps) {
        return ImageMerger.merge(context, gap, bitmaps);
    }
}
