package unnamed;

/**
 * Process-wide launch state: 0 in a fresh process until the splash (or an entry screen that
 * stands in for it) sets 1.
 */
public class LaunchStateManager {
    private static final LaunchStateManager INSTANCE = new LaunchStateManager();
    private int state;

    public static LaunchStateManager getInstance() {
        return INSTANCE;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
