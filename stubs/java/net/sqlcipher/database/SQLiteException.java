// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteException: SQLCipher is served, but its native library is
// built for Android devices only. Unchecked, like the real one.
package net.sqlcipher.database;

public class SQLiteException extends android.database.sqlite.SQLiteException {
    public SQLiteException(String message) {
        super(message);
    }

    public SQLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
