package com.appnext.base.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.appnext.base.database.model.OperationConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * the SDK's SQLite database: one table of operation configs, one row per operation key.
 * SdkInitializer.init prepares it; before that getInstance returns null.
 */
public final class OperationDatabase extends SQLiteOpenHelper {
    private static final String DB_NAME = "appnext_base.db";
    private static final int DB_VERSION = 1;

    private static final String TABLE_CONFIG = "config";
    private static final String COL_KEY = "key";
    private static final String COL_STATUS = "status";
    private static final String COL_SAMPLE = "sample";
    private static final String COL_SAMPLE_TYPE = "sample_type";
    private static final String COL_CYCLE = "cycle";
    private static final String COL_CYCLE_TYPE = "cycle_type";
    private static final String COL_SERVICE_KEY = "service_key";
    private static final String COL_DATA = "data";

    private static final String[] CONFIG_COLUMNS = {COL_STATUS, COL_SAMPLE, COL_SAMPLE_TYPE, COL_CYCLE,
            COL_CYCLE_TYPE, COL_KEY, COL_SERVICE_KEY, COL_DATA};

    private static volatile OperationDatabase instance = null;

    public static void init(Context context) {
        if (instance == null) {
            synchronized (OperationDatabase.class) {
                if (instance == null) {
                    instance = new OperationDatabase(context.getApplicationContext());
                }
            }
        }
    }

    public static OperationDatabase getInstance() {
        return instance;
    }

    private final ConfigDao configDao = new ConfigDao();

    private OperationDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_CONFIG + " ("
                + COL_KEY + " TEXT PRIMARY KEY, "
                + COL_STATUS + " TEXT, "
                + COL_SAMPLE + " TEXT, "
                + COL_SAMPLE_TYPE + " TEXT, "
                + COL_CYCLE + " TEXT, "
                + COL_CYCLE_TYPE + " TEXT, "
                + COL_SERVICE_KEY + " TEXT, "
                + COL_DATA + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public ConfigDao getConfigDao() {
        return configDao;
    }

    /**
     * reads and writes the config table
     */
    public final class ConfigDao {

        private ConfigDao() {
        }

        /**
         * stores the config; a stored config with the same key is replaced
         */
        public void insert(OperationConfig config) {
            final ContentValues values = new ContentValues();
            values.put(COL_STATUS, config.getStatus());
            values.put(COL_SAMPLE, config.getSample());
            values.put(COL_SAMPLE_TYPE, config.getSampleType());
            values.put(COL_CYCLE, config.getCycle());
            values.put(COL_CYCLE_TYPE, config.getCycleType());
            values.put(COL_KEY, config.getKey());
            values.put(COL_SERVICE_KEY, config.getServiceKey());
            values.put(COL_DATA, config.getData());
            getWritableDatabase().insertWithOnConflict(TABLE_CONFIG, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }

        /**
         * the config stored under key, or null
         */
        public OperationConfig getByKey(String key) {
            final List<OperationConfig> configs = read(COL_KEY + " = ?", new String[]{key});
            return configs.isEmpty() ? null : configs.get(0);
        }

        public List<OperationConfig> getAll() {
            return read(null, null);
        }

        private List<OperationConfig> read(String selection, String[] selectionArgs) {
            final List<OperationConfig> configs = new ArrayList<>();
            final Cursor cursor = getReadableDatabase().query(TABLE_CONFIG, CONFIG_COLUMNS, selection, selectionArgs,
                    null, null, null);
            try {
                while (cursor.moveToNext()) {
                    configs.add(new OperationConfig(cursor.getString(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            cursor.getString(4),
                            cursor.getString(5),
                            cursor.getString(6),
                            cursor.getString(7)));
                }
            } finally {
                cursor.close();
            }
            return configs;
        }
    }
}
