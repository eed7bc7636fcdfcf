/*
 * Checks rules of the plan, the counter dialog and the record store on one app connected in Mode4.
 * planTab shows the plan and waits until the plan and the zoom slider are laid out, because taps
 * are placed from their widths. The counter test works a dialog that a second thread opens, and
 * the record store test saves the app's settings, spoils them and reads them back. The shared app
 * keeps any changes, so the last test resets the sorts and vibration it set.
 */
import static org.junit.Assert.*;

import com.sun.lwuit.Container;
import com.sun.lwuit.Image;
import com.sun.lwuit.TextField;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class PlanRulesTest {

    static Phone p;
    static wdpremotestart a;

    @BeforeClass
    public static void start() throws Exception {
        p = Phone.connected("Mode4");
        a = p.app;
    }

    static void planTab() {
        p.tap(a.MaCmd);
        Phone.waitFor("the plan", () -> a.myPlan.getWidth() > 0 && a.myZoom.getWidth() > 0);
    }

    @Test
    public void zoomSliderSnaps() {
        planTab();
        myZoomSlider s = a.myZoom;
        // wanted zoom (the first pixel at or above it is tapped), snapped zoom
        float[][] cases = {{1.5f, 1}, {1.52f, 2}, {2.7f, 3}, {0.51f, 0.5f}, {0.4f, 0.25f}};
        for (float[] c : cases) {
            // The fraction of the range times the width, rounded up: for 1.52 this gives the first
            // pixel whose zoom is at or above 1.52, which snaps to 2.
            int x = s.getAbsoluteX() + (int) Math.ceil((c[0] - s.min) / (s.max - s.min) * s.getWidth());
            p.tapAt(x, s.getAbsoluteY() + s.getHeight() / 2);
            // Exact float equality works because every snapped value (1, 2, 3, 0.5, 0.25) is an
            // exact binary fraction.
            Phone.waitFor("zoom " + c[1] + " at " + c[0], () -> a.myPlan.getZoom() == c[1]);
        }
    }

    @Test
    public void textElementWithShortOrNoText() throws Exception {
        planTab();
        a.myPlan.setZoom(1);
        // The same text element is sent with and without its text part; the test passes if
        // painting each onto an image throws nothing.
        for (String entry : new String[] {"1;2;T;2010;0;Exit", "1;2;T;2010;0"}) {
            p.serverSends("GPlanUpdate", entry);
            a.myPlan.paint(Image.createImage(a.myPlan.getWidth(), a.myPlan.getHeight()).getGraphics());
        }
    }

    @Test
    public void counterDialogClampsTheValue() throws Exception {
        // unchanged: OK sends nothing
        counter(15, 1, new String[0], null);
        counter(15, 1, new String[] {"1000", "999"}, "CounterSet 15;1;999");
        counter(17, 1, new String[] {"-3", "0", "", "0", "x", "0", "256", "255"}, "CounterSet 17;1;255");
        // Only two CounterSet commands arrive, so OK on the unchanged first counter sent nothing.
        assertEquals(2, p.server.received().stream().filter(c -> c.startsWith("CounterSet")).count());
    }

    static void counter(int x, int y, String[] typedShown, String sent) throws Exception {
        // fire runs on its own thread so that the test thread stays free to work the dialog that
        // fire opens; the join after OK waits up to 15 seconds for fire to end.
        Thread t = new Thread(() -> a.myPlan.fire(x, y));
        t.start();
        Container row = (Container) p.dialog().getContentPane().getComponentAt(0);
        TextField f = (TextField) row.getComponentAt(0);
        for (int i = 0; i < typedShown.length; i += 2) {
            // Pairs of typed and shown text: on the counter at 17;1, -3, empty and x show 0, and
            // 256 shows 255.
            f.setText(typedShown[i]);
            assertEquals(typedShown[i + 1], f.getText());
        }
        p.tap(p.find("OK"));
        t.join(15000);
        if (sent != null) {
            p.waitReceived(sent);
        }
    }

    @Test
    public void recordStoreRoundTrip() throws Exception {
        a.LastID = 3;
        a.SortMethod = 1;
        a.LokSort = 2;
        a.vibraOn = true;
        planTab();
        a.myPlan.setZoom(2);
        a.writeRecord();
        // The offsets are divided by the zoom because readRecord is expected to give startOffsetX
        // and startOffsetY in that form.
        float z = a.myPlan.getZoom(), x = a.myPlan.getxOffset() / z, y = a.myPlan.getyOffset() / z;
        int tab = a.CurrentTab;
        String ip = a.txtip.getText(), port = a.txtport.getText();
        a.txtip.setText("-");
        a.txtport.setText("-");
        // Values that no saved record holds, so each field that readRecord restores shows in the
        // assertion.
        a.LastID = a.CurrentTab = a.SortMethod = a.LokSort = a.PlanMode = 9;
        a.MaEnabled = a.vibraOn = a.license = a.PlanEnabled = false;
        a.startZoom = a.startOffsetX = a.startOffsetY = -9;
        a.readRecord();
        assertArrayEquals(new Object[] {ip, port, 3, true, tab, 1, 2, true, true, z, x, y, true, 1}, new Object[] {a.txtip.getText(), a.txtport.getText(),
            a.LastID, a.MaEnabled, a.CurrentTab, a.SortMethod, a.LokSort, a.vibraOn, a.license, a.startZoom, a.startOffsetX, a.startOffsetY, a.PlanEnabled, a.PlanMode});

        // a short record sets what it holds, the rest stays
        a.deleteRecStore();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // A record that holds only the address, written as UTF like the first value of a full
        // record.
        new DataOutputStream(b).writeUTF("10.0.0.1");
        RecordStore rs = RecordStore.openRecordStore(wdpremotestart.REC_STORE, true);
        rs.addRecord(b.toByteArray(), 0, b.size());
        rs.closeRecordStore();
        a.readRecord();
        assertEquals("10.0.0.1", a.txtip.getText());
        assertEquals(port, a.txtport.getText());
        a.txtip.setText(ip);
        // no store: nothing changes
        a.deleteRecStore();
        a.readRecord();
        assertEquals(ip, a.txtip.getText());
        // The app is shared with the other tests of the class, so the settings changed above are
        // reset.
        a.LokSort = a.SortMethod = 0;
        a.vibraOn = false;
    }
}
