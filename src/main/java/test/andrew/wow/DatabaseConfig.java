package test.andrew.wow;

/**
 * Name of the app's local SQLite database; also the name of the bundled copy in the assets that
 * LocalDatabaseHelper tries to place beside it.
 */
public final class DatabaseConfig {

    public static final String DATABASE_NAME = "covid_relief.db";

    private DatabaseConfig() {
    }
}
