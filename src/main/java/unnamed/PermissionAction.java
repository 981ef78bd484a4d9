package unnamed;

/** What to do once a permission request is answered. */
public interface PermissionAction<T> {
    void onAction(T data);
}
