package test.andrew.wow;

import android.content.Context;

/**
 * Database operations of a form on the local data store: the app's LocalDatabaseManager for the
 * given context.
 */
public class DbOperationOnDs {

    private final LocalDatabaseManager databaseManager;

    public DbOperationOnDs(Context context) {
        this.databaseManager = LocalDatabaseManager.getInstance(context);
    }

    public LocalDatabaseManager getDatabaseManager() {
        return databaseManager;
    }
}
