// Smallest type named by the library-internal UploadedJobQuery (no caller in the app): a query on
// one table of a job database, with its selection and arguments.
package unnamed;

public class JobDatabase {
    public static class QueryBase {
        public final String tableName;
        public final String selection;
        public final String[] selectionArgs;

        public QueryBase(String tableName, String selection, String[] selectionArgs) {
            this.tableName = tableName;
            this.selection = selection;
            this.selectionArgs = selectionArgs;
        }
    }
}
