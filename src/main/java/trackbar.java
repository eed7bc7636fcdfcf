/*
 * Paints a track from the "Slider" image with a "Punkt" marker positioned by value, and hands
 * every pointer press, drag and release to the parent's TrackerKlick; release also calls
 * TrackerNewSpeed.
 */
import com.sun.lwuit.Graphics;
import com.sun.lwuit.Image;
import com.sun.lwuit.Label;
import com.sun.lwuit.util.Resources;

public class trackbar extends Label {
    Resources r = null;
    wdpremotestart parent = null;
    int value = 0;
    Image imgPunkt = null;
    Image imgSlider = null;
    
    public trackbar(Resources r, wdpremotestart parent) {
        this.r = r;
        this.parent = parent;
        imgPunkt = this.r.getImage("Punkt");
        imgSlider = this.r.getImage("Slider");
        setFocusable(true);
    }
    
    public void setValue(int value) {
            this.value = value;
        
        // Repaints only while the parent's tab is 0.
        if (this.parent.getCurrentTab() == 0) {
            repaint();
        }
    }
        
    protected void paintBackground(Graphics g) {
            // left and right caps, stretched middle part
            g.drawImage(imgSlider.subImage(0, 0, 40, 40, true), getX(), getY());
            g.drawImage(imgSlider.subImage(imgSlider.getWidth() - 40, 0, 40, 40, true), getX() + getWidth() - 40, getY());
            
            g.drawImage(imgSlider.subImage(40, 0, imgSlider.getWidth() - 80, 40, true).scaled(getWidth() - 80, 40), getX() + 40, getY());
        }
    
    public void paint(Graphics g) {
        
        // Value 0 puts the marker 12 pixels in and 1000 at width minus 30; at width 242, a value
        // of 500 gives 112. No label text is drawn.
        long c = (value * (getWidth() - 24 - 18)) / 1000;
        c += 12;
        g.drawImage(imgPunkt, getX() + (int) c, getY() + getHeight() / 2 - imgPunkt.getHeight() / 2);
    }

    public void pointerReleased(int x, int y) {
        parent.TrackerKlick(x, y);
        parent.TrackerNewSpeed();
    }    
    public void pointerDragged(int x, int y) {
        parent.TrackerKlick(x, y);
    }
    public void pointerPressed(int x, int y) {
        parent.TrackerKlick(x, y);
    }
    
    
}
