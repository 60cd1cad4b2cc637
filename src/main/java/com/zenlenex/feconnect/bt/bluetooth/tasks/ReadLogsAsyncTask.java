/*
 * Reads a pump's log memory over Bluetooth and turns it into three lists of readable log entries.
 * The background step first fetches a size packet into a LogPackage, then requests fixed-size
 * records region by region (faults, startups, configuration changes, extra data) and keeps each
 * non-empty log response. It then parses the hex payloads field by field, translating codes
 * through database lookups filtered by the connected device type. The shared state is mLogPackage,
 * the three result lists and mCurrentOffset; all are written on the background thread, and the
 * progress callback reads them to report how far the read has got.
 */
package com.zenlenex.feconnect.bt.bluetooth.tasks;

import android.content.Context;
import android.util.Log;

import com.zenlenex.feconnect.NPT_FEConnect;
import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.activities.BaseActivity;
import com.zenlenex.feconnect.bt.bluetooth.api.BluetoothRequest;
import com.zenlenex.feconnect.bt.bluetooth.communicationObjects.HexObject;
import com.zenlenex.feconnect.bt.bluetooth.util.FEUtilities;
import com.zenlenex.feconnect.bt.bluetooth.util.LogObject;
import com.zenlenex.feconnect.bt.bluetooth.util.LogPackage;
import com.zenlenex.feconnect.bt.database.objects.EnumeratedValue;
import com.zenlenex.feconnect.bt.database.objects.FaultTable;
import com.zenlenex.feconnect.bt.database.objects.Field;
import com.zenlenex.feconnect.bt.database.objects.HOATable;
import com.zenlenex.feconnect.bt.database.objects.MotorStateTable;
import com.zenlenex.feconnect.bt.database.objects.SubmenuField;
import com.zenlenex.feconnect.bt.database.objects.SystemState;
import com.zenlenex.feconnect.bt.utils.Constants;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * AsyncTask used to read the logging data from the pump.
 */
public class ReadLogsAsyncTask extends CommunicationTask<List<Field>, List<List<LogObject>>, Constants.Index> {

  /**
   * Command code of a log response.
   */
  private static final String LOG_COMMAND = "16";
  private static final String TAG = "ReadLogsAsyncTask";
  /**
   * Stays null until readBlock receives the size packet. After that it holds the total size and
   * the four arrays of raw responses, which parsePackets later reads.
   */
  private LogPackage mLogPackage = null;
  /**
   * These three lists are filled only by parsePackets, which clears them first. They are handed
   * out by reference inside the result list, not copied.
   */
  private List<LogObject> mFaultLogObjects = new ArrayList<LogObject>();
  private List<LogObject> mConfigLogObjects = new ArrayList<LogObject>();
  private List<LogObject> mStartsLogObjects = new ArrayList<LogObject>();
  /**
   * The address of the most recent request, kept whether or not that request succeeded. It is the
   * numerator of the overall progress fraction.
   */
  private int mCurrentOffset = 0;

  public ReadLogsAsyncTask(BaseActivity context, BluetoothRequest bluetoothRequest, List<Field> inputData, TaskCallBack callBack) {
    super(context, bluetoothRequest, inputData, callBack);
  }

  /**
   * @return the data string that contains all logging data.
   */
  public String getDataString() {
    // Gives null when the size packet has not been read yet or could not be read.
    String dataString = null;
    if (null != mLogPackage) {
      dataString = mLogPackage.getDataString();
    }
    return dataString;
  }

  /**
   * Cancels this task before building its replacement. The new task shares the request, input,
   * callback and tag, but it starts with no LogPackage and an offset of 0, so a rerun reads every
   * region again from address 0.
   */
  @Override
  protected ReadLogsAsyncTask copy() {
    cancel(true);
    ReadLogsAsyncTask readLogsAsyncTask = new ReadLogsAsyncTask(getContext(), getRequest(), getInputData(), getCallBack());
    readLogsAsyncTask.setTag(getTag());
    return readLogsAsyncTask;
  }

  /**
   * The result order is faults, then config, then starts, which differs from the read order
   * (fault, start, config). Null is returned only when the size packet is missing. A read that
   * stopped early still gets parsed and returned with whatever was collected.
   */
  @Override
  protected List<List<LogObject>> communicateViaBluetoothInBackground(Void... voids) {
    // Call readBlock and continue if successful
    if (readBlock()) {
      parsePackets();
      List<List<LogObject>> lists = new ArrayList<List<LogObject>>();
      lists.add(mFaultLogObjects);
      lists.add(mConfigLogObjects);
      lists.add(mStartsLogObjects);
      return lists;
    }
    return null;
  }

  @Override
  protected void communicateViaBluetoothInProgress(List<List<LogObject>> s, List<Field> inputData) {
    // Nothing is reported until the size packet exists or when there is no callback. The first
    // parameter is not used.
    if (mLogPackage != null && getCallBack() != null) {
      // The offset is the last requested address and every loop runs only while the address is
      // below the size, so the fraction stays below 1. For example, an offset of 3900 with a size
      // of 7800 reports 0.5.
      float overallProgress = (float) mCurrentOffset / mLogPackage.getSize();
      int faultsProgress = mLogPackage.getLoggingTotalProgress();
      getCallBack().onProgress(this, overallProgress, faultsProgress);
    }
  }

  /**
   * Returns true whenever the size packet arrives, even if cancellation or an empty record cuts
   * the loops short. Each region's loop stops at its own upper bound or at the reported size,
   * whichever comes first. At each address the loop checks for a stop, sends one request, and
   * keeps the response only if it carries LOG_COMMAND and is not all zero. A null response goes to
   * cancelProcessIfNeed, and a response with another command is skipped with a log line.
   */
  private boolean readBlock() {
    boolean rtn = true;
    int size;
    int faultAddress;
    int startAddress;
    int configAddress;
    int extraAddress;
    // read data
    getRequest().sleep(250);
    mLogPackage = getRequest().getLogSizePacket();
    if (mLogPackage != null) {
      // Every loop is also capped by this size. With a size of 7000, the config and extra loops
      // never run, because their start addresses 7150 and 7500 are not below 7000.
      size = (int) mLogPackage.getSize();
      // read fault log entries (39-byte records below offset 5850)
      for (faultAddress = 0; faultAddress < LogPackage.FAULT_SIZE_MAX && faultAddress < size; faultAddress += LogPackage.FAULT_MIN_PACKET_SIZE) {
        //cancel if called
        if (isCancelled() || getRequest().isStop()) {
          publishProgress();
          break;
        }
        HexObject hexObject = getLogging(LogPackage.FAULT_MIN_PACKET_SIZE, faultAddress);
        if (hexObject != null) {
          if (hexObject.getCommand().equals(LOG_COMMAND)) {
            // An all-zero record ends this region, so no later addresses in it are requested. The
            // next region is still read.
            if (checkForEmptyPacket(hexObject.getLogDataPacket())) {
              Log.e(TAG, "Fault logs: EmptyPacket at offset: " + faultAddress + "\n       --> packet: " + hexObject.getLogDataPacket());
              break;
            } else {
              mLogPackage.getFaultObjectArray().add(hexObject);
            }
          } else {
            Log.e(TAG, "Fault logs: CMD is not same LOG_COMMAND");
          }
        } else {
          // When the request was stopped, the task is cancelled here and the next cancel check
          // breaks the loop. Otherwise the address is skipped and the loop goes on.
          cancelProcessIfNeed("Fault logs: " + faultAddress);
        }
        // This is updated even for addresses that failed or were skipped, so progress advances
        // regardless.
        mCurrentOffset = faultAddress;
        publishProgress();
      }
      // Read startup event log entries (52-byte records from offset 5850 below 7150)
      for (startAddress = LogPackage.FAULT_SIZE_MAX; startAddress < 7150 && startAddress < size;
           startAddress += LogPackage.STARTUP_MIN_PACKET_SIZE) {
        if (isCancelled() || getRequest().isStop()) {
          publishProgress();
          break;
        }
        HexObject hexObject = getLogging(LogPackage.STARTUP_MIN_PACKET_SIZE, startAddress);
        if (hexObject != null) {
          if (hexObject.getCommand().equals(LOG_COMMAND)) {
            if (checkForEmptyPacket(hexObject.getLogDataPacket())) {
              Log.e(TAG, "Start up logs: EmptyPacket at offset: " + startAddress + "\n       --> packet: " + hexObject.getLogDataPacket());
              break;
            } else {
              mLogPackage.getStartObjectArray().add(hexObject);
            }
          } else {
            Log.e(TAG, "Start up logs: CMD is not same LOG_COMMAND");
          }
        } else {
          cancelProcessIfNeed("Start up logs: " + startAddress);
        }
        mCurrentOffset = startAddress;
        publishProgress();
      }
      // read config event log entries (14-byte records from offset 7150 below 7500)
      for (configAddress = 7150; configAddress < 7500 && configAddress < size;
           configAddress += LogPackage.CONFIG_MIN_PACKET_SIZE) {
        if (isCancelled() || getRequest().isStop()) {
          publishProgress();
          break;
        }
        HexObject hexObject = getLogging(LogPackage.CONFIG_MIN_PACKET_SIZE, configAddress);
        if (null != hexObject) {
          if (hexObject.getCommand().equals(LOG_COMMAND)) {
            if (checkForEmptyPacket(hexObject.getLogDataPacket())) {
              Log.e(TAG, "Change logs: EmptyPacket at offset: " + configAddress + "\n       --> packet: " + "packet: "
                      + hexObject.getLogDataPacket());
              break;
            } else {
              mLogPackage.getConfigObjectArray().add(hexObject);
            }
          } else {
            Log.e(TAG, "Change logs: CMD is not same LOG_COMMAND");
          }
        } else {
          cancelProcessIfNeed("Change logs: " + configAddress);
        }
        mCurrentOffset = configAddress;
        publishProgress();
      }
      // Read extra log entries (2-byte records from offset 7500 to the end)
      for (extraAddress = 7500; extraAddress < size; extraAddress += LogPackage.EXTRA_PACKET_SIZE) {
        if (isCancelled() || getRequest().isStop()) {
          publishProgress();
          break;
        }
        HexObject hexObject = getLogging(LogPackage.EXTRA_PACKET_SIZE, extraAddress);
        if (null != hexObject) {
          if (hexObject.getCommand().equals(LOG_COMMAND)) {
            if (checkForEmptyPacket(hexObject.getLogDataPacket())) {
              // Ends the extra region silently, with no log line.
              break;
            } else {
              mLogPackage.getExtraObjectArray().add(hexObject);
            }
          }

        } else {
          cancelProcessIfNeed("Extra logs: " + extraAddress);
        }
        mCurrentOffset = extraAddress;
        publishProgress();
      }
    } else {
      // log packet is null, set return value to false
      rtn = false;
      Log.e(TAG, "########## LogPackage = NULL");
    }
    return rtn;
  }

  /**
   * Decides whether a missing response means the request was stopped or was a single failed read.
   * cancel(true) makes isCancelled() true, so the calling loop breaks at its next check.
   */
  private void cancelProcessIfNeed(String logs) {
    if (getRequest().isStop()) {
      Log.e(TAG, "Canceled process: [" + (logs != null ? logs : "") + "] Something went wrong. ");
      cancel(true);
    } else {
      Log.e(TAG, "Could not response: [" + (logs != null ? logs : "") + "]");
    }
    publishProgress();
  }

  /**
   * private helper method that handles bluetooth operation
   *
   * @param size   data size
   * @param offset offset
   * @return the packet of data or null.
   */
  private HexObject getLogging(int size, int offset) {
    // Builds a request for size bytes at offset. Callers treat a null result as no response.
    HexObject hexObject = new HexObject();
    hexObject.initForLoggingRequest(size, offset);
    return getRequest().getLogPacket(hexObject);
  }

  /**
   * Reads the string two hex characters at a time and returns true only when every byte is zero.
   * For example, "000000" gives true and "000100" gives false. An empty string also gives true.
   * The input is expected to be an even-length hex string.
   */
  private boolean checkForEmptyPacket(String packet) {
    boolean hasData = false;
    int tempStart = 0; //starting byte to extract out of String packet
    int tempEnd = 2;  //end byte to end extraction String from packet

    //loop through data string checking to see if there is any data other than zeroes
    while (tempStart < packet.length()) {
      // The scan never stops early, so it always walks the whole packet.
      int check = Integer.parseInt(packet.substring(tempStart, tempEnd), 16);

      if (check != 0) {
        hasData = true;
      }
      tempStart += 2;
      tempEnd += 2;
    }

    return !hasData;
  }

  /**
   * Returns true as soon as any character is neither '0' nor 'F'. So "00FF" and "" give false and
   * "00A0" gives true. The check is case-sensitive, so a lowercase "f" counts as data.
   */
  private boolean checkPacketString(String packet) {
    boolean good = false;
    for (int ii = 0; ii < packet.length(); ii++) {
      if (!packet.substring(ii, ii + 1).equals("0") && !packet.substring(ii, ii + 1).equals("F")) {
        good = true;
        break;
      }
    }
    return good;
  }

  /**
   * Returns the first row whose ID equals the code and whose DeviceType matches the connected
   * device. It returns null when there is no match or a SQLException occurs. It serves both the
   * fault code and the three alarm codes.
   */
  private FaultTable getFaultResult(double fault) {
    String deviceType = ((NPT_FEConnect) getContext().getApplication()).getBluetoothDevice().getDeviceType();
    FaultTable faultTable = null;
    try {
      QueryBuilder<FaultTable, Integer> queryBuilder = getContext().getInternalDbHelper().getFaultTableDao().queryBuilder();
      queryBuilder.where().eq("ID", fault).and().eq("DeviceType", deviceType);
      List<FaultTable> list = queryBuilder.query();
      if (list.size() != 0) {
        faultTable = list.get(0);
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return faultTable;
  }

  /**
   * Same lookup pattern as getFaultResult, against the motor state table.
   */
  private MotorStateTable getMotorStateResult(double state) {
    String deviceType = ((NPT_FEConnect) getContext().getApplication()).getBluetoothDevice().getDeviceType();
    MotorStateTable motorStateTable = null;
    try {
      QueryBuilder<MotorStateTable, Integer> queryBuilder = getContext().getInternalDbHelper().getMotorStateTableDao().queryBuilder();
      queryBuilder.where().eq("ID", state).and().eq("DeviceType", deviceType);
      List<MotorStateTable> list = queryBuilder.query();
      if (list.size() != 0) {
        motorStateTable = list.get(0);
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return motorStateTable;
  }

  /**
   * Uses queryForFirst instead of listing all rows. It still returns null when there is no match
   * or an error occurs.
   */
  private SystemState getSystemStateResult(double state) {
    SystemState systemState = null;
    String deviceType = ((NPT_FEConnect) getContext().getApplication()).getBluetoothDevice().getDeviceType();
    try {
      QueryBuilder<SystemState, Integer> queryBuilder = getContext().getInternalDbHelper().getSystemStateDao().queryBuilder();
      queryBuilder.where().eq("ID", state).and().eq("DeviceType", deviceType);
      systemState = queryBuilder.queryForFirst();
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return systemState;
  }

  private HOATable getHoaResult(double state) {
    HOATable hoaTable = null;
    String deviceType = ((NPT_FEConnect) getContext().getApplication()).getBluetoothDevice().getDeviceType();
    try {
      QueryBuilder<HOATable, Integer> queryBuilder = getContext().getInternalDbHelper().getHoaTableDao().queryBuilder();
      queryBuilder.where().eq("ID", state).and().eq("DeviceType", deviceType);
      List<HOATable> list = queryBuilder.query();
      if (list.size() != 0) {
        hoaTable = list.get(0);
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return hoaTable;
  }

  /**
   * @param address field address
   * @return the multiplier of the field at the address, or 1.0 if none is found
   */
  private double getMultiplierForAddress(int address) {
    // 1.0 is kept when no Field matches or the query throws, so the value is left unscaled.
    double multiplier = 1.0;
    String deviceType = ((NPT_FEConnect) getContext().getApplication()).getBluetoothDevice().getDeviceType();
    try {
      QueryBuilder<Field, Integer> queryBuilder = getContext().getInternalDbHelper().getFieldDao().queryBuilder();
      queryBuilder.where().eq("Address", address).and().eq("DeviceType", deviceType);
      List<Field> list = queryBuilder.query();
      if (list.size() != 0) {
        Field field = list.get(0);
        multiplier = field.getMultiplier();
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return multiplier;
  }

  //TODO
  // Add to specification need to make easier to get value and handle translation in one place.
  // Can add to class to generalize across all communcation tasks.

  private String getAddressValue(Context context, int address, double value) {
    // Needs address, device type and the already scaled value to all match. A null result tells
    // the caller to show the number itself. Translation uses the context parameter, while the
    // device type comes from the task's own context.
    String addressValue = null;
    String deviceType = ((NPT_FEConnect) getContext().getApplication()).getBluetoothDevice().getDeviceType();
    try {
      QueryBuilder<SubmenuField, String> queryBuilder = getContext().getInternalDbHelper().getSubmenuFieldDao().queryBuilder();
      queryBuilder.where().eq("Address", address).and().eq("DeviceType", deviceType).and().eq("Value", value);
      SubmenuField submenuField = queryBuilder.queryForFirst();
      if (null != submenuField) {
        addressValue = submenuField.getTranslatedName(context);
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return addressValue;
  }

  /**
   * Takes the first Field for the address in ascending DisplayName order. It falls back to the
   * unknown-address string resource when there is no row or an error occurs.
   */
  private String getAddressEnumeration(Context context, int address) {
    String addressValue;
    String deviceType = ((NPT_FEConnect) getContext().getApplication()).getBluetoothDevice().getDeviceType();
    try {
      QueryBuilder<Field, Integer> queryBuilder = getContext().getInternalDbHelper().getFieldDao().queryBuilder();
      queryBuilder.where().eq("Address", address).and().eq("DeviceType", deviceType);
      queryBuilder.orderBy("DisplayName", true);
      Field value = queryBuilder.queryForFirst();
      if (null != value) {
        addressValue = value.getTranslatedName(context);
      } else {
        addressValue = getContext().getString(R.string.bt_logs_unknow_address);
      }
    } catch (SQLException e) {
      e.printStackTrace();
      addressValue = getContext().getString(R.string.bt_logs_unknow_address);
    }
    return addressValue;
  }

  /**
   * Depends only on the address: it takes the entry with the lowest EnumeratedValue for that
   * address. Missing rows and errors give the unknown-value string resource.
   */
  private String getValueEnumeration(Context context, int address) {
    String addressValue;
    String deviceType = ((NPT_FEConnect) getContext().getApplication()).getBluetoothDevice().getDeviceType();
    try {
      QueryBuilder<EnumeratedValue, Integer> queryBuilder = getContext().getInternalDbHelper().getEnumeratedValueDao().queryBuilder();
      queryBuilder.where().eq("Address", address).and().eq("DeviceType", deviceType);
      queryBuilder.orderBy("EnumeratedValue", true);
      EnumeratedValue value = queryBuilder.queryForFirst();
      if (null != value) {
        addressValue = value.getTranslatedName(context);
      } else {
        addressValue = getContext().getString(R.string.bt_logs_unknow_value);
      }
    } catch (SQLException e) {
      e.printStackTrace();
      addressValue = getContext().getString(R.string.bt_logs_unknow_value);
    }
    return addressValue;
  }

  /**
   * Method parses packets generated from the block read and calls utility methods to translate raw
   * bytes. Extracted values are packaged into the corresponding log object and added to the
   * corresponding array list.
   */
  private void parsePackets() {
    // Clearing first keeps a second parse from duplicating entries in the shared lists.
    mFaultLogObjects.clear();
    mConfigLogObjects.clear();
    mStartsLogObjects.clear();

    // Verify the size of the arrays are valid
    if (mLogPackage.getFaultObjectArray().size() != LogPackage.NUM_FAULT_PACKETS) {
      // These size checks only log; parsing goes on with however many packets were read.
      Log.e(TAG, "Fault Size Incorrect!");
    }
    if (mLogPackage.getStartObjectArray().size() != LogPackage.NUM_START_PACKETS) {
      Log.e(TAG, "Start Event Size Incorrect!");
    }
    if (mLogPackage.getConfigObjectArray().size() != LogPackage.NUM_CONFIG_PACKETS) {
      Log.e(TAG, "Config Event Size Incorrect!");
    }
    // Sort the arrays
    mLogPackage.sortFaults();
    mLogPackage.sortStartEvents();
    mLogPackage.sortConfigEvents();

    // create faults
    for (HexObject hexObject : mLogPackage.getFaultObjectArray()) {
      String packetString = hexObject.getPayloadAsString();
      // Drops the first 8 hex characters (4 bytes) of the payload. Records made only of '0' and
      // 'F' characters are then skipped.
      packetString = packetString.substring(8, packetString.length());
      if (!checkPacketString(packetString)) continue;

      int ii = 0;
      String byteChunk = null;
      int byteStep = 0;
      LogObject logObject = new LogObject();
      // Fault layout in hex characters: field 0 is one byte at 0, fields 1 to 6 are four bytes
      // each from 2 to 49, fields 7 to 12 are one byte each from 50 to 61, and fields 13 and 14
      // are four bytes at 62 and 70. That makes 78 characters, or 39 bytes. At most 15 fields are
      // read, and the loop also stops when the string runs out.
      for (long jj = 0; ii < packetString.length() && jj < 0x0f; jj++, ii += byteStep) {
        double multiplier = 1.0;
        if (0 == jj) {//fault just take the top byte
          //Hex Fault Number (00-ff)
          String temp = packetString.substring(ii, ii + 2);
          // A code byte of 00 or FF stops this record before any setter runs.
          if (temp.equals("00") || temp.equals("FF")) {
            break;
          }
          byteStep = 2;
          byteChunk = temp;
        } else if (jj < 7) {
          //(F1, F2, F3) Voltages : Unsigned Integer (0 - 4294967295) Units : Volts Multiplier : 0.1
          //(I1, I2, I3) Current : Unsigned Integer (0 - 4294967295) Units : Amps Multiplier : 0.1
          multiplier = 0.1f;
          byteStep = 8;
          byteChunk = packetString.substring(ii, ii + 8);
        } else if (jj >= 13) {
          // Date Code and Time Code of the fault
          byteStep = 8;
          byteChunk = packetString.substring(ii, ii + 8);
        } else {
          //power factor : signed hex(-1.00 to 1.00) decimal
          //Input States: { 0 = inactive, 1 = active }
          if (jj == 7) {
            multiplier = 0.01f; //power factor
          }
          byteStep = 2;
          byteChunk = packetString.substring(ii, ii + byteStep);
        }
        double decimalValue = FEUtilities.convertHexToDecimal(byteChunk, true);
        decimalValue = decimalValue * multiplier;
        //set the appropriate data member based on what we parsed
        switch ((int) jj) {
          case 0:
            boolean set = false;
            FaultTable faultTable = getFaultResult(decimalValue);
            if (faultTable != null) {
              logObject.setFault(faultTable.getTranslatedName(getContext()));
              Log.i(TAG, "1. Fault: " + faultTable.getFault());
              set = true;
            }
            if (!set) {
              String hardCodedFault = "Undefined Fault";
              if (decimalValue == 0) hardCodedFault = "None";
              else if (decimalValue == 1) hardCodedFault = "Locked Rotor";
              else if (decimalValue == 2) hardCodedFault = "Stall";
              else if (decimalValue == 3) hardCodedFault = "Overload";
              logObject.setFault(hardCodedFault);
              Log.i(TAG, "2. [Hardcoded] Fault: " + hardCodedFault);
            }
            break;
          case 1:
            logObject.setAbVoltage(FEUtilities.stringWithMultiplier(decimalValue, multiplier));
            break;
          case 2:
            logObject.setBcVoltage(FEUtilities.stringWithMultiplier(decimalValue, multiplier));
            break;
          case 3:
            logObject.setCaVoltage(FEUtilities.stringWithMultiplier(decimalValue, multiplier));
            break;
          case 4:
            logObject.setPhaseACurrent(FEUtilities.stringWithMultiplier(decimalValue, multiplier));
            break;
          case 5:
            logObject.setPhaseBCurrent(FEUtilities.stringWithMultiplier(decimalValue, multiplier));
            break;
          case 6:
            logObject.setPhaseCCurrent(FEUtilities.stringWithMultiplier(decimalValue, multiplier));
            break;
          case 7:
            // The scaled decimalValue is not used here. The raw byte goes through getInt8 and twos
            // with 0.01f, and multiplier is then passed on for formatting.
            double twos = FEUtilities.twos(FEUtilities.getInt8(FEUtilities.convertHexToDecimal(byteChunk, true)), 0.01f);
            logObject.setPowerFactor(FEUtilities.stringWithMultiplier(twos, multiplier));
            break;
          case 8:
            // Alarm codes use the same fault table. An unmatched code is shown as an integer, so
            // 12.0 becomes "12".
            FaultTable alarm1result = getFaultResult(decimalValue);
            if (alarm1result != null) {
              logObject.setAlarm1(alarm1result.getTranslatedName(getContext()));
            } else {
              logObject.setAlarm1(String.valueOf((int) decimalValue));
            }
            break;
          case 9:
            FaultTable alarm2result = getFaultResult(decimalValue);
            if (alarm2result != null) {
              logObject.setAlarm2(alarm2result.getTranslatedName(getContext()));
            } else {
              logObject.setAlarm2(String.valueOf((int) decimalValue));
            }
            break;
          case 10:
            FaultTable alarm3result = getFaultResult(decimalValue);
            if (alarm3result != null) {
              logObject.setAlarm3(alarm3result.getTranslatedName(getContext()));
            } else {
              logObject.setAlarm3(String.valueOf((int) decimalValue));
            }
            break;
          case 11:
            MotorStateTable motorStateTable = getMotorStateResult(decimalValue);
            if (motorStateTable != null) {
              logObject.setMotorState(motorStateTable.getTranslatedName(getContext()));
            } else {
              // This fallback prints the double itself, so a code of 5 shows as "5.0", unlike the
              // integer form used for alarms.
              logObject.setMotorState(String.valueOf(decimalValue));
            }
            break;
          case 12:
            logObject.setInputStates(FEUtilities.stringWithMultiplier(decimalValue, multiplier));
            break;
          case 13:
            logObject.setDate(FEUtilities.convertHexStringToDate(byteChunk));
            break;
          case 14:
            logObject.setTime(FEUtilities.convertHexStringToTime(byteChunk));
            break;
        }
      }
      //only if we have a real fault
      if (logObject.getFault() != null) {
        mFaultLogObjects.add(logObject);
      }
    }

    //log event
    for (HexObject hexObject : mLogPackage.getStartObjectArray()) {
      String packetString = hexObject.getPayloadAsString();
      packetString = packetString.substring(8, packetString.length());
      if (!checkPacketString(packetString)) continue;
      int ii = 0;
      String byteChunk = null;
      int byteStep = 0;
      LogObject logObject = new LogObject();
      // Start layout: fields 0 to 9 are four bytes each at 0 to 79, scaled by 0.1. Fields 10 to 13
      // are one byte each at 80 to 87. Fields 14 and 15 are four bytes at 88 and 96. That makes
      // 104 characters, or 52 bytes.
      for (long jj = 0; ii < packetString.length() && jj < 0x10; jj++, ii += byteStep) {
        double multiplier = 1.0;

        if (jj < 0x0A) {
          byteStep = 8;
          multiplier = 0.1f;
          byteChunk = packetString.substring(ii, ii + 8);
        } else if (jj < 0x0E) {
          multiplier = 1.0;
          if (jj == 0x0A) {
            // Field 10 is the power factor, handled through twos the same way as in fault records.
            multiplier = 0.01f;
          }
          byteStep = 2;
          byteChunk = packetString.substring(ii, ii + byteStep);
        } else {
          byteStep = 8;
          byteChunk = packetString.substring(ii, ii + byteStep);
        }
        double decimalValue = FEUtilities.convertHexToDecimal(byteChunk, true);
        decimalValue = decimalValue * multiplier;
        switch ((int) jj) {
          case 0:
            logObject.setAbVoltage(FEUtilities.stringWithMultiplier(decimalValue, multiplier));
            break;
          case 1:
            logObject.setBcVoltage(FEUtilities.stringWithMultiplier(decimalValue, multiplier));
            break;
          case 2:
            logObject.setCaVoltage(FEUtilities.stringWithMultiplier(decimalValue, multiplier));
            break;
          case 3:
            logObject.setAbMinVoltage(FEUtilities.stringWithMultiplier(decimalValue, multiplier));
            break;
          case 4:
            logObject.setBcMinVoltage(FEUtilities.stringWithMultiplier(decimalValue, multiplier));
            break;
          case 5:
            logObject.setCaMinVoltage(FEUtilities.stringWithMultiplier(decimalValue, multiplier));
            break;
          case 6:
            logObject.setPhaseACurrent(FEUtilities.stringWithMultiplier(decimalValue, multiplier));
            break;
          case 7:
            logObject.setPhaseBCurrent(FEUtilities.stringWithMultiplier(decimalValue, multiplier));
            break;
          case 8:
            logObject.setPhaseCCurrent(FEUtilities.stringWithMultiplier(decimalValue, multiplier));
            break;
          case 9:
            logObject.setPeakInrush(FEUtilities.stringWithMultiplier(decimalValue, multiplier));
            break;
          case 10:
            double twos = FEUtilities.twos(FEUtilities.getInt8(FEUtilities.convertHexToDecimal(byteChunk, true)), 0.01f);
            logObject.setPowerFactor(FEUtilities.stringWithMultiplier(twos, multiplier));
            break;
          case 11:
            SystemState systemState = getSystemStateResult(decimalValue);
            if (systemState != null) {
              logObject.setSystemState(systemState.getTranslatedName(getContext()));
            } else {
              // Unmatched system, HOA and motor states are shown as double text, for example
              // "3.0".
              logObject.setSystemState(String.valueOf(decimalValue));
            }
            break;
          case 12:
            HOATable result = getHoaResult(decimalValue);
            if (result != null) {
              logObject.setHoaMode(result.getTranslatedName(getContext()));
            } else {
              logObject.setHoaMode(String.valueOf(decimalValue));
            }
            break;
          case 13:
            MotorStateTable motorState = getMotorStateResult(decimalValue);
            if (motorState != null) {
              logObject.setMotorState(motorState.getTranslatedName(getContext()));
            } else {
              logObject.setMotorState(String.valueOf(decimalValue));
            }
            break;
          case 14:
            logObject.setDate(FEUtilities.convertHexStringToDate(byteChunk));
            break;
          case 15:
            logObject.setTime(FEUtilities.convertHexStringToTime(byteChunk));
            break;
        }
      }
      // The record is added even if its field loop ended early because the string ran out.
      mStartsLogObjects.add(logObject);
    }

    //configuration changes
    for (HexObject hexObject : mLogPackage.getConfigObjectArray()) {
      String packetString = hexObject.getPayloadAsString();
      packetString = packetString.substring(8, packetString.length());
      if (!checkPacketString(packetString)) continue;
      int ii = 0;
      String byteChunk = null;
      int byteStep = 0;
      LogObject logObject = new LogObject();
      // Config layout: field 0 is a two-byte address (4 characters), and fields 1 to 3 are four
      // bytes each (value, date, time). That makes 28 characters, or 14 bytes.
      for (long jj = 0; ii < packetString.length() && jj < 0x04; jj++, ii += byteStep) {
        double multiplier = 1.0;

        if (jj == 0) {
          byteStep = 4;
          byteChunk = packetString.substring(ii, ii + byteStep);
        } else {
          byteStep = 8;
          byteChunk = packetString.substring(ii, ii + byteStep);
        }

        // The address only exists after field 0 is parsed, so field 0 is always read unscaled.
        // Fields 1 to 3 use the address's multiplier, and the database is queried again for each
        // of them. The date and time cases read byteChunk directly, so scaling does not affect
        // them. An address of 0 keeps the multiplier at 1.0.
        if (logObject.getAddress() != 0) {
          multiplier = getMultiplierForAddress(logObject.getAddress());
        }

        double decimalValue = FEUtilities.convertHexToDecimal(byteChunk, true);
        decimalValue = decimalValue * multiplier;
        switch ((int) jj) {
          case 0:
            // The cast truncates any fractional part.
            logObject.setAddress((int) decimalValue);
            break;
          case 1:
            int address = logObject.getAddress();
            // The lookup uses the scaled value. For example, a raw value of 100 with a multiplier
            // of 0.1 is searched as about 10.0.
            String value = getAddressValue(getContext(), address, decimalValue);
            if (value != null) {
              logObject.setAddressValue(value);
            } else {
              logObject.setAddressValue(FEUtilities.stringWithMultiplier(decimalValue, multiplier));
            }
            // Both of these lookups use only the address, not the logged value.
            logObject.setAddressEnumeration(getAddressEnumeration(getContext(), address));
            logObject.setValueEnumeration(getValueEnumeration(getContext(), address));
            break;
          case 2:
            logObject.setDate(FEUtilities.convertHexStringToDate(byteChunk));
            break;
          case 3:
            logObject.setTime(FEUtilities.convertHexStringToTime(byteChunk));
            break;

        }
      }
      mConfigLogObjects.add(logObject);
    }

    //extra data
    byte[] extraData = new byte[0];
    StringBuilder stringBuilder = new StringBuilder("");
    for (HexObject hexObject : mLogPackage.getExtraObjectArray()) {
      //append packet to extra data
      try {
        extraData = FEUtilities.concatByteArrays(extraData, hexObject.getDataPacketWithoutCrc());
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
      //append packet to string;
      stringBuilder.append(hexObject.getPayloadAsString());
    }
    // extraData is rebuilt here from the joined payload strings.
    extraData = FEUtilities.convertAsciiStringToHexData(stringBuilder.toString());
    //only pertinent if extra data was added
    if (null != extraData && 0 != extraData.length) {
      String str = "Extra Data: " + FEUtilities.convertDataToHexString(extraData);
      Log.i(TAG, str);
    }
  }

}
