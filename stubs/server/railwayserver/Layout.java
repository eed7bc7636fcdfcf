// A stand-in for the railway control server (a PC program that commands the layout's hardware),
// written for trying and testing the app. This file reads the layout file and holds its state.
package railwayserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/** The layout: locos, plan cells, solenoids, routes. The format is described in sample-layout.txt. */
final class Layout {
    static final class Loco {
        int id, dnr, fddnr, sollG, istG, module, firstBit, contacts, pos;
        String name, descr = "";
        boolean fwd = true;
        final int[] sf = new int[29], sr = new int[29], icons = new int[29], fdIcons = new int[29];
        final boolean[] f = new boolean[29], fd = new boolean[29];
    }

    static final class Cell {
        int x, y, main, sub;
        String kenn, text = "";
        boolean isField() { return "R".equals(kenn) && main >= 3000 && main <= 3002; }
    }

    static final class Solenoid {
        Cell cell;
        int base, addr, kind, count, state;
        String name, descr;
    }

    static final class Route {
        int id, sx, sy, dx, dy;
        String name;
        final List<int[]> steps = new ArrayList<>();
    }

    int cols = 19, rows = 11, active;
    final List<Loco> locos = new ArrayList<>();
    final TreeMap<Integer, Cell> cells = new TreeMap<>();
    final List<Solenoid> solenoids = new ArrayList<>();
    final List<Route> routes = new ArrayList<>();

    Layout(String file) throws IOException {
        int n = 0;
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            n++;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] a = line.replaceAll("[\\[\\]|]", "").split(";", -1);
            try {
                parse(a);
            } catch (RuntimeException e) {
                throw new IOException(file + " line " + n + ": " + e);
            }
        }
    }

    private void parse(String[] a) {
        switch (a[0]) {
            case "plan": cols = i(a[1]); rows = i(a[2]); break;
            case "loco": {
                Loco l = new Loco();
                l.id = i(a[1]); l.name = a[2]; l.dnr = i(a[3]); l.fddnr = i(a[4]); l.descr = a[5];
                locos.add(l);
                break;
            }
            case "speedf": ints(a, loco(a[1]).sf); break;
            case "speedr": ints(a, loco(a[1]).sr); break;
            case "icons": ints(a, loco(a[1]).icons); break;
            case "fdicons": ints(a, loco(a[1]).fdIcons); break;
            case "contacts": {
                Loco l = loco(a[1]);
                l.module = i(a[2]); l.firstBit = i(a[3]); l.contacts = i(a[4]);
                break;
            }
            case "cell": cell(i(a[1]), i(a[2]), a[3], i(a[4]), i(a[5]), a.length > 6 ? a[6] : ""); break;
            case "hline":
                for (int x = i(a[2]); x <= i(a[3]); x++) cell(x, i(a[1]), "", i(a[4]), i(a[5]), "");
                break;
            case "solenoid": {
                Solenoid s = new Solenoid();
                s.cell = cell(i(a[1]), i(a[2]), a[3], i(a[4]), i(a[5]), "");
                s.base = s.cell.sub; s.name = a[6]; s.descr = a[7]; s.addr = i(a[8]);
                s.kind = i(a[9]); s.count = i(a[10]); s.state = i(a[11]);
                s.cell.sub = s.base + s.state;
                solenoids.add(s);
                break;
            }
            case "route": {
                Route r = new Route();
                r.id = i(a[1]); r.name = a[2]; r.sx = i(a[3]); r.sy = i(a[4]); r.dx = i(a[5]); r.dy = i(a[6]);
                for (int k = 7; k < a.length; k++) {
                    String[] s = a[k].split(",");
                    r.steps.add(new int[] {i(s[0]), i(s[1]), i(s[2])});
                }
                routes.add(r);
                break;
            }
            case "active": active = i(a[1]); break;
            default: throw new IllegalArgumentException("unknown line type " + a[0]);
        }
    }

    private static int i(String s) { return Integer.parseInt(s.trim()); }

    private static void ints(String[] a, int[] to) {
        for (int k = 0; k < to.length; k++) to[k] = i(a[k + 2]);
    }

    private Cell cell(int x, int y, String kenn, int main, int sub, String text) {
        Cell c = new Cell();
        c.x = x; c.y = y; c.kenn = kenn; c.main = main; c.sub = sub; c.text = text;
        cells.put(y * 10000 + x, c);
        return c;
    }

    Loco loco(String id) { return loco(i(id)); }

    Loco loco(int id) {
        for (Loco l : locos) if (l.id == id) return l;
        throw new IllegalArgumentException("no loco " + id);
    }

    Loco findLoco(int id) {
        for (Loco l : locos) if (l.id == id) return l;
        return null;
    }

    Cell cellAt(int x, int y) { return cells.get(y * 10000 + x); }

    Solenoid solenoidAt(int x, int y) {
        for (Solenoid s : solenoids) if (s.cell.x == x && s.cell.y == y) return s;
        return null;
    }

    Route route(int id) {
        for (Route r : routes) if (r.id == id) return r;
        return null;
    }

    /** Beleg of a cell: 8 (occupied) for a train-number field whose loco is moving. */
    int beleg(Cell c) {
        Loco l = c.isField() && c.sub > 0 ? findLoco(c.sub) : null;
        return l != null && l.istG > 0 ? 8 : 0;
    }

    /** A plan entry as the app reads it: x;y;Kenn;MainType;SubType;Text;Beleg. */
    String entry(Cell c) {
        return c.x + ";" + c.y + ";" + c.kenn + ";" + c.main + ";" + c.sub + ";" + c.text + ";" + beleg(c);
    }

    /** The hex byte of a feedback module's contacts as the locos stand now. */
    int contacts(int module) {
        int v = 0;
        for (Loco l : locos) if (l.contacts > 0 && l.module == module) v |= 1 << ((l.firstBit + l.pos) & 7);
        return v;
    }
}
