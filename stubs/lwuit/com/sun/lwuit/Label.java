/*
 * Stand-in for LWUIT's Label (com.sun.lwuit), written for this project from the app's calls. It
 * is not the toolkit's own code.
 */
package com.sun.lwuit;

import com.sun.lwuit.plaf.Style;

/**
 * A text and an icon on one line, icon first.
 */
public class Label extends Component {

    private static final int GAP = 2;

    private String text = "";
    private Image icon;
    private int alignment = LEFT;

    public Label() {
    }

    public Label(String text) {
        this.text = text == null ? "" : text;
    }

    public Label(Image icon) {
        this.icon = icon;
    }

    String getUIID() {
        return "Label";
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        repaint();
    }

    public Image getIcon() {
        return icon;
    }

    public void setIcon(Image icon) {
        this.icon = icon;
        repaint();
    }

    /** LEFT, CENTER or RIGHT. */
    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    /** The icon that is drawn now; buttons change it while pressed. */
    Image getPaintedIcon() {
        return icon;
    }

    /** Room that a subclass draws left of the icon and text. */
    int getIndicatorWidth() {
        return 0;
    }

    int calcPreferredW() {
        Style s = getStyle();
        return s.getHorizontalInsets() + contentWidth();
    }

    int calcPreferredH() {
        Style s = getStyle();
        int h = s.getFont().getHeight();
        if (icon != null) {
            h = Math.max(h, icon.getHeight());
        }
        return s.getVerticalInsets() + h;
    }

    private int contentWidth() {
        int w = getIndicatorWidth();
        if (icon != null) {
            w += icon.getWidth() + (text.length() > 0 ? GAP : 0);
        }
        return w + getStyle().getFont().stringWidth(text);
    }

    public void paint(Graphics g) {
        Style s = getStyle();
        int left = getX() + s.getPadding(LEFT) + s.borderWidth();
        int inner = getWidth() - s.getHorizontalInsets();
        int cx = left;
        if (alignment == CENTER) {
            cx += (inner - contentWidth()) / 2;
        } else if (alignment == RIGHT) {
            cx += inner - contentWidth();
        }
        cx += getIndicatorWidth();
        Image i = getPaintedIcon();
        if (i != null) {
            g.drawImage(i, cx, getY() + (getHeight() - i.getHeight()) / 2);
            cx += i.getWidth() + GAP;
        }
        if (text.length() > 0) {
            g.setColor(s.getFgColor());
            g.setFont(s.getFont());
            g.drawString(text, cx, getY() + (getHeight() - s.getFont().getHeight()) / 2);
        }
    }
}
