/*
 * Stand-in for LWUIT's Component (com.sun.lwuit), written for this project from the app's calls
 * and built on MIDP's lcdui. It is not the toolkit's own code.
 */
package com.sun.lwuit;

import com.sun.lwuit.plaf.Border;
import com.sun.lwuit.plaf.Style;
import com.sun.lwuit.plaf.UIManager;

/**
 * The base of all widgets. x and y are relative to the parent; a component paints in its
 * parent's coordinates, so it draws at getX() and getY(). Pointer events come in absolute screen
 * coordinates.
 */
public class Component {

    public static final int TOP = 0;
    public static final int LEFT = 1;
    public static final int BOTTOM = 2;
    public static final int RIGHT = 3;
    public static final int CENTER = 4;

    private int x;
    private int y;
    private int width;
    private int height;
    private int preferredW = -1;
    private int preferredH = -1;
    private boolean visible = true;
    private boolean focusable;
    private boolean enabled = true;
    Container parent;
    private Style unselectedStyle;
    private Style selectedStyle;

    /** The theme name of this kind of component. */
    String getUIID() {
        return "Component";
    }

    /** The background's opacity (0-255) before the theme applies. */
    int getDefaultTransparency() {
        return 0;
    }

    Border getDefaultBorder() {
        return null;
    }

    public Style getUnselectedStyle() {
        if (unselectedStyle == null) {
            unselectedStyle = UIManager.getInstance().getComponentStyle(getUIID(), false, 0, 0xffffff, getDefaultTransparency(), getDefaultBorder());
        }
        return unselectedStyle;
    }

    public Style getSelectedStyle() {
        if (selectedStyle == null) {
            selectedStyle = UIManager.getInstance().getComponentStyle(getUIID(), true, 0, 0xffffff, getDefaultTransparency(), getDefaultBorder());
        }
        return selectedStyle;
    }

    /** The selected style while the component has the focus, else the unselected one. */
    public Style getStyle() {
        return hasFocus() ? getSelectedStyle() : getUnselectedStyle();
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int w) {
        width = w;
    }

    public void setHeight(int h) {
        height = h;
    }

    public int getAbsoluteX() {
        return parent == null ? x : parent.getAbsoluteX() + x;
    }

    public int getAbsoluteY() {
        return parent == null ? y : parent.getAbsoluteY() + y;
    }

    /** Whether the absolute screen point lies on this component. */
    public boolean contains(int ax, int ay) {
        int cx = getAbsoluteX();
        int cy = getAbsoluteY();
        return ax >= cx && ay >= cy && ax < cx + width && ay < cy + height;
    }

    public int getPreferredW() {
        return preferredW >= 0 ? preferredW : calcPreferredW();
    }

    public int getPreferredH() {
        return preferredH >= 0 ? preferredH : calcPreferredH();
    }

    public void setPreferredW(int w) {
        preferredW = w;
    }

    public void setPreferredH(int h) {
        preferredH = h;
    }

    int calcPreferredW() {
        return getStyle().getHorizontalInsets();
    }

    int calcPreferredH() {
        return getStyle().getVerticalInsets();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean v) {
        if (visible != v) {
            visible = v;
            repaint();
        }
    }

    public boolean isFocusable() {
        return focusable;
    }

    public void setFocusable(boolean f) {
        focusable = f;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean e) {
        enabled = e;
    }

    public boolean hasFocus() {
        Form f = getComponentForm();
        return f != null && f.getFocused() == this;
    }

    public void setFocus(boolean focus) {
        Form f = getComponentForm();
        if (f != null) {
            if (focus) {
                f.setFocused(this);
            } else if (f.getFocused() == this) {
                f.setFocused(null);
            }
        }
    }

    public Container getParent() {
        return parent;
    }

    public Form getComponentForm() {
        Component c = this;
        while (c != null && !(c instanceof Form)) {
            c = c.parent;
        }
        return (Form) c;
    }

    /** Asks for a repaint of the screen; a component outside any form, such as a list's renderer, needs none. */
    public void repaint() {
        if (Display.getInstance() != null && getComponentForm() != null) {
            Display.getInstance().repaint();
        }
    }

    /** Called at a steady rate while registered with the shown form; true asks for a repaint. */
    public boolean animate() {
        return false;
    }

    public void setTensileDragEnabled(boolean e) {
    }

    public void pointerPressed(int x, int y) {
    }

    public void pointerDragged(int x, int y) {
    }

    public void pointerReleased(int x, int y) {
    }

    public void keyPressed(int keyCode) {
    }

    public void keyReleased(int keyCode) {
    }

    /** Whether the focused component takes this key itself instead of moving the focus. */
    boolean takesKey(int keyCode, int gameAction) {
        return false;
    }

    /** Paints background, content and border, clipped to the component. */
    void paintComponent(Graphics g) {
        if (!visible || width <= 0 || height <= 0) {
            return;
        }
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        int tx = g.getTranslateX();
        int ty = g.getTranslateY();
        g.clipRect(x, y, width, height);
        try {
            paintBackground(g);
            paint(g);
            Border b = getStyle().getBorder();
            if (b != null) {
                b.paint(g, x, y, width, height);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        g.translate(tx - g.getTranslateX(), ty - g.getTranslateY());
        g.setClip(cx, cy, cw, ch);
    }

    /** The style's background image scaled to the component, its gradient or its colour. */
    protected void paintBackground(Graphics g) {
        Style s = getStyle();
        if (s.getBgImage() != null) {
            g.drawImage(s.getBgImage().scaled(width, height), x, y);
        } else if (s.getBackgroundType() == Style.BACKGROUND_GRADIENT_LINEAR_VERTICAL) {
            g.fillLinearGradient(s.getBackgroundGradientStartColor(), s.getBackgroundGradientEndColor(), x, y, width, height, false);
        } else {
            g.fillRectAlpha(x, y, width, height, (s.getBgTransparency() << 24) | (s.getBgColor() & 0xffffff));
        }
    }

    public void paint(Graphics g) {
    }
}
