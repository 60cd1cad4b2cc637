/*
 * Gives access to a prebuilt SQLite file, "internal.db", which is copied into the app's database
 * directory instead of being built by code. The constructor picks a source before anything opens
 * the database. A file of the same name in the files directory wins when present and is deleted
 * after a completed copy. Otherwise the raw resource is copied, but only when no database is
 * installed yet. Like the app's own helper, getHelper hands out one reference-counted instance, so
 * the copy runs only when a new instance is built. Each getter builds and caches a plain OrmLite
 * DAO and returns null if that fails.
 */
package com.zenlenex.feconnect.bt.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.database.objects.ActiveField;
import com.zenlenex.feconnect.bt.database.objects.Default;
import com.zenlenex.feconnect.bt.database.objects.Device;
import com.zenlenex.feconnect.bt.database.objects.EnumeratedValue;
import com.zenlenex.feconnect.bt.database.objects.FaultTable;
import com.zenlenex.feconnect.bt.database.objects.Field;
import com.zenlenex.feconnect.bt.database.objects.FieldForModel;
import com.zenlenex.feconnect.bt.database.objects.FieldSubfield;
import com.zenlenex.feconnect.bt.database.objects.HOATable;
import com.zenlenex.feconnect.bt.database.objects.MotorStateTable;
import com.zenlenex.feconnect.bt.database.objects.PackageVersionTable;
import com.zenlenex.feconnect.bt.database.objects.PreConfig;
import com.zenlenex.feconnect.bt.database.objects.QuickSetup;
import com.zenlenex.feconnect.bt.database.objects.Range;
import com.zenlenex.feconnect.bt.database.objects.Section;
import com.zenlenex.feconnect.bt.database.objects.SectionField;
import com.zenlenex.feconnect.bt.database.objects.SectionForModel;
import com.zenlenex.feconnect.bt.database.objects.SectionSubsection;
import com.zenlenex.feconnect.bt.database.objects.SubmenuField;
import com.zenlenex.feconnect.bt.database.objects.SystemState;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

public class InternalDatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * onCreate and onUpgrade are empty, so whatever this version triggers, the tables stay exactly
     * as the copied file provides them.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Counts getHelper calls not yet matched by a close, as in the app's own helper.
     */
    private static final AtomicInteger usageCounter = new AtomicInteger(0);
    private static InternalDatabaseHelper mHelper = null;

    /**
     * The directory SQLiteOpenHelper uses for "internal.db", taken from the context in the
     * constructor, so the copy and the opened database are the same file.
     */
    private static String DATABASE_PATH = "/data/data/com.zenlenex.feconnect/databases/";

    /**
     * Every table these DAOs read must already be in the copied file, because nothing in this
     * class creates one.
     */
    private Dao<Device, Integer> deviceDao;
    private Dao<Field, Integer> fieldDao;
    private Dao<Range, Integer> rangeDao;
    private Dao<Section, Integer> sectionDao;
    private Dao<SectionForModel, String> sectionForModelDao;
    private Dao<SystemState, Integer> systemStateDao;
    private Dao<SubmenuField, String> submenuFieldDao;
    private Dao<SectionSubsection, String> sectionSubsectionDao;
    private Dao<PreConfig, String> preConfigDao;
    private Dao<FieldForModel, String> fieldForModelDao;
    private Dao<SectionField, String> sectionFieldDao;
    private Dao<FieldSubfield, String> fieldSubfieldDao;
    private Dao<ActiveField, String> activeFieldDao;
    private Dao<QuickSetup, String> quickSetupDao;
    private Dao<Default, String> defaultDao;
    private Dao<FaultTable, Integer> faultTableDao;
    private Dao<MotorStateTable, Integer> motorStateTableDao;
    private Dao<HOATable, Integer> hoaTableDao;
    private Dao<EnumeratedValue, Integer> enumeratedValueDao;
    private Dao<PackageVersionTable, String> packageVersionTableDao;

    /**
     * SQLiteOpenHelper does not open the database in its constructor, so the copy below can
     * replace the file before the first DAO query opens it.
     */
    private InternalDatabaseHelper(Context context) {
        super(context, "internal.db", null, DATABASE_VERSION);

        // Recomputed on each construction; the trailing slash matters because file names are
        // appended to it by plain string concatenation.
        DATABASE_PATH = context.getDatabasePath("internal.db").getParent() + "/";
        InputStream myInput = null;
        // Four cases: no installed database with a files-dir file copies that file; no installed
        // database and no file copies the raw resource; an installed database with a files-dir
        // file is overwritten by it; an installed database with no file leaves myInput null, and
        // nothing is copied.
        Boolean dbExists = checkAppInternalDatabase(DATABASE_PATH);
        File internalDatabase = new File(context.getFilesDir(), "internal.db");
        boolean fileExists = internalDatabase.exists();
        Log.e("InternalDatabaseHelper","Database file exists: "+fileExists);
        if(!dbExists){
            Log.e("InternalDatabaseHelper","Internal database does not exist");
            if(fileExists){
                // Use the database file from the files directory
                try {
                    // If opening fails, the exception is printed and myInput stays null, so no
                    // copy happens on this construction.
                    myInput = new FileInputStream(internalDatabase);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }else{
                // Fall back to the database bundled as a raw resource
                myInput = context.getResources().openRawResource(R.raw.internal);
            }
        }else {
            Log.e("InternalDatabaseHelper","Internal database exists");
            if(fileExists){
                try {
                    // Replaces the installed database with the newer file from the files
                    // directory.
                    myInput = new FileInputStream(internalDatabase);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            if (myInput != null) {

                // Make Directory if needed
                File dir = new File(DATABASE_PATH);
                // On a fresh install the databases directory may not exist yet, and the output
                // stream below could not be created without it.
                if (!dir.exists())
                    dir.mkdirs();

                // Path of the app's internal database
                String outFileName = DATABASE_PATH + "internal.db";

                // Open the database file as the output stream
                OutputStream myOutput = new FileOutputStream(outFileName);

                // transfer bytes from the input file to the output file
                byte[] buffer = new byte[1024];
                int length;
                // The output stream has already truncated any installed file, and read returns -1
                // at end of stream; each chunk is written with its actual length, so a short final
                // read writes no leftover buffer bytes.
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }

                // Close the streams
                myOutput.flush();
                // These closes run only after a complete copy; an IOException jumps to the catch
                // and skips the deletion, so the files-dir file is kept and the next construction
                // copies it again.
                myOutput.close();
                myInput.close();

                // Delete the file
                if(fileExists){
                    // Once the consumed file is deleted, later constructions find no files-dir
                    // file and leave the installed database alone.
                    if(internalDatabase.delete())
                        Log.e("InternalDatabaseHelper","Database file deleted: "+true);
                    else
                        Log.e("InternalDatabaseHelper","Database file deleted: "+false);
                }
            }
        }catch(IOException e){
            e.printStackTrace();
        }
    }

    /**
     * The copy runs only when this call builds an instance: on the first call, or on the first
     * call after the count has dropped to zero.
     */
    public static synchronized InternalDatabaseHelper getHelper(Context context){
        if(mHelper==null)
            mHelper = new InternalDatabaseHelper(context);
        usageCounter.incrementAndGet();
        return mHelper;
    }

    // Not used: the database is prebuilt and copied in by the constructor
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
    }

    // Not used: the database is prebuilt and copied in by the constructor
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion){
    }

    @Override
    public void close() {
        // The last close releases the database and clears the instance, so the next getHelper
        // rebuilds it and checks the files directory again.
        if (usageCounter.decrementAndGet() == 0) {
            super.close();
            mHelper=null;
        }
    }

    // Check if internal database in the app generated location exists
    private boolean checkAppInternalDatabase(String path) {
        // Checks only that the file is present, not that it is a valid database, and needs path to
        // end with a separator.
        return new File(path + "internal.db").exists();
    }

    /**
     * Built on first use and cached; on SQLException the field stays null, this returns null, and
     * the next call tries again.
     */
    public Dao<Device, Integer> getDeviceDao(){
        if (deviceDao == null) {
            try {
                deviceDao = getDao(Device.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return deviceDao;
    }

    public Dao<Field, Integer> getFieldDao(){
        if (fieldDao == null) {
            try {
                fieldDao = getDao(Field.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return fieldDao;
    }

    public Dao<Range, Integer> getRangeDao(){
        if (rangeDao == null) {
            try {
                rangeDao = getDao(Range.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return rangeDao;
    }

    public Dao<Section, Integer> getSectionDao(){
        if (sectionDao == null) {
            try {
                sectionDao = getDao(Section.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return sectionDao;
    }

    /**
     * String is this entity's id type, so id lookups through this DAO take a String key.
     */
    public Dao<SectionForModel, String> getSectionForModelDao(){
        if (sectionForModelDao == null) {
            try {
                sectionForModelDao = getDao(SectionForModel.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return sectionForModelDao;
    }

    public Dao<SystemState, Integer> getSystemStateDao(){
        if (systemStateDao == null) {
            try {
                systemStateDao = getDao(SystemState.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return systemStateDao;
    }

    public Dao<SubmenuField, String> getSubmenuFieldDao(){
        if (submenuFieldDao == null) {
            try {
                submenuFieldDao = getDao(SubmenuField.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return submenuFieldDao;
    }

    public Dao<SectionSubsection, String> getSectionSubsectionDao() {
        if (sectionSubsectionDao == null) {
            try {
                sectionSubsectionDao = getDao(SectionSubsection.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return sectionSubsectionDao;
    }

    public Dao<PreConfig, String> getPreConfigDao() {
        if (preConfigDao == null) {
            try {
                preConfigDao = getDao(PreConfig.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return preConfigDao;
    }

    public Dao<FieldForModel, String> getFieldForModelDao() {
        if (fieldForModelDao == null) {
            try {
                fieldForModelDao = getDao(FieldForModel.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return fieldForModelDao;
    }

    public Dao<SectionField, String> getSectionFieldDao() {
        if (sectionFieldDao == null) {
            try {
                sectionFieldDao = getDao(SectionField.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return sectionFieldDao;
    }

    public Dao<FieldSubfield, String> getFieldSubfieldDao() {
        if (fieldSubfieldDao == null) {
            try {
                fieldSubfieldDao = getDao(FieldSubfield.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return fieldSubfieldDao;
    }

    public Dao<ActiveField, String> getActiveFieldDao() {
        if (activeFieldDao == null) {
            try {
                activeFieldDao = getDao(ActiveField.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return activeFieldDao;
    }

    public Dao<QuickSetup, String> getQuickSetupDao() {
        if (quickSetupDao == null) {
            try {
                quickSetupDao = getDao(QuickSetup.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return quickSetupDao;
    }

    public Dao<Default, String> getDefaultDao() {
        if (defaultDao == null) {
            try {
                defaultDao = getDao(Default.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return defaultDao;
    }

    /**
     * Returns rows only as the copied file supplies them; no code in this class fills this table.
     */
    public Dao<FaultTable, Integer> getFaultTableDao() {
        if (faultTableDao == null) {
            try {
                faultTableDao = getDao(FaultTable.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return faultTableDao;
    }

    public Dao<MotorStateTable, Integer> getMotorStateTableDao() {
        if (motorStateTableDao == null) {
            try {
                motorStateTableDao = getDao(MotorStateTable.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return motorStateTableDao;
    }

    public Dao<HOATable, Integer> getHoaTableDao() {
        if (hoaTableDao == null) {
            try {
                hoaTableDao = getDao(HOATable.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return hoaTableDao;
    }

    /**
     * The cache belongs to the instance, so after the last close clears the singleton, the new
     * instance builds this DAO again.
     */
    public Dao<PackageVersionTable, String> getPackageVersionTableDao() {
        if (packageVersionTableDao == null) {
            try {
                packageVersionTableDao = getDao(PackageVersionTable.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return packageVersionTableDao;
    }

    /**
     * Like the device, field and table DAOs above, this one is keyed by an Integer id.
     */
    public Dao<EnumeratedValue, Integer> getEnumeratedValueDao() {
        if (enumeratedValueDao == null) {
            try {
                enumeratedValueDao = getDao(EnumeratedValue.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return enumeratedValueDao;
    }
}
