/*
 * Keeps ONU configuration tables in an ORMLite-managed SQLite file whose folder depends on the
 * platform: fixed system paths chosen by device model on compatible platforms, otherwise a folder
 * under the app's files directory. The constructor prepares that folder, creates the file and its
 * tables when absent, and on compatible platforms widens permissions through shell commands.
 * openReadable and openWritable open that file directly by path, while the helper itself was given
 * only DATABASE_NAME. Tables come from tableClasses, which onCreate and onUpgrade walk in order.
 */
package com.ralvivan;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.ralvivan.support.openapi.ApiInfo;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.DeviceInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.Tr069Config;
import com.ralvivan.support.openapi.onu.bean.Wan;

import java.io.File;
import java.sql.SQLException;

public class OnuConfigDatabase extends OrmLiteSqliteOpenHelper {

    public static final String DATABASE_NAME = "OnuConfig3.db";
    public static final int DATABASE_VERSION = 1;

    public String dataDir;
    /**
     * Static, so each construction overwrites the paths shared by every instance and by
     * deleteDatabaseFiles.
     */
    public static String databasePath;
    public static String journalPath;
    public final String TAG = OnuConfigDatabase.class.getName();
    /**
     * Tables are created and dropped in this order; a class must be listed here to get a table.
     */
    public Class[] tableClasses = new Class[]{DeviceInfo.class, Tr069Config.class, ItmsAuthInfo.class, LoidAuthInfo.class, Wan.class, Wan.PPPoE.class, Wan.NetInfo.class,
            AreaCodeInfo.class};

    public Context context;

    public OnuConfigDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // ST306B, ST307 and ST317 use a folder under data/widevine, every other model one under
        // data2.
        if (ApiInfo.isPlatformCompatible()) {
            DeviceController.DeviceModel model = DeviceController.getInstance().getModel();
            switch (model) {
                case ST306B:
                case ST307:
                case ST317:
                    dataDir = File.separator + "data" + File.separator + "widevine" + File.separator + "onu_sys";
                    break;
                default:
                    dataDir = File.separator + "data2" + File.separator + "onu_sys";
                    break;
            }
        } else {
            dataDir = context.getFilesDir().getAbsolutePath() + File.separator + "onu_sys";
        }
        databasePath = dataDir + File.separator + DATABASE_NAME;
        journalPath = dataDir + File.separator + DATABASE_NAME + "-journal";
        this.context = context;
        try {
            // Every failure in this block, including the IllegalStateException from a failed
            // mkdirs, is caught below and only logged, so construction still returns.
            File file = new File(dataDir);
            if (file.exists()) {
                // A plain file in the folder's place is removed by shell only on compatible
                // platforms; elsewhere mkdirs fails on it.
                if (!file.isDirectory()) {
                    if (ApiInfo.isPlatformCompatible()) {
                        ShellExecutor.execute("rm -rf " + dataDir);
                    }
                    if (!file.mkdirs()) {
                        throw new IllegalStateException("创建ONU存储文件夹失败");
                    }
                } else {
                    if (ApiInfo.isPlatformCompatible()) {
                        ShellExecutor.execute("chmod -R 777 " + dataDir);
                    }
                }
            } else {
                if (!file.mkdirs()) {
                    throw new IllegalStateException("创建ONU存储文件夹失败");
                }
            }
            // Tables are created only for a new file; an existing file is left as it is.
            if (!(new File(databasePath).exists())) {
                SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
                onCreate(database);
                database.close();
            }
            // Repeated after creation so the new database file and any files sharing its name
            // prefix, such as the journal, get the same permissions.
            if (ApiInfo.isPlatformCompatible()) {
                ShellExecutor.execute("chmod -R 777 " + dataDir);
                ShellExecutor.execute("chmod -R 777 " + databasePath + "*");
            }
        } catch (Exception e) {
            LogUtil.error(TAG, e);
        }
    }

    @Override
    public void close() {
        super.close();

    }

    /**
     * Does nothing without a context. The helper's own database is deleted directly or through
     * deleteDatabase, then the files at the static database and journal paths, resolved via
     * getDatabasePath, are deleted if present.
     */
    public void deleteDatabaseFiles() {
        if (context != null) {
            File databasePath = context.getDatabasePath(DATABASE_NAME);
            if (databasePath.exists()) {
                LogUtil.warn("DB", "---delete SDCard DB---");
                databasePath.delete();
            } else {
                LogUtil.warn("DB", "---delete App DB---");
                context.deleteDatabase(DATABASE_NAME);
            }
            File platformDatabasePath = context.getDatabasePath(OnuConfigDatabase.databasePath);
            if (platformDatabasePath.exists()) {
                LogUtil.warn("DB", "---delete SDCard DB 222---");
                platformDatabasePath.delete();
            }
            File platformJournalPath = context.getDatabasePath(OnuConfigDatabase.journalPath);
            if (platformJournalPath.exists()) {
                LogUtil.warn("DB", "---delete SDCard DB 333---");
                platformJournalPath.delete();
            }
        }
    }


    /**
     * Each call opens a new handle on databasePath that the caller must close; without a create
     * flag the file must already exist.
     */
    public synchronized SQLiteDatabase openReadable() {

        return SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);
    }

    public synchronized SQLiteDatabase openWritable() {
        return SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);
    }


    /**
     * Any SQLException is logged and rethrown unchecked, stopping at the first table that fails.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        LogUtil.info(TAG, "onCreate");
        try {
            for (Class clazz : tableClasses) {
                TableUtils.createTable(connectionSource, clazz);
            }
        } catch (SQLException e) {
            LogUtil.error(TAG, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * 如果发现当前版本已经升高，将所有在数据库的表全部删除，然后调用onCreate重新创建
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // dropTable is told to ignore errors so absent tables don't stop it; all rows are lost
        // before onCreate rebuilds the schema.
        if (oldVersion < newVersion) {
            LogUtil.info(OnuConfigDatabase.class.getName(), "onUpgrade");
            try {
                for (Class clazz : tableClasses) {
                    TableUtils.dropTable(connectionSource, clazz, true);
                }
                onCreate(db, connectionSource);
            } catch (SQLException e) {
                LogUtil.error(TAG, e);
                throw new RuntimeException(e);
            }
        }
    }

}
