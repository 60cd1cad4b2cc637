/*
 * Builds bootloader command packets as a string of hex digits, two per byte, and turns that string
 * into the bytes to send. Most setup methods reset mDataString to the needed count of zero digits,
 * then write fields in place: a "ca" header, a two-byte size, a one-byte checksum, a command byte
 * and any payload. The checksum is either summed over the built string, summed over payload and
 * command, or set equal to the command when there is no body. getDataString, getCommand and
 * getDataPacket read whatever the last setup call left.
 */
package com.zenlenex.feconnect.bt.bluetooth.communicationObjects;

import com.zenlenex.feconnect.bt.bluetooth.encryption.EncryptionController;
import com.zenlenex.feconnect.bt.bluetooth.util.FEUtilities;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class BootloadObject extends HexObject {

    /**
     * Offsets count hex characters, not bytes: header byte at 0, two size bytes at 2, checksum
     * byte at 6, command byte at 8, payload from 10.
     */
    private static final int HEADER_START   = 0;
    private static final int SIZE_START     = 2;
    private static final int CHECKSUM_START = 6;
    private static final int COMMAND_START  = 8;
    private static final int PAYLOAD_START  = 10;

    /**
     * Lengths in hex characters: ACK is one byte, the others five bytes (header, two size bytes,
     * checksum, command).
     */
    private static final int ACK_SIZE           = 2;
    private static final int PING_SIZE          = 10;
    private static final int RESET_SIZE         = 10;
    private static final int GET_STATUS_SIZE    = 10;

    /**
     * Null until a setup or init call, so the getters need one of those first.
     */
    private StringBuilder mDataString;

    /**
     * Decimal codes written out in hex, e.g. 32 becomes "20" and 37 becomes "25"; 0xCC matches the
     * "cc" written by setupAckCommand.
     */
    private static final int COMMAND_EMPTY      = 0;
    private static final int COMMAND_PING       = 32;
    private static final int COMMAND_DOWNLOAD   = 33;
    private static final int COMMAND_GET_STATUS = 35;
    private static final int COMMAND_SEND_DATA  = 36;
    private static final int COMMAND_RESET      = 37;
    private static final int COMMAND_ACK        = 0xCC;

    public static final int BOOTLOAD_ACK        = 0;
    public static final int BOOTLOAD_PING       = 0;
    public static final int BOOTLOAD_DOWNLOAD   = 1;
    public static final int BOOTLOAD_RESET      = 0;
    public static final int BOOTLOAD_GET_STATUS = 0;

    public BootloadObject() {
        super();
    }

    public void initBootloadWithSize(int size) {
        initWithSize(size);
        initializeDataString(10);
    }

    private void setPacketHeader() {
        mDataString.replace(HEADER_START, HEADER_START + 2, "ca");
    }

    /**
     * Converts size to hex, left-pads it to four digits and reorders it through
     * littleEndianToBigEndian before writing offsets 2 to 5.
     */
    private void setPacketSize(int size) throws UnsupportedEncodingException {
        String sizeStr = FEUtilities.convertDecimalToHex(size, false);
        byte[] sizeLocalBytes = sizeStr.getBytes("UTF-8");
        sizeStr = new String(sizeLocalBytes);

        if(sizeStr.length() < 4) {
            sizeStr = FEUtilities.padString(sizeStr, "0", 4, true);
        }
        sizeStr = FEUtilities.littleEndianToBigEndian(sizeStr);

        mDataString.replace(SIZE_START, CHECKSUM_START, sizeStr.substring(0,4));
    }

    /**
     * Expects a value up to 255: only the first two hex digits are kept, so larger values lose
     * their low digits.
     */
    private void setPacketChecksum(int checksum) {
        String checksumStr = FEUtilities.convertDecimalToHex(checksum, false);

        if(checksumStr.length() < 2) {
            checksumStr = FEUtilities.padString(checksumStr, "0", 2, true);
        }
        mDataString.replace(CHECKSUM_START, COMMAND_START, checksumStr.substring(0,2));
    }

    private void setPacketCommand(int command) {
        String commandStr = FEUtilities.convertDecimalToHex(command, false);

        if(commandStr.length() < 2) {
            commandStr = FEUtilities.padString(commandStr, "0", 2, true);
        }
        mDataString.replace(COMMAND_START, PAYLOAD_START, commandStr.substring(0,2));
    }

    private void setPacketCommandHex(String command) {
        if(command.length() < 2) {
            command = FEUtilities.padString(command, "0", 2, true);
        }
        mDataString.replace(COMMAND_START, PAYLOAD_START, command.substring(0,2));
    }

    /**
     * Overwrites the checksum and command fields together; the address must have at least four hex
     * digits or substring throws.
     */
    private void setPacketProgramAddress(int address) {
        String addressStr = FEUtilities.convertDecimalToHex(address, false);
        mDataString.replace(CHECKSUM_START, PAYLOAD_START, addressStr.substring(0,4));
    }

    /**
     * Discards the previous packet; size is in hex characters, twice the byte count.
     */
    private void initializeDataString(int size) {
        StringBuilder dataString = new StringBuilder("");
        for (int i = 0; i < size; i++) {
            dataString.append("0");
        }
        mDataString = dataString;
    }

    private void setPacketData(byte[] data) throws UnsupportedEncodingException {
        int size = data.length + 3;
        initializeDataString(size);
        setPacketCommand(COMMAND_SEND_DATA);
        setPacketSize(size);
        String dataStr = FEUtilities.hexRepresentationWithSpaces_AS(false, data);

        mDataString.replace(PAYLOAD_START, (mDataString.length() - 6 + PAYLOAD_START), dataStr.substring(0, dataStr.length()));
        calculateChecksum();
    }

    private void setupPacketData(byte[] data) {
        initializeDataString(data.length);

        int j = 0;
        int i = 6;

        String data_str = FEUtilities.hexRepresentationWithSpaces_AS(false, data);

        while (i < mDataString.length()) {
            mDataString.replace(i, i + 1, ""+data_str.charAt(j));
            i++;j++;
        }
    }

    /**
     * Fills only a five-byte header; the data bytes feed just the size and checksum fields. With
     * data {0x01, 0x02} the size is 7, and if its hex form is "0102" the checksum is 0x01 + 0x02 +
     * 0x24 = 0x27, written "27".
     */
    public void setupPacketHeaderForData(byte[] data) throws UnsupportedEncodingException {
        initializeDataString(10);
        setPacketHeader();

        String dataSizeStr = FEUtilities.padString(FEUtilities.convertDecimalToHex(data.length+5, false), "0", 4, true);
        dataSizeStr = FEUtilities.bigEndianToLittleEndian(dataSizeStr);

        mDataString.replace(SIZE_START, CHECKSUM_START, dataSizeStr);

        String dataStr = FEUtilities.hexRepresentationWithSpaces_AS(false, data);

        String myCommand = FEUtilities.convertDecimalToHex(COMMAND_SEND_DATA, false);
        byte[] myCommandLocalBytes = myCommand.getBytes("UTF-8");
        myCommand = new String(myCommandLocalBytes);

        String checksumStr = checksum(dataStr, myCommand);
        if (checksumStr.length() < 2)
        {
            checksumStr = FEUtilities.padString(checksumStr, "0", 2, true);
        }
        // Keeps the last two hex digits, so the checksum is the sum modulo 256.
        checksumStr = checksumStr.substring(checksumStr.length()-2, checksumStr.length());
        mDataString.replace(CHECKSUM_START, COMMAND_START, checksumStr);

        if (myCommand.length() < 2)
        {
            myCommand = FEUtilities.padString(myCommand, "0", 2, true);
        }
        // The string is ten characters long here, so this writes offsets 8 and 9, the command
        // field.
        mDataString.replace(mDataString.length()-2, mDataString.length(), myCommand);
    }

    /**
     * Thirteen bytes: five header bytes, then an eight-digit address and an eight-digit length as
     * payload.
     */
    public void setupDownloadCommand(byte[] data, int address) throws UnsupportedEncodingException {
        initializeDataString(26);
        setPacketHeader();
        setPacketCommand(COMMAND_DOWNLOAD);
        setPacketSize(13);
        String lengthStr = FEUtilities.convertDecimalToHex(data.length, false);
        String addressStr = FEUtilities.convertDecimalToHex(address, false);

        String tmp;

        // address and length are each written as 8 hex digits, left-padded with '0'
        int i = 10;
        // j counts down the digit slots. With address 0x1000 ("1000"), slots 8 to 5 get '0' and
        // slots 4 to 1 take the digits, giving "00001000"; only the first eight digits of a longer
        // string are used.
        int j = 8;
        int k = 0;
        while (i < 18) {
            tmp = String.format("%c", ((addressStr.length() < j) ? '0' : addressStr.charAt(k++)));
            mDataString.replace(i, i + 1, tmp);
            j--;i++;
        }

        i = 18;
        j = 8;
        k = 0;
        while (i < 26) {
            tmp = String.format("%c", ((lengthStr.length() < j) ? '0' : lengthStr.charAt(k++)));
            mDataString.replace(i, i + 1, tmp);
            j--;i++;
        }

        // The checksum field is still "00" from initialization, so it adds nothing to the sum.
        calculateChecksum();
    }

    public void setupPingCommand() throws UnsupportedEncodingException {
        initializeDataString(PING_SIZE);
        setPacketHeader();
        setPacketSize(5);
        // With no payload, the checksum is set straight to the command code.
        setPacketChecksum(COMMAND_PING);
        setPacketCommand(COMMAND_PING);
    }

    /**
     * A single 0xCC byte, with no header, size or checksum.
     */
    public void setupAckCommand(){
        initializeDataString(ACK_SIZE);

        mDataString.replace(0, 1, "c");
        mDataString.replace(1, 2, "c");
    }

    public void setupResetCommand() throws UnsupportedEncodingException{
        initializeDataString(RESET_SIZE);
        setPacketHeader();
        setPacketSize(5);
        setPacketChecksum(COMMAND_RESET);
        setPacketCommand(COMMAND_RESET);
    }

    public void setupGetStatusCommand() throws UnsupportedEncodingException{
        initializeDataString(GET_STATUS_SIZE);
        setPacketHeader();
        setPacketSize(5);
        setPacketChecksum(COMMAND_GET_STATUS);
        setPacketCommand(COMMAND_GET_STATUS);
    }

    /**
     * A 21-byte packet; the hard-coded size "1500" is 21 (0x15) with the low byte first.
     */
    public void setupIvCommand(String iv) {
        initializeDataString(42);
        setPacketHeader();
        mDataString.replace(SIZE_START, CHECKSUM_START, "1500");
        mDataString.replace(COMMAND_START, PAYLOAD_START, "26");
        // The iv must be exactly 32 hex digits (16 bytes), or replace changes the string length
        // away from 42.
        mDataString.replace(PAYLOAD_START, 42, iv);

        calculateChecksum();
    }

    /**
     * When isEncrypted is true, the bytes pass through the shared EncryptionController's aes_cfb8
     * before hex encoding; otherwise they are used as given.
     */
    private void setupDataCommand(byte[] data, boolean isEncrypted) throws IOException{
        byte[] daa;
        if(isEncrypted) {
            daa = EncryptionController.sharedManager().aes_cfb8(true, data);
        }
        else {
            daa = data;
        }
        String dataStr = FEUtilities.hexRepresentationWithSpaces_AS(false, daa);
        int size = daa.length + 3;

        initializeDataString(size);
        setPacketSize(size);
        // Zeroes the checksum field so calculateChecksum does not add its old value to the sum.
        setPacketChecksum(0);

        int k = 0;
        int i = 6;
        while (i < dataStr.length()) {
            mDataString.replace(i, i + 1, String.format("%c", dataStr.charAt(k++)));
            i++;
        }

        calculateChecksum();
    }

    private void setupEmptyCommand() {
        initializeDataString(2);

        mDataString.replace(0, 1, "0");
        mDataString.replace(1, 2, "0");
    }

    /**
     * Twenty bytes, each of value 1.
     */
    private void setupOneCommand(){
        initializeDataString(40);

        int i = 0;
        while (i < 40) {
            mDataString.replace(i,i+2,"01");
            i += 2;
        }
    }

    /**
     * Sums every hex pair from offset 4 to the end. This covers the second size byte and the
     * checksum field itself, so that field must be zero beforehand.
     */
    private void calculateChecksum() {
        int check = 0;
        int i = 4;
        String tempStr;

        while(i < mDataString.length()) {
            tempStr = mDataString.substring(i, i+2);
            check += FEUtilities.convertHexToDecimal(tempStr, false);
            i += 2;
        }

        // keep the last two hex digits of the sum
        String str = FEUtilities.convertDecimalToHex(check, false);
        // Keeps the sum's last two hex digits. For example, a sum of 0x1A3 gives "1a3" and writes
        // "a3", while a sum of 5 gives "5" and writes "05".
        mDataString.replace(CHECKSUM_START, CHECKSUM_START+1, String.format("%c", (str.length() < 2) ? '0' : str.charAt(str.length()-2)));
        mDataString.replace(CHECKSUM_START+1, CHECKSUM_START+2, String.format("%c", (str.length() < 1) ? '0' : str.charAt(str.length()-1)));
    }

    /**
     * Reads dataStr as consecutive hex pairs, so it must have an even length with no separators;
     * the returned hex is not reduced to two digits.
     */
    private String checksum(String dataStr, String command) {
        int sum = 0;
        for (int i=0; i<dataStr.length(); i+=2) {
            String hexPair = String.format("%c%c", dataStr.charAt(i), dataStr.charAt(i+1));
            sum += FEUtilities.convertHexToDecimal(hexPair, false);
        }
        sum += FEUtilities.convertHexToDecimal(command, false);

        return FEUtilities.convertDecimalToHex(sum, false);
    }

    @Override
    public String getDataString() {
        return mDataString.toString();
    }

    /**
     * An ACK packet is only two characters long, so substring would throw here.
     */
    @Override
    public String getCommand()
    {
        // Returns the two digits of the command field at offset 8.
        return mDataString.substring(COMMAND_START, PAYLOAD_START);
    }

    /**
     * Each pair of hex digits becomes one byte, e.g. "ca" gives 0xCA; the string needs an even
     * number of digits, or charAt(i + 1) runs past the end.
     */
    @Override
    public byte[] getDataPacket() throws UnsupportedEncodingException {
        byte[] bArray = new byte[(int)Math.ceil(mDataString.length()/2)];
        String dataString = new String(mDataString.toString().getBytes("UTF-8"));

        for(int i = 0; i < mDataString.length(); i=i+2) {
            byte first = (byte)Character.digit(dataString.charAt(i), 16);
            byte second = (byte)Character.digit(dataString.charAt(i + 1), 16);
            bArray[i/2] = (byte)((first << 4) + second);
        }
        return bArray;
    }
}
