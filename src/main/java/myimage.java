import com.sun.lwuit.Button;
import com.sun.lwuit.Graphics;

/**
 * A button drawn as its style's background image, scaled to its size. A tap fires its
 * ActionListeners with the myimage as source.
 */
public class myimage extends Button {

    public myimage() {
        super("");
        setFocusable(false);
        getStyle().setBorder(null);
    }

    /**
     * Nothing but the background image is drawn.
     */
    public void paint(Graphics g) {
    }
}
