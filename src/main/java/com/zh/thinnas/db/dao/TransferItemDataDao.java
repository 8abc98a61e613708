/*
 * Maps TransferItemData objects to rows of the TRANSFER_ITEM_DATA SQLite table through greenDAO's
 * AbstractDao, keyed by a Long row id. The Properties ordinals fix one column order that every
 * method relies on. createTable builds the table and a unique composite index. The bindValues
 * overloads write an entity into a statement at position ordinal + 1, and the readEntity methods
 * read it back from cursor column offset + ordinal. After an insert, updateKeyAfterInsert copies
 * the new row id into the entity, so adding or moving a column means changing all of these places
 * together.
 */
package com.zh.thinnas.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zh.thinnas.db.bean.TransferItemData;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for TransferItemData with a Long primary key; the generic AbstractDao drives its insert,
 * query, update and delete calls through the bind, read and key methods below.
 */
public class TransferItemDataDao extends AbstractDao<TransferItemData, Long> {

    /**
     * Must equal the quoted table name used in the CREATE and DROP statements, which repeat it
     * literally.
     */
    public static final String TABLENAME = "TRANSFER_ITEM_DATA";

    /**
     * Each Property lists its ordinal, Java type, field name, primary-key flag and column name.
     * The ordinal is the cursor column relative to offset and one less than the bind position; for
     * example FilePath has ordinal 6, so it is read from offset + 6 and bound at position 7.
     */
    public static class Properties {
        /**
         * The only property flagged as primary key, stored in the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Current = new Property(1, long.class, "current", false, "CURRENT");
        public final static Property FileSize = new Property(2, long.class, "fileSize", false, "FILE_SIZE");
        public final static Property ErrorStr = new Property(3, String.class, "errorStr", false, "ERROR_STR");
        public final static Property FileId = new Property(4, String.class, "fileId", false, "FILE_ID");
        public final static Property FileName = new Property(5, String.class, "fileName", false, "FILE_NAME");
        public final static Property FilePath = new Property(6, String.class, "filePath", false, "FILE_PATH");
        /**
         * Boolean properties are stored as INTEGER 0 or 1, because SQLite has no boolean column
         * type.
         */
        public final static Property IsDir = new Property(7, boolean.class, "isDir", false, "IS_DIR");
        public final static Property UploadSucDelLocal = new Property(8, boolean.class, "uploadSucDelLocal", false, "UPLOAD_SUC_DEL_LOCAL");
        public final static Property FileType = new Property(9, String.class, "fileType", false, "FILE_TYPE");
        public final static Property ParentId = new Property(10, String.class, "parentId", false, "PARENT_ID");
        public final static Property IsUpload = new Property(11, boolean.class, "isUpload", false, "IS_UPLOAD");
        public final static Property Status = new Property(12, int.class, "status", false, "STATUS");
        public final static Property Chunk = new Property(13, int.class, "chunk", false, "CHUNK");
        public final static Property Chunks = new Property(14, int.class, "chunks", false, "CHUNKS");
        /**
         * The only floating-point property, stored as REAL and bound with bindDouble.
         */
        public final static Property Precent = new Property(15, double.class, "precent", false, "PRECENT");
        public final static Property Uid = new Property(16, String.class, "uid", false, "UID");
        public final static Property SpaceId = new Property(17, String.class, "spaceId", false, "SPACE_ID");
        public final static Property DeviceId = new Property(18, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property Is_cloud_space = new Property(19, String.class, "is_cloud_space", false, "IS_CLOUD_SPACE");
        public final static Property CreateTime = new Property(20, long.class, "createTime", false, "CREATE_TIME");
        public final static Property Md5 = new Property(21, String.class, "md5", false, "MD5");
        public final static Property UploadDir = new Property(22, String.class, "uploadDir", false, "UPLOAD_DIR");
    }


    public TransferItemDataDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes the session on to AbstractDao together with the table configuration.
     */
    public TransferItemDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is applied to both the table and the index, so a repeated call with
        // ifNotExists true succeeds for both statements instead of failing on the index.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns backed by Java primitives are NOT NULL, while String columns and the Long id may
        // hold NULL. This matches bindValues, which skips null strings and leaves their positions
        // unbound.
        db.execSQL("CREATE TABLE " + constraint + "\"TRANSFER_ITEM_DATA\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CURRENT\" INTEGER NOT NULL ," + // 1: current
                "\"FILE_SIZE\" INTEGER NOT NULL ," + // 2: fileSize
                "\"ERROR_STR\" TEXT," + // 3: errorStr
                "\"FILE_ID\" TEXT," + // 4: fileId
                "\"FILE_NAME\" TEXT," + // 5: fileName
                "\"FILE_PATH\" TEXT," + // 6: filePath
                "\"IS_DIR\" INTEGER NOT NULL ," + // 7: isDir
                "\"UPLOAD_SUC_DEL_LOCAL\" INTEGER NOT NULL ," + // 8: uploadSucDelLocal
                "\"FILE_TYPE\" TEXT," + // 9: fileType
                "\"PARENT_ID\" TEXT," + // 10: parentId
                "\"IS_UPLOAD\" INTEGER NOT NULL ," + // 11: isUpload
                "\"STATUS\" INTEGER NOT NULL ," + // 12: status
                "\"CHUNK\" INTEGER NOT NULL ," + // 13: chunk
                "\"CHUNKS\" INTEGER NOT NULL ," + // 14: chunks
                "\"PRECENT\" REAL NOT NULL ," + // 15: precent
                "\"UID\" TEXT," + // 16: uid
                "\"SPACE_ID\" TEXT," + // 17: spaceId
                "\"DEVICE_ID\" TEXT," + // 18: deviceId
                "\"IS_CLOUD_SPACE\" TEXT," + // 19: is_cloud_space
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 20: createTime
                "\"MD5\" TEXT," + // 21: md5
                "\"UPLOAD_DIR\" TEXT);"); // 22: uploadDir
        // A plain insert fails when another row already has the same seven-column combination.
        // SQLite treats NULLs in a unique index as distinct, so rows with a NULL in any of these
        // columns never collide with each other.
        db.execSQL("CREATE UNIQUE INDEX " + constraint +  "IDX_TRANSFER_ITEM_DATA_FILE_PATH" +
                "_FILE_TYPE" +
                "_SPACE_ID_DEVICE_ID_IS_CLOUD_SPACE" +
                "_UPLOAD_DIR_UID ON \"TRANSFER_ITEM_DATA\" (" +
                "\"FILE_PATH\" ASC," +
                "\"FILE_TYPE\" ASC," +
                "\"SPACE_ID\" ASC," +
                "\"DEVICE_ID\" ASC," +
                "\"IS_CLOUD_SPACE\" ASC," +
                "\"UPLOAD_DIR\" ASC," +
                "\"UID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, executing this on a database that lacks the table throws instead of
        // doing nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRANSFER_ITEM_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TransferItemData entity) {
        // The statement is reused across entities, and null fields are skipped rather than bound.
        // Without clearing, a null field would keep the previous entity's value at that position.
        stmt.clearBindings();
 
        // A null id leaves position 1 unbound, so NULL is inserted and SQLite's AUTOINCREMENT
        // assigns the next row id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bind positions are 1-based and equal ordinal + 1, so current (ordinal 1) goes to
        // position 2.
        stmt.bindLong(2, entity.getCurrent());
        stmt.bindLong(3, entity.getFileSize());
 
        String errorStr = entity.getErrorStr();
        if (errorStr != null) {
            stmt.bindString(4, errorStr);
        }
 
        String fileId = entity.getFileId();
        if (fileId != null) {
            stmt.bindString(5, fileId);
        }
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(6, fileName);
        }
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(7, filePath);
        }
        // Booleans become 1L or 0L, which readEntity turns back into booleans with != 0.
        stmt.bindLong(8, entity.getIsDir() ? 1L: 0L);
        stmt.bindLong(9, entity.getUploadSucDelLocal() ? 1L: 0L);
 
        String fileType = entity.getFileType();
        if (fileType != null) {
            stmt.bindString(10, fileType);
        }
 
        String parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindString(11, parentId);
        }
        stmt.bindLong(12, entity.getIsUpload() ? 1L: 0L);
        // The int fields status, chunk and chunks are widened to long for binding and read back
        // with getInt.
        stmt.bindLong(13, entity.getStatus());
        stmt.bindLong(14, entity.getChunk());
        stmt.bindLong(15, entity.getChunks());
        stmt.bindDouble(16, entity.getPrecent());
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(17, uid);
        }
 
        String spaceId = entity.getSpaceId();
        if (spaceId != null) {
            stmt.bindString(18, spaceId);
        }
 
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(19, deviceId);
        }
 
        // Despite its name, is_cloud_space is a String column, bound and read as text like the
        // other String fields.
        String is_cloud_space = entity.getIs_cloud_space();
        if (is_cloud_space != null) {
            stmt.bindString(20, is_cloud_space);
        }
        stmt.bindLong(21, entity.getCreateTime());
 
        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(22, md5);
        }
 
        String uploadDir = entity.getUploadDir();
        if (uploadDir != null) {
            stmt.bindString(23, uploadDir);
        }
    }

    /**
     * Same mapping as the DatabaseStatement overload but for Android's SQLiteStatement. Any change
     * to positions or null handling must be made in both overloads.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TransferItemData entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getCurrent());
        stmt.bindLong(3, entity.getFileSize());
 
        String errorStr = entity.getErrorStr();
        if (errorStr != null) {
            stmt.bindString(4, errorStr);
        }
 
        String fileId = entity.getFileId();
        if (fileId != null) {
            stmt.bindString(5, fileId);
        }
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(6, fileName);
        }
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(7, filePath);
        }
        stmt.bindLong(8, entity.getIsDir() ? 1L: 0L);
        stmt.bindLong(9, entity.getUploadSucDelLocal() ? 1L: 0L);
 
        String fileType = entity.getFileType();
        if (fileType != null) {
            stmt.bindString(10, fileType);
        }
 
        String parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindString(11, parentId);
        }
        stmt.bindLong(12, entity.getIsUpload() ? 1L: 0L);
        stmt.bindLong(13, entity.getStatus());
        stmt.bindLong(14, entity.getChunk());
        stmt.bindLong(15, entity.getChunks());
        stmt.bindDouble(16, entity.getPrecent());
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(17, uid);
        }
 
        String spaceId = entity.getSpaceId();
        if (spaceId != null) {
            stmt.bindString(18, spaceId);
        }
 
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(19, deviceId);
        }
 
        String is_cloud_space = entity.getIs_cloud_space();
        if (is_cloud_space != null) {
            stmt.bindString(20, is_cloud_space);
        }
        stmt.bindLong(21, entity.getCreateTime());
 
        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(22, md5);
        }
 
        String uploadDir = entity.getUploadDir();
        if (uploadDir != null) {
            stmt.bindString(23, uploadDir);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, and a NULL _id yields a null key
        // rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TransferItemData readEntity(Cursor cursor, int offset) {
        // Builds a new entity by passing constructor arguments in ordinal order. offset is the
        // cursor column where this entity's columns begin, so the same code works when they do not
        // start at column 0.
        TransferItemData entity = new TransferItemData(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // current
            cursor.getLong(offset + 2), // fileSize
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // errorStr
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // fileId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // fileName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // filePath
            cursor.getShort(offset + 7) != 0, // isDir
            cursor.getShort(offset + 8) != 0, // uploadSucDelLocal
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // fileType
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // parentId
            cursor.getShort(offset + 11) != 0, // isUpload
            cursor.getInt(offset + 12), // status
            cursor.getInt(offset + 13), // chunk
            cursor.getInt(offset + 14), // chunks
            cursor.getDouble(offset + 15), // precent
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // uid
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // spaceId
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // deviceId
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // is_cloud_space
            cursor.getLong(offset + 20), // createTime
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // md5
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22) // uploadDir
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TransferItemData entity, int offset) {
        // Refills an existing instance in place instead of allocating one, using the same column
        // offsets and null checks as the constructor-based readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCurrent(cursor.getLong(offset + 1));
        entity.setFileSize(cursor.getLong(offset + 2));
        entity.setErrorStr(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFileId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFileName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFilePath(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIsDir(cursor.getShort(offset + 7) != 0);
        entity.setUploadSucDelLocal(cursor.getShort(offset + 8) != 0);
        entity.setFileType(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setParentId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setIsUpload(cursor.getShort(offset + 11) != 0);
        entity.setStatus(cursor.getInt(offset + 12));
        entity.setChunk(cursor.getInt(offset + 13));
        entity.setChunks(cursor.getInt(offset + 14));
        entity.setPrecent(cursor.getDouble(offset + 15));
        entity.setUid(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setSpaceId(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setDeviceId(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setIs_cloud_space(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setCreateTime(cursor.getLong(offset + 20));
        entity.setMd5(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setUploadDir(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(TransferItemData entity, long rowId) {
        // Writes the row id returned by the insert back into the entity, so it has a key for later
        // updates and deletes, and returns it boxed as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TransferItemData entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(TransferItemData entity) {
        // An entity that has never been inserted and has no id set reports no key.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run update operations for this entity type.
        return true;
    }
    
}
