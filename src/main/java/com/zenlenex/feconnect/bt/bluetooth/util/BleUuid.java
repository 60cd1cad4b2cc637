package com.zenlenex.feconnect.bt.bluetooth.util;

import java.util.UUID;

/**
 * The GATT identifiers of the device: one service with one characteristic that carries every frame
 * both ways (writes from the app, notifications from the device). The service and characteristic
 * values are this project's own choice; a device must advertise the same service UUID.
 */
public class BleUuid {
    /**
     * Discovery depends on these values, so a device exposing any other UUIDs is not found.
     */
    public static final UUID METOLIUS_SERVICE_UUID = UUID.fromString("a38b0001-a751-40b4-adf0-90b3c4edb583");
    public static final UUID METOLIUS_CHAR_UUID = UUID.fromString("a38b0002-a751-40b4-adf0-90b3c4edb583");
    /**
     * The standard client characteristic configuration descriptor (0x2902), written to turn
     * notifications on.
     */
    public static final UUID METOLIUS_CHAR_DES_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
