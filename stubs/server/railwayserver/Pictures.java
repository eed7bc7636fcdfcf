// A stand-in for the railway control server (a PC program that commands the layout's hardware),
// written for trying and testing the app. This file draws the PNG pictures it sends.
package railwayserver;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import javax.imageio.ImageIO;

/** Plain placeholder pictures: function icons and track symbols. */
final class Pictures {
    static final int ICONS = 20;
    static final Color BACK = new Color(0x2F4F3F), LINE = new Color(0x101010), TRACK = new Color(0xC8C8C8),
            ON = new Color(0xFFD700), OFF = new Color(0x6A6A6A);

    private Pictures() { }

    static byte[] png(BufferedImage im) {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            ImageIO.write(im, "png", b);
            return b.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Function icons: icon n (from 1) off at x=(n-1)*19+2, y=1 and on at the same x, y=20. */
    static byte[] funcIcons() {
        BufferedImage im = new BufferedImage(ICONS * 19 + 1, 38, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = im.createGraphics();
        for (int n = 1; n <= ICONS; n++) {
            for (int on = 0; on < 2; on++) {
                int x = (n - 1) * 19 + 2, y = on == 0 ? 1 : 20;
                g.setColor(on == 0 ? new Color(0x505050) : new Color(0xF0C000));
                g.fillRect(x, y, 16, 16);
                g.setColor(on == 0 ? Color.WHITE : Color.BLACK);
                g.drawRect(x, y, 15, 15);
                for (int bit = 0; bit < 5; bit++) { // the icon number as five dots, lowest bit left
                    if ((n >> bit & 1) != 0) g.fillRect(x + 2 + bit * 3, y + 7, 2, 2);
                }
            }
        }
        g.dispose();
        return png(im);
    }

    /** The symbol sheet: cell (m, s) of size gr at (m*(gr+1)+1, s*(gr+1)+1), 1-px lines between. */
    static byte[] sheet(int gr, int cols, int rows) {
        BufferedImage im = new BufferedImage(cols * (gr + 1) + 1, rows * (gr + 1) + 1, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setColor(LINE);
        g.fillRect(0, 0, im.getWidth(), im.getHeight());
        for (int m = 0; m < cols; m++) {
            for (int s = 0; s < rows; s++) {
                Graphics2D c = (Graphics2D) g.create(m * (gr + 1) + 1, s * (gr + 1) + 1, gr, gr);
                symbol(c, gr, m, s);
                c.dispose();
            }
        }
        g.dispose();
        return png(im);
    }

    /** One symbol as a gr x gr tile; tile 0 is the plain background. */
    static byte[] tile(int gr, int m, int s) {
        BufferedImage im = new BufferedImage(gr, gr, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        symbol(g, gr, m, s);
        g.dispose();
        return png(im);
    }

    // Points on a 16-unit cell: left, right, top, bottom, centre and the four corners.
    private static final int[] L = {0, 8}, R = {16, 8}, T = {8, 0}, B = {8, 16}, C = {8, 8},
            TL = {0, 0}, TR = {16, 0}, BL = {0, 16}, BR = {16, 16};

    /**
     * Track symbols (MainType, SubType): 1 straight (0 horizontal, 1 vertical, 2 "/", 3 "\"),
     * 2 buffer stop (0 open to the right, 1 open to the left), 3 bend to a diagonal
     * (0 left-to-top-right, 1 left-to-bottom-right, 2 top-left-to-right, 3 bottom-left-to-right),
     * 10 turnout branching left-to-bottom-right, 11 turnout branching bottom-left-to-right,
     * 12 three-way turnout, 13 signal (0 red, 1 green, 2 yellow), 14 uncoupler; SubType - base =
     * state. Anything else is empty.
     */
    static void symbol(Graphics2D g, int gr, int m, int s) {
        g.setColor(BACK);
        g.fillRect(0, 0, gr, gr);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.scale(gr / 16.0, gr / 16.0);
        g.setStroke(new BasicStroke(2.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));
        switch (m) {
            case 1:
                if (s < 4) line(g, TRACK, new int[][][] {{L, R}, {T, B}, {BL, TR}, {TL, BR}}[s]);
                break;
            case 2:
                if (s < 2) {
                    line(g, TRACK, s == 0 ? C : L, s == 0 ? R : C);
                    g.fillRect(7, 3, 3, 10);
                }
                break;
            case 3:
                if (s < 4) line(g, TRACK, new int[][][] {{L, C, TR}, {L, C, BR}, {TL, C, R}, {BL, C, R}}[s]);
                break;
            case 10: case 11: case 12: {
                int[][][] ways = m == 10 ? new int[][][] {{L, R}, {L, C, BR}}
                        : m == 11 ? new int[][][] {{L, R}, {BL, C, R}} : new int[][][] {{L, R}, {L, C, TR}, {L, C, BR}};
                for (int k = 0; k < ways.length; k++) if (k != s) line(g, OFF, ways[k]);
                if (s < ways.length) line(g, ON, ways[s]);
                break;
            }
            case 13:
                line(g, TRACK, L, R);
                g.setColor(s == 0 ? Color.RED : s == 1 ? Color.GREEN : s == 2 ? Color.YELLOW : Color.WHITE);
                g.fillOval(5, 0, 6, 6);
                break;
            case 14:
                line(g, TRACK, L, R);
                g.setColor(s == 0 ? OFF : ON);
                g.fillRect(4, 10, 8, 4);
                break;
            default:
        }
    }

    private static void line(Graphics2D g, Color c, int[]... p) {
        g.setColor(c);
        for (int k = 1; k < p.length; k++) g.drawLine(p[k - 1][0], p[k - 1][1], p[k][0], p[k][1]);
    }
}
