// Smallest type named by the library-internal UploadedJobQuery (no caller in the app): a query on
// one table of a job database.
package unnamed;

public class JobDatabase {
    public static class QueryBase {
        public QueryBase(String tableName, String selection, String[] selectionArgs) {
        }
    }
}
