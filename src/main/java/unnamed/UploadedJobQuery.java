/*
 * Query over a job table that selects rows whose status is 2; forJobId builds it, and the
 * constructor ignores its debug label.
 */
package unnamed;

public class UploadedJobQuery extends JobDatabase.QueryBase {
    public UploadedJobQuery(String tableName, String selection, String[] selectionArgs, String debugLabel) {
        super(tableName, selection, selectionArgs);
    }

    public static UploadedJobQuery forJobId(String tableName) {
        return new UploadedJobQuery(tableName, "status = ?", new String[]{String.valueOf(2)}, "a job build to delete uploaded job");
    }
}
