/*
 * Builds the local SQLite schema and seeds a copy of a bundled database file. The framework calls
 * onCreate the first time the helper's database is opened, and onUpgrade when the stored version
 * is below 4. Both run the same CREATE TABLE IF NOT EXISTS statements, so running them twice does
 * no harm. onCreate then copies the asset named DatabaseConfig.DATABASE_NAME to databasePath on
 * external storage unless a file is already there. That copy is a separate file from the database
 * this helper opens, which the framework places by name in the app's own database directory.
 */
package test.andrew.wow;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LocalDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Log tag for the onCreate, onUpgrade and copy-failure messages.
     */
    public static final String TAG = "LocalDatabaseHelper";

    /**
     * Kept for onCreate, which needs it to reach the assets when it copies the bundled database.
     */
    public Context context;

    /**
     * onOpen runs this on each writable connection, every time the database is opened and not only
     * when it is created.
     */
    public static final String PRAGMA_ENCODING = "PRAGMA encoding ='windows-1256'";
    /**
     * Built once per instance from the external storage root and ending in a slash, so the file
     * name is appended directly. databaseExists, copyDatabaseFromAssets and the read-only check in
     * onCreate all use this same base.
     */
    public String databasePath = Environment.getExternalStorageDirectory() + "/com.example.covid/databases/";


    public LocalDatabaseHelper(Context context) {

        // The null factory selects the default cursor factory. Raising the version from 4 makes
        // the framework call onUpgrade with the stored version and the new one on the next open.
        super(context,DatabaseConfig.DATABASE_NAME, null, 4);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate()");


        // Each id INTEGER PRIMARY KEY column aliases the rowid, so an insert that omits id gets
        // the next rowid. Every other column is TEXT, so numbers written to them are stored as
        // text. IF NOT EXISTS lets the same statement run again from onUpgrade without error.
        final String tblUnSentRecord = "CREATE TABLE IF NOT EXISTS un_sent_record_table (id INTEGER PRIMARY KEY, " +
                " url TEXT , " +
                " json_object TEXT " +
                "   );";
        db.execSQL(tblUnSentRecord);

        // n_province_idFk, n_district_idFk and n_town_idFk are plain TEXT columns with no FOREIGN
        // KEY clause, so the database checks none of them.
        final String tblNotification = "CREATE TABLE IF NOT EXISTS NOTIFICATION_TABLE (id INTEGER PRIMARY KEY, " +
                " n_id TEXT , " +
                " n_province_idFk TEXT , " +
                " n_district_idFk TEXT , " +
                " n_town_idFk TEXT , " +
                " n_text TEXT , " +
                " n_status TEXT , " +
                " n_created_at TEXT , " +
                " isOpened TEXT " +
                "   );";
        db.execSQL(tblNotification);

        final String tblQuestions = "CREATE TABLE IF NOT EXISTS QUESTIONS_TABLE (id INTEGER PRIMARY KEY, " +
                " statement TEXT , " +
                " right_answer TEXT , " +
                " place_type TEXT , " +
                " place_sub_type TEXT , " +
                " place_type_idFk TEXT , " +
                " pts_idFk TEXT , " +
                " dropdown TEXT , " +
                " textbox TEXT , " +
                " dropdown2 TEXT , " +
                " status TEXT , " +
                " created_at TEXT , " +
                " updated_at TEXT " +
                "   );";

        db.execSQL(tblQuestions);

        // question_idFk has no constraint, so option rows stay even when no QUESTIONS_TABLE row
        // matches them.
        final String tblQuestionOptions = "CREATE TABLE IF NOT EXISTS Question_Options_Table (id INTEGER PRIMARY KEY, " +
                " question_option_id TEXT , " +
                " question_idFk TEXT , " +
                " question_option_title TEXT , " +
                " question_option_quantity TEXT " +
                "   );";

        db.execSQL(tblQuestionOptions);

        // Market_Table sets the layout repeated by the place tables after it: row id, an id, a
        // name, a town id, a uc name, a uc number and market_type. Each of those tables names its
        // last column market_type rather than using its own prefix, so queries on any of them must
        // use that exact name.
        final String tblMarket  = "CREATE TABLE IF NOT EXISTS Market_Table (id INTEGER PRIMARY KEY, " +
                " market_id TEXT , " +
                " market_name TEXT , " +
                " market_town_id TEXT , " +
                " market_uc_name TEXT , " +
                " market_uc_number TEXT , " +
                " market_type TEXT " +
                "   );";
        db.execSQL(tblMarket);

        // Columns here use the bus_stands_ prefix rather than the table's name, so code reading
        // Transport_Table must use those names.
        final String tblTransport  = "CREATE TABLE IF NOT EXISTS Transport_Table (id INTEGER PRIMARY KEY, " +
                " bus_stands_id TEXT , " +
                " bus_stands_name TEXT , " +
                " bus_stands_town_id TEXT , " +
                " bus_stands_uc_name TEXT , " +
                " bus_stands_uc_number TEXT , " +
                " market_type TEXT " +
                "   );";
        db.execSQL(tblTransport);

        final String tblPark  = "CREATE TABLE IF NOT EXISTS Parks_Table (id INTEGER PRIMARY KEY, " +
                " parks_id TEXT , " +
                " parks_name TEXT , " +
                " parks_town_id TEXT , " +
                " parks_uc_name TEXT , " +
                " parks_uc_number TEXT , " +
                " market_type TEXT " +
                "   );";
        db.execSQL(tblPark);

        final String tblIndustires  = "CREATE TABLE IF NOT EXISTS Industries_Opening_Table (id INTEGER PRIMARY KEY, " +
                " industries_opening_id TEXT , " +
                " industries_opening_name TEXT , " +
                " industries_opening_town_id TEXT , " +
                " industries_opening_uc_name TEXT , " +
                " industries_opening_uc_number TEXT , " +
                " market_type TEXT " +
                "   );";
        db.execSQL(tblIndustires);

        // Office_Table puts offices_uc_number before offices_uc_name, the reverse of the other
        // place tables. This matters to any code that reads columns by index or inserts without a
        // column list.
        final String tblOffices  = "CREATE TABLE IF NOT EXISTS Office_Table (id INTEGER PRIMARY KEY, " +
                " offices_id TEXT , " +
                " offices_name TEXT , " +
                " offices_town_id TEXT , " +
                " offices_uc_number TEXT , " +
                " offices_uc_name TEXT , " +
                " market_type TEXT " +
                "   );";
        db.execSQL(tblOffices);

        final String tblsmartLockDown  = "CREATE TABLE IF NOT EXISTS Smart_Lock_Down_Table (id INTEGER PRIMARY KEY, " +
                " smart_lock_down_id TEXT , " +
                " smart_lock_down_name TEXT , " +
                " smart_lock_down_town_id TEXT , " +
                " smart_lock_down_uc_name TEXT , " +
                " smart_lock_down_uc_number TEXT , " +
                " market_type TEXT " +
                "   );";
        db.execSQL(tblsmartLockDown);

        final String tblPanahGah  = "CREATE TABLE IF NOT EXISTS Panah_Gah_Table (id INTEGER PRIMARY KEY, " +
                " panah_gah_id TEXT , " +
                " panah_gah_name TEXT , " +
                " panah_gah_town_id TEXT , " +
                " panah_gah_uc_name TEXT , " +
                " panah_gah_uc_number TEXT , " +
                " market_type TEXT " +
                "   );";
        db.execSQL(tblPanahGah);

        final String tblGreenSelfie  = "CREATE TABLE IF NOT EXISTS Green_Selfie_Table (id INTEGER PRIMARY KEY, " +
                " green_selfie_id TEXT , " +
                " green_selfie_name TEXT , " +
                " green_selfie_town_id TEXT , " +
                " green_selfie_uc_name TEXT , " +
                " green_selfie_uc_number TEXT , " +
                " market_type TEXT " +
                "   );";
        db.execSQL(tblGreenSelfie);

        final String tblEducationalInstitutes  = "CREATE TABLE IF NOT EXISTS Educational_Institutes_Table (id INTEGER PRIMARY KEY, " +
                " educational_institutes_id TEXT , " +
                " educational_institutes_name TEXT , " +
                " educational_institutes_town_id TEXT , " +
                " educational_institutes_uc_name TEXT , " +
                " educational_institutes_uc_number TEXT , " +
                " market_type TEXT " +
                "   );";
        db.execSQL(tblEducationalInstitutes);

        final String tblMasjid  = "CREATE TABLE IF NOT EXISTS Masjid_Table (id INTEGER PRIMARY KEY, " +
                " masjid_id TEXT , " +
                " masjid_name TEXT , " +
                " masjid_town_id TEXT , " +
                " masjid_uc_name TEXT , " +
                " masjid_uc_number TEXT , " +
                " market_type TEXT " +
                "   );";
        db.execSQL(tblMasjid);

        // Runs only after all tables above exist. When no file exists at databasePath, the bundled
        // asset is written there. Otherwise that file is opened read-only and closed at once.
        if (databaseExists()) {
            // The file is opened read-only and closed at once, so its contents are never read
            // here. If it cannot be opened as a database, openDatabase throws and the exception
            // leaves onCreate.
            SQLiteDatabase existingDatabase = SQLiteDatabase.openDatabase(databasePath + DatabaseConfig.DATABASE_NAME, null, SQLiteDatabase.OPEN_READONLY);
            existingDatabase.close();
        } else {
            try {
                // An IOException from the copy is logged and swallowed, so onCreate still
                // completes with the tables above in place. The target file is created before any
                // bytes are written, so a copy that fails midway leaves a file that databaseExists
                // reports as present.
                copyDatabaseFromAssets(context);
            }catch (IOException e){
                Log.e(TAG, "copyDatabaseFromAssets", e);
            }
        }
    }

    /**
     * The framework calls this on every open, after onCreate or onUpgrade if either of them ran.
     */
    @Override
    public void onOpen(SQLiteDatabase sqLiteDatabase) {
        if (!sqLiteDatabase.isReadOnly()) {
            // Set the text encoding
            sqLiteDatabase.execSQL(PRAGMA_ENCODING);
        }
    }

    /**
     * Reads the asset that has the same name as the database and writes it to databasePath.
     * FileOutputStream truncates the target, so any bytes already in it are replaced.
     * AssetManager.open throws if no such asset is bundled, and that IOException reaches the
     * caller.
     */
    private void copyDatabaseFromAssets(Context context)throws IOException {

        //Open the bundled db asset as the input stream
        InputStream myInput = context.getAssets().open(DatabaseConfig.DATABASE_NAME);

        // Destination path of the db
        String outFileName = databasePath + DatabaseConfig.DATABASE_NAME;

        File directory = new File(databasePath);
        // have the object build the directory structure, if needed.
        if (!directory.exists()) {
            // mkdirs also creates missing parent directories. Its result is only logged, so a
            // failure shows up as an exception when the file is opened for writing.
            Log.v("", "Directory Created =" + directory.mkdirs());
        }
        File myDbPath = new File(outFileName);
        if (!myDbPath.exists()) {
            Log.v("", "File created =" + myDbPath.createNewFile());
        }

        OutputStream myOutput = new FileOutputStream(myDbPath);

        //transfer bytes from the input file to the output file
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at the end of the asset, which ends the loop, and only the bytes
        // actually read are written. For a 2500-byte asset the reads return 1024, 1024 and 452,
        // then -1.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();

    }
    /**
     * Checks existence only: an empty or partly written file at the path counts as present.
     */
    private boolean databaseExists() {
        File file = new File(databasePath + DatabaseConfig.DATABASE_NAME);
        return file.exists();
    }

    /**
     * Creates only the tables that are missing. Tables that already exist keep their columns and
     * rows, and no ALTER TABLE runs, so a column added to one of these statements never reaches an
     * existing table. No table is dropped here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade()");


        // Only create missing tables when moving to a newer version
        if (newVersion > oldVersion) {
            // These statements match those in onCreate one for one. A change to either set must be
            // made in both, or new installs and upgraded installs end up with different schemas.
            final String tblUnSentRecord = "CREATE TABLE IF NOT EXISTS un_sent_record_table (id INTEGER PRIMARY KEY, " +
                    " url TEXT , " +
                    " json_object TEXT " +
                    "   );";
            db.execSQL(tblUnSentRecord);

            final String tblNotification = "CREATE TABLE IF NOT EXISTS NOTIFICATION_TABLE (id INTEGER PRIMARY KEY, " +
                    " n_id TEXT , " +
                    " n_province_idFk TEXT , " +
                    " n_district_idFk TEXT , " +
                    " n_town_idFk TEXT , " +
                    " n_text TEXT , " +
                    " n_status TEXT , " +
                    " n_created_at TEXT , " +
                    " isOpened TEXT " +
                    "   );";
            db.execSQL(tblNotification);

            final String tblQuestions = "CREATE TABLE IF NOT EXISTS QUESTIONS_TABLE (id INTEGER PRIMARY KEY, " +
                    " statement TEXT , " +
                    " right_answer TEXT , " +
                    " place_type TEXT , " +
                    " place_sub_type TEXT , " +
                    " place_type_idFk TEXT , " +
                    " pts_idFk TEXT , " +
                    " dropdown TEXT , " +
                    " textbox TEXT , " +
                    " dropdown2 TEXT , " +
                    " status TEXT , " +
                    " created_at TEXT , " +
                    " updated_at TEXT " +
                    "   );";

            db.execSQL(tblQuestions);

            final String tblQuestionOptions = "CREATE TABLE IF NOT EXISTS Question_Options_Table (id INTEGER PRIMARY KEY, " +
                    " question_option_id TEXT , " +
                    " question_idFk TEXT , " +
                    " question_option_title TEXT , " +
                    " question_option_quantity TEXT " +
                    "   );";

            db.execSQL(tblQuestionOptions);

            final String tblMarket  = "CREATE TABLE IF NOT EXISTS Market_Table (id INTEGER PRIMARY KEY, " +
                    " market_id TEXT , " +
                    " market_name TEXT , " +
                    " market_town_id TEXT , " +
                    " market_uc_name TEXT , " +
                    " market_uc_number TEXT , " +
                    " market_type TEXT " +
                    "   );";
            db.execSQL(tblMarket);

            final String tblTransport  = "CREATE TABLE IF NOT EXISTS Transport_Table (id INTEGER PRIMARY KEY, " +
                    " bus_stands_id TEXT , " +
                    " bus_stands_name TEXT , " +
                    " bus_stands_town_id TEXT , " +
                    " bus_stands_uc_name TEXT , " +
                    " bus_stands_uc_number TEXT , " +
                    " market_type TEXT " +
                    "   );";
            db.execSQL(tblTransport);

            final String tblPark  = "CREATE TABLE IF NOT EXISTS Parks_Table (id INTEGER PRIMARY KEY, " +
                    " parks_id TEXT , " +
                    " parks_name TEXT , " +
                    " parks_town_id TEXT , " +
                    " parks_uc_name TEXT , " +
                    " parks_uc_number TEXT , " +
                    " market_type TEXT " +
                    "   );";
            db.execSQL(tblPark);

            final String tblIndustires  = "CREATE TABLE IF NOT EXISTS Industries_Opening_Table (id INTEGER PRIMARY KEY, " +
                    " industries_opening_id TEXT , " +
                    " industries_opening_name TEXT , " +
                    " industries_opening_town_id TEXT , " +
                    " industries_opening_uc_name TEXT , " +
                    " industries_opening_uc_number TEXT , " +
                    " market_type TEXT " +
                    "   );";
            db.execSQL(tblIndustires);

            final String tblOffices  = "CREATE TABLE IF NOT EXISTS Office_Table (id INTEGER PRIMARY KEY, " +
                    " offices_id TEXT , " +
                    " offices_name TEXT , " +
                    " offices_town_id TEXT , " +
                    " offices_uc_number TEXT , " +
                    " offices_uc_name TEXT , " +
                    " market_type TEXT " +
                    "   );";
            db.execSQL(tblOffices);

            final String tblsmartLockDown  = "CREATE TABLE IF NOT EXISTS Smart_Lock_Down_Table (id INTEGER PRIMARY KEY, " +
                    " smart_lock_down_id TEXT , " +
                    " smart_lock_down_name TEXT , " +
                    " smart_lock_down_town_id TEXT , " +
                    " smart_lock_down_uc_name TEXT , " +
                    " smart_lock_down_uc_number TEXT , " +
                    " market_type TEXT " +
                    "   );";
            db.execSQL(tblsmartLockDown);

            final String tblPanahGah  = "CREATE TABLE IF NOT EXISTS Panah_Gah_Table (id INTEGER PRIMARY KEY, " +
                    " panah_gah_id TEXT , " +
                    " panah_gah_name TEXT , " +
                    " panah_gah_town_id TEXT , " +
                    " panah_gah_uc_name TEXT , " +
                    " panah_gah_uc_number TEXT , " +
                    " market_type TEXT " +
                    "   );";
            db.execSQL(tblPanahGah);

            final String tblGreenSelfie  = "CREATE TABLE IF NOT EXISTS Green_Selfie_Table (id INTEGER PRIMARY KEY, " +
                    " green_selfie_id TEXT , " +
                    " green_selfie_name TEXT , " +
                    " green_selfie_town_id TEXT , " +
                    " green_selfie_uc_name TEXT , " +
                    " green_selfie_uc_number TEXT , " +
                    " market_type TEXT " +
                    "   );";
            db.execSQL(tblGreenSelfie);

            final String tblEducationalInstitutes  = "CREATE TABLE IF NOT EXISTS Educational_Institutes_Table (id INTEGER PRIMARY KEY, " +
                    " educational_institutes_id TEXT , " +
                    " educational_institutes_name TEXT , " +
                    " educational_institutes_town_id TEXT , " +
                    " educational_institutes_uc_name TEXT , " +
                    " educational_institutes_uc_number TEXT , " +
                    " market_type TEXT " +
                    "   );";
            db.execSQL(tblEducationalInstitutes);

            final String tblMasjid  = "CREATE TABLE IF NOT EXISTS Masjid_Table (id INTEGER PRIMARY KEY, " +
                    " masjid_id TEXT , " +
                    " masjid_name TEXT , " +
                    " masjid_town_id TEXT , " +
                    " masjid_uc_name TEXT , " +
                    " masjid_uc_number TEXT , " +
                    " market_type TEXT " +
                    "   );";
            db.execSQL(tblMasjid);

            // execSQL throws on a failing statement, so this message is logged only after every
            // statement above has run.
            Log.d(LocalDatabaseHelper.class.getName(),
                    "Upgrading database from version " + oldVersion + " to "
                            + newVersion + ", which will destroy all old data");
        }
    }

}
