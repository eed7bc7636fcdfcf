/*
 * Checks sorting, search, paging of the contacts view and taps on the tacho on one app connected
 * in Mode2. The setup waits until all five solenoids have arrived, because the sort and search
 * cases count on them. ids and addresses reduce the lists to numbers, and index finds an entry by
 * its text, giving -1 when nothing matches.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class RulesTest {

    static Phone p;
    static wdpremotestart a;

    @BeforeClass
    public static void start() throws Exception {
        p = Phone.connected("Mode2");
        a = p.app;
        Phone.waitFor("the solenoids", () -> a.KeyBList.size() == 5);
    }

    static int[] ids() {
        return ((java.util.Vector<?>) a.LokList).stream().mapToInt(l -> ((Lokomotive) l).ID).toArray();
    }

    static int[] addresses() {
        return ((java.util.Vector<?>) a.KeyBList).stream().mapToInt(m -> ((Magnetartikel) m).Adresse).toArray();
    }

    static int index(java.util.Vector<?> v, String text) {
        return v.stream().map(String::valueOf).collect(java.util.stream.Collectors.toList()).indexOf(text);
    }

    @Test
    public void listsSortBySetting() {
        // LokSort takes 1, 2, 3 and 0 in turn, and each row is the ID order expected for that
        // value.
        int[][] want = {{2, 3, 1, 4}, {1, 3, 2, 4}, {1, 2, 4, 3}, {1, 2, 3, 4}};
        for (int k = 0; k < 4; k++) {
            a.LokSort = (k + 1) % 4;
            a.SortLokList();
            assertArrayEquals(want[k], ids());
        }
        a.SortMethod = 1;
        a.SortKeyBList();
        assertArrayEquals(new int[] {1, 2, 3, 4, 5}, addresses());
        a.SortMethod = 0;
        a.SortKeyBList();
        assertArrayEquals(new int[] {4, 5, 1, 2, 3}, addresses());
    }

    @Test
    public void searchMatches() {
        int k = index(a.LokList, "BR 01 (3)");
        for (String s : new String[] {"BR", "3", "01"}) {
            // LokContain returns the index on a match and -1 otherwise; BR, 3 and 01 all match BR
            // 01 (3).
            assertEquals(s, k, a.LokContain(k, s, -1));
        }
        assertEquals(-1, a.LokContain(k, "br", -1));
        // br fails on case, and R fails because it does not start a word.
        assertEquals(-1, a.LokContain(k, "R", -1));
        // Index 4 is past the four locos, so no match is possible.
        assertEquals(-1, a.LokContain(4, "BR", -1));
        int m = index(a.KeyBList, "W1 Turnout west 1");
        assertEquals(m, a.MaContain(m, "W1", -1));
        assertEquals(m, a.MaContain(m, "Turnout", -1));
        assertEquals(-1, a.MaContain(m, "urnout", -1));
        assertEquals(-1, a.MaContain(5, "W", -1));
    }

    @Test
    public void rmkPagesAndDragsStayInRange() {
        RMKView r = a.RMKs;
        // Start, direction and new start: a page is eight modules, 1 gives 9, 240 stops at 241, 10
        // gives 2 and 8 stops at 1.
        int[][] steps = {{1, 1, 9}, {240, 1, 241}, {10, -1, 2}, {8, -1, 1}};
        for (int[] s : steps) {
            r.setStartModul(s[0]);
            if (s[1] > 0) a.RMKNext(); else a.RMKPrevious();
            assertEquals(s[2], r.getStartModul());
        }
        // With the flag set the upper limit rises, so 244 moves on to 245; it is reset for the
        // drags below.
        r.initModulzahl(true);
        r.setStartModul(244);
        a.RMKNext();
        assertEquals(245, r.getStartModul());
        r.initModulzahl(false);

        p.tap(a.RMKCmd);
        Phone.waitFor("the contacts", () -> r.getWidth() > 0);
        int w = r.getWidth() * 6 / 10, h = r.getHeight() / 8;
        // start, dx, dy, new start: a half-width drag pages, otherwise each eighth of the height is one module
        int[][] drags = {{17, w, 3 * h, 9}, {9, 0, 2 * h, 7}, {5, w, 0, 1}, {237, -w, 0, 241}};
        for (int[] d : drags) {
            r.setStartModul(d[0]);
            r.pointerPressed(300, 300);
            r.pointerDragged(300 + d[1], 300 + d[2]);
            r.pointerReleased(300 + d[1], 300 + d[2]);
            assertEquals(d[3], r.getStartModul());
        }
    }

    @Test
    public void tachoTapAngleGivesTheStep() {
        p.tap(a.LokCmd);
        tachoview t = a.tacho;
        Lokomotive l = a.CurrentLoco;
        int x = t.getAbsoluteX() + t.getWidth() / 2, y = t.getAbsoluteY() + t.getHeight() / 2, d = t.getWidth() / 8;
        // dx, dy and the angle on the 264 degree scale
        int[][] taps = {{0, -d, 132}, {-d, 0, 42}, {d, -d, 177}};
        for (int[] c : taps) {
            p.tapAt(x + c[0], y + c[1]);
            int g = (int) l.SpeedtoG(c[2] * t.TachoMax / 264.0);
            // The step may differ by one because of rounding in the conversion.
            Phone.waitFor("step " + g + " for " + c[2], () -> Math.abs(l.SollG - g) <= 1);
        }
    }
}
