import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.Display;
import com.sun.lwuit.Form;
import com.sun.lwuit.Label;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.CommonInterface;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

import railwayserver.RailwayServer;

/**
 * The app as its users run it: the railway control server stand-in on a free loopback port and
 * the MIDlet started by MicroEmulator (headless, 480 x 800 touch screen, record store in memory).
 * A test acts through the phone's pointer and key events and reads what the app shows and what
 * the stand-in received.
 */
public class Phone {

    static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT_LEFT = -6, SOFT_RIGHT = -7, CLEAR = -8;

    final RailwayServer server;
    wdpremotestart app;
    DisplayAccess display;

    Phone() throws Exception {
        server = new RailwayServer("stubs/server/sample-layout.txt", 0);
        server.start();
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "480", "800",
            "wdpremotestart", "--propertiesjad", "target/wdpremotestart.jad"});
        attach(null);
    }

    /** Finds the MIDlet that the emulator runs now. */
    void attach(Display before) {
        waitFor("the MIDlet to start", () -> MIDletBridge.getCurrentMIDlet() instanceof wdpremotestart
            && MIDletBridge.getCurrentMIDlet() != app && Display.getInstance() != before && Display.getInstance().getCurrent() != null);
        app = (wdpremotestart) MIDletBridge.getCurrentMIDlet();
        display = MIDletBridge.getMIDletAccess(app).getDisplayAccess();
    }

    /** Starts the app again from the emulator's launcher once it has ended; the record store stays. */
    void restart() throws Exception {
        waitFor("the app to end", () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
        Launcher launcher = (Launcher) MIDletBridge.getCurrentMIDlet();
        java.lang.reflect.Field common = Launcher.class.getDeclaredField("common");
        common.setAccessible(true);
        Display before = Display.getInstance();
        ((CommonInterface) common.get(launcher)).initMIDlet(true);
        attach(before);
    }

    /** Starts the app again once it has ended and taps the splash away, the licence accepted before. */
    void startAgain() throws Exception {
        restart();
        tap(current());
        waitFor("the connect screen", () -> current() == app.connectform);
    }

    /** Taps the splash away and accepts the licence on its dialog's left soft button. */
    Phone pastLicence() {
        waitFor("the splash", () -> current() != null);
        tap(current());
        Dialog licence = dialog();
        tap(licence.getSoftButton(0));
        waitFor("the connect screen", () -> current() == app.connectform);
        return this;
    }

    /** Types the address of the stand-in, picks the mode and taps Connect; waits until loaded. */
    Phone connect(Component mode) {
        typeInto(app.txtip, "127.0.0.1");
        typeInto(app.txtport, String.valueOf(server.getPort()));
        tap(mode);
        tap(app.connect);
        loaded();
        return this;
    }

    /** Waits for the main screen with the start-up answers handled (the descriptions come after Go/Stop and the automatic). */
    void loaded() {
        waitFor("the main screen loaded", () -> current() == app.mainform && app.myStartUp == null && app.CurrentLoco != null && app.BeschreibungenLoaded);
    }

    static Phone connected(String mode) throws Exception {
        Phone p = new Phone().pastLicence();
        return p.connect((Component) wdpremotestart.class.getDeclaredField(mode).get(p.app));
    }

    Form current() {
        return Display.getInstance().getCurrent();
    }

    /** Waits for a dialog on top and gives it. */
    Dialog dialog() {
        waitFor("a dialog", () -> current() instanceof Dialog);
        return (Dialog) current();
    }

    void tap(Component c) {
        waitFor("a laid out component to tap", () -> c.getWidth() > 0);
        tapAt(c.getAbsoluteX() + c.getWidth() / 2, c.getAbsoluteY() + c.getHeight() / 2);
    }

    void tapAt(int x, int y) {
        display.pointerPressed(x, y);
        display.pointerReleased(x, y);
        settle();
    }

    void drag(int x1, int y1, int x2, int y2) {
        display.pointerPressed(x1, y1);
        for (int i = 1; i <= 5; i++) {
            display.pointerDragged(x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5);
            waitFor("the emulator to deliver the drag", () -> queuedDrag() == null);
        }
        display.pointerReleased(x2, y2);
        settle();
    }

    /**
     * The drag that the emulator has queued and not yet delivered. MicroEmulator merges a new drag
     * into a queued one but then delivers the queued one's point, so the next drag waits for it.
     */
    Object queuedDrag() {
        try {
            java.lang.reflect.Field d = javax.microedition.lcdui.Display.class.getDeclaredField("eventDispatcher");
            d.setAccessible(true);
            Object dispatcher = d.get(javax.microedition.lcdui.Display.getDisplay(app));
            java.lang.reflect.Field queued = dispatcher.getClass().getDeclaredField("scheduledPointerDraggedEvent");
            queued.setAccessible(true);
            return queued.get(dispatcher);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    void key(int code) {
        display.keyPressed(code);
        display.keyReleased(code);
        settle();
    }

    /** Focuses the field by a tap, clears it with the clear key and types the text. */
    void typeInto(Component field, String text) {
        tap(field);
        for (int i = 0; i < 30; i++) {
            display.keyPressed(CLEAR);
        }
        for (int i = 0; i < text.length(); i++) {
            display.keyPressed(text.charAt(i));
            display.keyReleased(text.charAt(i));
        }
        settle();
    }

    /** Opens the menu by the left soft key and taps the named entry. */
    void menu(String entry) {
        Form f = current();
        key(SOFT_LEFT);
        waitFor("the menu", () -> current() != f);
        tap(find(entry));
    }

    /** The label (or button) with exactly this text on the screen on top. */
    Label find(String text) {
        waitFor("'" + text + "' on the screen", () -> find(current(), text) != null);
        return find(current(), text);
    }

    static Label find(Component c, String text) {
        if (c instanceof Label && text.equals(((Label) c).getText()) && c.isVisible()) {
            return (Label) c;
        }
        if (c instanceof Form && ((Form) c).getSoftButton(0).getText().equals(text)) {
            return ((Form) c).getSoftButton(0);
        }
        if (c instanceof Form && ((Form) c).getSoftButton(1).getText().equals(text)) {
            return ((Form) c).getSoftButton(1);
        }
        if (c instanceof com.sun.lwuit.List && c.getWidth() > 0) {
            com.sun.lwuit.List l = (com.sun.lwuit.List) c;
            for (int i = 0; i < l.size(); i++) {
                if (text.equals(String.valueOf(l.getModel().getItemAt(i)))) {
                    l.setScrollY(0);
                    return new RowLabel(l, i);
                }
            }
        }
        if (c instanceof Container) {
            Container k = (Container) c;
            for (int i = 0; i < k.getComponentCount(); i++) {
                Label found = find(k.getComponentAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Where a list's row lies on the screen, to tap it. */
    static class RowLabel extends Label {
        RowLabel(com.sun.lwuit.List l, int row) {
            int h = l.getRenderer().getListCellRendererComponent(l, l.getModel().getItemAt(0), 0, false).getPreferredH();
            setX(l.getAbsoluteX());
            setY(l.getAbsoluteY() + l.getStyle().getPadding(TOP) + row * h);
            setWidth(l.getWidth());
            setHeight(h);
        }
    }

    /** Hands the app one server message, as its reader thread does. */
    void serverSends(String identifier, String data) throws Exception {
        java.lang.reflect.Method m = wdpremotestart.class.getDeclaredMethod("ProcessMessage", String.class, String.class, String.class);
        m.setAccessible(true);
        m.invoke(app, "Data", identifier, data);
    }

    boolean received(String command) {
        return server.received().contains(command);
    }

    void waitReceived(String command) {
        waitFor("the server to receive " + command + " (it got " + server.received() + ")", () -> received(command));
    }

    /** Lets the UI thread handle what was queued. */
    static void settle() {
        try {
            Thread.sleep(150);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits until the value that the app shows equals the expected one. */
    static void expect(Object expected, Supplier<Object> actual) {
        long end = System.currentTimeMillis() + 15000;
        while (!expected.equals(actual.get()) && System.currentTimeMillis() < end) {
            settle();
        }
        assertEquals(expected, actual.get());
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            settle();
        }
    }
}
