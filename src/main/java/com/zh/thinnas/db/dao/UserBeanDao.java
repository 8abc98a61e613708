/*
 * Maps UserBean objects to rows of the USER_BEAN table and back. createTable and dropTable manage
 * the schema, and bindValues fills an insert or update statement from an entity. The readEntity
 * methods rebuild an entity from a cursor row. Both sides use one column order: statement
 * parameter n matches cursor column offset + n - 1, so parameter 2 holds uid and is read back at
 * offset + 1. The two list fields are stored as single text columns through the converters, which
 * turn each list into a string on write and back on read. After an insert, the new row id is
 * written back into the entity as its key.
 */
package com.zh.thinnas.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import com.zh.thinnas.db.bean.UserBean;
import com.zh.thinnas.db.bean.DeviceSpaceConverter;
import com.zh.thinnas.db.bean.TripartiteInf;
import com.zh.thinnas.db.bean.TripartiteInfConverter;
import com.zh.thinnas.model.DeviceSpaceBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "USER_BEAN".
 * One row per account; the unique index on UID makes insertOrReplace overwrite the stored user.
*/
public class UserBeanDao extends AbstractDao<UserBean, Long> {

    public static final String TABLENAME = "USER_BEAN";

    /**
     * Properties of entity UserBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal here matches the column position in createTable and the offset read in
         * readEntity, so adding or reordering a column means changing all three places together.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property Phone = new Property(2, String.class, "phone", false, "PHONE");
        public final static Property PassWord = new Property(3, String.class, "passWord", false, "PASS_WORD");
        public final static Property Token = new Property(4, String.class, "token", false, "TOKEN");
        public final static Property LoginName = new Property(5, String.class, "loginName", false, "LOGIN_NAME");
        public final static Property HeadImgUrl = new Property(6, String.class, "headImgUrl", false, "HEAD_IMG_URL");
        public final static Property Nickname = new Property(7, String.class, "nickname", false, "NICKNAME");
        public final static Property Grade = new Property(8, String.class, "grade", false, "GRADE");
        /**
         * int properties map to NOT NULL columns because a primitive has no null value to store.
         */
        public final static Property Pirce = new Property(9, int.class, "pirce", false, "PIRCE");
        public final static Property Today_pirce = new Property(10, int.class, "today_pirce", false, "TODAY_PIRCE");
        public final static Property UserDevices = new Property(11, String.class, "userDevices", false, "USER_DEVICES");
        public final static Property PlatformList = new Property(12, String.class, "platformList", false, "PLATFORM_LIST");
    }

    /**
     * One converter pair per DAO instance, shared by both bindValues methods and both readEntity
     * methods.
     */
    private final DeviceSpaceConverter userDevicesConverter = new DeviceSpaceConverter();
    private final TripartiteInfConverter platformListConverter = new TripartiteInfConverter();

    public UserBeanDao(DaoConfig config) {
        super(config);
    }

    public UserBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the prefix goes into both the table and the index statements, so
        // a second call on an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so a row inserted without an id gets a value
        // larger than any id used before in this table.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"UID\" TEXT," + // 1: uid
                "\"PHONE\" TEXT," + // 2: phone
                "\"PASS_WORD\" TEXT," + // 3: passWord
                "\"TOKEN\" TEXT," + // 4: token
                "\"LOGIN_NAME\" TEXT," + // 5: loginName
                "\"HEAD_IMG_URL\" TEXT," + // 6: headImgUrl
                "\"NICKNAME\" TEXT," + // 7: nickname
                "\"GRADE\" TEXT," + // 8: grade
                "\"PIRCE\" INTEGER NOT NULL ," + // 9: pirce
                "\"TODAY_PIRCE\" INTEGER NOT NULL ," + // 10: today_pirce
                "\"USER_DEVICES\" TEXT," + // 11: userDevices
                "\"PLATFORM_LIST\" TEXT);"); // 12: platformList
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_USER_BEAN_UID" +
                " ON \"USER_BEAN\"" +
                " (\"UID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists true avoids an error when the table is missing; SQLite drops the UID index
        // along with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserBean entity) {
        // Clearing first means a null field below leaves its parameter NULL, instead of keeping a
        // value bound for an earlier entity on the same statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // With no id, parameter 1 stays NULL, so SQLite assigns a new _id on insert, and
        // updateKeyAfterInsert copies it into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(3, phone);
        }
 
        String passWord = entity.getPassWord();
        if (passWord != null) {
            stmt.bindString(4, passWord);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(5, token);
        }
 
        String loginName = entity.getLoginName();
        if (loginName != null) {
            stmt.bindString(6, loginName);
        }
 
        String headImgUrl = entity.getHeadImgUrl();
        if (headImgUrl != null) {
            stmt.bindString(7, headImgUrl);
        }
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(8, nickname);
        }
 
        String grade = entity.getGrade();
        if (grade != null) {
            stmt.bindString(9, grade);
        }
        // Both int fields are bound without a null check, matching their NOT NULL columns; a value
        // of 0 is stored as 0.
        stmt.bindLong(10, entity.getPirce());
        stmt.bindLong(11, entity.getToday_pirce());
 
        List<DeviceSpaceBean> userDevices = entity.getUserDevices();
        if (userDevices != null) {
            // The whole list is saved as one string in USER_DEVICES. A null list leaves the column
            // NULL, while an empty list still goes through the converter.
            stmt.bindString(12, userDevicesConverter.convertToDatabaseValue(userDevices));
        }
 
        List<TripartiteInf> platformList = entity.getPlatformList();
        if (platformList != null) {
            stmt.bindString(13, platformListConverter.convertToDatabaseValue(platformList));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserBean entity) {
        // The bindings here mirror the DatabaseStatement version above for the Android
        // SQLiteStatement type, so both must change together.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(3, phone);
        }
 
        String passWord = entity.getPassWord();
        if (passWord != null) {
            stmt.bindString(4, passWord);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(5, token);
        }
 
        String loginName = entity.getLoginName();
        if (loginName != null) {
            stmt.bindString(6, loginName);
        }
 
        String headImgUrl = entity.getHeadImgUrl();
        if (headImgUrl != null) {
            stmt.bindString(7, headImgUrl);
        }
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(8, nickname);
        }
 
        String grade = entity.getGrade();
        if (grade != null) {
            stmt.bindString(9, grade);
        }
        stmt.bindLong(10, entity.getPirce());
        stmt.bindLong(11, entity.getToday_pirce());
 
        List<DeviceSpaceBean> userDevices = entity.getUserDevices();
        if (userDevices != null) {
            stmt.bindString(12, userDevicesConverter.convertToDatabaseValue(userDevices));
        }
 
        List<TripartiteInf> platformList = entity.getPlatformList();
        if (platformList != null) {
            stmt.bindString(13, platformListConverter.convertToDatabaseValue(platformList));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the entity's first column, so it is read at offset + 0; offset lets the
        // entity's columns start later in a cursor that holds other columns first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public UserBean readEntity(Cursor cursor, int offset) {
        // Checking isNull first keeps a NULL column as a null field, and the converters run only
        // on non-null text, so a NULL list column gives null rather than an empty list. The two
        // int columns are NOT NULL, so they are read without the check.
        UserBean entity = new UserBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // phone
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // passWord
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // token
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // loginName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // headImgUrl
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // nickname
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // grade
            cursor.getInt(offset + 9), // pirce
            cursor.getInt(offset + 10), // today_pirce
            cursor.isNull(offset + 11) ? null : userDevicesConverter.convertToEntityProperty(cursor.getString(offset + 11)), // userDevices
            cursor.isNull(offset + 12) ? null : platformListConverter.convertToEntityProperty(cursor.getString(offset + 12)) // platformList
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserBean entity, int offset) {
        // Refills an existing object in place with the same column mapping as the constructor
        // path, overwriting every field including id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPhone(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPassWord(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setToken(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLoginName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setHeadImgUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setNickname(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setGrade(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPirce(cursor.getInt(offset + 9));
        entity.setToday_pirce(cursor.getInt(offset + 10));
        entity.setUserDevices(cursor.isNull(offset + 11) ? null : userDevicesConverter.convertToEntityProperty(cursor.getString(offset + 11)));
        entity.setPlatformList(cursor.isNull(offset + 12) ? null : platformListConverter.convertToEntityProperty(cursor.getString(offset + 12)));
     }

    @Override
    protected final Long updateKeyAfterInsert(UserBean entity, long rowId) {
        // For an INTEGER PRIMARY KEY table, the rowid SQLite returns is the _id value, so storing
        // it lets later updates and deletes find this row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserBean entity) {
        // A null entity gives a null key rather than failing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserBean entity) {
        // An entity whose id is still null counts as not yet inserted.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
