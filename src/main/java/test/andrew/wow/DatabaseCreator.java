/*
 * Provides one shared database callback whose onCreate builds the schema by passing the database
 * to DatabaseSchema.createTables.
 */
package test.andrew.wow;

import android.database.sqlite.SQLiteDatabase;

public final class DatabaseCreator implements DatabaseSchema.DatabaseCallback {
    public static final DatabaseCreator INSTANCE = new DatabaseCreator();

    @Override
    public void onCreate(SQLiteDatabase db) {
        DatabaseSchema.createTables(db);
    }

    public static DatabaseSchema.DatabaseCallback getInstance() {
        return INSTANCE;
    }
}
