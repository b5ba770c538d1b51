/*
 * Maps VideoBean to the VIDEO_BEAN table for greenDAO. Writing goes through bindValues, which
 * copies the getters into a statement's numbered parameters. Reading goes through readEntity,
 * which copies cursor columns from offset onward back into a bean. Four things line up by
 * position: Properties ordinals, column order in createTable, bind index minus one, and cursor
 * position minus offset. A new field must therefore be added to all four at the same place. After
 * an insert, updateKeyAfterInsert stores the new row id on the bean.
 */
package com.minetra.recordscreen.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;

import com.minetra.recordscreen.bean.VideoBean;

// In the form that greenDAO's generator gives; no generator runs in this build.
/**
 * DAO for table "VIDEO_BEAN".
 */
public class VideoBeanDao extends AbstractDao<VideoBean, Long> {

    public static final String TABLENAME = "VIDEO_BEAN";

    /**
     * Properties of entity VideoBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key column is named _id, unlike the upper-case names of the other columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property CreateTime = new Property(2, String.class, "createTime", false, "CREATE_TIME");
        public final static Property Size = new Property(3, String.class, "size", false, "SIZE");
        public final static Property Location = new Property(4, String.class, "location", false, "LOCATION");
        public final static Property Header = new Property(5, String.class, "header", false, "HEADER");
        public final static Property TimeLengh = new Property(6, String.class, "timeLengh", false, "TIME_LENGH");
    }


    public VideoBeanDao(DaoConfig config) {
        super(config);
    }

    public VideoBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table is already present.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT keeps SQLite from reusing the id of a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "\"VIDEO_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"CREATE_TIME\" TEXT," + // 2: createTime
                "\"SIZE\" TEXT," + // 3: size
                "\"LOCATION\" TEXT," + // 4: location
                "\"HEADER\" TEXT," + // 5: header
                "\"TIME_LENGH\" TEXT);"); // 6: timeLengh
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VIDEO_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VideoBean entity) {
        // Every parameter is reset to NULL first. A field that is null on this bean is then stored
        // as NULL, not left over from the previous row bound to a reused statement.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, and SQLite then assigns the next row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(3, createTime);
        }

        String size = entity.getSize();
        if (size != null) {
            stmt.bindString(4, size);
        }

        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(5, location);
        }

        String header = entity.getHeader();
        if (header != null) {
            stmt.bindString(6, header);
        }

        String timeLengh = entity.getTimeLengh();
        if (timeLengh != null) {
            stmt.bindString(7, timeLengh);
        }

    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VideoBean entity) {
        // The plain SQLite statement is wrapped so both entry points share the one binding method.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's slice of the cursor; offset is nonzero when
        // its columns follow another entity's.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public VideoBean readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull first, because getLong and getString are not
        // guaranteed to give null for a NULL column.
        VideoBean entity = new VideoBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // createTime
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // size
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // location
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // header
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // timeLengh
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, VideoBean entity, int offset) {
        // Overwrites every field of the given bean, including setting to null the fields that are
        // NULL in the row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreateTime(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSize(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLocation(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setHeader(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTimeLengh(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(VideoBean entity, long rowId) {
        // Writes the new row id back, so the caller's bean has its key right after insert. For
        // example, the first insert into a new table gives rowId 1, and getId() then returns 1.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(VideoBean entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(VideoBean entity) {
        // Unlike getKey, this throws NullPointerException for a null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true allows update() on saved beans, matched by _id.
        return true;
    }

}
