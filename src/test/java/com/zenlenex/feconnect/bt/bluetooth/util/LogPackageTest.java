package com.zenlenex.feconnect.bt.bluetooth.util;

import com.zenlenex.feconnect.bt.bluetooth.communicationObjects.HexObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class LogPackageTest {

    /**
     * Each region is a ring the device writes round: read from slot 0 on, its records come out
     * newest first from the newest slot the log info names, also when the ring has wrapped.
     */
    @Test
    public void regionsSortNewestFirstFromTheNewestSlot() {
        LogPackage logs = new LogPackage();
        for (List<HexObject> region : Arrays.asList(logs.getFaultObjectArray(), logs.getStartObjectArray(),
                logs.getConfigObjectArray())) {
            for (int slot = 0; slot < 5; slot++) {
                HexObject record = new HexObject();
                // Each record's single byte is its slot number, so the order reads back as hex.
                record.initWithData(new byte[]{(byte) slot});
                region.add(record);
            }
        }
        logs.setFaultAddress(1);
        logs.setStartAddress(4);
        logs.setConfigAddress(0);
        logs.sortFaults();
        logs.sortStartEvents();
        logs.sortConfigEvents();
        // Newest at 1: slots 1 and 0, then round the ring to 4, 3, 2.
        assertEquals(Arrays.asList("01", "00", "04", "03", "02"), slots(logs.getFaultObjectArray()));
        // Newest in the last slot: no wrap, plain reverse order.
        assertEquals(Arrays.asList("04", "03", "02", "01", "00"), slots(logs.getStartObjectArray()));
        // Newest at 0: wraps straight after the first record.
        assertEquals(Arrays.asList("00", "04", "03", "02", "01"), slots(logs.getConfigObjectArray()));
    }

    private static List<String> slots(List<HexObject> records) {
        List<String> slots = new ArrayList<>();
        for (HexObject record : records) {
            slots.add(record.getDataString());
        }
        return slots;
    }
}
