package unnamed;

/** Permission groups for location and storage. */
public class LocationPermissions {
    public static final String[] LOCATION = PermissionGroups.LOCATION;
    public static final String[] STORAGE = PermissionGroups.STORAGE;
    public static final String[] storagePermission = PermissionGroups.STORAGE;
}
