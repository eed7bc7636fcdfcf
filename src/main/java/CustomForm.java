import com.sun.lwuit.Display;
import com.sun.lwuit.Form;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;

import java.util.Vector;

/**
 * Form of the connect and main screens. With a parent set, key presses go to the app's
 * keyPressed; the soft keys stay with the form's commands. A change of the screen size reaches
 * the action listeners with the form as source, so the screen is laid out again.
 */
public class CustomForm extends Form {

    // MIDP key codes of the left and right soft keys
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;

    wdpremotestart parent = null;
    Vector listeners = new Vector();

    public void setParent(wdpremotestart parent) {
        this.parent = parent;
    }

    public void addActionListener(ActionListener l) {
        listeners.addElement(l);
    }

    /**
     * Width of the screen now.
     */
    public int getNewW() {
        return Display.getInstance().getDisplayWidth();
    }

    /**
     * Height of the screen now, less the title. The soft button bar is included; the main screen
     * takes it off itself.
     */
    public int getNewH() {
        int h = Display.getInstance().getDisplayHeight();
        if (getTitle().length() > 0) {
            h -= getTitleComponent().getPreferredH();
        }
        return h;
    }

    public void keyPressed(int keyCode) {
        if ((parent != null) && (keyCode != SOFT_LEFT) && (keyCode != SOFT_RIGHT)) {
            parent.keyPressed(keyCode);
        } else {
            super.keyPressed(keyCode);
        }
    }

    protected void sizeChanged(int w, int h) {
        ActionEvent ev = new ActionEvent(this);
        for (int i = 0; i < listeners.size(); i++) {
            ((ActionListener) listeners.elementAt(i)).actionPerformed(ev);
        }
    }
}
