/*
 * Checks that FreeLinker turns a bracketed list of sensor numbers into detect codes. It calls the
 * private parseConnectedSensorId through reflection on a linker built for the Robolectric
 * application, then reads the private mSensorDetectCodes array.
 */
package com.welsano;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FreeLinkerTest {

    /**
     * Packs the first four chars big-endian into one int, the first char in the top byte. For
     * example "M099" gives 'M'<<24 | '0'<<16 | '9'<<8 | '9'. It throws if text is shorter than
     * four chars.
     */
    private static int code(String text) {
        return (text.charAt(0) << 24) | (text.charAt(1) << 16) | (text.charAt(2) << 8) | text.charAt(3);
    }

    private static int[] detectCodesFor(String reply) throws Exception {
        FreeLinker linker = new FreeLinker(RuntimeEnvironment.getApplication(), null, "00:11:22:33:44:55",
                com.welsano.enums.BluetoothType.FREELINKER.ordinal(), "FreeLinker");
        // Both members are private, so each needs setAccessible before invoke or get.
        Method parse = FreeLinker.class.getDeclaredMethod("parseConnectedSensorId", String.class);
        parse.setAccessible(true);
        parse.invoke(linker, reply);
        Field codes = FreeLinker.class.getDeclaredField("mSensorDetectCodes");
        codes.setAccessible(true);
        return (int[]) codes.get(linker);
    }

    @Test
    public void sensorIdsMapToTheirDetectCodes() throws Exception {
        // Only the first two ids are expected to map to "M" plus three digits; slots 2 and 3 must
        // stay -1.
        int[] codes = detectCodesFor("{99,85,84,100}");
        assertEquals(code("M099"), codes[0]);
        assertEquals(code("M085"), codes[1]);
        assertEquals(-1, codes[2]);
        assertEquals(-1, codes[3]);
    }
}
