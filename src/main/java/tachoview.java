import com.sun.lwuit.Font;
import com.sun.lwuit.Graphics;
import com.sun.lwuit.Label;

/**
 * The speedometer over its background image: a scale of 264 degrees from 0 (left, 42 degrees
 * below the horizontal) clockwise to TachoMax (right, 42 degrees below), a needle for the actual
 * and one for the target speed, and both speeds as figures. TachoKlickToG maps a tap back the
 * same way.
 */
public class tachoview extends Label {

    wdpremotestart parent = null;
    int TachoMax = 200;
    double scale = 1.0;
    long IstV = 0;
    long SollV = 0;
    Font f = null;

    public tachoview(wdpremotestart parent) {
        this.parent = parent;
        f = Font.createSystemFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    /**
     * Size factor against the 240 pixel design.
     */
    public void setScale(double s) {
        scale = s;
    }

    /**
     * Sets the top speed of the scale (km/h) and so its labels.
     */
    public void SetText(int max) {
        TachoMax = max;
        if (parent.getCurrentTab() == 0) {
            repaint();
        }
    }

    /**
     * Actual and target speed (km/h) for the needles and figures; the step SollG is shown by the
     * slider and indicator. Repaints only while tab 0 is current.
     */
    public void SetTacho(long IstV, long SollV, int SollG) {
        this.IstV = IstV;
        this.SollV = SollV;
        if (parent.getCurrentTab() == 0) {
            repaint();
        }
    }

    // Angle in radians, counter-clockwise from the right-hand horizontal, of a speed on the scale
    private double angle(double v) {
        if (TachoMax <= 0) {
            return Math.toRadians(222.0);
        }
        v = Math.max(0.0, Math.min(v, TachoMax));
        return Math.toRadians(222.0 - v * 264.0 / TachoMax);
    }

    private void needle(Graphics g, int cx, int cy, double r, double v, int color) {
        double a = angle(v);
        int w = Math.max(1, (int) (3 * scale));
        int x = cx + (int) (Math.cos(a) * r);
        int y = cy - (int) (Math.sin(a) * r);
        int dx = (int) (Math.sin(a) * w);
        int dy = (int) (Math.cos(a) * w);
        g.setColor(color);
        g.fillTriangle(cx - dx, cy - dy, cx + dx, cy + dy, x, y);
    }

    public void paint(Graphics g) {
        int cx = getX() + getWidth() / 2;
        int cy = getY() + getHeight() / 2;
        double r = Math.min(getWidth(), getHeight()) / 2 - 4 * scale;
        g.setFont(f);
        // a tick every 10 km/h, a label every 20 km/h
        for (int v = 0; v <= TachoMax; v += 10) {
            double a = angle(v);
            double inner = (v % 20 == 0) ? r * 0.85 : r * 0.92;
            g.setColor(0xffffff);
            g.drawLine(cx + (int) (Math.cos(a) * inner), cy - (int) (Math.sin(a) * inner), cx + (int) (Math.cos(a) * r), cy - (int) (Math.sin(a) * r));
            if (v % 20 == 0) {
                String s = String.valueOf(v);
                int lx = cx + (int) (Math.cos(a) * r * 0.7) - f.stringWidth(s) / 2;
                int ly = cy - (int) (Math.sin(a) * r * 0.7) - f.getHeight() / 2;
                g.drawString(s, lx, ly);
            }
        }
        needle(g, cx, cy, r * 0.8, SollV, 0xff0000);
        needle(g, cx, cy, r * 0.9, IstV, 0xffffff);
        g.setColor(0xffffff);
        String ist = IstV + " km/h";
        g.drawString(ist, cx - f.stringWidth(ist) / 2, cy + (int) (r * 0.35));
        g.setColor(0xff0000);
        String soll = SollV + " km/h";
        g.drawString(soll, cx - f.stringWidth(soll) / 2, cy + (int) (r * 0.35) + f.getHeight());
    }

    /**
     * Press and drag hand the point, relative to the tacho, to the app; release does that and
     * then applies the new speed, as trackbar does.
     */
    public void pointerPressed(int x, int y) {
        parent.TachoKlick(x - getAbsoluteX(), y - getAbsoluteY());
    }

    public void pointerDragged(int x, int y) {
        parent.TachoKlick(x - getAbsoluteX(), y - getAbsoluteY());
    }

    public void pointerReleased(int x, int y) {
        parent.TachoKlick(x - getAbsoluteX(), y - getAbsoluteY());
        parent.TrackerNewSpeed();
    }
}
