/*
 * Opens the greenDAO database under the given name. When the schema version rises, it migrates the
 * existing tables through MigrationHelper. The helper is given callbacks that create and drop all
 * tables through DaoMaster.
 */
package com.zh.thinnas.utils;

import android.content.Context;

import com.github.yuweiguocn.library.greendao.MigrationHelper;
import com.zh.thinnas.db.dao.DaoMaster;

import org.greenrobot.greendao.database.Database;

public class DBHelper extends DaoMaster.DevOpenHelper {
    public DBHelper(Context context, String name) {
        // Passes a null cursor factory, so the default one is used.
        super(context, name, null);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        LoggerUtils.INSTANCE.d("数据库版本 oldVersion:" + oldVersion + "newVersion:" + newVersion);
        // Equal or lower versions skip migration entirely.
        if (newVersion > oldVersion) {
            try {
                MigrationHelper.migrate(db, new MigrationHelper.ReCreateAllTableListener() {
                    @Override
                    public void onCreateAllTables(Database db, boolean ifNotExists) {
                        DaoMaster.createAllTables(db, ifNotExists);
                    }

                    @Override
                    public void onDropAllTables(Database db, boolean ifExists) {
                        DaoMaster.dropAllTables(db, ifExists);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
