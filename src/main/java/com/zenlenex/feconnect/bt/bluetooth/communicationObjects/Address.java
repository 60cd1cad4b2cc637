/*
 * Describes one numbered data address: its number, a format code for how its value is typed, the
 * value itself and a scale multiplier. Each constructor first looks the number up in the fixed
 * table in checkFormat. A match there overrides any format the caller passed, so the caller's type
 * applies only to addresses outside the table.
 */
package com.zenlenex.feconnect.bt.bluetooth.communicationObjects;

public class Address {

    /**
     * Returned by checkFormat for any number outside its table; the constructors then keep the
     * caller's type, or UINT32 when none is given.
     */
    public static final int UNKNOW_FORMAT   = -1;

    public static final int UINT32          = 1;
    public static final int INT32           = 2;
    public static final int INT8             = 3;
    public static final int FLOAT           = 4;
    public static final int UINT8           = 5;
    public static final int STRING          = 6;

    /**
     * Sub-formats of a string value; checkFormat assigns the version, date and time ones to fixed
     * address numbers.
     */
    public static final int STRING_VERSION_FORMAT   = 61;
    public static final int STRING_DATE_FORMAT      = 62;
    public static final int STRING_TIME_FORMAT      = 63;
    public static final int STRING_YEAR_FORMAT      = 64;

    private int mAddress;
    private int mAddressType = Address.UINT32;
    private Object mValue = null;
    /**
     * Stays 1 unless the three-argument constructor or setMultiplier supplies another factor.
     */
    private float mMultiplier = 1;

    /**
     * For example, new Address(211) gets STRING_DATE_FORMAT from the table, while new Address(5)
     * is not listed and stays UINT32.
     */
    public Address(int address) {
        mAddress = address;
        int type = checkFormat(mAddress);
        if(type == Address.UNKNOW_FORMAT) {
            mAddressType = Address.UINT32;
        }
        else {
            mAddressType = type;
            if(mAddressType == 0) {
                mAddressType = Address.UINT32;
            }
        }
    }

    /**
     * The table wins over addressType: new Address(212, FLOAT) still ends up as
     * STRING_TIME_FORMAT.
     */
    public Address(int address, int addressType) {
        mAddress = address;
        int type = checkFormat(mAddress);
        if(type == Address.UNKNOW_FORMAT) {
            mAddressType = addressType;
        }
        else {
            mAddressType = type;
            if(mAddressType == 0) {
                mAddressType = Address.UINT32;
            }
        }
    }

    /**
     * The multiplier is stored whichever branch sets the type.
     */
    public Address(int address, int mAddressType, float mMultiplier) {
        mAddress = address;
        int type = checkFormat(mAddress);
        if(type == Address.UNKNOW_FORMAT) {
            this.mAddressType = mAddressType;
        }
        else {
            this.mAddressType = type;
            if(this.mAddressType == 0) {
                this.mAddressType = Address.UINT32;
            }
        }
        this.mMultiplier = mMultiplier;
    }

    public int getDecimalAddress() {
        return mAddress;
    }

    public int getAddressType() {
        return mAddressType;
    }

    public Object getValue() {
        return mValue;
    }

    /**
     * Stored as given; nothing here checks it against the address type.
     */
    public void setValue(Object mValue) {
        this.mValue = mValue;
    }

    public float getMultiplier() {
        return 1.0f * mMultiplier;
    }

    public void setMultiplier(float multiplier) {
        mMultiplier = multiplier;
    }

    /**
     * Version strings for 206, 233, 129, 234 and 207 to 209, dates for 211 and 148, times for 212
     * and 149, a plain string for 214.
     */
    private int checkFormat(int mAddress) {
        if (
        mAddress == 206 || mAddress == 233 || mAddress == 129 || mAddress == 234 ||
        mAddress == 207 || mAddress == 208 || mAddress == 209
        ) {
            return Address.STRING_VERSION_FORMAT;
        }
        else if (
        mAddress == 211 ||
        mAddress == 148
        ) {
            return Address.STRING_DATE_FORMAT;
        }
        else if (
        mAddress == 212 ||
        mAddress == 149
        ) {
            return Address.STRING_TIME_FORMAT;
        }
        else if (mAddress == 214) {
            return Address.STRING;
        }
        return Address.UNKNOW_FORMAT;
    }
}
