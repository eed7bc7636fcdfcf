/*
 * Stand-in for LWUIT's TextArea (com.sun.lwuit), written for this project from the app's calls.
 * It is not the toolkit's own code.
 */
package com.sun.lwuit;

import java.util.Vector;

import com.sun.lwuit.events.DataChangedListener;
import com.sun.lwuit.plaf.Border;
import com.sun.lwuit.plaf.Style;

/**
 * Text wrapped at word boundaries to the component's width. The constraints are lcdui's.
 */
public class TextArea extends Component {

    public static final int ANY = javax.microedition.lcdui.TextField.ANY;
    public static final int NUMERIC = javax.microedition.lcdui.TextField.NUMERIC;
    public static final int URL = javax.microedition.lcdui.TextField.URL;

    private String text;
    private int constraint = ANY;
    private int alignment = LEFT;
    private final Vector listeners = new Vector();

    public TextArea(String text) {
        this.text = text == null ? "" : text;
    }

    String getUIID() {
        return "TextArea";
    }

    public String getText() {
        return text;
    }

    /** Sets the text; a change reaches the DataChangedListeners. */
    public void setText(String t) {
        t = t == null ? "" : t;
        if (!t.equals(text)) {
            text = t;
            fireDataChanged(DataChangedListener.CHANGED, -1);
        }
        repaint();
    }

    void setTextQuietly(String t) {
        text = t;
    }

    public int getConstraint() {
        return constraint;
    }

    public void setConstraint(int c) {
        constraint = c;
    }

    public int getAlignment() {
        return alignment;
    }

    public void setAlignment(int a) {
        alignment = a;
    }

    public void addDataChangeListener(DataChangedListener l) {
        listeners.addElement(l);
    }

    void fireDataChanged(int type, int index) {
        Object[] ls = new Object[listeners.size()];
        listeners.copyInto(ls);
        for (int i = 0; i < ls.length; i++) {
            ((DataChangedListener) ls[i]).dataChanged(type, index);
        }
    }

    int calcPreferredW() {
        Style s = getStyle();
        int w = 0;
        Vector lines = wrap(Integer.MAX_VALUE);
        for (int i = 0; i < lines.size(); i++) {
            w = Math.max(w, s.getFont().stringWidth((String) lines.elementAt(i)));
        }
        // LWUIT sizes a text area from its column count; this stub instead takes the widest
        // unwrapped line and caps it at four fifths of the display width. For example, on a
        // 240-pixel display the text is held to 192 pixels plus insets.
        int max = Display.getInstance().getDisplayWidth() * 4 / 5;
        return Math.min(w, max) + s.getHorizontalInsets();
    }

    int calcPreferredH() {
        Style s = getStyle();
        int w = getWidth() > 0 ? getWidth() : getPreferredW();
        return wrap(w - s.getHorizontalInsets()).size() * s.getFont().getHeight() + s.getVerticalInsets();
    }

    /** The text broken into lines of at most the given width. */
    Vector wrap(int width) {
        Font f = getStyle().getFont();
        Vector lines = new Vector();
        int start = 0;
        while (start <= text.length()) {
            int nl = text.indexOf('\n', start);
            String para = text.substring(start, nl < 0 ? text.length() : nl);
            String line = "";
            int p = 0;
            while (p < para.length()) {
                int sp = para.indexOf(' ', p);
                String word = para.substring(p, sp < 0 ? para.length() : sp + 1);
                if (line.length() > 0 && f.stringWidth(line + word.trim()) > width) {
                    lines.addElement(line);
                    line = "";
                }
                line += word;
                p += word.length();
            }
            lines.addElement(line);
            if (nl < 0) {
                break;
            }
            start = nl + 1;
        }
        return lines;
    }

    public void paint(Graphics g) {
        Style s = getStyle();
        int left = getX() + s.getPadding(LEFT) + s.borderWidth();
        int inner = getWidth() - s.getHorizontalInsets();
        int y = getY() + s.getPadding(TOP) + s.borderWidth();
        g.setColor(s.getFgColor());
        g.setFont(s.getFont());
        Vector lines = wrap(inner);
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            // Only RIGHT moves a line here; CENTER is drawn at the left edge in this stub, while
            // LWUIT centres it.
            int x = alignment == RIGHT ? left + inner - s.getFont().stringWidth(line) : left;
            g.drawString(line, x, y);
            y += s.getFont().getHeight();
        }
    }

    Border getDefaultBorder() {
        return null;
    }
}
