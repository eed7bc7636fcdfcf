// A stand-in for the railway control server (a PC program that commands the layout's hardware),
// written for trying and testing the app. It speaks the app's protocol (see PROTOCOL.md) on
// 127.0.0.1 and answers every command from the state of a small layout file.
package railwayserver;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

/** Serves one app at a time; all layout state and all output are guarded by this object's lock. */
public final class RailwayServer {
    private final Layout lay;
    private final int wantedPort;
    private volatile int port;
    private final List<String> got = new ArrayList<>();
    private volatile ServerSocket server;
    private volatile Socket socket;
    private OutputStream out;
    private Timer timer;
    private boolean go = true, latin1, askedMa, askedPlan;
    private int automatik = 1, rmkStart, rmkCount, tick;
    private final int[] real = new int[249], registered = new int[249];
    private List<String> plan, chunks, tiles; // what is still to send of the three transfers
    private int planAt, chunkAt, tileAt;

    public RailwayServer(String layoutFile, int port) throws IOException {
        lay = new Layout(layoutFile);
        wantedPort = port;
        for (int m = 1; m <= 248; m++) registered[m] = real[m] = lay.contacts(m);
    }

    public static void main(String[] args) throws Exception {
        RailwayServer s = new RailwayServer(args.length > 0 ? args[0] : "stubs/server/sample-layout.txt",
                args.length > 1 ? Integer.parseInt(args[1]) : 15209);
        s.start();
        System.out.println("Railway control server stand-in on 127.0.0.1:" + s.getPort()
                + "; type \"disconnect\" to send the app [Event Disconnect]");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().equals("disconnect")) s.disconnect();
        }
        Thread.sleep(Long.MAX_VALUE); // standard input closed: keep serving
    }

    /** Binds to 127.0.0.1, starts the accept thread and the layout's clock, and returns. */
    public synchronized void start() throws IOException {
        server = new ServerSocket(wantedPort, 5, InetAddress.getByName("127.0.0.1"));
        port = server.getLocalPort();
        Thread t = new Thread(this::acceptLoop, "railway-server");
        t.setDaemon(true);
        t.start();
        timer = new Timer("railway-clock", true);
        timer.schedule(new TimerTask() {
            public void run() { clock(); }
        }, 200, 200);
    }

    /** The port listened on, known after start(). */
    public int getPort() { return port; }

    /** Sends [Event Disconnect] to the connected app and closes its connection. */
    public synchronized void disconnect() {
        send("Event", "Disconnect", null);
        close(socket);
    }

    /** Every command text received so far, in order, e.g. "LokSpeed 3;500". */
    public List<String> received() {
        synchronized (got) {
            return new ArrayList<>(got);
        }
    }

    public synchronized boolean isGo() { return go; }

    public synchronized int automatikState() { return automatik; }

    private void acceptLoop() {
        for (ServerSocket ss; (ss = server) != null && !ss.isClosed(); ) {
            Socket s;
            try {
                s = ss.accept();
            } catch (IOException e) {
                continue;
            }
            synchronized (this) {
                socket = s;
                latin1 = askedMa = askedPlan = false;
                rmkStart = rmkCount = 0;
                try {
                    out = new BufferedOutputStream(s.getOutputStream());
                } catch (IOException e) {
                    out = null;
                }
                System.out.println("The app connected from " + s.getRemoteSocketAddress());
                send("Event", "Connect", null);
            }
            try {
                DataInputStream in = new DataInputStream(s.getInputStream());
                while (true) handle(in.readUTF());
            } catch (IOException e) {
                System.out.println("The app left; waiting for the next connection");
            } finally {
                synchronized (this) {
                    close(s);
                    socket = null;
                    out = null;
                }
            }
        }
    }

    private void handle(String text) {
        String t = text.trim();
        if (!t.startsWith("[Command ") || !t.endsWith("]")) {
            System.out.println("<- (not a command) " + t);
            return;
        }
        t = t.substring(9, t.length() - 1);
        System.out.println("<- " + t);
        int sp = t.indexOf(' ');
        String[] a = sp < 0 ? new String[0] : t.substring(sp + 1).split(";", -1);
        synchronized (this) {
            try {
                command(sp < 0 ? t : t.substring(0, sp), a);
            } catch (RuntimeException e) {
                System.out.println("   ignored: " + e);
            }
            synchronized (got) { // recorded once handled, so getters already show its effect
                got.add(t);
            }
        }
    }

    private static int i(String s) { return Integer.parseInt(s.trim()); }

    private void command(String name, String[] a) {
        Layout.Loco l;
        switch (name) {
            case "NoUTF8": latin1 = true; break;
            case "FuncIcons": stream("FuncIcons", Base64.getEncoder().encodeToString(Pictures.funcIcons())); break;
            case "LokList": {
                StringBuilder b = new StringBuilder();
                for (Layout.Loco o : lay.locos) {
                    b.append(b.length() > 0 ? "|" : "").append(o.id).append(';').append(o.name).append(";0;")
                            .append(o.dnr).append(";0;0;").append(o.fddnr);
                }
                send("Data", "LokList", b.toString());
                break;
            }
            case "LokDescrList": {
                StringBuilder b = new StringBuilder();
                for (Layout.Loco o : lay.locos) b.append(b.length() > 0 ? "|" : "").append(o.id).append(';').append(o.descr);
                send("Data", "LokDescr", b.toString());
                break;
            }
            case "LokInfo": {
                l = lay.loco(a[0]);
                StringBuilder b = new StringBuilder().append(l.id);
                for (int k = 0; k < 29; k++) b.append(';').append(l.sf[k]).append(';').append(l.sr[k]);
                appendIcons(b, l.icons, 0, 17);
                appendIcons(b, l.fdIcons, 0, 17);
                appendIcons(b, l.icons, 17, 29);
                appendIcons(b, l.fdIcons, 17, 29);
                send("Data", "LokInfo", b.toString());
                break;
            }
            case "LokState": sendLokState(lay.loco(a[0])); break;
            case "FDState":
                l = lay.loco(a[0]);
                if (l.fddnr > 0) send("Data", "FDState", fdState(l));
                break;
            case "LokSpeed":
                l = lay.loco(a[0]);
                l.sollG = Math.max(0, Math.min(1000, i(a[1])));
                sendLokState(l);
                break;
            case "LokDirection":
                l = lay.loco(a[0]);
                l.fwd = !a[1].trim().equals("r");
                l.sollG = 0; // a reversed loco stops first, as the app expects
                sendLokState(l);
                if (l.fddnr > 0) send("Data", "FDState", fdState(l));
                break;
            case "LokStop":
                l = lay.loco(a[0]);
                l.sollG = 0;
                sendLokState(l);
                break;
            case "LokFunction":
                l = lay.loco(a[0]);
                l.f[i(a[1])] = i(a[2]) != 0;
                sendLokState(l);
                break;
            case "FDFunction":
                l = lay.loco(a[0]);
                l.fd[i(a[1])] = i(a[2]) != 0;
                if (l.fddnr > 0) send("Data", "FDState", fdState(l));
                break;
            case "SysStatus": send("Data", go ? "Go" : "Stop", null); break;
            case "Go": case "Stop":
                go = name.equals("Go");
                send("Data", name, null);
                break;
            case "AutomatikState": send("Data", "AutomatikState", "" + automatik); break;
            case "AutomatikStart": case "AutomatikStop":
                automatik = name.equals("AutomatikStart") ? 2 : 1;
                send("Data", "AutomatikState", "" + automatik);
                break;
            case "MaList": {
                askedMa = true;
                send("Data", "MaClear", null);
                StringBuilder b = new StringBuilder();
                for (int k = 0; k < lay.solenoids.size(); k++) {
                    Layout.Solenoid s = lay.solenoids.get(k);
                    b.append(b.length() > 0 ? "|" : "").append(s.cell.x).append(';').append(s.cell.y).append(';')
                            .append(s.name).append(';').append(s.descr).append(';').append(s.addr).append(';')
                            .append(s.kind).append(';').append(s.count).append(';').append(s.state).append(';')
                            .append(s.cell.main).append(';').append(s.base);
                    if (k % 4 == 3 || k == lay.solenoids.size() - 1) { // four entries per message
                        send("Data", "MaList", b.toString());
                        b.setLength(0);
                    }
                }
                break;
            }
            case "MaDown": {
                Layout.Solenoid s = lay.solenoidAt(i(a[0]), i(a[1]));
                if (s == null) break;
                if (locked(s)) {
                    send("Reply", "MaLock", null);
                } else {
                    s.state = (s.state + 1) % s.count;
                    s.cell.sub = s.base + s.state;
                    switched(Arrays.asList(s));
                }
                break;
            }
            case "MaUp": break;
            case "GPlan": {
                askedPlan = true;
                plan = new ArrayList<>();
                StringBuilder b = new StringBuilder();
                int n = 0;
                for (Layout.Cell c : lay.cells.values()) {
                    b.append(b.length() > 0 ? "|" : "").append(lay.entry(c));
                    if (++n % 40 == 0 || n == lay.cells.size()) {
                        plan.add(b.toString());
                        b.setLength(0);
                    }
                }
                send("Data", "GPlanStart", lay.cols + ";" + lay.rows);
                planAt = 0;
                next("GbPlanNext");
                break;
            }
            case "GbPlanNext": case "GbSymbolsNext": case "GbSymbolTileNext": next(name); break;
            case "GbSymbols": {
                byte[] png = sheet(a.length > 0 ? i(a[0]) : 16);
                send("Data", "GbSymbolsTotalLength", "" + png.length);
                chunks = new ArrayList<>();
                for (int k = 0; k < png.length; k += 3000) {
                    chunks.add(Base64.getEncoder().encodeToString(Arrays.copyOfRange(png, k, Math.min(png.length, k + 3000))));
                }
                chunkAt = 0;
                next("GbSymbolsNext");
                break;
            }
            case "GbSymbolTileInfo": {
                int gr = size(a.length > 0 ? i(a[0]) : 16);
                TreeSet<Integer> used = usedSymbols();
                tiles = new ArrayList<>();
                StringBuilder b = new StringBuilder();
                int n = 0;
                for (int nr : used) {
                    b.append(b.length() > 0 ? "|" : "").append(nr).append(';')
                            .append(Base64.getEncoder().encodeToString(Pictures.tile(gr, nr / 100, nr % 100)));
                    if (++n % 4 == 0 || n == used.size()) { // four tiles per part
                        tiles.add(b.toString());
                        b.setLength(0);
                    }
                }
                send("Data", "GbSymbolTileStart", "" + tiles.size());
                tileAt = 0;
                next("GbSymbolTileNext");
                break;
            }
            case "CounterSet": {
                Layout.Cell c = lay.cellAt(i(a[0]), i(a[1]));
                if (c == null || !"C".equals(c.kenn)) break;
                c.sub = Math.max(0, Math.min(c.main == 4010 ? 999 : 255, i(a[2])));
                send("Data", "GPlanUpdate", lay.entry(c));
                break;
            }
            case "SetZugNr": {
                Layout.Cell c = field(a);
                int id = i(a[2]);
                if (c == null || lay.findLoco(id) == null) break;
                Layout.Cell other = null;
                for (Layout.Cell o : lay.cells.values()) if (o != c && o.isField() && o.sub == id) other = o;
                if (other != null && a.length < 4) {
                    send("Reply", "SetZugNrUsed", c.x + ";" + c.y + ";" + id);
                    break;
                }
                StringBuilder b = new StringBuilder();
                String text = c.sub == id && c.text.length() > 1 ? c.text : String.format("0%04d", id); // colour digit, number
                for (Layout.Cell o : lay.cells.values()) {
                    if (o != c && o.isField() && o.sub == id) {
                        if (o.text.length() > 1) text = o.text;
                        o.sub = 0;
                        o.text = "";
                        b.append(lay.entry(o)).append('|');
                    }
                }
                c.sub = id;
                c.text = text;
                send("Data", "GPlanUpdate", b.append(lay.entry(c)).toString());
                break;
            }
            case "DeleteZugNr": case "SetZNX": case "SetZNZ": case "SetZNNoBlock": {
                Layout.Cell c = field(a);
                if (c == null) break;
                if (name.equals("DeleteZugNr")) c.sub = 0;
                c.text = name.equals("SetZNX") ? "X" : name.equals("SetZNZ") ? "Z" : "";
                send("Data", "GPlanUpdate", lay.entry(c));
                break;
            }
            case "RouteList": {
                StringBuilder b = new StringBuilder();
                for (Layout.Route r : lay.routes) {
                    if (r.sx == i(a[0]) && r.sy == i(a[1]) && r.dx == i(a[2]) && r.dy == i(a[3])) {
                        b.append(b.length() > 0 ? "|" : "").append(r.id).append(';').append(r.name);
                    }
                }
                if (b.length() == 0) send("Reply", "NoRouteList", null);
                else send("Data", "RouteList", b.toString());
                break;
            }
            case "SwitchRoute": {
                Layout.Route r = lay.route(i(a[0]));
                if (r == null) break;
                List<Layout.Solenoid> changed = new ArrayList<>();
                for (int[] st : r.steps) {
                    Layout.Solenoid s = lay.solenoidAt(st[0], st[1]);
                    if (s == null) continue;
                    s.state = st[2] % s.count;
                    s.cell.sub = s.base + s.state;
                    changed.add(s);
                }
                lay.active = r.id;
                switched(changed);
                break;
            }
            case "RMKSelect":
                rmkStart = i(a[0]);
                rmkCount = i(a[1]);
                for (int m = Math.max(1, rmkStart); m < rmkStart + rmkCount && m <= 248; m++) rmk(m);
                break;
            default: System.out.println("   (unknown, ignored)");
        }
    }

    private static void appendIcons(StringBuilder b, int[] icons, int from, int to) {
        for (int k = from; k < to; k++) b.append(';').append(icons[k]);
    }

    /** Sends the next part of a transfer after the app's acknowledgement, or its end message. */
    private void next(String ack) {
        if (ack.equals("GbPlanNext") && plan != null) {
            if (planAt < plan.size()) send("Data", "GPlanPart", plan.get(planAt++));
            else { send("Data", "GPlanEnd", null); plan = null; }
        } else if (ack.equals("GbSymbolsNext") && chunks != null) {
            if (chunkAt < chunks.size()) stream("GbSymbols", chunks.get(chunkAt++));
            else { send("Data", "GbSymbolsEnd", null); chunks = null; }
        } else if (ack.equals("GbSymbolTileNext") && tiles != null) {
            if (tileAt < tiles.size()) send("Data", "GbSymbolTilePart", tiles.get(tileAt++));
            else { send("Data", "GbSymbolTileEnd", null); tiles = null; }
        }
    }

    private void stream(String what, String base64) {
        send("Data", "Stream", base64.length() + ";" + what + ";" + base64);
    }

    private static int size(int gr) { return Math.max(8, Math.min(64, gr)); }

    /** Every symbol number MainType*100+SubType the plan can show, with state variants and tile 0. */
    private TreeSet<Integer> usedSymbols() {
        TreeSet<Integer> used = new TreeSet<>();
        used.add(0);
        for (Layout.Cell c : lay.cells.values()) if (c.main < 80 && !(c.main == 23 && c.sub == 15)) used.add(c.main * 100 + c.sub);
        for (Layout.Solenoid s : lay.solenoids) {
            for (int k = 0; k < s.count && s.cell.main < 80; k++) used.add(s.cell.main * 100 + s.base + k);
        }
        return used;
    }

    private byte[] sheet(int gr) {
        int cols = 24, rows = 16;
        for (int nr : usedSymbols()) {
            cols = Math.max(cols, nr / 100 + 1);
            rows = Math.max(rows, nr % 100 + 1);
        }
        return Pictures.sheet(size(gr), cols, rows);
    }

    private Layout.Cell field(String[] a) {
        Layout.Cell c = lay.cellAt(i(a[0]), i(a[1]));
        return c != null && c.isField() ? c : null;
    }

    private boolean locked(Layout.Solenoid s) {
        Layout.Route r = lay.route(lay.active);
        if (r != null) for (int[] st : r.steps) if (st[0] == s.cell.x && st[1] == s.cell.y) return true;
        return false;
    }

    /** Tells the app about switched solenoids: MaCmd in list mode, GPlanUpdate in plan mode. */
    private void switched(List<Layout.Solenoid> list) {
        if (list.isEmpty()) return;
        StringBuilder ma = new StringBuilder(), gp = new StringBuilder();
        for (Layout.Solenoid s : list) {
            ma.append(ma.length() > 0 ? "|" : "").append(s.cell.x).append(';').append(s.cell.y).append(';').append(s.state);
            gp.append(gp.length() > 0 ? "|" : "").append(lay.entry(s.cell));
        }
        if (askedMa) send("Data", "MaCmd", ma.toString());
        if (askedPlan) send("Data", "GPlanUpdate", gp.toString());
    }

    private String lokState(Layout.Loco l) {
        StringBuilder b = new StringBuilder().append(l.id).append(l.fwd ? ";f;" : ";r;").append(l.sollG).append(';')
                .append(l.istG).append(";0");
        for (boolean f : l.f) b.append(f ? ";1" : ";0");
        return b.toString();
    }

    private String fdState(Layout.Loco l) {
        StringBuilder b = new StringBuilder().append(l.id).append(l.fwd ? ";f" : ";r");
        for (boolean f : l.fd) b.append(f ? ";1" : ";0");
        return b.toString();
    }

    private void sendLokState(Layout.Loco l) { send("Data", "LokState", lokState(l)); }

    private void rmk(int m) {
        send("Data", "RMKState", m + ";" + String.format("%02X;%02X", real[m], registered[m]));
    }

    /** Every 200 ms: actual speeds step toward their targets; every second running locos move on a contact. */
    private synchronized void clock() {
        for (Layout.Loco l : lay.locos) {
            if (l.istG == l.sollG) continue;
            boolean moved = l.istG > 0;
            l.istG += Math.max(-50, Math.min(50, l.sollG - l.istG));
            sendLokState(l);
            if (moved != l.istG > 0 && askedPlan) {
                for (Layout.Cell c : lay.cells.values()) {
                    if (c.isField() && c.sub == l.id) send("Data", "ZnUpdate", c.x + ";" + c.y + ";" + lay.beleg(c));
                }
            }
        }
        if (++tick % 5 != 0) return;
        for (Layout.Loco l : lay.locos) {
            if (l.istG > 0 && l.contacts > 0) l.pos = (l.pos + (l.fwd ? 1 : l.contacts - 1)) % l.contacts;
        }
        for (int m = 1; m <= 248; m++) { // the server registers what the track showed a second ago
            int r = lay.contacts(m), before = real[m] + 256 * registered[m];
            registered[m] = real[m];
            real[m] = r;
            if (real[m] + 256 * registered[m] != before && m >= rmkStart && m < rmkStart + rmkCount) rmk(m);
        }
    }

    /** Writes one message [Type Identifier Data] or [Type Identifier]; callers hold the lock. */
    private void send(String type, String id, String data) {
        if (out == null) return;
        String m = "[" + type + " " + id + (data == null ? "" : " " + data) + "]";
        try {
            out.write(m.getBytes(latin1 ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException e) {
            close(socket);
            out = null;
        }
    }

    private static void close(java.io.Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
