/*
 * Opens the app's own SQLite database through OrmLite. It creates six tables on first run, and
 * when the version rises it drops and recreates all of them, which discards their rows. getHelper
 * hands out one shared instance and counts its holders: each getHelper call must be matched by one
 * close, and only the close that brings the count to zero closes the database and clears the
 * instance. DAOs are built lazily and cached per instance, and getDeviceDetailDao builds
 * getFirmwareInfoDao, which in turn builds getFirmwareFileDao.
 */
package com.zenlenex.feconnect.bt.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenlenex.feconnect.bt.database.dao.DeviceDetailDao;
import com.zenlenex.feconnect.bt.database.dao.FirmwareFileDao;
import com.zenlenex.feconnect.bt.database.dao.FirmwareInfoDao;
import com.zenlenex.feconnect.bt.database.objects.DeviceDetail;
import com.zenlenex.feconnect.bt.database.objects.FirmwareFile;
import com.zenlenex.feconnect.bt.database.objects.FirmwareInfo;
import com.zenlenex.feconnect.bt.database.objects.PairingInfo;
import com.zenlenex.feconnect.bt.database.objects.Template;
import com.zenlenex.feconnect.bt.database.objects.TemplateField;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

public class AppDatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "bt_feconnect.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, which deletes all
     * stored rows.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Counts getHelper calls not yet matched by a close; it is static, so it outlives each
     * instance.
     */
    private static final AtomicInteger usageCounter = new AtomicInteger(0);
    private static AppDatabaseHelper mHelper = null;

    private FirmwareFileDao firmwareFileDao;
    private FirmwareInfoDao firmwareInfoDao;
    private DeviceDetailDao deviceDetailDao;
    private Dao<Template, Integer> templateDao;
    private Dao<TemplateField, Integer> templateFieldDao;
    private Dao<PairingInfo, Integer> pairingInfoDao;

    private AppDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Only the Context given when no instance exists is used; later calls reuse the instance and
     * ignore their argument. Being synchronized, two first calls cannot build two helpers.
     */
    public static synchronized AppDatabaseHelper getHelper(Context context){
        if(mHelper==null)
            mHelper = new AppDatabaseHelper(context);
        usageCounter.incrementAndGet();
        return mHelper;
    }

    /**
     * Tables are created in order; if one createTable throws, the remaining ones are skipped and
     * the error is only printed.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, FirmwareFile.class);
            TableUtils.createTable(connectionSource, FirmwareInfo.class);
            TableUtils.createTable(connectionSource, DeviceDetail.class);
            TableUtils.createTable(connectionSource, Template.class);
            TableUtils.createTable(connectionSource, TemplateField.class);
            TableUtils.createTable(connectionSource, PairingInfo.class);

        } catch (SQLException  e) {
            e.printStackTrace();
        }

    }

    /**
     * Drops with errors ignored so that a missing table does not stop the rest, then rebuilds the
     * schema through onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion){
        try {
            TableUtils.dropTable(connectionSource, FirmwareFile.class, true);
            TableUtils.dropTable(connectionSource, FirmwareInfo.class, true);
            TableUtils.dropTable(connectionSource, DeviceDetail.class, true);
            TableUtils.dropTable(connectionSource, Template.class, true);
            TableUtils.dropTable(connectionSource, TemplateField.class, true);
            TableUtils.dropTable(connectionSource, PairingInfo.class, true);
            onCreate(db, connectionSource);
        } catch ( SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        // While other holders remain, this only lowers the count. Once the instance is cleared,
        // the next getHelper builds a fresh helper whose DAO caches are empty.
        if (usageCounter.decrementAndGet() == 0) {
            super.close();
            mHelper=null;
        }
    }

    /**
     * On SQLException the field stays null, so this returns null and the next call tries again.
     */
    public FirmwareFileDao getFirmwareFileDao(){
        if (firmwareFileDao == null){
            try {
                firmwareFileDao = getDao(FirmwareFile.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return firmwareFileDao;
    }

    public FirmwareInfoDao getFirmwareInfoDao() {
        if (firmwareInfoDao == null){
            try {
                // Built with its constructor instead of getDao so it can be given the firmware
                // file DAO; a null from getFirmwareFileDao is passed in as is.
                firmwareInfoDao = new FirmwareInfoDao(
                        getConnectionSource(),
                        FirmwareInfo.class,
                        getFirmwareFileDao()
                        );
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return firmwareInfoDao;
    }

    public DeviceDetailDao getDeviceDetailDao() {
        if (deviceDetailDao == null){
            try {
                // Needs getFirmwareInfoDao, so the first call here builds all three firmware and
                // device DAOs in turn.
                deviceDetailDao = new DeviceDetailDao(getConnectionSource(), DeviceDetail.class, getFirmwareInfoDao());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return deviceDetailDao;
    }

    /**
     * A plain OrmLite DAO keyed by an Integer id, cached and retried like the others.
     */
    public Dao<Template, Integer> getTemplateDao(){
        if (templateDao == null) {
            try {
                templateDao = getDao(Template.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return templateDao;
    }

    public Dao<TemplateField, Integer> getTemplateFieldDao(){
        if (templateFieldDao == null) {
            try {
                templateFieldDao = getDao(TemplateField.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return templateFieldDao;
    }

    public Dao<PairingInfo, Integer> getPairingInfoDao() {
        if (pairingInfoDao == null) {
            try {
                pairingInfoDao = getDao(PairingInfo.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return pairingInfoDao;
    }
}
