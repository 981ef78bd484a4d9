package unnamed;

import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/** Once the text view is laid out, caps it at the given number of lines, ending with an ellipsis. */
public class LineCountListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final TextView textView;
    private final int maxLines;

    public LineCountListener(TextView textView, int maxLines) {
        this.textView = textView;
        this.maxLines = maxLines;
    }

    @Override
    public void onGlobalLayout() {
        textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        if (textView.getLineCount() > maxLines) {
            textView.setMaxLines(maxLines);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        }
    }
}
