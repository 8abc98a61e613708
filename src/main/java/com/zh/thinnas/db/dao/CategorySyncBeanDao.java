/*
 * Stores CategorySyncBean rows in SQLite through greenDAO's AbstractDao, using fifteen columns.
 * Property ordinal n matches column n of createTable, bind slot n+1 in both bindValues methods and
 * cursor column offset+n in both readEntity methods. For example, IS_CONTINUE is ordinal 13, bind
 * slot 14 and cursor column offset+13. An insert binds the bean, then updateKeyAfterInsert writes
 * the new id back; a query turns each cursor row into a bean with readEntity. Any column change
 * has to be made in every one of these places at once.
 */
package com.zh.thinnas.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zh.thinnas.db.bean.CategorySyncBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CATEGORY_SYNC_BEAN".
 * One row per backed-up folder; the columns follow the full constructor of CategorySyncBean.
*/
public class CategorySyncBeanDao extends AbstractDao<CategorySyncBean, Long> {

    /**
     * createTable and dropTable quote this same name literally.
     */
    public static final String TABLENAME = "CATEGORY_SYNC_BEAN";

    /**
     * Properties of entity CategorySyncBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Id is the only primary-key property and maps to "_id". Every other property is a plain
         * column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FilePath = new Property(1, String.class, "filePath", false, "FILE_PATH");
        public final static Property FileName = new Property(2, String.class, "fileName", false, "FILE_NAME");
        public final static Property Status = new Property(3, int.class, "status", false, "STATUS");
        /**
         * IsWifi, UploadSucDelLocal and IsContinue are booleans stored as INTEGER 0 or 1.
         */
        public final static Property IsWifi = new Property(4, boolean.class, "isWifi", false, "IS_WIFI");
        public final static Property UploadSucDelLocal = new Property(5, boolean.class, "uploadSucDelLocal", false, "UPLOAD_SUC_DEL_LOCAL");
        public final static Property Uid = new Property(6, String.class, "uid", false, "UID");
        public final static Property FileType = new Property(7, String.class, "fileType", false, "FILE_TYPE");
        public final static Property SpaceId = new Property(8, String.class, "spaceId", false, "SPACE_ID");
        public final static Property DeviceId = new Property(9, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property Is_cloud_space = new Property(10, String.class, "is_cloud_space", false, "IS_CLOUD_SPACE");
        public final static Property ErrorStr = new Property(11, String.class, "errorStr", false, "ERROR_STR");
        /**
         * Count and ModifiedTime are long fields kept in NOT NULL INTEGER columns, so neither can
         * hold a missing value.
         */
        public final static Property Count = new Property(12, long.class, "count", false, "COUNT");
        public final static Property IsContinue = new Property(13, boolean.class, "isContinue", false, "IS_CONTINUE");
        /**
         * This is the last ordinal, 14, so there are 15 columns and the bind slots run from 1 to
         * 15.
         */
        public final static Property ModifiedTime = new Property(14, long.class, "modifiedTime", false, "MODIFIED_TIME");
    }


    /**
     * Builds the DAO without a session.
     */
    public CategorySyncBeanDao(DaoConfig config) {
        super(config);
    }

    /**
     * Builds the DAO tied to the session that creates it.
     */
    public CategorySyncBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists adds IF NOT EXISTS, so calling this again on an existing schema leaves the
        // table and its rows untouched.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here is the ordinal order of Properties. Nullable TEXT columns hold the
        // object fields, and NOT NULL INTEGER columns hold the primitives.
        db.execSQL("CREATE TABLE " + constraint + "\"CATEGORY_SYNC_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FILE_PATH\" TEXT," + // 1: filePath
                "\"FILE_NAME\" TEXT," + // 2: fileName
                "\"STATUS\" INTEGER NOT NULL ," + // 3: status
                "\"IS_WIFI\" INTEGER NOT NULL ," + // 4: isWifi
                "\"UPLOAD_SUC_DEL_LOCAL\" INTEGER NOT NULL ," + // 5: uploadSucDelLocal
                "\"UID\" TEXT," + // 6: uid
                "\"FILE_TYPE\" TEXT," + // 7: fileType
                "\"SPACE_ID\" TEXT," + // 8: spaceId
                "\"DEVICE_ID\" TEXT," + // 9: deviceId
                "\"IS_CLOUD_SPACE\" TEXT," + // 10: is_cloud_space
                "\"ERROR_STR\" TEXT," + // 11: errorStr
                "\"COUNT\" INTEGER NOT NULL ," + // 12: count
                "\"IS_CONTINUE\" INTEGER NOT NULL ," + // 13: isContinue
                "\"MODIFIED_TIME\" INTEGER NOT NULL );"); // 14: modifiedTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, a missing table is ignored rather than making execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CATEGORY_SYNC_BEAN\"";
        db.execSQL(sql);
    }

    /**
     * Binds one bean into a reused insert or update statement through greenDAO's Database wrapper.
     * The SQLiteStatement overload below must keep exactly the same slot numbers.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, CategorySyncBean entity) {
        // Clearing first resets every slot, so a null filePath or uid is written as NULL rather
        // than inheriting the last bean's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // When the id is null, slot 1 stays unbound and SQLite picks the autoincrement id on
        // insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(2, filePath);
        }
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(3, fileName);
        }
        // status is bound unconditionally because it is a primitive int, so an unset status is
        // written as 0.
        stmt.bindLong(4, entity.getStatus());
        // Booleans become 1L or 0L; a bean with isWifi true and uploadSucDelLocal false writes 1
        // into slot 5 and 0 into slot 6.
        stmt.bindLong(5, entity.getIsWifi() ? 1L: 0L);
        stmt.bindLong(6, entity.getUploadSucDelLocal() ? 1L: 0L);
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(7, uid);
        }
 
        String fileType = entity.getFileType();
        if (fileType != null) {
            stmt.bindString(8, fileType);
        }
 
        String spaceId = entity.getSpaceId();
        if (spaceId != null) {
            stmt.bindString(9, spaceId);
        }
 
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(10, deviceId);
        }
 
        String is_cloud_space = entity.getIs_cloud_space();
        if (is_cloud_space != null) {
            stmt.bindString(11, is_cloud_space);
        }
 
        String errorStr = entity.getErrorStr();
        if (errorStr != null) {
            stmt.bindString(12, errorStr);
        }
        // count, isContinue and modifiedTime are also primitives and fill slots 13 to 15 for every
        // row.
        stmt.bindLong(13, entity.getCount());
        stmt.bindLong(14, entity.getIsContinue() ? 1L: 0L);
        stmt.bindLong(15, entity.getModifiedTime());
    }

    /**
     * Mirrors the DatabaseStatement overload for a raw Android SQLiteStatement. A slot change in
     * one overload must be copied to the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CategorySyncBean entity) {
        // Each call starts from empty bindings for the same reason as above: the statement object
        // outlives the bean it was last used for.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(2, filePath);
        }
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(3, fileName);
        }
        stmt.bindLong(4, entity.getStatus());
        stmt.bindLong(5, entity.getIsWifi() ? 1L: 0L);
        stmt.bindLong(6, entity.getUploadSucDelLocal() ? 1L: 0L);
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(7, uid);
        }
 
        String fileType = entity.getFileType();
        if (fileType != null) {
            stmt.bindString(8, fileType);
        }
 
        String spaceId = entity.getSpaceId();
        if (spaceId != null) {
            stmt.bindString(9, spaceId);
        }
 
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(10, deviceId);
        }
 
        String is_cloud_space = entity.getIs_cloud_space();
        if (is_cloud_space != null) {
            stmt.bindString(11, is_cloud_space);
        }
 
        String errorStr = entity.getErrorStr();
        if (errorStr != null) {
            stmt.bindString(12, errorStr);
        }
        stmt.bindLong(13, entity.getCount());
        stmt.bindLong(14, entity.getIsContinue() ? 1L: 0L);
        stmt.bindLong(15, entity.getModifiedTime());
    }

    /**
     * Reads just the key at the entity's first column. A NULL there gives null, not 0.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public CategorySyncBean readEntity(Cursor cursor, int offset) {
        // Creates a bean from columns offset through offset+14 in constructor order. Text columns
        // pass through isNull so that NULL stays null. Boolean columns are read as getShort(...)
        // != 0, so a stored 1 at offset+13 gives isContinue true.
        CategorySyncBean entity = new CategorySyncBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // filePath
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fileName
            cursor.getInt(offset + 3), // status
            cursor.getShort(offset + 4) != 0, // isWifi
            cursor.getShort(offset + 5) != 0, // uploadSucDelLocal
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // uid
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // fileType
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // spaceId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // deviceId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // is_cloud_space
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // errorStr
            cursor.getLong(offset + 12), // count
            cursor.getShort(offset + 13) != 0, // isContinue
            cursor.getLong(offset + 14) // modifiedTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CategorySyncBean entity, int offset) {
        // Overwrites every field of a bean that already exists from the same columns, keeping the
        // object identity for callers that hold it.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFilePath(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFileName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStatus(cursor.getInt(offset + 3));
        // Any nonzero stored value reads back as true; 0 reads back as false.
        entity.setIsWifi(cursor.getShort(offset + 4) != 0);
        entity.setUploadSucDelLocal(cursor.getShort(offset + 5) != 0);
        entity.setUid(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFileType(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSpaceId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDeviceId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setIs_cloud_space(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setErrorStr(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setCount(cursor.getLong(offset + 12));
        entity.setIsContinue(cursor.getShort(offset + 13) != 0);
        entity.setModifiedTime(cursor.getLong(offset + 14));
     }

    @Override
    protected final Long updateKeyAfterInsert(CategorySyncBean entity, long rowId) {
        // Puts the new SQLite row id on the bean so it can be updated or deleted by key
        // afterwards. The same id is returned as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CategorySyncBean entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CategorySyncBean entity) {
        // This reads entity.getId() without a null check, so entity must be non-null. A null id
        // means the bean has not been inserted.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update rows and refresh loaded beans through the in-place
        // readEntity.
        return true;
    }
    
}
