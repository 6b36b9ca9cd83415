/*
 * Builds wireless frames by hand and checks three things: the receive parser across split pushes,
 * the parser after a frame with a bad checksum, and the body that getByteArray produces for a
 * request. A frame is "{{", sixteen Base64 characters of a twelve-byte body, and "}}", twenty
 * bytes in all.
 */
package com.welsano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WirelessSensorMessageTest {

    /** "{{", the Base64 of the 12-byte body with its checksum in byte 11, "}}". */
    private static byte[] frame(byte cmd, String payload, boolean goodChecksum) {
        byte[] body = new byte[12];
        body[0] = cmd;
        // The payload starts at byte 2 and may run to byte 10, while byte 1 stays zero.
        System.arraycopy(payload.getBytes(), 0, body, 2, payload.length());
        byte sum = 0;
        for (int i = 0; i < 11; i++) sum += body[i];
        // The checksum is the sum of bytes 0 to 10 wrapped to a byte, and adding one to it gives a
        // frame the parser must reject.
        body[11] = goodChecksum ? sum : (byte) (sum + 1);
        byte[] enc = Base64.encode(body, 19);
        byte[] out = new byte[20];
        out[0] = '{';
        out[1] = '{';
        // Twelve bytes are a multiple of three, so their Base64 is exactly sixteen characters with
        // no padding.
        System.arraycopy(enc, 0, out, 2, 16);
        out[18] = '}';
        out[19] = '}';
        return out;
    }

    @Test
    public void frameSplitOverTwoPushesParsesOnceComplete() {
        WirelessSensorMessage.WirelessSensorMessageRecvParser parser =
                new WirelessSensorMessage.WirelessSensorMessageRecvParser(4096);
        byte[] f = frame((byte) 'n', "wl117h", true);
        parser.pushBytes(f, 0, 7);
        assertNull(parser.createFromRecvBuffer());
        parser.pushBytes(f, 7, f.length - 7);
        WirelessSensorMessage msg = parser.createFromRecvBuffer();
        assertEquals(WirelessSensorMessage.Command.ACK_NAME, msg.Cmd);
        // The payload's unused bytes are zero, and trim drops them.
        assertEquals("wl117h", ((String) msg.Params[1]).trim());
    }

    @Test
    public void badChecksumFrameIsDroppedAndTheNextOneStillParses() {
        WirelessSensorMessage.WirelessSensorMessageRecvParser parser =
                new WirelessSensorMessage.WirelessSensorMessageRecvParser(4096);
        byte[] bad = frame((byte) 'm', "abcdefghi", false);
        byte[] good = frame((byte) 'v', "v114", true);
        parser.pushBytes(bad, 0, bad.length);
        parser.pushBytes(good, 0, good.length);
        // The first call takes the bad frame and returns null, and the good frame needs a second
        // call.
        assertNull(parser.createFromRecvBuffer());
        WirelessSensorMessage msg = parser.createFromRecvBuffer();
        assertEquals(WirelessSensorMessage.Command.ACK_READ_FIRMWARE_VERSION, msg.Cmd);
    }

    @Test
    public void requestPacketCarriesItsParameterAndChecksum() {
        byte[] packet = new WirelessSensorMessage(WirelessSensorMessage.Command.REQ_MEASURE, new Object[]{(short) 500}).getByteArray();
        byte[] body = Base64.decode(java.util.Arrays.copyOfRange(packet, 2, 18), 19);
        assertEquals('M', body[0]);
        assertEquals(500, ((body[1] & 0xFF) << 8) | (body[2] & 0xFF));
        // 500 is sent high byte first, 1 then 244 (written here as 500 − 256), and the checksum
        // adds both to 'M'.
        assertEquals((byte) ('M' + 1 + (500 - 256)), body[11]);
    }
}
