/*
 * Checks how UartConnection picks the Casio port registered in ExternalClass. open gives -10 with
 * none registered and -9 with two. With exactly one, it opens that port with the given name and
 * baud, writes to and reads from it, and closes it.
 */
package com.pax.poslink.uart;

import static org.junit.Assert.*;

import com.calmeria.ticket_trax.host.PaxLibraryExample.Pos;
import com.pax.poslink.ExternalClass;
import com.pax.poslink.ExternalClass.CLASSTYPE;
import org.junit.Test;

public class UartConnectionTest {

    @Test
    public void openUsesTheOneRegisteredCasioPort() throws Exception {
        UartConnection c = new UartConnection("COM3", "115200");
        assertEquals(-10, c.open());
        Pos vr100 = new Pos(), vr7000 = new Pos();
        ExternalClass.setExtClass(CLASSTYPE.UART_CASIO_VR100, vr100);
        ExternalClass.setExtClass(CLASSTYPE.UART_CASIO_VR7000, vr7000);
        try {
            assertEquals(-9, c.open());
            ExternalClass.setExtClass(CLASSTYPE.UART_CASIO_VR100, null);
            assertEquals(0, c.open());
            assertEquals("COM3@115200", vr7000.opened);
            assertNull(vr100.opened);
            c.syncWrite("HI", 100);
            assertEquals("HI", "" + vr7000.next() + vr7000.next());
            vr7000.in.add((byte) 'A');
            byte[] buf = new byte[3];
            // Only one byte is queued, so the read gives 1 although 3 were asked for.
            assertEquals(1, c.syncRead(buf, 3, 200));
            assertEquals('A', buf[0]);
            // more than the 1024 bytes one port read takes
            for (int i = 0; i < 1500; i++) vr7000.in.add((byte) i);
            byte[] big = new byte[1500];
            assertEquals(1500, c.syncRead(big, 1500, 2000));
            // (byte) 1499 wraps to the same value the loop queued last, so this checks that the
            // final byte arrived in its place.
            assertEquals((byte) 1499, big[1499]);
            c.close();
            assertNull(vr7000.opened);
        } finally {
            // The registrations are set on ExternalClass itself rather than on this test, so both
            // are cleared even when an assertion fails.
            ExternalClass.setExtClass(CLASSTYPE.UART_CASIO_VR100, null);
            ExternalClass.setExtClass(CLASSTYPE.UART_CASIO_VR7000, null);
        }
    }
}
