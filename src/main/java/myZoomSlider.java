import com.sun.lwuit.Graphics;
import com.sun.lwuit.Label;

public class myZoomSlider extends Label {
    
    float value = 1f;
    float max = 2f;
    float min = 0.1f;
    
    wdpremotestart parent = null;
    GPlanView myPlan = null;
    
    public myZoomSlider(wdpremotestart parent, GPlanView myplan) {
        this.parent = parent;
        this.myPlan = myplan;
    }
    
    /**
     * Repaints only while tab 1 is current.
     */
    public void setValue(float value) {
            this.value = value;
        
        if (parent.getCurrentTab() == 1) {
            repaint();
        }
            
    }

    public void setmin(float value) {
            this.min = value;
        
        if (parent.getCurrentTab() == 1) {
            repaint();
        }
    }
    public void setmax(float value) {
            this.max = value;
        
        if (parent.getCurrentTab() == 1) {
            repaint();
        }
    }
    
     public void pointerDragged(int x, int y) {
         getZ(x);
    }
    
    public void pointerReleased(int x, int y) {
        
        getZ(x);
    }
    
    /**
     * Maps the screen x, taken from the slider's left edge, linearly onto min..max. With width
     * 200, min 0.1 and max 2, 100 pixels in gives 1.05. This only sets the plan zoom. The bar
     * itself changes through setValue.
     */
    private void getZ(int x) {
        float z = (float) (x - getAbsoluteX()) / (float) getWidth() * (max - min) + min;
        
            // snap to whole steps above 1, otherwise to 0.5 or 0.25
            if (z >= 1.0f) {
                // Values from 1 round to a whole number, with .5 going down: 1.5 gives 1 and 1.51
                // gives 2. Values in (0.5, 1) become 0.5, values in (0.25, 0.5] become 0.25, and
                // values up to 0.25 are kept.
                z = (int) (z + 0.49f);
            } else if (z > 0.5f) {
                z = 0.5f;
            } else if (z > 0.25f) {
                z = 0.25f;
            }
        
        myPlan.setZoom(z);
    }

    public void paint(Graphics g) {
        super.paint(g);
        
        g.setColor(0x3f3f3f);
        
        g.drawRect(getX(), getY(), getWidth(), getHeight());
        

        g.setColor(0xff0000);

        
        // Fill length is proportional to value within min..max. A length of 0 draws no fill.
        int c = (int) ((value - min) / (max - min) * (getWidth() - 1));
        
        if (c < 0) c = 0;
        if (c <= getWidth() - 1 && c > 0) {
            g.fillLinearGradient(0xff0000, 0xcc0000, getX() + 1, getY() + 1, c, getHeight() - 1, false);
        }
    }
    
    

    
}
