// Stands in for GreenDaoUpgradeHelper's MigrationHelper: upgrades a greenDAO database by copying
// each table's rows aside, dropping and re-creating all tables through the listener, and copying
// back the columns the new tables still have.
package com.github.yuweiguocn.library.greendao;

import android.database.Cursor;
import android.util.Log;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class MigrationHelper {
    private static final String TAG = "MigrationHelper";
    private static final String TEMP_SUFFIX = "_MIGRATION_TEMP";

    public interface ReCreateAllTableListener {
        void onCreateAllTables(Database db, boolean ifNotExists);

        void onDropAllTables(Database db, boolean ifExists);
    }

    private MigrationHelper() {
    }

    /**
     * Migrates the tables of the given DAO classes, or every table of the database when none is
     * given.
     */
    @SafeVarargs
    public static void migrate(Database database, ReCreateAllTableListener listener,
                               Class<? extends AbstractDao<?, ?>>... daoClasses) {
        List<String> tables = new ArrayList<>();
        if (daoClasses != null && daoClasses.length > 0) {
            for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
                tables.add(new DaoConfig(database, daoClass).tablename);
            }
        } else {
            tables.addAll(userTables(database));
        }

        List<String> saved = new ArrayList<>();
        for (String table : tables) {
            if (!userTables(database).contains(table)) continue;
            String temp = table + TEMP_SUFFIX;
            database.execSQL("DROP TABLE IF EXISTS " + quote(temp));
            database.execSQL("CREATE TEMPORARY TABLE " + quote(temp) + " AS SELECT * FROM " + quote(table));
            saved.add(table);
        }

        // A null listener throws a NullPointerException here, whereas the library then drops and
        // re-creates the tables through the given DAO classes itself.
        listener.onDropAllTables(database, true);
        // a table the listener did not drop keeps its rows as they are
        List<String> untouched = userTables(database);
        listener.onCreateAllTables(database, false);

        for (String table : saved) {
            String temp = table + TEMP_SUFFIX;
            if (untouched.contains(table)) {
                database.execSQL("DROP TABLE " + quote(temp));
                continue;
            }
            Set<String> kept = new LinkedHashSet<>(columns(database, "temp", temp));
            kept.retainAll(columns(database, "main", table));
            if (!kept.isEmpty()) {
                StringBuilder cols = new StringBuilder();
                for (String c : kept) {
                    if (cols.length() > 0) cols.append(',');
                    cols.append(quote(c));
                }
                database.execSQL("REPLACE INTO " + quote(table) + " (" + cols + ") SELECT " + cols + " FROM " + quote(temp));
            }
            database.execSQL("DROP TABLE " + quote(temp));
            Log.d(TAG, "migrated " + table + " keeping " + kept);
        }
    }

    private static List<String> userTables(Database db) {
        List<String> names = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name NOT LIKE ? ESCAPE '\\' AND name <> ?",
                new String[]{"table", "sqlite\\_%", "android_metadata"})) {
            while (c.moveToNext()) names.add(c.getString(0));
        }
        return names;
    }

    private static List<String> columns(Database db, String schema, String table) {
        List<String> names = new ArrayList<>();
        try (Cursor c = db.rawQuery("PRAGMA " + schema + ".table_info(" + quote(table) + ")", null)) {
            int nameIndex = c.getColumnIndex("name");
            while (c.moveToNext()) names.add(c.getString(nameIndex));
        }
        return names;
    }

    private static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }
}
