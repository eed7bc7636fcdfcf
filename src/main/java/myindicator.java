import com.sun.lwuit.Graphics;
import com.sun.lwuit.Label;

/**
 * A bar over its background image that shows a value on the 0-1000 speed step scale.
 */
public class myindicator extends Label {

    int value = 0;
    wdpremotestart parent = null;

    public myindicator(wdpremotestart parent) {
        this.parent = parent;
    }

    /**
     * Repaints only while tab 0 is current.
     */
    public void setValue(int value) {
        this.value = value;
        if (parent.getCurrentTab() == 0) {
            repaint();
        }
    }

    public void paint(Graphics g) {
        // 1000 fills the width inside a margin of 1 pixel
        int v = Math.max(0, Math.min(value, 1000));
        int c = v * (getWidth() - 2) / 1000;
        if (c > 0) {
            g.fillLinearGradient(0xff0000, 0xcc0000, getX() + 1, getY() + 1, c, getHeight() - 2, false);
        }
    }
}
