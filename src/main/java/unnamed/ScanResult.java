package unnamed;

import com.google.zxing.Result;

/** A code read by the scanner; its string is the code's text. */
public class ScanResult {
    private final Result result;

    public ScanResult(Result result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return result.getText();
    }
}
