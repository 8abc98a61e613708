/*
 * Maps FileBean objects to rows of the FILE_BEAN table through greenDAO's AbstractDao, which calls
 * createTable and dropTable for the schema, bindValues when writing and readEntity when loading.
 * The Properties ordinals, the column order in createTable, the 1-based bind indexes and the
 * cursor offsets all describe the same 31 columns in the same order, so adding or moving a column
 * means changing all four places together. The table has no primary key: the key type is Void and
 * the key methods return null or false, so no row is tied to an entity by id. The sub picture list
 * is the only field that passes through a converter, and the one boolean is stored as 1 or 0; the
 * other fields go straight to TEXT, REAL or INTEGER columns.
 */
package com.zh.thinnas.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zh.thinnas.db.bean.FileBean;
import com.zh.thinnas.db.bean.SubPicListConverter;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "FILE_BEAN".
*/
public class FileBeanDao extends AbstractDao<FileBean, Void> {

    /**
     * Table name, matching the quoted name used in the CREATE and DROP statements below.
     */
    public static final String TABLENAME = "FILE_BEAN";

    /**
     * Properties of entity FileBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property gives its ordinal (the column's position, one less than its bind index),
         * the Java type, the field name, whether it is the primary key (false for every column
         * here) and the SQL column name; query builders use these to name columns.
         */
        public final static Property FileName = new Property(0, String.class, "fileName", false, "FILE_NAME");
        public final static Property FileId = new Property(1, String.class, "fileId", false, "FILE_ID");
        public final static Property FileType = new Property(2, String.class, "fileType", false, "FILE_TYPE");
        public final static Property ParentId = new Property(3, String.class, "parentId", false, "PARENT_ID");
        /**
         * fileSize is a float field, but it is stored in a REAL column, bound with bindDouble and
         * read back with getFloat.
         */
        public final static Property FileSize = new Property(4, float.class, "fileSize", false, "FILE_SIZE");
        public final static Property CreateTime = new Property(5, long.class, "createTime", false, "CREATE_TIME");
        public final static Property UpdateTime = new Property(6, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property FileSnapshot = new Property(7, String.class, "fileSnapshot", false, "FILE_SNAPSHOT");
        public final static Property FilePath = new Property(8, String.class, "filePath", false, "FILE_PATH");
        public final static Property Uid = new Property(9, String.class, "uid", false, "UID");
        public final static Property User_mark = new Property(10, String.class, "user_mark", false, "USER_MARK");
        public final static Property Md5 = new Property(11, String.class, "md5", false, "MD5");
        public final static Property IsCollected = new Property(12, int.class, "isCollected", false, "IS_COLLECTED");
        public final static Property Sub_picture = new Property(13, String.class, "sub_picture", false, "SUB_PICTURE");
        public final static Property Duration = new Property(14, String.class, "duration", false, "DURATION");
        public final static Property Ext = new Property(15, String.class, "ext", false, "EXT");
        /**
         * The four DIR_TYPE_*_COUNT properties are int fields in INTEGER NOT NULL columns, so
         * queries can compare them as numbers.
         */
        public final static Property Dir_type_file_count = new Property(16, int.class, "dir_type_file_count", false, "DIR_TYPE_FILE_COUNT");
        public final static Property Dir_type_picture_count = new Property(17, int.class, "dir_type_picture_count", false, "DIR_TYPE_PICTURE_COUNT");
        public final static Property Dir_type_video_count = new Property(18, int.class, "dir_type_video_count", false, "DIR_TYPE_VIDEO_COUNT");
        public final static Property Dir_type_audio_count = new Property(19, int.class, "dir_type_audio_count", false, "DIR_TYPE_AUDIO_COUNT");
        public final static Property IsPrivate = new Property(20, int.class, "isPrivate", false, "IS_PRIVATE");
        public final static Property Space_id = new Property(21, String.class, "space_id", false, "SPACE_ID");
        public final static Property Device_id = new Property(22, String.class, "device_id", false, "DEVICE_ID");
        public final static Property Tag_space = new Property(23, int.class, "tag_space", false, "TAG_SPACE");
        public final static Property Ai_mark = new Property(24, String.class, "ai_mark", false, "AI_MARK");
        public final static Property SubdirCount = new Property(25, int.class, "subdirCount", false, "SUBDIR_COUNT");
        public final static Property SpanSize = new Property(26, int.class, "spanSize", false, "SPAN_SIZE");
        public final static Property Pwd = new Property(27, String.class, "pwd", false, "PWD");
        public final static Property Des = new Property(28, String.class, "des", false, "DES");
        /**
         * Boolean field stored as INTEGER 1 or 0; bindValues and readEntity do the conversion.
         */
        public final static Property IsLoadThumbnailPath = new Property(29, boolean.class, "isLoadThumbnailPath", false, "IS_LOAD_THUMBNAIL_PATH");
        public final static Property CacheType = new Property(30, String.class, "cacheType", false, "CACHE_TYPE");
    }

    /**
     * One converter instance is shared by both bindValues overloads and both readEntity methods,
     * so the TEXT written for sub_picture is read back through the matching
     * convertToDatabaseValue/convertToEntityProperty pair.
     */
    private final SubPicListConverter sub_pictureConverter = new SubPicListConverter();

    public FileBeanDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Variant that also passes the DaoSession to AbstractDao; the one-argument constructor passes
     * only the config.
     */
    public FileBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns backed by primitive fields are declared NOT NULL and are always bound; columns
        // backed by String or List fields allow NULL, which is what an unbound parameter writes.
        db.execSQL("CREATE TABLE " + constraint + "\"FILE_BEAN\" (" + //
                "\"FILE_NAME\" TEXT," + // 0: fileName
                "\"FILE_ID\" TEXT," + // 1: fileId
                "\"FILE_TYPE\" TEXT," + // 2: fileType
                "\"PARENT_ID\" TEXT," + // 3: parentId
                "\"FILE_SIZE\" REAL NOT NULL ," + // 4: fileSize
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 5: createTime
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 6: updateTime
                "\"FILE_SNAPSHOT\" TEXT," + // 7: fileSnapshot
                "\"FILE_PATH\" TEXT," + // 8: filePath
                "\"UID\" TEXT," + // 9: uid
                "\"USER_MARK\" TEXT," + // 10: user_mark
                "\"MD5\" TEXT," + // 11: md5
                "\"IS_COLLECTED\" INTEGER NOT NULL ," + // 12: isCollected
                "\"SUB_PICTURE\" TEXT," + // 13: sub_picture
                "\"DURATION\" TEXT," + // 14: duration
                "\"EXT\" TEXT," + // 15: ext
                "\"DIR_TYPE_FILE_COUNT\" INTEGER NOT NULL ," + // 16: dir_type_file_count
                "\"DIR_TYPE_PICTURE_COUNT\" INTEGER NOT NULL ," + // 17: dir_type_picture_count
                "\"DIR_TYPE_VIDEO_COUNT\" INTEGER NOT NULL ," + // 18: dir_type_video_count
                "\"DIR_TYPE_AUDIO_COUNT\" INTEGER NOT NULL ," + // 19: dir_type_audio_count
                "\"IS_PRIVATE\" INTEGER NOT NULL ," + // 20: isPrivate
                "\"SPACE_ID\" TEXT," + // 21: space_id
                "\"DEVICE_ID\" TEXT," + // 22: device_id
                "\"TAG_SPACE\" INTEGER NOT NULL ," + // 23: tag_space
                "\"AI_MARK\" TEXT," + // 24: ai_mark
                "\"SUBDIR_COUNT\" INTEGER NOT NULL ," + // 25: subdirCount
                "\"SPAN_SIZE\" INTEGER NOT NULL ," + // 26: spanSize
                "\"PWD\" TEXT," + // 27: pwd
                "\"DES\" TEXT," + // 28: des
                "\"IS_LOAD_THUMBNAIL_PATH\" INTEGER NOT NULL ," + // 29: isLoadThumbnailPath
                "\"CACHE_TYPE\" TEXT);"); // 30: cacheType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist raises an SQL error; with true
        // it does nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FILE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FileBean entity) {
        // The same compiled statement can be used for many entities, so earlier bindings must be
        // cleared: without this, an entity whose fileName is null would be written with the
        // previous entity's fileName instead of NULL.
        stmt.clearBindings();
 
        // Nullable fields are bound only when non-null; a skipped index stays cleared and is
        // written as SQL NULL.
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(1, fileName);
        }
 
        String fileId = entity.getFileId();
        if (fileId != null) {
            stmt.bindString(2, fileId);
        }
 
        String fileType = entity.getFileType();
        if (fileType != null) {
            stmt.bindString(3, fileType);
        }
 
        String parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindString(4, parentId);
        }
        // Primitive fields are bound unconditionally, matching their NOT NULL columns.
        stmt.bindDouble(5, entity.getFileSize());
        stmt.bindLong(6, entity.getCreateTime());
        stmt.bindLong(7, entity.getUpdateTime());
 
        String fileSnapshot = entity.getFileSnapshot();
        if (fileSnapshot != null) {
            stmt.bindString(8, fileSnapshot);
        }
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(9, filePath);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(10, uid);
        }
 
        String user_mark = entity.getUser_mark();
        if (user_mark != null) {
            stmt.bindString(11, user_mark);
        }
 
        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(12, md5);
        }
        stmt.bindLong(13, entity.getIsCollected());
 
        // A null list leaves index 14 as NULL; a non-null list, even an empty one, is turned into
        // a string by the converter and stored as TEXT.
        List<String> sub_picture = entity.getSub_picture();
        if (sub_picture != null) {
            stmt.bindString(14, sub_pictureConverter.convertToDatabaseValue(sub_picture));
        }
 
        String duration = entity.getDuration();
        if (duration != null) {
            stmt.bindString(15, duration);
        }
 
        String ext = entity.getExt();
        if (ext != null) {
            stmt.bindString(16, ext);
        }
        // The four directory counters and the later int fields are bound as longs; int values
        // widen to long without loss.
        stmt.bindLong(17, entity.getDir_type_file_count());
        stmt.bindLong(18, entity.getDir_type_picture_count());
        stmt.bindLong(19, entity.getDir_type_video_count());
        stmt.bindLong(20, entity.getDir_type_audio_count());
        stmt.bindLong(21, entity.getIsPrivate());
 
        String space_id = entity.getSpace_id();
        if (space_id != null) {
            stmt.bindString(22, space_id);
        }
 
        String device_id = entity.getDevice_id();
        if (device_id != null) {
            stmt.bindString(23, device_id);
        }
        stmt.bindLong(24, entity.getTag_space());
 
        String ai_mark = entity.getAi_mark();
        if (ai_mark != null) {
            stmt.bindString(25, ai_mark);
        }
        stmt.bindLong(26, entity.getSubdirCount());
        stmt.bindLong(27, entity.getSpanSize());
 
        String pwd = entity.getPwd();
        if (pwd != null) {
            stmt.bindString(28, pwd);
        }
 
        String des = entity.getDes();
        if (des != null) {
            stmt.bindString(29, des);
        }
        // The boolean becomes 1 for true and 0 for false, since the column is an INTEGER.
        stmt.bindLong(30, entity.getIsLoadThumbnailPath() ? 1L: 0L);
 
        String cacheType = entity.getCacheType();
        if (cacheType != null) {
            stmt.bindString(31, cacheType);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload but against Android's SQLiteStatement; the
     * two bodies must bind identical indexes, or writes through one path would put values in the
     * wrong columns.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, FileBean entity) {
        // Cleared for the same reason as in the other overload, so null fields do not keep a
        // previous entity's value.
        stmt.clearBindings();
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(1, fileName);
        }
 
        String fileId = entity.getFileId();
        if (fileId != null) {
            stmt.bindString(2, fileId);
        }
 
        String fileType = entity.getFileType();
        if (fileType != null) {
            stmt.bindString(3, fileType);
        }
 
        String parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindString(4, parentId);
        }
        stmt.bindDouble(5, entity.getFileSize());
        stmt.bindLong(6, entity.getCreateTime());
        stmt.bindLong(7, entity.getUpdateTime());
 
        String fileSnapshot = entity.getFileSnapshot();
        if (fileSnapshot != null) {
            stmt.bindString(8, fileSnapshot);
        }
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(9, filePath);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(10, uid);
        }
 
        String user_mark = entity.getUser_mark();
        if (user_mark != null) {
            stmt.bindString(11, user_mark);
        }
 
        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(12, md5);
        }
        stmt.bindLong(13, entity.getIsCollected());
 
        List<String> sub_picture = entity.getSub_picture();
        if (sub_picture != null) {
            // Uses the same converter as the other overload, so both paths store the same text for
            // a given list.
            stmt.bindString(14, sub_pictureConverter.convertToDatabaseValue(sub_picture));
        }
 
        String duration = entity.getDuration();
        if (duration != null) {
            stmt.bindString(15, duration);
        }
 
        String ext = entity.getExt();
        if (ext != null) {
            stmt.bindString(16, ext);
        }
        stmt.bindLong(17, entity.getDir_type_file_count());
        stmt.bindLong(18, entity.getDir_type_picture_count());
        stmt.bindLong(19, entity.getDir_type_video_count());
        stmt.bindLong(20, entity.getDir_type_audio_count());
        stmt.bindLong(21, entity.getIsPrivate());
 
        String space_id = entity.getSpace_id();
        if (space_id != null) {
            stmt.bindString(22, space_id);
        }
 
        String device_id = entity.getDevice_id();
        if (device_id != null) {
            stmt.bindString(23, device_id);
        }
        stmt.bindLong(24, entity.getTag_space());
 
        String ai_mark = entity.getAi_mark();
        if (ai_mark != null) {
            stmt.bindString(25, ai_mark);
        }
        stmt.bindLong(26, entity.getSubdirCount());
        stmt.bindLong(27, entity.getSpanSize());
 
        String pwd = entity.getPwd();
        if (pwd != null) {
            stmt.bindString(28, pwd);
        }
 
        String des = entity.getDes();
        if (des != null) {
            stmt.bindString(29, des);
        }
        // true is stored as 1 and false as 0, matching the other overload.
        stmt.bindLong(30, entity.getIsLoadThumbnailPath() ? 1L: 0L);
 
        String cacheType = entity.getCacheType();
        if (cacheType != null) {
            stmt.bindString(31, cacheType);
        }
    }

    /**
     * Returns null because FileBean has no key column, so there is no id to read from the cursor.
     */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    @Override
    public FileBean readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, so table column n is read at
        // offset + n; with offset 0, CACHE_TYPE is read at index 30, and with offset 5 it is read
        // at 35. Nullable columns are checked with isNull so SQL NULL becomes Java null, while NOT
        // NULL columns are read directly. Each argument is tagged with the field it fills, in
        // column order.
        FileBean entity = new FileBean( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // fileName
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fileId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fileType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // parentId
            cursor.getFloat(offset + 4), // fileSize
            cursor.getLong(offset + 5), // createTime
            cursor.getLong(offset + 6), // updateTime
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // fileSnapshot
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // filePath
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // uid
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // user_mark
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // md5
            cursor.getInt(offset + 12), // isCollected
            cursor.isNull(offset + 13) ? null : sub_pictureConverter.convertToEntityProperty(cursor.getString(offset + 13)), // sub_picture
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // duration
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // ext
            cursor.getInt(offset + 16), // dir_type_file_count
            cursor.getInt(offset + 17), // dir_type_picture_count
            cursor.getInt(offset + 18), // dir_type_video_count
            cursor.getInt(offset + 19), // dir_type_audio_count
            cursor.getInt(offset + 20), // isPrivate
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // space_id
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // device_id
            cursor.getInt(offset + 23), // tag_space
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // ai_mark
            cursor.getInt(offset + 25), // subdirCount
            cursor.getInt(offset + 26), // spanSize
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // pwd
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // des
            cursor.getShort(offset + 29) != 0, // isLoadThumbnailPath
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30) // cacheType
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, FileBean entity, int offset) {
        // Fills an existing instance instead of constructing one, using the same offsets and null
        // handling as the constructor-based readEntity; both must change together when a column
        // changes.
        entity.setFileName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setFileId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFileType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setParentId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // Primitive columns are read without an isNull check because createTable declares them NOT
        // NULL.
        entity.setFileSize(cursor.getFloat(offset + 4));
        entity.setCreateTime(cursor.getLong(offset + 5));
        entity.setUpdateTime(cursor.getLong(offset + 6));
        entity.setFileSnapshot(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setFilePath(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUid(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUser_mark(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setMd5(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setIsCollected(cursor.getInt(offset + 12));
        // A NULL SUB_PICTURE column yields a null list rather than an empty one; otherwise the
        // stored text is turned back into a list by the converter.
        entity.setSub_picture(cursor.isNull(offset + 13) ? null : sub_pictureConverter.convertToEntityProperty(cursor.getString(offset + 13)));
        entity.setDuration(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setExt(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setDir_type_file_count(cursor.getInt(offset + 16));
        entity.setDir_type_picture_count(cursor.getInt(offset + 17));
        entity.setDir_type_video_count(cursor.getInt(offset + 18));
        entity.setDir_type_audio_count(cursor.getInt(offset + 19));
        entity.setIsPrivate(cursor.getInt(offset + 20));
        entity.setSpace_id(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setDevice_id(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setTag_space(cursor.getInt(offset + 23));
        entity.setAi_mark(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setSubdirCount(cursor.getInt(offset + 25));
        entity.setSpanSize(cursor.getInt(offset + 26));
        entity.setPwd(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setDes(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        // Any non-zero value in IS_LOAD_THUMBNAIL_PATH reads back as true, so the 1 written by
        // bindValues comes back as true and 0 as false.
        entity.setIsLoadThumbnailPath(cursor.getShort(offset + 29) != 0);
        entity.setCacheType(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
     }
    
    /**
     * With no key column, the row id SQLite assigns on insert is not stored on the entity, and
     * null is returned.
     */
    @Override
    protected final Void updateKeyAfterInsert(FileBean entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /**
     * Returns null for every FileBean, since there is no key field to expose.
     */
    @Override
    public Void getKey(FileBean entity) {
        return null;
    }

    /**
     * Always false because FileBean carries no key, so AbstractDao code that branches on hasKey
     * treats each FileBean as having none.
     */
    @Override
    public boolean hasKey(FileBean entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
