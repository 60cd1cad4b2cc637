/*
 * Checks HexObject in both directions. Requests built by the init methods and setStringPayload
 * must match whole byte strings, with the CRC appended low byte first. Replies passed to
 * initWithData must decode through getResponse into a map keyed by register address, following the
 * Address entries given to the constructor. Cut-short frames and frames with the wrong first byte
 * decode to null.
 */
package com.zenlenex.feconnect.bt.bluetooth.communicationObjects;

import com.zenlenex.feconnect.bt.bluetooth.util.FEUtilities;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HexObjectTest {

    /** Header, command, address and count little-endian, byte count, payload, CRC-16/MODBUS. */
    @Test
    public void requestsFollowTheFrameLayoutWithAModbusCrc() throws Exception {
        // The catalogue's check value of CRC-16/MODBUS over "123456789" is 0x4B37.
        assertEquals("374b", new HexObject().calculateCRC("313233343536373839" + "0000"));

        HexObject read = new HexObject();
        read.initWithReadForAddress(216);
        // Address 216 is D8 00 and the count is 01 00, both little-endian; the byte count is 00
        // because a read carries no payload, and 0C91 is its CRC.
        assertEquals("3511D800010000" + "0C91", FEUtilities.convertDataToHexString(read.getDataPacket()));

        HexObject write = new HexObject();
        write.initWithWriteForAddress(239, 12345);
        // 12345 is 0x3039, so after a byte count of 04 the payload is 39 30 00 00.
        assertEquals("3513EF00010004" + "39300000" + "7C15", FEUtilities.convertDataToHexString(write.getDataPacket()));

        HexObject name = new HexObject();
        name.setStringPayload("Well pump");
        // The name goes to register 214 (D6 00) as 16 bytes, with spaces (0x20) padding it after
        // its nine letters.
        assertEquals("3513D600010010" + "57656C6C2070756D7020202020202020" + "49FA",
                FEUtilities.convertDataToHexString(name.getDataPacket()));
    }

    /** Numbers scaled as Float, versions and the name as text; a write's reply is an empty map. */
    @Test
    public void repliesDecodeByAddressFormatAndWhatIsNoFrameIsNull() throws Exception {
        HashMap<Integer, Address> block = new HashMap<>();
        block.put(100, new Address(100, Address.UINT32, 0.1f));
        block.put(101, new Address(101, Address.INT32));
        Map<?, ?> values = decode(block, "35116400020008" + "D2040000" + "FEFFFFFF");
        // D2 04 00 00 is 1234 raw, and the 0.1 multiplier scales it to 123.4; FE FF FF FF read as
        // INT32 is -2.
        assertEquals(123.4f, (Float) values.get(100), 0.0001f);
        assertEquals(-2f, (Float) values.get(101), 0);

        // 03 01 little-endian is 0x0103, major 1 above the low byte and minor 3 in it; the version
        // and the name decode with no Address entry.
        assertEquals("1.3", decode(new HashMap<Integer, Address>(), "3511CE00010004" + "03010000").get(206));
        assertEquals("Well pump", decode(new HashMap<Integer, Address>(),
                "3511D600010010" + "57656C6C2070756D7020202020202020").get(214));
        assertTrue(decode(new HashMap<Integer, Address>(), "3513EF00010000").isEmpty());

        HexObject cut = new HexObject();
        // Four bytes end before the byte count, so there is no frame to read.
        cut.initWithData(FEUtilities.convertHexStringToData("3511D800"));
        assertNull(cut.getResponse());
        HexObject noHeader = new HexObject();
        noHeader.initWithData(FEUtilities.convertHexStringToData("3611D800010004105005000000"));
        assertNull(noHeader.getResponse());
    }

    private static Map<?, ?> decode(HashMap<Integer, Address> addresses, String frameWithoutCrc) throws Exception {
        HexObject reply = new HexObject(addresses);
        // Two zero bytes fill the CRC position, so the test frames are written without computing
        // one.
        reply.initWithData(FEUtilities.convertHexStringToData(frameWithoutCrc + "0000"));
        return (Map<?, ?>) reply.getResponse();
    }
}
