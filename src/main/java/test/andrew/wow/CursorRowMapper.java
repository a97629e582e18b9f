package test.andrew.wow;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the current row of a cursor into a map. The mappings name, for each column to read, the
 * key its value is stored under.
 */
public final class CursorRowMapper {

    /**
     * Turns one row (a Cursor) into an object.
     */
    public interface RowMapper {
        Object apply(Object row);
    }

    private CursorRowMapper() {
    }

    public static Object mapRow(Map mappings, Cursor cursor) {
        HashMap<Object, Object> row = new HashMap<>();
        for (Object entry : mappings.entrySet()) {
            Map.Entry mapping = (Map.Entry) entry;
            int index = cursor.getColumnIndex(String.valueOf(mapping.getKey()));
            if (index < 0) {
                continue;
            }
            Object value;
            switch (cursor.getType(index)) {
                case Cursor.FIELD_TYPE_INTEGER:
                    value = cursor.getLong(index);
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    value = cursor.getDouble(index);
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    value = cursor.getBlob(index);
                    break;
                case Cursor.FIELD_TYPE_NULL:
                    value = null;
                    break;
                default:
                    value = cursor.getString(index);
            }
            row.put(mapping.getValue(), value);
        }
        return row;
    }
}
