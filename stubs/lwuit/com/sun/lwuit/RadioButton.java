/*
 * Stand-in for LWUIT's RadioButton (com.sun.lwuit), written for this project from the app's
 * calls. It is not the toolkit's own code.
 */
package com.sun.lwuit;

import com.sun.lwuit.plaf.Style;

/**
 * A button that stays selected; in a ButtonGroup selecting one deselects the others.
 */
public class RadioButton extends Button {

    private boolean selected;
    ButtonGroup group;

    public RadioButton(String text) {
        super(text);
    }

    String getUIID() {
        return "RadioButton";
    }

    int getDefaultTransparency() {
        return 0;
    }

    com.sun.lwuit.plaf.Border getDefaultBorder() {
        return null;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean s) {
        selected = s;
        if (s && group != null) {
            group.selected(this);
        }
        repaint();
    }

    void released() {
        setSelected(true);
        fireActionEvent();
    }

    int getIndicatorWidth() {
        return getStyle().getFont().getHeight() + 4;
    }

    public void paint(Graphics g) {
        super.paint(g);
        Style s = getStyle();
        int d = s.getFont().getHeight() - 2;
        int x = getX() + s.getPadding(LEFT) + s.borderWidth();
        int y = getY() + (getHeight() - d) / 2;
        int arc = isRound() ? d : 0;
        g.setColor(s.getFgColor());
        g.drawRoundRect(x, y, d, d, arc, arc);
        if (selected) {
            g.fillRoundRect(x + 3, y + 3, d - 5, d - 5, arc, arc);
        }
    }

    /** A round mark; check boxes have a square one. */
    boolean isRound() {
        return true;
    }
}
