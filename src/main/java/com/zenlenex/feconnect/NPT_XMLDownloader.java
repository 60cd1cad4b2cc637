/*
 * Fetches an XML status document from a device over HTTP GET and turns each neptune_xml element
 * into an NPT_DeviceResults record. getXML and testXML open the connection and hand the stream to
 * parse. parse walks pull-parser events, keeps the latest element text, and at each closing tag
 * copies that text into the current record through the matching setter. Parse state lives in
 * instance fields: the current record, the last text, the results list and the monitoring and
 * readFailed flags. No method is synchronized, so concurrent calls on one instance would share
 * that state. isCorrectGroup decides from the grup value and the monitoring flag whether a
 * document is kept; VLxx values are routed by the application's stored hardware version and the
 * record's group.
 */
package com.zenlenex.feconnect;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NPT_XMLDownloader {
    String xmlString = "", hardwareVersion;
    /**
     * Starts true. testXML only ever clears it, while getXML sets it true after a complete read
     * and false after each failed attempt, so after getXML it reflects the last attempt.
     */
    public boolean isConnected = true;
    /**
     * Set to 9 by parse when the XML is malformed; nothing in this class sets it back to 0, so
     * once set it stays set for this instance.
     */
    public int errorCode = 0;
    static String response;
    /**
     * Text of the most recent TEXT event, cleared at every start tag; the END_TAG handling in
     * parse reads it to fill the field named by the closing tag.
     */
    private String text;
    /**
     * Set by getXML before each download and read by isCorrectGroup to choose which group numbers
     * are accepted; testXML uses whatever value the last getXML left, false by default.
     */
    private boolean monitoring = false;
    /**
     * Set by parse when the stream fails mid-read and reset at the start of each parse; getXML
     * checks it to discard that attempt and retry.
     */
    private boolean readFailed = false;
    /**
     * Output list shared by every parse on this instance: each closed neptune_xml element appends
     * one record, and parse never clears the list.
     */
    List<NPT_DeviceResults> results;
    /**
     * Record being filled, created at each neptune_xml start tag; a field tag before the first
     * such start tag has no record to write into.
     */
    private NPT_DeviceResults result;
    Context context;
    /**
     * Application object; its currentDeviceData hardware version decides how VLxx tags are stored.
     */
    NPT_FEConnect feConnect;

    /**
     * The context's application object must be an NPT_FEConnect, or the cast throws
     * ClassCastException.
     */
    public NPT_XMLDownloader(Context context) {
        this.context = context;
        feConnect = (NPT_FEConnect) context.getApplicationContext();
        results = new ArrayList<>();
    }

    /**
     * Performs one GET of xmlUrl with 5-second connect and read timeouts and parses the body. Any
     * exception, such as a malformed URL, a timeout or a non-success HTTP status (getInputStream
     * throws for those), is printed and clears isConnected. The results field is then returned as
     * it stands, possibly holding records from earlier calls. Unlike getXML, it ignores readFailed
     * and never sets isConnected back to true.
     */
    public List<NPT_DeviceResults> testXML(String xmlUrl) {
        InputStream stream = null;

        try {
            URL url = new URL(xmlUrl);
            HttpURLConnection conn =
                    (HttpURLConnection) url.openConnection();

            conn.setDoInput(true);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", "application/xml");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.connect();
            stream = conn.getInputStream();
            // parse returns either the results field itself or, when the group is rejected, a new
            // empty list, which then replaces the field.
            results = parse(stream);

        } catch (Exception e) {
            e.printStackTrace();
            // Catching Exception also covers runtime failures inside parse, so this method reports
            // every failure through isConnected instead of throwing.
            isConnected = false;
        } finally {
            // The stream is closed whether or not parsing succeeded; a failure to close is only
            // printed.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // On failure this is whatever the field held before, not null, unlike getXML.
        return results;
    }

    /**
     * Downloads and parses xmlUrl with up to three attempts, storing monitoring first so that
     * parse's group check sees it. An attempt succeeds when parse finishes without a read failure;
     * isConnected then becomes true and that list is returned. If all three attempts fail, the
     * result is null and isConnected is false. The declared IOException can only come from closing
     * the stream in the finally block, since every other IOException is caught inside the loop.
     */
    public List<NPT_DeviceResults> getXML(String xmlUrl, boolean monitoring) throws IOException {
        this.monitoring = monitoring;
        InputStream stream = null;
        // Stays null unless an attempt completes, so null is what the caller receives after three
        // failed attempts.
        List<NPT_DeviceResults> parsedLinesFromXML = null;

        int tries = 0;
        boolean finishedTries = false;
        // The loop ends either through finishedTries after a good read or through the break once
        // three attempts have been made.
        while (!finishedTries) {
            try {
                // URL and connection are created anew on every attempt, because each
                // HttpURLConnection serves a single request.
                URL url = new URL(xmlUrl);
                HttpURLConnection conn =
                        (HttpURLConnection) url.openConnection();

                conn.setDoInput(true);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Content-Type", "application/xml");
                // Network I/O here blocks the calling thread; with three attempts an unreachable
                // host can hold it for roughly 15 seconds of connect timeouts alone.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                conn.connect();
                stream = conn.getInputStream();
                // readFailed is set inside parse, so it must be checked right after this call and
                // before another parse resets it.
                List<NPT_DeviceResults> parsed = parse(stream);
                // A truncated stream becomes an IOException here so it takes the same retry path
                // as a connection failure. Only a read failure triggers a retry: malformed XML
                // (errorCode 9) or a rejected group still counts as a completed attempt.
                if (readFailed) {
                    throw new IOException("Incomplete XML document");
                }
                parsedLinesFromXML = parsed;
                isConnected = true;
                finishedTries = true;
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
                isConnected = false;
            } catch (IOException ex) {
                ex.printStackTrace();
                isConnected = false;
            } finally {
                // A close failure is not caught here, so it leaves getXML as an IOException and
                // ends the retries early.
                if (stream != null) {
                    stream.close();
                }
            }
            // Counting example: three failures give tries 1, 2 and 3, and the break fires at 3;
            // success on the second attempt sets finishedTries and the loop ends with tries at 2.
            tries++;
            if (tries >= 3) {
                break;
            }
        }
        return parsedLinesFromXML;
    }

    /**
     * Walks the pull-parser events of one document. A start tag clears the stored text and, for
     * neptune_xml, opens a new record; a TEXT event stores text. A closing tag acts on that text:
     * neptune_xml appends the record, grup runs the group check, and every other known tag passes
     * the text to its setter. Returns the shared results list, or a new empty list when the group
     * is rejected.
     */
    public List<NPT_DeviceResults> parse(InputStream in) {
        // Reset on every call so getXML sees only this parse's outcome.
        readFailed = false;
        try {
            String tagName = "";
            String s = "";
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser take the encoding from the XML declaration or its
            // default.
            parser.setInput(in, null);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName returns null for TEXT events; only the START_TAG and END_TAG branches
                // use tagName, so that null is never dereferenced.
                tagName = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Without this reset, an empty element such as an empty ATMR would pick up
                        // the text left by the previous element.
                        text = "";
                        // Tag names are matched ignoring case throughout, so neptune_xml and
                        // NEPTUNE_XML behave the same.
                        if (tagName.equalsIgnoreCase("neptune_xml")) {
                            result = new NPT_DeviceResults();
                            s = s + "<" + tagName + ">";
                        }
                        break;
                    case XmlPullParser.TEXT:
                        // Whitespace between tags arrives here too, but the next start tag clears
                        // it before a field element's own text is read.
                        text = parser.getText();
                        s = s + "<" + text + ">";
                        break;
                    case XmlPullParser.END_TAG:

                        // Closing the outer element files the finished record; a document with
                        // several neptune_xml elements yields several records in document order.
                        if (tagName.equalsIgnoreCase("neptune_xml")) {
                            s = s + "<" + tagName + ">";
                            results.add(result);  //now you add the object
                        } else if (tagName.equalsIgnoreCase("grup")) {
                            // The group check runs when grup closes, so fields that appear before
                            // grup in a record have already been set. On rejection the parse stops
                            // after a 100 ms pause and returns a new empty list. Records already
                            // appended to results stay in that field, and readFailed stays false,
                            // so getXML accepts the empty list as a completed read.
                            if (!isCorrectGroup(text)) { // group not accepted in the current mode
                                try {
                                    Thread.sleep(100);
                                } catch (Exception e) {
                                    // An interrupted or failed sleep is only logged; the rejection
                                    // below still happens.
                                    Log.i("XMLDownloader", "problem sleeping");
                                    e.printStackTrace();
                                }
                                return new ArrayList<>();
                            }
                        } else if (tagName.equalsIgnoreCase("PMSW")) {
                            // Each branch in this chain copies the closing element's text into one
                            // field of the current record as a string, with no conversion or range
                            // check.
                            result.setPumpRatingPMSW(text);
                        } else if (tagName.equalsIgnoreCase("MTSW")) {
                            result.setMotorRatingMTSW(text);
                        } else if (tagName.equalsIgnoreCase("DPSW")) {
                            result.setDipSwitchConfigDPSW(text);
                        } else if (tagName.equalsIgnoreCase("USNS")) {
                            result.setUnderloadSensitivityUSNS(text);
                        } else if (tagName.equalsIgnoreCase("UTHR")) {
                            result.setUnderloadHoursUTHR(text);
                        } else if (tagName.equalsIgnoreCase("UTMN")) {
                            result.setUnderloadMinsUTMN(text);
                        } else if (tagName.equalsIgnoreCase("UTSC")) {
                            result.setUnderloadSecsUTSC(text);
                        } else if (tagName.equalsIgnoreCase("FECN")) {
                            result.setFeConnectConfigFECN(text);
                        } else if (tagName.equalsIgnoreCase("MXFQ")) {
                            result.setMaxFrequencyMXFQ(text);
                        } else if (tagName.equalsIgnoreCase("MNFQ")) {
                            result.setMinFrequencyMNFQ(text);
                        } else if (tagName.equalsIgnoreCase("PTMD")) {
                            result.setManualSpeedPTMD(text);
                        } else if (tagName.equalsIgnoreCase("PSPT")) {
                            result.setPrimaryPressureSetpointPSPT(text);
                        } else if (tagName.equalsIgnoreCase("SSPT")) {
                            result.setSecondaryPressureSetpointSSPT(text);
                        } else if (tagName.equalsIgnoreCase("GAIN")) {
                            result.setControlLevelGAIN(text);
                        } else if (tagName.equalsIgnoreCase("ITME")) {
                            result.setIntegrationTimeITME(text);
                        } else if (tagName.equalsIgnoreCase("TRNG")) {
                            result.setTransducerRangeTRNG(text);
                        } else if (tagName.equalsIgnoreCase("ALTR")) {
                            result.setAlternatorALTR(text);
                        } else if (tagName.equalsIgnoreCase("ALTT")) {
                            result.setAlternatorTimeALTT(text);
                        } else if (tagName.equalsIgnoreCase("SN01")) {
                            result.setSerialNumberSN01(text);
                        } else if (tagName.equalsIgnoreCase("SN02")) {
                            result.setSerialNumberSN02(text);
                        } else if (tagName.equalsIgnoreCase("SN03")) {
                            result.setSerialNumberSN03(text);
                        } else if (tagName.equalsIgnoreCase("SN04")) {
                            result.setSerialNumberSN04(text);
                        } else if (tagName.equalsIgnoreCase("SN05")) {
                            result.setSerialNumberSN05(text);
                        } else if (tagName.equalsIgnoreCase("SN06")) {
                            result.setSerialNumberSN06(text);
                        } else if (tagName.equalsIgnoreCase("SN07")) {
                            result.setSerialNumberSN07(text);
                        } else if (tagName.equalsIgnoreCase("SN08")) {
                            result.setSerialNumberSN08(text);
                        } else if (tagName.equalsIgnoreCase("SN09")) {
                            result.setSerialNumberSN09(text);
                        } else if (tagName.equalsIgnoreCase("SN10")) {
                            result.setSerialNumberSN10(text);
                        } else if (tagName.equalsIgnoreCase("SN11")) {
                            result.setSerialNumberSN11(text);
                        } else if (tagName.equalsIgnoreCase("SN12")) {
                            result.setSerialNumberSN12(text);
                        } else if (tagName.equalsIgnoreCase("SN13")) {
                            result.setSerialNumberSN13(text);
                        } else if (tagName.equalsIgnoreCase("CTFT")) {
                            result.setDriveCurrentFaultCTFT(text);
                        } else if (tagName.equalsIgnoreCase("DVST")) {
                            result.setDriveStatusDVST(text);
                        } else if (tagName.equalsIgnoreCase("FOUT")) {
                            result.setPumpSpeedFOUT(text);
                        } else if (tagName.equalsIgnoreCase("VIN1")) {
                            result.setInputVoltageVIN1(text);
                        } else if (tagName.equalsIgnoreCase("VOTA")) {
                            result.setOutputVoltageRedVOTA(text);
                        } else if (tagName.equalsIgnoreCase("VOTB")) {
                            result.setOutputVoltageYellowVOTB(text);
                        } else if (tagName.equalsIgnoreCase("VOTC")) {
                            result.setOutputVoltageBlackVOTC(text);
                        } else if (tagName.equalsIgnoreCase("IOTA")) {
                            result.setOutputCurrentRedIOTA(text);
                        } else if (tagName.equalsIgnoreCase("IOTB")) {
                            result.setOutputCurrentYellowIOTB(text);
                        } else if (tagName.equalsIgnoreCase("IOTC")) {
                            result.setOutputCurrentBlackIOTC(text);
                        } else if (tagName.equalsIgnoreCase("PTMP")) {
                            result.setPfcTemp(text);
                        } else if (tagName.equalsIgnoreCase("ITMP")) {
                            result.setInverterTemp(text);
                        } else if (tagName.equalsIgnoreCase("PRES")) {
                            result.setPressure(text);
                        } else if (tagName.equalsIgnoreCase("P1ST")) {
                            result.setPump1StatusP1ST(text);
                        } else if (tagName.equalsIgnoreCase("P2ST")) {
                            result.setPump2StatusP2ST(text);
                        } else if (tagName.equalsIgnoreCase("ATMR")) {
                            // ATMR is stored only when non-empty, so an empty element leaves the
                            // record's alternate time as it was.
                            if (text != null && text.length() != 0) {
                                result.setAlternateTimeATMR(text);
                            }
                        } else if (tagName.equalsIgnoreCase("FLTL")) {
                            result.setFaultLogCountFLTL(text);
                        } else if (tagName.equalsIgnoreCase("CCGL")) {
                            result.setConfigChangeLogCountCCGL(text);
                        } else if (tagName.equalsIgnoreCase("RSTL")) {
                            result.setResetLogCountRSTL(text);
                        } else if (tagName.equalsIgnoreCase("TMPL")) {
                            result.setTempLogCountTMPL(text);
                        } else if (tagName.equalsIgnoreCase("MOTL")) {
                            result.setMotorRunLogCountMOTL(text);
                        } else if (tagName.equalsIgnoreCase("POTL")) {
                            result.setPowerOnLogCountPOTL(text);
                        } else if (tagName.equalsIgnoreCase("COML")) {
                            result.setCommStateLogCountCOML(text);
                        } else if (tagName.equalsIgnoreCase("CURL")) {
                            result.setCurrentLimitLogCountCURL(text);
                        } else if (tagName.equalsIgnoreCase("TXFL")) {
                            result.setUnusedLogCountTXFL(text);
                        } else if (tagName.equalsIgnoreCase("OLDL")) {
                            result.setOverloadLogCountOLDL(text);
                        } else if (tagName.equalsIgnoreCase("mbs0")) {
                            // Each software version arrives in two parts: the 0 tag sets the value
                            // and the matching 1 tag appends to it. For example, mbs0 "12" then
                            // mbs1 "34" gives "1234". The 0 tag must come first, since a later 0
                            // tag overwrites what the 1 tag added.
                            result.setMcbSoftwareVersion(text);
                        } else if (tagName.equalsIgnoreCase("mbs1")) {
                            result.setMcbSoftwareVersion(result.getMcbSoftwareVersion() + text);
                        } else if (tagName.equalsIgnoreCase("dbs0")) {
                            result.setDwbSoftwareVersion(text);
                        } else if (tagName.equalsIgnoreCase("dbs1")) {
                            result.setDwbSoftwareVersion(result.getDwbSoftwareVersion() + text);
                        } else if (tagName.equalsIgnoreCase("ebs0")) {
                            result.setExbSoftwareVersion(text);
                        } else if (tagName.equalsIgnoreCase("ebs1")) {
                            result.setExbSoftwareVersion(result.getExbSoftwareVersion() + text);
                        } else if (tagName.equalsIgnoreCase("wbs0")) {
                            result.setWebSoftwareVersion(text);
                        } else if (tagName.equalsIgnoreCase("wbs1")) {
                            result.setWebSoftwareVersion(result.getWebSoftwareVersion() + text);
                        } else if (tagName.equalsIgnoreCase("pkid")) {
                            result.setPackageId(text);
                        } else if (tagName.equalsIgnoreCase("mdnr")) {
                            // A model number of MONO, in any letter case, is stored as MD; any
                            // other value is stored unchanged.
                            if (text.equalsIgnoreCase("MONO")) {
                                text = "MD";
                            }
                            result.setModelNumber(text);
                        } else if (tagName.equalsIgnoreCase("hwvr")) {
                            result.setHardwareRevision(text);
                        } else if (tagName.equalsIgnoreCase("USMI")) {
                            result.setMaxCurrentLimitUSMI(text);
                        } else if (tagName.equalsIgnoreCase("ULPD")) {
                            result.setUnderloadPrimeDelayULPD(text);
                        } else if (tagName.equalsIgnoreCase("POLE")) {
                            result.setMotorPolesPOLE(text);
                        } else if (tagName.equalsIgnoreCase("SYSR")) {
                            result.setSystemResponseSYSR(text);
                        } else if (tagName.equalsIgnoreCase("ACCL")) {
                            result.setRampRateACCL(text);
                        } else if (tagName.equalsIgnoreCase("BPDT")) {
                            result.setBrokenPipeDetectTimeBPDT(text);
                        } else {
                            // Tags not matched above are treated as VLxx values. While the
                            // application has no hardware version, they are dropped, and any other
                            // unrecognized tag is ignored in every branch.
                            if(feConnect.currentDeviceData.getHardwareVersion() != null) {
                                // The hardware version is compared as the exact string "0"; any
                                // other non-null value, even "00", takes the layout in the else
                                // branch.
                                if (feConnect.currentDeviceData.getHardwareVersion().equals("0")) {
                                    // hardware version 0 uses the old per-group fault log layout
                                    if (result.getGroup().equals("4")) {
                                        // The group here is the grup value that isCorrectGroup
                                        // stored on the record, so grup must come before the VLxx
                                        // tags of each record. Group 4 takes VL01 to VL26; higher
                                        // VL numbers are dropped.
                                        if (tagName.equalsIgnoreCase("VL01")) {
                                            result.setG4vl01(text);
                                        } else if (tagName.equalsIgnoreCase("VL02")) {
                                            result.setG4vl02(text);
                                        } else if (tagName.equalsIgnoreCase("VL03")) {
                                            result.setG4vl03(text);
                                        } else if (tagName.equalsIgnoreCase("VL04")) {
                                            result.setG4vl04(text);
                                        } else if (tagName.equalsIgnoreCase("VL05")) {
                                            result.setG4vl05(text);
                                        } else if (tagName.equalsIgnoreCase("VL06")) {
                                            result.setG4vl06(text);
                                        } else if (tagName.equalsIgnoreCase("VL07")) {
                                            result.setG4vl07(text);
                                        } else if (tagName.equalsIgnoreCase("VL08")) {
                                            result.setG4vl08(text);
                                        } else if (tagName.equalsIgnoreCase("VL09")) {
                                            result.setG4vl09(text);
                                        } else if (tagName.equalsIgnoreCase("VL10")) {
                                            result.setG4vl10(text);
                                        } else if (tagName.equalsIgnoreCase("VL11")) {
                                            result.setG4vl11(text);
                                        } else if (tagName.equalsIgnoreCase("VL12")) {
                                            result.setG4vl12(text);
                                        } else if (tagName.equalsIgnoreCase("VL13")) {
                                            result.setG4vl13(text);
                                        } else if (tagName.equalsIgnoreCase("VL14")) {
                                            result.setG4vl14(text);
                                        } else if (tagName.equalsIgnoreCase("VL15")) {
                                            result.setG4vl15(text);
                                        } else if (tagName.equalsIgnoreCase("VL16")) {
                                            result.setG4vl16(text);
                                        } else if (tagName.equalsIgnoreCase("VL17")) {
                                            result.setG4vl17(text);
                                        } else if (tagName.equalsIgnoreCase("VL18")) {
                                            result.setG4vl18(text);
                                        } else if (tagName.equalsIgnoreCase("VL19")) {
                                            result.setG4vl19(text);
                                        } else if (tagName.equalsIgnoreCase("VL20")) {
                                            result.setG4vl20(text);
                                        } else if (tagName.equalsIgnoreCase("VL21")) {
                                            result.setG4vl21(text);
                                        } else if (tagName.equalsIgnoreCase("VL22")) {
                                            result.setG4vl22(text);
                                        } else if (tagName.equalsIgnoreCase("VL23")) {
                                            result.setG4vl23(text);
                                        } else if (tagName.equalsIgnoreCase("VL24")) {
                                            result.setG4vl24(text);
                                        } else if (tagName.equalsIgnoreCase("VL25")) {
                                            result.setG4vl25(text);
                                        } else if (tagName.equalsIgnoreCase("VL26")) {
                                            result.setG4vl26(text);
                                        }
                                    } else if (result.getGroup().equals("5")) {
                                        // Group 5 takes only VL01 to VL14; later VL tags are
                                        // ignored.
                                        if (tagName.equalsIgnoreCase("VL01")) {
                                            result.setG5vl01(text);
                                        } else if (tagName.equalsIgnoreCase("VL02")) {
                                            result.setG5vl02(text);
                                        } else if (tagName.equalsIgnoreCase("VL03")) {
                                            result.setG5vl03(text);
                                        } else if (tagName.equalsIgnoreCase("VL04")) {
                                            result.setG5vl04(text);
                                        } else if (tagName.equalsIgnoreCase("VL05")) {
                                            result.setG5vl05(text);
                                        } else if (tagName.equalsIgnoreCase("VL06")) {
                                            result.setG5vl06(text);
                                        } else if (tagName.equalsIgnoreCase("VL07")) {
                                            result.setG5vl07(text);
                                        } else if (tagName.equalsIgnoreCase("VL08")) {
                                            result.setG5vl08(text);
                                        } else if (tagName.equalsIgnoreCase("VL09")) {
                                            result.setG5vl09(text);
                                        } else if (tagName.equalsIgnoreCase("VL10")) {
                                            result.setG5vl10(text);
                                        } else if (tagName.equalsIgnoreCase("VL11")) {
                                            result.setG5vl11(text);
                                        } else if (tagName.equalsIgnoreCase("VL12")) {
                                            result.setG5vl12(text);
                                        } else if (tagName.equalsIgnoreCase("VL13")) {
                                            result.setG5vl13(text);
                                        } else if (tagName.equalsIgnoreCase("VL14")) {
                                            result.setG5vl14(text);
                                        }
                                    } else if (result.getGroup().equals("6")) {
                                        // Group 6 takes only VL01 to VL05. Under this layout, VLxx
                                        // tags in groups 0, 2, 3 and 7 are not stored anywhere.
                                        if (tagName.equalsIgnoreCase("VL01")) {
                                            result.setG6vl01(text);
                                        } else if (tagName.equalsIgnoreCase("VL02")) {
                                            result.setG6vl02(text);
                                        } else if (tagName.equalsIgnoreCase("VL03")) {
                                            result.setG6vl03(text);
                                        } else if (tagName.equalsIgnoreCase("VL04")) {
                                            result.setG6vl04(text);
                                        } else if (tagName.equalsIgnoreCase("VL05")) {
                                            result.setG6vl05(text);
                                        }
                                    }
                                } else {
                                    // other hardware versions use the new fault log layout
                                    if (tagName.equalsIgnoreCase("VL01")) {
                                        // In this layout the group is not consulted: VL01 to VL31
                                        // go to the gEF fields of whatever record is open, and
                                        // VL32 or above is dropped.
                                        result.setgEFvl01(text);
                                    } else if (tagName.equalsIgnoreCase("VL02")) {
                                        result.setgEFvl02(text);
                                    } else if (tagName.equalsIgnoreCase("VL03")) {
                                        result.setgEFvl03(text);
                                    } else if (tagName.equalsIgnoreCase("VL04")) {
                                        result.setgEFvl04(text);
                                    } else if (tagName.equalsIgnoreCase("VL05")) {
                                        result.setgEFvl05(text);
                                    } else if (tagName.equalsIgnoreCase("VL06")) {
                                        result.setgEFvl06(text);
                                    } else if (tagName.equalsIgnoreCase("VL07")) {
                                        result.setgEFvl07(text);
                                    } else if (tagName.equalsIgnoreCase("VL08")) {
                                        result.setgEFvl08(text);
                                    } else if (tagName.equalsIgnoreCase("VL09")) {
                                        result.setgEFvl09(text);
                                    } else if (tagName.equalsIgnoreCase("VL10")) {
                                        result.setgEFvl10(text);
                                    } else if (tagName.equalsIgnoreCase("VL11")) {
                                        result.setgEFvl11(text);
                                    } else if (tagName.equalsIgnoreCase("VL12")) {
                                        result.setgEFvl12(text);
                                    } else if (tagName.equalsIgnoreCase("VL13")) {
                                        result.setgEFvl13(text);
                                    } else if (tagName.equalsIgnoreCase("VL14")) {
                                        result.setgEFvl14(text);
                                    } else if (tagName.equalsIgnoreCase("VL15")) {
                                        result.setgEFvl15(text);
                                    } else if (tagName.equalsIgnoreCase("VL16")) {
                                        result.setgEFvl16(text);
                                    } else if (tagName.equalsIgnoreCase("VL17")) {
                                        result.setgEFvl17(text);
                                    } else if (tagName.equalsIgnoreCase("VL18")) {
                                        result.setgEFvl18(text);
                                    } else if (tagName.equalsIgnoreCase("VL19")) {
                                        result.setgEFvl19(text);
                                    } else if (tagName.equalsIgnoreCase("VL20")) {
                                        result.setgEFvl20(text);
                                    } else if (tagName.equalsIgnoreCase("VL21")) {
                                        result.setgEFvl21(text);
                                    } else if (tagName.equalsIgnoreCase("VL22")) {
                                        result.setgEFvl22(text);
                                    } else if (tagName.equalsIgnoreCase("VL23")) {
                                        result.setgEFvl23(text);
                                    } else if (tagName.equalsIgnoreCase("VL24")) {
                                        result.setgEFvl24(text);
                                    } else if (tagName.equalsIgnoreCase("VL25")) {
                                        result.setgEFvl25(text);
                                    } else if (tagName.equalsIgnoreCase("VL26")) {
                                        result.setgEFvl26(text);
                                    } else if (tagName.equalsIgnoreCase("VL27")) {
                                        result.setgEFvl27(text);
                                    } else if (tagName.equalsIgnoreCase("VL28")) {
                                        result.setgEFvl28(text);
                                    } else if (tagName.equalsIgnoreCase("VL29")) {
                                        result.setgEFvl29(text);
                                    } else if (tagName.equalsIgnoreCase("VL30")) {
                                        result.setgEFvl30(text);
                                    } else if (tagName.equalsIgnoreCase("VL31")) {
                                        result.setgEFvl31(text);
                                    }
                                }
                            }
                        }
                        break;
                }
                // Advancing the parser is what reads from the stream, so a read failure usually
                // surfaces here as the IOException handled below.
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            // Malformed XML ends parsing with errorCode 9 and returns the records gathered so far;
            // readFailed stays false, so getXML treats this as a completed read.
            e.printStackTrace();
            errorCode = 9;
        } catch (IOException e) {
            // A read failure partway through is logged and flagged; the records added so far are
            // still returned, and errorCode is not changed.
            e.printStackTrace();
            readFailed = true;
        }
        // The list returned is the results field itself, so the caller and this object hold the
        // same list.
        return results;
    }

    /**
     * Decides whether a grup value is allowed in the current mode and stores it on the current
     * record either way. Matching is exact string equality, so "04" or " 4" is rejected. Example:
     * group "3" returns false while monitoring and true otherwise; group "1" returns false in both
     * modes.
     */
    private boolean isCorrectGroup(String group) {
        boolean currentMode = true;
        if (monitoring) {
            // Monitoring mode accepts only groups 2, 4, 5, 6 and 7.
            if (group.equals("2") || group.equals("4") ||
                    group.equals("5") || group.equals("6") ||
                    group.equals("7")) {
                result.setGroup(group);
                currentMode = true;
            } else {
                currentMode = false;
            }
        } else {
            // Outside monitoring, groups 0 and 3 are accepted as well.
            if ((group.equals("0") || group.equals("3") ||
                    group.equals("2") || group.equals("4") ||
                    group.equals("5") || group.equals("6") ||
                    group.equals("7"))) {
                currentMode = true;
            } else {
                currentMode = false;
            }
        }
        // Stored even for a rejected group, so the record abandoned by parse still holds the
        // rejected value.
        result.setGroup(group);
        return currentMode;
    }

    /**
     * Reads a whole stream into one string, decoded with the platform default charset.
     */
    String convertStreamToString(InputStream is) {
        String s = "";
        try {
            // The \A delimiter matches only at the start of input, so the first token spans the
            // entire stream.
            Scanner scanner = new Scanner(is).useDelimiter("\\A");
            // On an empty stream next throws NoSuchElementException, which is caught below.
            s = scanner.next();
        } catch (NoSuchElementException e) {
            // empty stream yields an empty string
        }
        return s;
    }
}
