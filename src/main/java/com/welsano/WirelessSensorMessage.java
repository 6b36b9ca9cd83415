/*
 * Builds and parses the framed messages exchanged with a wireless sensor. Each outgoing message
 * has a 12-byte body: a command byte, up to ten payload bytes and a one-byte additive checksum.
 * That body is Base64-encoded to 16 characters and placed between the two-byte markers {{ and }},
 * making 20 bytes in all. Incoming bytes collect in WirelessSensorMessageRecvParser, which finds
 * one frame per call and decodes it. parseMessage then checks the checksum, maps the command byte
 * through Command.valueOf and builds the parameter array, which the constructor validates for that
 * command.
 */
package com.welsano;

import android.util.Base64;
import android.util.Log;

import com.renritro.common.ByteCircularBuffer;
import com.renritro.common.ByteUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidParameterException;

public class WirelessSensorMessage {

    public static final byte[] STX_CMD = {'{', 'C', 'M', 'D'};
    public static final byte[] ETX_CMD = {'}'};

    public static final byte[] START_ACK_CMD = {'=', '1', '5', '0', '1'};
    public static final byte[] DOWN_ACK_CMD = {'=', '1', '5', '0', '2'};
    public static final byte[] END_ACK_CMD = {'=', '1', '5', '0', '3'};

    public static final byte[] STX = {'{', '{'};
    public static final byte[] ETX = {'}', '}'};

    private static final String TAG = "WirelessSensorMessage";
    /**
     * The frame is 2 marker bytes, plus 16 encoded body characters, plus 2 marker bytes, giving
     * the fixed size of every frame built by getByteArray.
     */
    private static final int PACKET_SIZE = 20;
    /**
     * Body layout: byte 0 is the command, bytes 1 to 10 are the payload and byte 11 is the
     * checksum; 12 bytes Base64-encode to exactly 16 characters.
     */
    private static final int BODY_SIZE = 12;
    private static final int ENCODED_BODY_SIZE = 16;
    /**
     * Because 12 is a multiple of 3 the encoding needs no padding, and NO_WRAP keeps line breaks
     * out, so the 16 characters sit directly between the markers.
     */
    private static final int BASE64_FLAG = Base64.NO_PADDING | Base64.NO_WRAP | Base64.NO_CLOSE;
    /**
     * Bounds for a REQ_MEASURE interval, which may also be 0.
     */
    private static final short MEASURE_INTERVAL_MS_MIN = 10;
    private static final short MEASURE_INTERVAL_MS_MAX = 10000;

    /**
     * Shared prebuilt request whose frame is cached on the first getByteArray call; its body is
     * 'S' followed by zeros, so its checksum byte equals 'S' (0x53).
     */
    public static final WirelessSensorMessage REQ_SNAPSHOT = new WirelessSensorMessage(Command.REQ_SNAPSHOT, new Object[0]);

    public final Command Cmd;
    public final Object[] Params;
    /**
     * Frame built lazily and then cached; once built it is returned as is, so later changes to
     * Params are not reflected in it.
     */
    private byte[] mBuffer;

    /**
     * Rejects parameter arrays whose count or element types do not match the command; the commands
     * listed first are not checked, and for the checked ones params must be non-null because its
     * length is read.
     */
    public WirelessSensorMessage(Command cmd, Object[] params) {
        Cmd = cmd;
        Params = params;

        switch (cmd) {
            case REQ_READ_FIRMWARE_VERSION:
            case REQ_NAME:
            case REQ_SNAPSHOT:
            case ACK_USER_CALIBRATION:
            case REQ_RESET_USER_CALIBRATION:
            case ACK_RESET_USER_CALIBRATION:
            case REQ_USER_SENSOR_SETUP:
            case ACK_USER_SENSOR_SETUP:
            case ACK_CMD_FORKD:
                break;
            case ACK_READ_FIRMWARE_VERSION:
            case ACK_NAME:
                if (2 != params.length || !(params[0] instanceof Byte) || !(params[1] instanceof String)) {
                    throw new InvalidParameterException("Byte, String 인자로 넘어와야 함.");
                }
                break;
            case ACK_SNAPSHOT:
            case ACK_MEASURE:
            case ACK_MULTI_SNAPSHOT:
            case ACK_READ_REG:
            case ACK_MULTI_SNAPSHOT_FULL_UNIT:
                if (2 != params.length || !(params[0] instanceof Byte) || !(params[1] instanceof byte[])) {
                    throw new InvalidParameterException("Byte, byte[] 인자로 넘아와야 함.");
                }
                break;
            case ACK_WRITE_REG:
                if (2 != params.length || !(params[0] instanceof Byte) || !(params[1] instanceof Boolean)) {
                    throw new InvalidParameterException("Byte, Boolean 인자로 넘아와야 함.");
                }
                break;
            case REQ_READ_REG:
                if (1 != params.length || !(params[0] instanceof Byte)) {
                    throw new InvalidParameterException("Byte 인자로 넘아와야 함.");
                }
                break;
            case REQ_MEASURE:
                if (1 != params.length || !(params[0] instanceof Short)) {
                    throw new InvalidParameterException("Short 1개가 인자로 넘아와야 함.");
                } else {
                    short interval = (short) params[0];
                    // Zero passes, and so does any value from 10 to 10000 inclusive; for example 5
                    // throws while 10 and 10000 pass.
                    if (0 != interval && (MEASURE_INTERVAL_MS_MIN > interval || interval > MEASURE_INTERVAL_MS_MAX)) {
                        throw new IllegalArgumentException("interval 은 0 이거나, 10 ~ 10000 사이의 값이어야 합니다.");
                    }
                }
                break;
            case REQ_WRITE_REG:
                if (2 != params.length || !(params[0] instanceof Byte) || !(params[1] instanceof byte[])) {
                    throw new InvalidParameterException("Byte, byte[] 인자로 넘아와야 함.");
                }
                break;
            case REQ_USER_CALIBRATION:
                if (1 != params.length || !(params[0] instanceof Float)) {
                    throw new InvalidParameterException("Float 인자로 넘아와야 함.");
                }
                break;
            default:
                throw new InvalidParameterException("Enum 이 추가되면 여기도 수정해야 합니다.");
        }
    }

    /**
     * Adds the bytes from offset up to, but not including, the index passed as length, letting the
     * byte sum wrap modulo 256; both callers pass 0 and 11, covering the command and payload
     * bytes. Example: 'M' (77) plus 100 gives 177, stored as the byte 0xB1.
     */
    private static byte calcCheckSum(byte[] buffer, int offset, int length) {
        byte checkSum = 0;
        for (int i = offset; i < length; ++i) {
            checkSum += buffer[i];
        }
        return checkSum;
    }

    /**
     * Returns null for a buffer shorter than 12 bytes, a checksum mismatch or an unknown command
     * byte; only indices 0 to 11 are read, so trailing bytes are ignored.
     */
    private static WirelessSensorMessage parseMessage(byte[] buffer) {
        if (buffer.length < BODY_SIZE) {
            Log.e("packet/read", "calcCheckSum error-1 : " + buffer.length);
            return null;
        }

        if (calcCheckSum(buffer, 0, BODY_SIZE - 1) != buffer[BODY_SIZE - 1]) {
            Log.e("packet/read", "calcCheckSum error");
            return null;
        }

        // valueOf returns the first constant in declaration order with that byte, so 'R' resolves
        // to REQ_READ_REG rather than ACK_CMD_FORKD.
        Command cmd = Command.valueOf(buffer[0]);
        Object[] params = null;

        if (cmd == null) {
            Log.e("packet/read", "cmd error");
            return null;
        }

        switch (cmd) {
            case REQ_NAME:
            case REQ_READ_FIRMWARE_VERSION:
            case REQ_SNAPSHOT:
            case REQ_USER_SENSOR_SETUP:
            case REQ_RESET_USER_CALIBRATION:
            case REQ_READ_REG:
            case REQ_WRITE_REG:
            case REQ_MEASURE:
            case REQ_USER_CALIBRATION:
                // Request commands arriving from the sensor raise InvalidParameterException, which
                // createFromRecvBuffer catches.
                throw new InvalidParameterException("센서쪽에서 Req Command 가 올 일이 뭐가 있는지???");
            case ACK_USER_SENSOR_SETUP:
            case ACK_RESET_USER_CALIBRATION:
            case ACK_USER_CALIBRATION:
                break;
            case ACK_SNAPSHOT:
            case ACK_MULTI_SNAPSHOT:
            case ACK_MULTI_SNAPSHOT_FULL_UNIT:
                params = new Object[2];
                // For these commands the count is fixed at 9, matching the nine payload bytes
                // copied from indices 2 to 10; byte 1 is not read.
                params[0] = (byte) 9;

                byte[] snapshotDatas = new byte[9];
                System.arraycopy(buffer, 2, snapshotDatas, 0, 9);

                params[1] = snapshotDatas;
                break;
            case ACK_MEASURE:
                params = new Object[2];
                // Here byte 1 is read as its own value and kept as the first parameter, while
                // bytes 2 to 10 are the data.
                params[0] = buffer[1];

                byte[] measureDatas = new byte[9];
                System.arraycopy(buffer, 2, measureDatas, 0, 9);
                params[1] = measureDatas;
                break;
            case ACK_WRITE_REG:
                params = new Object[2];
                params[0] = buffer[1];        // 레지스터 주소

                // Any nonzero byte 2 counts as true.
                final Boolean bEnabled = buffer[2] != 0;
                params[1] = bEnabled;
                break;
            case ACK_READ_REG:
                params = new Object[2];
                params[0] = buffer[1];        // 레지스터 주소

                byte[] regRawDatas = new byte[9];
                System.arraycopy(buffer, 2, regRawDatas, 0, 9);
                params[1] = regRawDatas;
                break;
            case ACK_READ_FIRMWARE_VERSION:
            case ACK_NAME:
                params = new Object[2];
                params[0] = (byte) 9;
                byte[] nameDatas = new byte[9];
                System.arraycopy(buffer, 2, nameDatas, 0, 9);
                // The nine bytes become a String in the platform default charset, trailing zero
                // bytes included.
                String name = new String(nameDatas);
                params[1] = name;
                break;
            default:
                throw new InvalidParameterException("Enum 타입이 추가 되면 여기도 수정해야 합니다.");
        }

        // Constructing the result reruns the constructor's checks; each branch above produces the
        // Byte plus byte[], Boolean or String shape those checks expect.
        return new WirelessSensorMessage(cmd, params);
    }

    /**
     * Builds the frame once: the command byte goes to index 0 and the parameters are written
     * big-endian from index 1. The checksum of indices 0 to 10 then goes to index 11, and the
     * Base64 body is framed by STX and ETX. The same array instance is returned on every call.
     */
    public byte[] getByteArray() {
        if (mBuffer == null) {
            mBuffer = new byte[PACKET_SIZE];
            byte[] buffer = new byte[BODY_SIZE];

            buffer[0] = Cmd.Value;

            // Wrapping writes straight into buffer, so once the position is moved to 1 the puts
            // fill the payload between the command byte and the checksum slot.
            ByteBuffer buf = ByteBuffer.wrap(buffer);
            buf.order(ByteOrder.BIG_ENDIAN);
            ((Buffer) buf).position(1);

            switch (Cmd) {
                case REQ_READ_FIRMWARE_VERSION:
                case REQ_NAME:
                case REQ_SNAPSHOT:
                case REQ_RESET_USER_CALIBRATION:
                case ACK_SNAPSHOT:
                case ACK_RESET_USER_CALIBRATION:
                case ACK_CMD_FORKD:
                case ACK_USER_SENSOR_SETUP:
                case ACK_USER_CALIBRATION:
                case ACK_MEASURE:
                case ACK_WRITE_REG:
                case ACK_READ_FIRMWARE_VERSION:
                case ACK_NAME:
                case ACK_READ_REG:
                case ACK_MULTI_SNAPSHOT_FULL_UNIT:
                case ACK_MULTI_SNAPSHOT:
                    // These commands leave payload bytes 1 to 10 as zeros.
                    break;
                case REQ_MEASURE:
                    // An interval of 100 ms lands as 0x00 0x64 at indices 1 and 2; together with
                    // 'M' this makes the checksum 0xB1.
                    buf.putShort((short) Params[0]);
                    break;
                case REQ_WRITE_REG:
                    final byte address = (byte) Params[0];
                    buf.put(address);

                    // The data goes at index 2 onward and fits in indices 2 to 10, nine bytes,
                    // ahead of the checksum slot at 11.
                    byte[] datas = (byte[]) Params[1];
                    buf.put(datas);
                    break;
                case REQ_READ_REG:
                    buf.put((byte) Params[0]);
                    break;
                case REQ_USER_CALIBRATION:
                    final float calibrationValue = (float) Params[0];
                    // The float's four bytes are written big-endian at indices 1 to 4.
                    buf.putFloat(calibrationValue);
                    break;
                case REQ_USER_SENSOR_SETUP:
                    // Two big-endian ints fill indices 1 to 4 and 5 to 8; both casts need Integer
                    // elements in Params[0] and Params[1].
                    int mode = (int) Params[0];
                    buf.putInt(mode);

                    int option = (int) Params[1];
                    buf.putInt(option);
                    break;
            }

            // The checksum is computed after the payload is written so that it covers the final
            // body contents.
            buffer[BODY_SIZE - 1] = calcCheckSum(buffer, 0, BODY_SIZE - 1);
            byte[] encodeBuffer = Base64.encode(buffer, BASE64_FLAG);
            buf = ByteBuffer.wrap(mBuffer);
            // Only byte arrays are written here, so the byte order has no effect.
            buf.order(ByteOrder.LITTLE_ENDIAN);
            buf.put(STX);
            buf.put(encodeBuffer);
            buf.put(ETX);
        }
        return mBuffer;
    }

    /**
     * Accumulates received bytes in the ByteCircularBuffer base and extracts at most one message
     * per createFromRecvBuffer call; encodebuffer is reused across calls to hold the 16 encoded
     * characters.
     */
    static class WirelessSensorMessageRecvParser extends ByteCircularBuffer {
        private byte[] encodebuffer;
        public WirelessSensorMessageRecvParser(int bufferSize) {
            super(bufferSize, ByteOrder.BIG_ENDIAN);
            encodebuffer = new byte[ENCODED_BODY_SIZE];
        }

        /**
         * Returns null both when no complete frame is found and when a frame is found but
         * rejected, so callers cannot tell these cases apart from the result alone.
         */
        public WirelessSensorMessage createFromRecvBuffer() {
            int startPos, endPos, next;

            // 시작
            startPos = findopt(0, STX);
            // A negative result means the start marker was not found; the method then returns
            // before drawBytes is called.
            if (0 > startPos) return null;

            // 종료
            endPos = findopt(startPos, ETX);
            // The end marker is searched from startPos, and a negative result likewise returns
            // before drawBytes.
            if (0 > endPos) return null;

            next = startPos + 2;
            // Counts the bytes between the end of {{ and the start of }}, and only exactly 16 is
            // decoded; for example, startPos 0 and endPos 18 give 16.
            final int LEN = endPos - next;
            WirelessSensorMessage msg = null;
            if (LEN == ENCODED_BODY_SIZE) {
                getBytes(startPos + 2, encodebuffer, 0, ENCODED_BODY_SIZE);
                try {
                    byte[] decodedBuf = Base64.decode(encodebuffer, BASE64_FLAG);
                    if (decodedBuf.length < BODY_SIZE) {
                        Log.e("kbm", " ee startPos: " + startPos + " endPos : " + endPos + " mFront:" + mFront + " mCount:" + mCount);
                        Log.e("kbm", "encodebuffer buffer : " + ByteUtil.asciiBytesToString(encodebuffer, encodebuffer.length));
                    }
                    msg = parseMessage(decodedBuf);
                } catch (InvalidParameterException e) {
                    // A frame carrying a request is dropped on its own, as one with a bad checksum.
                } catch (IllegalArgumentException e) {
                    // Base64.decode reports undecodable characters with IllegalArgumentException.
                    // InvalidParameterException is a subclass of it, which is why that catch has
                    // to come first. clear() runs here before drawBytes below.
                    Log.e("kbm", "Base64 디코딩을 할 수 없는 패킷이 왔습니다. (endPos+1)만큼 버립니다.");
                    clear();
                }
            }
            // Runs for every located frame, whether decoded, rejected or of the wrong length, so
            // the count reaches past the two ETX bytes and the next call looks beyond this frame.
            drawBytes(endPos + 2);
            if (true == isAlmostUsed()) {
                positionInitialize();
            }
            return msg;
        }
    }

    /**
     * Each constant pairs the wire byte Value with a CharValue; REQ_ constants use uppercase
     * letters and ACK_ constants lowercase, except ACK_CMD_FORKD.
     */
    public enum Command {
        REQ_NAME((byte) 'N', 'N'),
        ACK_NAME((byte) 'n', 'n'),

        REQ_SNAPSHOT((byte) 'S', 'S'),
        ACK_SNAPSHOT((byte) 's', 's'),
        ACK_MULTI_SNAPSHOT((byte) 't', 't'),
        ACK_MULTI_SNAPSHOT_FULL_UNIT((byte) 'u', 'u'),

        REQ_MEASURE((byte) 'M', 'M'),
        ACK_MEASURE((byte) 'm', 'm'),

        REQ_WRITE_REG((byte) 'W', 'W'),
        ACK_WRITE_REG((byte) 'w', 'w'),

        REQ_READ_REG((byte) 'R', 'R'),
        ACK_READ_REG((byte) 'r', 'r'),

        REQ_USER_CALIBRATION((byte) 'C', 'C'),
        ACK_USER_CALIBRATION((byte) 'c', 'c'),

        REQ_RESET_USER_CALIBRATION((byte) 'X', 'X'),
        ACK_RESET_USER_CALIBRATION((byte) 'x', 'x'),

        /**
         * Shares Value 'R' with REQ_READ_REG and differs only in its CharValue '^'.
         */
        ACK_CMD_FORKD((byte) 'R', '^'),

        REQ_READ_FIRMWARE_VERSION((byte) 'V', 'V'),
        ACK_READ_FIRMWARE_VERSION((byte) 'v', 'v'),

        REQ_USER_SENSOR_SETUP((byte) 'P', 'P'),
        ACK_USER_SENSOR_SETUP((byte) 'p', 'p');

        public final byte Value;
        public final char CharValue;

        Command(byte code, char charValue) {
            Value = code;
            CharValue = charValue;
        }

        /**
         * Linear search in declaration order; a byte that no constant uses gives null, which
         * parseMessage turns into a null message.
         */
        public static Command valueOf(byte value) {
            for (Command cmd : Command.values()) {
                if (cmd.Value == value) return cmd;
            }
            return null;
        }
    }
}
