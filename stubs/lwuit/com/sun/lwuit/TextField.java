/*
 * Stand-in for LWUIT's TextField (com.sun.lwuit), written for this project from the app's calls.
 * It is not the toolkit's own code.
 */
package com.sun.lwuit;

import com.sun.lwuit.events.DataChangedListener;
import com.sun.lwuit.plaf.Border;
import com.sun.lwuit.plaf.Style;

/**
 * One line of text typed on the phone's keys while the field has the focus: each key code of a
 * character adds it (NUMERIC takes digits and the minus sign), the clear key deletes the last
 * one. Every change reaches the DataChangedListeners.
 */
public class TextField extends TextArea {

    public TextField() {
        super("");
        setFocusable(true);
    }

    String getUIID() {
        return "TextField";
    }

    int getDefaultTransparency() {
        return 255;
    }

    Border getDefaultBorder() {
        return Border.createLineBorder(1, 0x808080);
    }

    /** Input modes and their labels do not apply here: each key gives its character. */
    public static void setT9Text(String text) {
    }

    public static void setClearText(String text) {
    }

    public void setInputMode(String mode) {
    }

    boolean takesKey(int keyCode, int gameAction) {
        return keyCode >= 32 || keyCode == Display.KEY_CLEAR || keyCode == 8;
    }

    public void keyPressed(int keyCode) {
        String t = getText();
        if (keyCode == Display.KEY_CLEAR || keyCode == 8) {
            if (t.length() > 0) {
                setTextTyped(t.substring(0, t.length() - 1), DataChangedListener.REMOVED, t.length() - 1);
            }
            return;
        }
        if (keyCode < 32) {
            return;
        }
        char c = (char) keyCode;
        if ((getConstraint() & 0xffff) == NUMERIC && !((c >= '0' && c <= '9') || (c == '-' && t.length() == 0))) {
            return;
        }
        setTextTyped(t + c, DataChangedListener.ADDED, t.length());
    }

    private void setTextTyped(String t, int type, int index) {
        super.setTextQuietly(t);
        fireDataChanged(type, index);
        repaint();
    }

    int calcPreferredW() {
        return getStyle().getFont().stringWidth("WWWWWWWWWW") + getStyle().getHorizontalInsets();
    }

    int calcPreferredH() {
        return getStyle().getFont().getHeight() + getStyle().getVerticalInsets();
    }

    public void paint(Graphics g) {
        Style s = getStyle();
        String t = getText();
        int inner = getWidth() - s.getHorizontalInsets();
        int x = getX() + s.getPadding(LEFT) + s.borderWidth();
        int w = s.getFont().stringWidth(t);
        if (getAlignment() == RIGHT || w > inner) {
            x += inner - w;
        }
        int y = getY() + (getHeight() - s.getFont().getHeight()) / 2;
        g.setColor(s.getFgColor());
        g.setFont(s.getFont());
        g.drawString(t, x, y);
        if (hasFocus()) {
            g.drawLine(x + w, y, x + w, y + s.getFont().getHeight() - 1);
        }
    }
}
