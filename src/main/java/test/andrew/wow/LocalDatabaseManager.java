/*
 * Keeps two kinds of rows in SQLite through one shared writable database: outgoing requests
 * waiting to be sent (id, URL and JSON body) in un_sent_record_table, and notifications in
 * NOTIFICATION_TABLE. getInstance creates a single manager lazily, and that manager opens the
 * database once through LocalDatabaseHelper. Callers queue requests with insertUnsentRecord, read
 * them back with getAllUnsentRecords and remove each one with deleteUnsentRecord. saveNotification
 * inserts or updates a notification depending on what notificationExists reports. The count and
 * list methods synchronize on Globals.DB_LOCK.
 */
package test.andrew.wow;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valletia.covid.constants.Globals;

import java.util.ArrayList;

import org.json.JSONObject;

public class LocalDatabaseManager {
    public static final String TAG = "LocalDatabaseManager";
    public static final boolean DEBUG_ENABLED = false;
    public LocalDatabaseHelper dbHelper = null;
    /**
     * Opened writable in the constructor and reused by every method; after close it stays non-null
     * but is no longer open.
     */
    public SQLiteDatabase database = null;

    /**
     * Created by getInstance and set back to null by resetInstance.
     */
    public static LocalDatabaseManager instance;

    public LocalDatabaseManager(Context context) {

        dbHelper = new LocalDatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
    }

    /**
     * The context only matters on the first call; later calls return the existing manager and
     * ignore the argument.
     */
    public static LocalDatabaseManager getInstance(Context context) {

        if (instance == null) {
            instance = new LocalDatabaseManager(context);
        }
        return instance;
    }

    /**
     * Drops the reference without closing the database; call close first if the old connection
     * should be released before getInstance opens a new one.
     */
    public static void resetInstance() {
        instance = null;
    }

    /**
     * Stores the JSON as its string form, which getAllUnsentRecords returns as a string. The
     * result is the new row id from SQLiteDatabase.insert, or -1 if the insert fails.
     */
    public long insertUnsentRecord(int id, String url, JSONObject jsonObject) {

        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("url", url);
        values.put("json_object", jsonObject.toString());
        long affectedId = database.insert("un_sent_record_table", null, values);
        Log.d("Unsent  record", affectedId+" : added successfully");
        return affectedId;
    }

    public void close() {
        if (database != null && database.isOpen()) {
            database.close();
        }
    }

    /**
     * The id is bound to the placeholder as text; returns true when at least one row was removed
     * and false when no row matches.
     */
    public boolean deleteUnsentRecord(String id) {
        long rowsAffected = 0;
        rowsAffected = database.delete("un_sent_record_table",
                "id = ?", new String[]{id});
        return rowsAffected > 0;
    }

    /**
     * Puts the notification's id straight into the query text and matches it against n_id; any row
     * count above zero means the notification is already stored.
     */
    public boolean notificationExists(NotificationObject object) {

        boolean recordExists = false;

        String query = "SELECT n_id FROM NOTIFICATION_TABLE WHERE n_id LIKE '" + object.getId() + "'";

        Cursor cursor = database.rawQuery(query, null);
        int count = cursor.getCount();

        cursor.close();

        if (!(count <= 0)) {
            recordExists = true;
        }

        return recordExists;
    }

    public int getUnsentRecordCount() {
        int count = 0;
        synchronized (Globals.DB_LOCK) {
            String query = "SELECT * FROM un_sent_record_table";
            Cursor cursor = database.rawQuery(query, null);

            if (cursor != null && !cursor.isClosed()) {
                count = cursor.getCount();

                cursor.close();
            }
        }
        return count;
    }

    /**
     * Both id and n_id receive the notification's id. On insert the result is the new row id; on
     * update it is the number of rows changed, for example 1 when one stored notification is
     * replaced.
     */
    public long saveNotification(NotificationObject notificationObject) {
        long affectedId;
        ContentValues values = new ContentValues();
        values.put("id", notificationObject.getId());
        values.put("n_id", notificationObject.getId());
        values.put("n_province_idFk", notificationObject.getProvinceId());
        values.put("n_district_idFk", notificationObject.getDistrictId());
        values.put("n_town_idFk", notificationObject.getTownId());
        values.put("n_text", notificationObject.getText());
        values.put("n_status", notificationObject.getStatus());
        values.put("n_created_at", notificationObject.getCreatedAt());
        values.put("isOpened", notificationObject.getIsOpened());

        if (!notificationExists(notificationObject))
            affectedId = database.insert("NOTIFICATION_TABLE", null, values);
        else {
            // The existing row is matched on n_id, the same column notificationExists checks.
            affectedId = database.update("NOTIFICATION_TABLE", values, "n_id = ?", new String[]{Integer.toString(notificationObject.getId())});
        }

        Log.d("Notification record", affectedId+" : added successfully");
        return affectedId;
    }

    /**
     * Only rows whose isOpened holds exactly the string 'no' count as unread; any other value,
     * including null, counts as read.
     */
    public int getUnreadNotificationCount() {
        int count = 0;
        synchronized (Globals.DB_LOCK) {
            String query = "SELECT * FROM NOTIFICATION_TABLE where isOpened =  'no'";
            Cursor cursor = database.rawQuery(query, null);

            if (cursor != null && !cursor.isClosed()) {
                count = cursor.getCount();

                cursor.close();
            }
        }
        return count;
    }

    /**
     * Builds one NotificationObject per row; an empty table gives an empty list. The object's id
     * is read from the id column, not from n_id.
     */
    public ArrayList<NotificationObject> getAllNotifications() {
        ArrayList<NotificationObject> list = new ArrayList<>();
        synchronized (Globals.DB_LOCK) {
            String query = "SELECT * FROM NOTIFICATION_TABLE";
            Cursor cursor = database.rawQuery(query, null);
            while (cursor.moveToNext()) {
                NotificationObject notificationObject = new NotificationObject();
                notificationObject.setId(cursor.getInt(cursor.getColumnIndex("id")));
                notificationObject.setProvinceId(cursor.getInt(cursor.getColumnIndex("n_province_idFk")));
                notificationObject.setDistrictId(cursor.getInt(cursor.getColumnIndex("n_district_idFk")));
                notificationObject.setTownId(cursor.getInt(cursor.getColumnIndex("n_town_idFk")));
                notificationObject.setText(cursor.getString(cursor.getColumnIndex("n_text")));
                notificationObject.setStatus(cursor.getString(cursor.getColumnIndex("n_status")));
                notificationObject.setCreatedAt(cursor.getString(cursor.getColumnIndex("n_created_at")));
                notificationObject.setIsOpened(cursor.getString(cursor.getColumnIndex("isOpened")));

                list.add(notificationObject);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Builds one PendingRecord per queued row; an empty queue gives an empty list, and the rows
     * stay in the table until deleteUnsentRecord removes them.
     */
    public ArrayList<PendingRecord> getAllUnsentRecords() {
        ArrayList<PendingRecord> list = new ArrayList<>();
        synchronized (Globals.DB_LOCK) {
            String query = "SELECT * FROM un_sent_record_table";
            Cursor cursor = database.rawQuery(query, null);
            while (cursor.moveToNext()) {
                PendingRecord pendingRecord = new PendingRecord();
                pendingRecord.setId(cursor.getInt(cursor.getColumnIndex("id")));
                pendingRecord.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                pendingRecord.setJsonObject(cursor.getString(cursor.getColumnIndex("json_object")));
                list.add(pendingRecord);
            }
            cursor.close();
        }
        return list;
    }
}
