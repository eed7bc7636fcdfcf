/*
 * Tests how the loco model reads LokInfo fields, converts between speeds and steps, finds its
 * tacho range and records sent speeds, and checks the arc tangent helper against Math.atan. info
 * builds a field array at the indices the model reads, and lok gives a loco with no function
 * icons.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class LokomotiveTest {

    /** LokInfo fields: forward step i at i*i km/h, backward at 10*i; icons as given (from F0). */
    static String[] info(int[] icons, int[] fdIcons, int length) {
        String[] s = new String[length];
        s[0] = "1";
        for (int i = 0; i < 29; i++) {
            // Steps come in pairs after the first field, in thousandths: forward step i is i*i
            // km/h and backward step i is 10*i km/h.
            s[2 * i + 1] = String.valueOf(i * i * 1000);
            s[2 * i + 2] = String.valueOf(i * 10000);
        }
        for (int i = 0; i < 29; i++) {
            // F0-F16 icons fill 59-75 and F17-F28 fill 93-104, while FD F0-F16 fill 76-92 and FD
            // F17-F28 fill 105-116. A length of 93 therefore leaves out every F17 and above.
            int f = i < 17 ? 59 + i : 76 + i;
            int d = i < 17 ? 76 + i : 88 + i;
            if (f < length) s[f] = String.valueOf(icons[i]);
            if (d < length) s[d] = String.valueOf(fdIcons[i]);
        }
        return s;
    }

    static Lokomotive lok() {
        Lokomotive l = new Lokomotive("1;A;-;3;-;-;5");
        l.setInfo(info(new int[29], new int[29], 93));
        return l;
    }

    @Test
    public void setInfoReadsIconsAndNumbersButtons() {
        int[] icons = new int[29], fd = new int[29];
        icons[0] = icons[1] = icons[3] = icons[20] = 4;
        fd[0] = fd[2] = fd[25] = 6;
        Lokomotive l = lok();
        l.setInfo(info(icons, fd, 117));
        assertEquals(9.0, l.MessPoints_Forward[3], 0);
        assertEquals(30.0, l.MessPoints_Backward[3], 0);
        assertEquals(4, l.IconIndex[20]);
        assertEquals(6, l.FDIconIndex[25]);
        // Buttons are numbered in function order over the functions with an icon, so F0, F1, F3
        // and F20 get 0-3, and F2, which has none, gets -1.
        assertArrayEquals(new int[] {0, 1, 2, 3, -1}, new int[] {l.ButtonIndex[0], l.ButtonIndex[1], l.ButtonIndex[3], l.ButtonIndex[20], l.ButtonIndex[2]});
        // FD F0 takes 33, and the other FD buttons follow on after the loco buttons, at 4 and 5.
        assertArrayEquals(new int[] {33, 4, 5}, new int[] {l.FDButtonIndex[0], l.FDButtonIndex[2], l.FDButtonIndex[25]});

        l.setInfo(info(icons, fd, 93));
        assertEquals(0, l.IconIndex[20]);
        assertEquals(0, l.FDIconIndex[25]);
        assertEquals(3, l.FDButtonIndex[2]);

        // at most 32 numbered buttons: FD F1-F4 get 29-32, FD F5 none
        java.util.Arrays.fill(icons, 1);
        java.util.Arrays.fill(fd, 1);
        l.setInfo(info(icons, fd, 117));
        assertEquals(32, l.FDButtonIndex[4]);
        assertEquals(-1, l.FDButtonIndex[5]);
    }

    @Test
    public void speedAndStepConvertBothWays() {
        Lokomotive l = lok();
        l.LokRichtung = true;
        // 20 km/h lies 4/9 of the way from step 4 (16) to step 5 (25), and steps scale by 1000/28.
        assertEquals((4 + 4 / 9.0) * 1000 / 28, l.SpeedtoG(20), 1e-9);
        assertEquals(0, l.SpeedtoG(-1), 0);
        assertEquals(1000, l.SpeedtoG(800), 0);
        assertEquals(12.5, l.GtoSpeed(125), 1e-9);
        assertEquals(0, l.GtoSpeed(-10), 0);
        // 1200 is clamped to 1000, which is step 28, at 28*28 = 784 km/h.
        assertEquals(784, l.GtoSpeed(1200), 0);
        l.LokRichtung = false;
        assertEquals(125, l.SpeedtoG(35), 1e-9);
        assertEquals(1000, l.SpeedtoG(300), 0);
        assertEquals(35, l.GtoSpeed(125), 1e-9);
        assertEquals(280, l.GtoSpeed(1000), 0);
    }

    @Test
    public void tachoMaxRoundsUpToTheNext20() {
        Lokomotive l = lok();
        // The higher top of the two directions counts: 784 forward rounds up to 800, and with
        // forward set to 100 the backward 280 rounds up to 300.
        assertEquals(800, l.GetTachoMax());
        l.MessPoints_Forward[28] = 100;
        assertEquals(300, l.GetTachoMax());
    }

    @Test
    public void speedDifferenceDropsOlderEntriesAndClearsOnAMiss() {
        Lokomotive l = new Lokomotive("1;A;-;3;-;-;0");
        l.AddSollGSend(10);
        l.AddSollGSend(20);
        l.AddSollGSend(30);
        assertFalse(l.SpeedDifference(20));
        assertFalse(l.SpeedDifference(20));
        // A match drops only older entries, so 20 matches twice. 10 then misses, which clears the
        // record, so 30 misses too.
        assertTrue(l.SpeedDifference(10));
        assertTrue(l.SpeedDifference(30));
    }

    @Test
    public void atanMatchesMathAtan() {
        for (double x : new double[] {0, 0.1, 2 - Math.sqrt(3), 0.85, 1, 20, 1e6, -0.3, -4}) {
            assertEquals(Math.atan(x), mMath.atan(x), 1e-12);
        }
    }
}
