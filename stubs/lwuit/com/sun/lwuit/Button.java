/*
 * Stand-in for LWUIT's Button (com.sun.lwuit), written for this project from the app's calls. It
 * is not the toolkit's own code.
 */
package com.sun.lwuit;

import java.util.Vector;

import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.plaf.Border;

/**
 * A label that fires its ActionListeners, with itself as source, when a tap is released on it or
 * fire is released while it has the focus.
 */
public class Button extends Label {

    private final Vector listeners = new Vector();
    private Image pressedIcon;
    private boolean pressed;

    public Button(String text) {
        super(text);
        setFocusable(true);
    }

    public Button(Image icon) {
        super(icon);
        setFocusable(true);
    }

    String getUIID() {
        return "Button";
    }

    int getDefaultTransparency() {
        return 255;
    }

    Border getDefaultBorder() {
        return Border.createLineBorder(1, 0x808080);
    }

    public void addActionListener(ActionListener l) {
        listeners.addElement(l);
    }

    public void removeActionListener(ActionListener l) {
        listeners.removeElement(l);
    }

    public void setPressedIcon(Image i) {
        pressedIcon = i;
    }

    public void setRolloverIcon(Image i) {
    }

    Image getPaintedIcon() {
        return pressed && pressedIcon != null ? pressedIcon : getIcon();
    }

    public void pointerPressed(int x, int y) {
        pressed = true;
        repaint();
    }

    public void pointerReleased(int x, int y) {
        pressed = false;
        repaint();
        if (contains(x, y) && isEnabled()) {
            released();
        }
    }

    public void keyReleased(int keyCode) {
        if (Display.getInstance().getGameAction(keyCode) == Display.GAME_FIRE && isEnabled()) {
            released();
        }
    }

    /** What a completed press does; radio buttons and check boxes change their state first. */
    void released() {
        fireActionEvent();
    }

    void fireActionEvent() {
        ActionEvent ev = new ActionEvent(this);
        Object[] ls = new Object[listeners.size()];
        listeners.copyInto(ls);
        for (int i = 0; i < ls.length; i++) {
            ((ActionListener) ls[i]).actionPerformed(ev);
        }
    }
}
