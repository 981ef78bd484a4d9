package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import java.util.List;

/**
 * A group avatar from up to nine member avatars: one fills it, two to four go in a 2x2 grid and
 * five to nine in a 3x3 grid, with the partial row on top, rows centred, on a light grey square.
 */
public class ImageMerger {
    private static final int SIZE = 300;

    public static Bitmap merge(Context context, int gap, List<Bitmap> bitmaps) {
        Bitmap result = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.rgb(0xDD, 0xDE, 0xE0));
        int count = Math.min(bitmaps.size(), 9);
        if (count == 0) {
            return result;
        }
        int columns = count == 1 ? 1 : count <= 4 ? 2 : 3;
        int rows = (count + columns - 1) / columns;
        int cell = (SIZE - gap * (columns + 1)) / columns;
        int top = (SIZE - rows * cell - (rows - 1) * gap) / 2;
        int firstRow = count - (rows - 1) * columns;
        int index = 0;
        for (int row = 0; row < rows; row++) {
            int inRow = row == 0 ? firstRow : columns;
            int left = (SIZE - inRow * cell - (inRow - 1) * gap) / 2;
            int y = top + row * (cell + gap);
            for (int i = 0; i < inRow; i++, index++) {
                Bitmap bitmap = bitmaps.get(index);
                if (bitmap != null) {
                    int x = left + i * (cell + gap);
                    canvas.drawBitmap(bitmap, null, new Rect(x, y, x + cell, y + cell), null);
                }
            }
        }
        return result;
    }
}
