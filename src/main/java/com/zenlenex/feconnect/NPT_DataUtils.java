/*
 * Static helpers that wrap the device, download and firmware data sources, plus date, number, file
 * and layout conversions. Each database helper creates its own data source, opens it, makes a
 * single call and closes it before returning, so no connection outlives the call. The date helpers
 * share the "yyyy-MM-dd HH:mm:ss ZZZZ" pattern, so text from stringFromDate parses back through
 * dateFromString. The two file checks are instance methods and need an NPT_DataUtils object;
 * checkIfDownloadExists combines the firmware lookup with a per-file existence test.
 */
package com.zenlenex.feconnect;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.TypedValue;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NPT_DataUtils {
    
    // MARK: Create Device Functions
        
    public static NPT_Device createDevice(Context context, String type, String subtype, String model, String hardwareRevision, String imageUrl, String deviceId) {
        
        NPT_Device device;
        
        NPT_DeviceDataSource dataSource = new NPT_DeviceDataSource(context);
        dataSource.open();
        
        device = dataSource.createDevice(type, subtype, model, hardwareRevision, imageUrl, deviceId);
        
        dataSource.close();
        
        return device;
    }
    
    // MARK: Get Device Functions
    
    public static List<NPT_Device> getDevice(Context context, String deviceId) {
        
        List<NPT_Device> devices;
        
        NPT_DeviceDataSource dataSource = new NPT_DeviceDataSource(context);
        dataSource.open();
        
        devices = dataSource.getDevice(deviceId);
        
        dataSource.close();
        
        return devices;
    }
    
    /**
     * Looks devices up by model and hardware revision instead of by id. A list is returned, so
     * callers must handle zero or several matches.
     */
    public static List<NPT_Device> getDevice(Context context, String model, String hardwareRevision) {
        
        List<NPT_Device> devices;
        
        NPT_DeviceDataSource dataSource = new NPT_DeviceDataSource(context);
        dataSource.open();
        
        devices = dataSource.getDevice(model, hardwareRevision);
        
        dataSource.close();
        
        return devices;
    }
    
    public static List<NPT_Device> getAllDevices(Context context) {
        
        List<NPT_Device> devices;
        
        NPT_DeviceDataSource dataSource = new NPT_DeviceDataSource(context);
        dataSource.open();
        
        devices = dataSource.getAllDevices();
        
        dataSource.close();
        
        return devices;
    }
    
    // MARK: Delete Device Function
    
    public static void deleteDevice(Context context, NPT_Device device) {
        
        NPT_DeviceDataSource dataSource = new NPT_DeviceDataSource(context);
        dataSource.open();
        
        dataSource.deleteDevice(device);
        
        dataSource.close();
    }
    
    // MARK: Create Downloads Function
    
    public static NPT_Download createDownload(Context context, String publishDate, String version, String deviceId) {
        
        NPT_Download download;
        
        NPT_DownloadDataSource dataSource = new NPT_DownloadDataSource(context);
        dataSource.open();
        
        download = dataSource.createDownload(publishDate, version, deviceId);
        
        dataSource.close();
        
        return download;
    }
    
    // MARK: Get Downloads Functions
    
    public static List<NPT_Download> getDownload(Context context, long downloadId) {
        
        List<NPT_Download> download;
        
        NPT_DownloadDataSource dataSource = new NPT_DownloadDataSource(context);
        dataSource.open();
        
        download = dataSource.getDownload(downloadId);
        
        dataSource.close();
        
        return download;
    }
    
    public static List<NPT_Download> getDownloadsArray(Context context, String deviceId) {
        
        List<NPT_Download> downloads;
        
        NPT_DownloadDataSource dataSource = new NPT_DownloadDataSource(context);
        dataSource.open();
        
        downloads = dataSource.getDownloadsForDevice(deviceId);
        
        dataSource.close();
        
        return downloads;
    }
    
    // MARK: Delete Downloads Function
    
    public static void deleteDownload(Context context, NPT_Download download) {
        
        NPT_DownloadDataSource dataSource = new NPT_DownloadDataSource(context);
        dataSource.open();
        
        dataSource.deleteDownload(download);
        
        dataSource.close();
    }
    
    // MARK: Create Firmware Function
    
    public static void createFirmware(Context context, String filename, String guid, long downloadId) {
        
        NPT_FirmwareDataSource dataSource = new NPT_FirmwareDataSource(context);
        dataSource.open();
        
        dataSource.createFirmware(filename, guid, downloadId);
        
        dataSource.close();
    }
    
    // MARK: Get Firmware Function
    
    public static List<NPT_Firmware> getFirmwareForDownload(Context context, long downloadId) {
        
        List<NPT_Firmware> firmware;
        
        NPT_FirmwareDataSource dataSource = new NPT_FirmwareDataSource(context);
        dataSource.open();
        
        firmware = dataSource.getFirmwareForDownload(downloadId);
        
        dataSource.close();
        
        return firmware;
    }
    
    // MARK: Delete Firmware Function
    
    public static void deleteFirmware(Context context, NPT_Firmware firmware) {
        
        NPT_FirmwareDataSource dataSource = new NPT_FirmwareDataSource(context);
        dataSource.open();
        
        dataSource.deleteFirmware(firmware);
        
        dataSource.close();
    }
    
    // MARK: Date Formatter Functions
    
    public static Date dateFromString(String dateString) {
        
        Date date = null;
        // Locale.US keeps digit and zone parsing independent of the device locale. On a
        // ParseException the stack trace is printed and null is returned, so callers must check
        // for null.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZ", Locale.US);
        
        try {
            
            date = dateFormatter.parse(dateString);
            
        } catch (ParseException e) {
            e.printStackTrace();
            
        }
        
        return date;
    }
    
    /**
     * Uses the same pattern as dateFromString, so its output parses back to the same instant to
     * the second.
     */
    public static String stringFromDate(Date date) {
        
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZ", Locale.US);
        
        return dateFormatter.format(date);
    }
    
    public static String stringFromDateInSeconds(long time) {
        
        // The input is in seconds; multiplying by 1000L converts it to the milliseconds Date
        // expects, e.g. 90 becomes 90000. The output uses a 12-hour clock with an AM/PM marker in
        // the default time zone.
        Date date = new Date(time*1000L);
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa", Locale.US);
        
        return dateFormatter.format(date);
    }
    
    public static String dateStringFromString(String dateString) {
        
        // The input must parse with the dateFromString pattern, because the parsed Date is
        // formatted directly. The result keeps only month/day/year.
        Date currentDate = dateFromString(dateString);
        
        SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        
        return dateFormatter.format(currentDate);
    }
    
    // MARK: File Exist Check
    
    public boolean checkIfFileExists(Context context, String filename) {
        
        // getFileStreamPath resolves the name inside the app's private files directory.
        File file = context.getFileStreamPath(filename);
        
        if (file.exists()) {
            return true;
        }
        
        return false;
    }
    
    public boolean checkIfDownloadExists(Context context, long downloadId) {
        
        List<NPT_Firmware> firmware = getFirmwareForDownload(context, downloadId);
        // Starts true and is cleared by any missing file, so a download with no firmware rows
        // reports true. Every file is checked; the loop does not stop early.
        boolean filesExist = true;
        
        for (NPT_Firmware i : firmware) {
            
            if (!checkIfFileExists(context, i.getFilename())) {
                filesExist = false;
            }
        }
        
        return filesExist;
    }
    
    // MARK: Get App Version Display String
    
    public static String getAppVersionDisplayString(Context context) {
        
        // Builds text such as "<app name>, <version label> 1.4 (14)" from the package's
        // versionName and versionCode.
        StringBuilder versionString = new StringBuilder("");
        
        try {
            
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionString.append(context.getResources().getString(R.string.app_name));
            versionString.append(", " + context.getString(R.string.version) + " ");
            versionString.append(info.versionName);
            versionString.append(" (");
            versionString.append(info.versionCode);
            versionString.append(")");
            
        } catch (PackageManager.NameNotFoundException e) {
            // getPackageInfo is the first call in the try, so the builder is still empty here and
            // the result is just the fallback name.
            e.printStackTrace();
            versionString.append("NPT_FEConnect");
        }
        
        return versionString.toString();
    }
    
    // MARK: Format Decimal
    
    public static String formattedStringFromDecimalWithPlaces(float input, int places) {
        
        StringBuilder formatterString = new StringBuilder();
        
        // "#" digits drop leading and trailing zeros. Places 2 gives "#.##", so 3.14159 formats as
        // "3.14", 2.5 as "2.5" and 0.5 as ".5". Places of zero or below give "#", which rounds to
        // a whole number.
        formatterString.append("#");
        
        if (places > 0) {
            formatterString.append(".");
            
            for (int i = 0; i < places; i++) {
                formatterString.append("#");
            }
        }
        
        DecimalFormat df = new DecimalFormat(formatterString.toString());
        
        return df.format(input);
    }
    
    // MARK: General Utility
    
    public static boolean isNumeric(String input) {
        
        try {
            
            // parseDouble trims surrounding whitespace and accepts "1e3", "NaN" and "Infinity",
            // all counted as numeric. Input must be non-null, since only NumberFormatException is
            // caught.
            Double.parseDouble(input);
            return true;
            
        } catch(NumberFormatException nfe) {
            
            return false;
            
        }
    }
    
    public static String stringFromDateForYear(int Years, int days, int hours, int mins) {
        // Prints the four values as given, with no carrying between units.
        return "Years: " + Years + "    Days: " + days + "    Hours: " + hours + "    Mins: "+ mins;
    }
   
    public static int dpToPixels(int DP, Context context) {
        
        Resources r = context.getResources();
        // applyDimension scales by display density and the cast truncates: 10 dp at density 1.5
        // gives 15 px, and 3 dp gives 4 (4.5 truncated).
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                DP, r.getDisplayMetrics());
        return px;
    }
    
    public static long calculateLswMsw(long Lsw, long Msw){
        
        // Joins two 16-bit words, weighting the most significant one by 65536. Example: Msw 2 and
        // Lsw 5 give 131072 + 5 = 131077. Lsw must stay below 65536, or it overlaps the Msw part.
        long result = 65536 * Msw + Lsw;
        return result;
        
    }
    
    /**
     * These three helpers map a range starting at minValue onto a seek bar starting at 0. With min
     * 10 and max 50, the bar max is 40; a start value of 25 becomes position 15, and
     * valueFromSeekBarValue maps 15 back to 25.
     */
    public static int seekBarMaxValue(int minValue, int maxValue){
        return maxValue-minValue;
    }
    public static int seekBarValue(int minValue, int startValue){
        
        return startValue - minValue;
    }
    
    public static int valueFromSeekBarValue(int minValue, int seekBarValue){
        
        return seekBarValue + minValue;
    }
}
