/*
 * Maps CategoryFileSyncBean to and from one SQLite table through greenDAO's AbstractDao. The
 * Properties ordinals, the column order in createTable, the 1-based bind slots in both bindValues
 * methods and the cursor offsets in both readEntity methods all follow one sequence. Property n is
 * bind slot n+1 and cursor column offset+n, so FILE_SIZE is ordinal 7, slot 8 and column offset+7.
 * An insert binds the entity, then updateKeyAfterInsert writes the new row id back onto it. Adding
 * or moving a column means changing all of these places together.
 */
package com.zh.thinnas.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zh.thinnas.db.bean.CategoryFileSyncBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CATEGORY_FILE_SYNC_BEAN".
 * One row per file or folder met while backing up a folder (see CategoryFileSyncDaoOpe).
*/
public class CategoryFileSyncBeanDao extends AbstractDao<CategoryFileSyncBean, Long> {

    /**
     * The SQL strings below repeat this name in quotes, so a rename has to change them too.
     */
    public static final String TABLENAME = "CATEGORY_FILE_SYNC_BEAN";

    /**
     * Properties of entity CategoryFileSyncBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property holds its ordinal, Java type, field name, primary-key flag and column
         * name. Id is the only key and maps to "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FilePath = new Property(1, String.class, "filePath", false, "FILE_PATH");
        public final static Property FileName = new Property(2, String.class, "fileName", false, "FILE_NAME");
        public final static Property ParentPath = new Property(3, String.class, "parentPath", false, "PARENT_PATH");
        public final static Property FileType = new Property(4, String.class, "fileType", false, "FILE_TYPE");
        /**
         * Primitive properties such as this boolean get NOT NULL columns. Object-typed properties
         * get nullable TEXT or INTEGER columns.
         */
        public final static Property IsDir = new Property(5, boolean.class, "isDir", false, "IS_DIR");
        public final static Property Md5 = new Property(6, String.class, "md5", false, "MD5");
        public final static Property FileSize = new Property(7, long.class, "fileSize", false, "FILE_SIZE");
        public final static Property Status = new Property(8, int.class, "status", false, "STATUS");
        public final static Property Chunk = new Property(9, int.class, "chunk", false, "CHUNK");
        public final static Property Chunks = new Property(10, int.class, "chunks", false, "CHUNKS");
        public final static Property ErrorStr = new Property(11, String.class, "errorStr", false, "ERROR_STR");
        public final static Property Uid = new Property(12, String.class, "uid", false, "UID");
        public final static Property SpaceId = new Property(13, String.class, "spaceId", false, "SPACE_ID");
        public final static Property DeviceId = new Property(14, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property Is_cloud_space = new Property(15, String.class, "is_cloud_space", false, "IS_CLOUD_SPACE");
        /**
         * This is the last ordinal, 16, so the table has 17 columns and the bind slots run from 1
         * to 17.
         */
        public final static Property QiNiuToken = new Property(16, String.class, "qiNiuToken", false, "QI_NIU_TOKEN");
    }


    /**
     * Builds the DAO without a session.
     */
    public CategoryFileSyncBeanDao(DaoConfig config) {
        super(config);
    }

    /**
     * Builds the DAO tied to the session that creates it.
     */
    public CategoryFileSyncBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement becomes CREATE TABLE IF NOT EXISTS, so running it on a
        // database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT stops SQLite from reusing the id of a deleted row. The primitive fields
        // are NOT NULL because readEntity reads them without an isNull check.
        db.execSQL("CREATE TABLE " + constraint + "\"CATEGORY_FILE_SYNC_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FILE_PATH\" TEXT," + // 1: filePath
                "\"FILE_NAME\" TEXT," + // 2: fileName
                "\"PARENT_PATH\" TEXT," + // 3: parentPath
                "\"FILE_TYPE\" TEXT," + // 4: fileType
                "\"IS_DIR\" INTEGER NOT NULL ," + // 5: isDir
                "\"MD5\" TEXT," + // 6: md5
                "\"FILE_SIZE\" INTEGER NOT NULL ," + // 7: fileSize
                "\"STATUS\" INTEGER NOT NULL ," + // 8: status
                "\"CHUNK\" INTEGER NOT NULL ," + // 9: chunk
                "\"CHUNKS\" INTEGER NOT NULL ," + // 10: chunks
                "\"ERROR_STR\" TEXT," + // 11: errorStr
                "\"UID\" TEXT," + // 12: uid
                "\"SPACE_ID\" TEXT," + // 13: spaceId
                "\"DEVICE_ID\" TEXT," + // 14: deviceId
                "\"IS_CLOUD_SPACE\" TEXT," + // 15: is_cloud_space
                "\"QI_NIU_TOKEN\" TEXT);"); // 16: qiNiuToken
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CATEGORY_FILE_SYNC_BEAN\"";
        db.execSQL(sql);
    }

    /**
     * Fills an insert or update statement through greenDAO's Database wrapper. The overload below
     * does the same for a raw Android SQLiteStatement, and the two must stay slot-for-slot
     * identical.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, CategoryFileSyncBean entity) {
        // Statements are reused between entities, so every slot is cleared first. A null field is
        // then left unbound and written as SQL NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves slot 1 unbound, so on insert SQLite assigns the next autoincrement id.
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
 
        String parentPath = entity.getParentPath();
        if (parentPath != null) {
            stmt.bindString(4, parentPath);
        }
 
        String fileType = entity.getFileType();
        if (fileType != null) {
            stmt.bindString(5, fileType);
        }
        // isDir has no null case and goes in as 1 or 0; a folder writes 1.
        stmt.bindLong(6, entity.getIsDir() ? 1L: 0L);
 
        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(7, md5);
        }
        // fileSize, status, chunk and chunks are primitives and are always bound, so a freshly
        // built bean writes 0 for each.
        stmt.bindLong(8, entity.getFileSize());
        stmt.bindLong(9, entity.getStatus());
        stmt.bindLong(10, entity.getChunk());
        stmt.bindLong(11, entity.getChunks());
 
        String errorStr = entity.getErrorStr();
        if (errorStr != null) {
            stmt.bindString(12, errorStr);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(13, uid);
        }
 
        String spaceId = entity.getSpaceId();
        if (spaceId != null) {
            stmt.bindString(14, spaceId);
        }
 
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(15, deviceId);
        }
 
        String is_cloud_space = entity.getIs_cloud_space();
        if (is_cloud_space != null) {
            stmt.bindString(16, is_cloud_space);
        }
 
        String qiNiuToken = entity.getQiNiuToken();
        if (qiNiuToken != null) {
            stmt.bindString(17, qiNiuToken);
        }
    }

    /**
     * Makes the same bindings as the DatabaseStatement overload, for when greenDAO works on a
     * plain Android SQLiteStatement.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CategoryFileSyncBean entity) {
        // Clearing matters here too: without it, a bean with a null uid would be written with the
        // uid bound for the entity before it.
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
 
        String parentPath = entity.getParentPath();
        if (parentPath != null) {
            stmt.bindString(4, parentPath);
        }
 
        String fileType = entity.getFileType();
        if (fileType != null) {
            stmt.bindString(5, fileType);
        }
        stmt.bindLong(6, entity.getIsDir() ? 1L: 0L);
 
        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(7, md5);
        }
        stmt.bindLong(8, entity.getFileSize());
        stmt.bindLong(9, entity.getStatus());
        stmt.bindLong(10, entity.getChunk());
        stmt.bindLong(11, entity.getChunks());
 
        String errorStr = entity.getErrorStr();
        if (errorStr != null) {
            stmt.bindString(12, errorStr);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(13, uid);
        }
 
        String spaceId = entity.getSpaceId();
        if (spaceId != null) {
            stmt.bindString(14, spaceId);
        }
 
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(15, deviceId);
        }
 
        String is_cloud_space = entity.getIs_cloud_space();
        if (is_cloud_space != null) {
            stmt.bindString(16, is_cloud_space);
        }
 
        String qiNiuToken = entity.getQiNiuToken();
        if (qiNiuToken != null) {
            stmt.bindString(17, qiNiuToken);
        }
    }

    /**
     * Reads only the key column. offset is the first column of this entity in the cursor, and it
     * is above 0 when other columns come before it in the row.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The isNull check keeps a NULL key as null; getLong alone would turn it into 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public CategoryFileSyncBean readEntity(Cursor cursor, int offset) {
        // Builds a new bean from cursor columns offset through offset+16 in property order.
        // Nullable columns go through isNull, so a NULL id stays null instead of becoming 0.
        // getShort(offset + 5) != 0 turns a stored 1 into isDir true.
        CategoryFileSyncBean entity = new CategoryFileSyncBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // filePath
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fileName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // parentPath
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // fileType
            cursor.getShort(offset + 5) != 0, // isDir
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // md5
            cursor.getLong(offset + 7), // fileSize
            cursor.getInt(offset + 8), // status
            cursor.getInt(offset + 9), // chunk
            cursor.getInt(offset + 10), // chunks
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // errorStr
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // uid
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // spaceId
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // deviceId
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // is_cloud_space
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16) // qiNiuToken
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CategoryFileSyncBean entity, int offset) {
        // Refills an existing bean in place from the same columns, for cases where the object
        // itself must be kept, such as a refresh.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFilePath(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFileName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setParentPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFileType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // A stored 0 gives false and any other value gives true.
        entity.setIsDir(cursor.getShort(offset + 5) != 0);
        entity.setMd5(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFileSize(cursor.getLong(offset + 7));
        entity.setStatus(cursor.getInt(offset + 8));
        entity.setChunk(cursor.getInt(offset + 9));
        entity.setChunks(cursor.getInt(offset + 10));
        entity.setErrorStr(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setUid(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setSpaceId(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setDeviceId(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setIs_cloud_space(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setQiNiuToken(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
     }

    @Override
    protected final Long updateKeyAfterInsert(CategoryFileSyncBean entity, long rowId) {
        // Copies the row id that SQLite returned onto the bean, so later update and delete calls
        // find this row. The returned value becomes the entity's key from then on.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CategoryFileSyncBean entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CategoryFileSyncBean entity) {
        // Unlike getKey, this dereferences entity directly, so entity must not be null. A bean
        // whose id is still null counts as not yet inserted.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows update calls and lets the in-place readEntity refill beans that
        // are already loaded.
        return true;
    }
    
}
