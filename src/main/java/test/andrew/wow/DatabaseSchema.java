package test.andrew.wow;

import android.database.sqlite.SQLiteDatabase;

/**
 * The tables the app reads and writes: the queue of requests not yet sent and the notifications.
 */
public final class DatabaseSchema {

    /**
     * Called with a freshly created database.
     */
    public interface DatabaseCallback {
        void onCreate(SQLiteDatabase db);
    }

    private DatabaseSchema() {
    }

    public static void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS un_sent_record_table (id INTEGER PRIMARY KEY, "
                + " url TEXT , json_object TEXT );");
        db.execSQL("CREATE TABLE IF NOT EXISTS NOTIFICATION_TABLE (id INTEGER PRIMARY KEY, "
                + " n_id TEXT , n_province_idFk TEXT , n_district_idFk TEXT , n_town_idFk TEXT , "
                + " n_text TEXT , n_status TEXT , n_created_at TEXT , isOpened TEXT );");
    }
}
