package com.zenlenex.feconnect.bt.bluetooth.communicationObjects;

import com.zenlenex.feconnect.bt.bluetooth.util.FEUtilities;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class BootloadObjectTest {

    /**
     * 0xCA, the size with the 5-byte header (u16 little-endian), the low byte of the sum of command
     * and payload, the command, the payload; a data chunk's header counts and sums the chunk that
     * follows it; the app's ACK is the byte 0xCC alone.
     */
    @Test
    public void packetsCarrySizeChecksumCommandAndPayload() throws Exception {
        BootloadObject ping = new BootloadObject();
        ping.initBootloadWithSize(0);
        ping.setupPingCommand();
        // Size 5 is the header alone; with no payload the checksum equals the command 0x20.
        assertEquals("CA05002020", hex(ping));

        BootloadObject iv = new BootloadObject();
        iv.initBootloadWithSize(0x13);
        iv.setupIvCommand("000102030405060708090A0B0C0D0E0F");
        // Size 5 + 16 = 0x15; checksum 0x26 + (0 + 1 + … + 15 = 0x78) = 0x9E.
        assertEquals("CA15009E26" + "000102030405060708090A0B0C0D0E0F", hex(iv));

        BootloadObject download = new BootloadObject();
        download.initBootloadWithSize(1);
        download.setupDownloadCommand(new byte[6000], 0x5000);
        // Address 0x5000 and length 6000 = 0x1770 are big-endian, unlike the size; 0x21 + 0x50 +
        // 0x17 + 0x70 = 0xF8.
        assertEquals("CA0D00F821" + "00005000" + "00001770", hex(download));

        BootloadObject status = new BootloadObject();
        status.initBootloadWithSize(0);
        status.setupGetStatusCommand();
        assertEquals("CA05002323", hex(status));

        byte[] block = new byte[2040];
        Arrays.fill(block, (byte) 0x81);
        BootloadObject data = new BootloadObject();
        data.initBootloadWithSize(0);
        data.setupPacketHeaderForData(block);
        // 2045 = 0x07FD; 2040 * 0x81 + 0x24 = 0x4041C
        assertEquals("CAFD071C24", hex(data));
        // The same object is reused: the header is rewritten for the next chunk, 5 + 2 = 7 and
        // 0x24 + 0x01 + 0x02 = 0x27.
        data.setupPacketHeaderForData(new byte[]{0x01, 0x02});
        assertEquals("CA07002724", hex(data));

        BootloadObject ack = new BootloadObject();
        ack.initBootloadWithSize(0);
        ack.setupAckCommand();
        assertEquals("CC", hex(ack));

        BootloadObject reset = new BootloadObject();
        reset.initBootloadWithSize(0);
        reset.setupResetCommand();
        assertEquals("CA05002525", hex(reset));
    }

    private static String hex(BootloadObject packet) throws Exception {
        return FEUtilities.convertDataToHexString(packet.getDataPacket());
    }
}
