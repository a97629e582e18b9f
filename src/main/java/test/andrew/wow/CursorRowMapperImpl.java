/*
 * Wraps a map as a RowMapper: apply casts its argument to Cursor, which throws ClassCastException
 * for other types, and hands it with the stored map to CursorRowMapper.mapRow.
 */
package test.andrew.wow;

import android.database.Cursor;

import java.util.Map;

public final class CursorRowMapperImpl implements CursorRowMapper.RowMapper {
    public final Map mappings;

    public CursorRowMapperImpl(Map map) {
        this.mappings = map;
    }

    public static CursorRowMapper.RowMapper create(Map map) {
        return new CursorRowMapperImpl(map);
    }

    @Override
    public Object apply(Object obj) {
        return CursorRowMapper.mapRow(this.mappings, (Cursor) obj);
    }
}
