/*
 * Stand-in for LWUIT's Container (com.sun.lwuit), written for this project from the app's calls.
 * It is not the toolkit's own code.
 */
package com.sun.lwuit;

import java.util.Hashtable;
import java.util.Vector;

import com.sun.lwuit.layouts.Layout;

/**
 * Holds components and places them with its layout. Without a layout each component keeps its
 * x and y and gets its preferred size.
 */
public class Container extends Component {

    private final Vector components = new Vector();
    private final Hashtable constraints = new Hashtable();
    private Layout layout;

    /**
     * With no layout set, children keep their x and y and get their preferred size; LWUIT's own
     * no-argument Container starts with a FlowLayout instead.
     */
    public Container() {
    }

    public Container(Layout layout) {
        this.layout = layout;
    }

    String getUIID() {
        return "Container";
    }

    public void setLayout(Layout layout) {
        this.layout = layout;
    }

    public void addComponent(Component c) {
        addInternal(null, c);
    }

    public void addComponent(Object constraint, Component c) {
        addInternal(constraint, c);
    }

    void addInternal(Object constraint, Component c) {
        if (c.parent != null) {
            c.parent.removeComponent(c);
        }
        components.addElement(c);
        if (constraint != null) {
            constraints.put(c, constraint);
        }
        c.parent = this;
        repaint();
    }

    public void removeComponent(Component c) {
        if (components.removeElement(c)) {
            constraints.remove(c);
            c.parent = null;
            repaint();
        }
    }

    public int getComponentCount() {
        return components.size();
    }

    public Component getComponentAt(int index) {
        return (Component) components.elementAt(index);
    }

    public Object getConstraint(Component c) {
        return constraints.get(c);
    }

    int calcPreferredW() {
        return layout == null ? bounds()[0] : layout.getPreferredSize(this)[0];
    }

    int calcPreferredH() {
        return layout == null ? bounds()[1] : layout.getPreferredSize(this)[1];
    }

    private int[] bounds() {
        int w = 0;
        int h = 0;
        for (int i = 0; i < getComponentCount(); i++) {
            Component c = getComponentAt(i);
            w = Math.max(w, c.getX() + c.getPreferredW());
            h = Math.max(h, c.getY() + c.getPreferredH());
        }
        return new int[] {w, h};
    }

    /** Places the children, then lays out the containers among them. */
    void layoutTree() {
        if (layout != null) {
            layout.layoutContainer(this);
        } else {
            for (int i = 0; i < getComponentCount(); i++) {
                Component c = getComponentAt(i);
                c.setWidth(c.getPreferredW());
                c.setHeight(c.getPreferredH());
            }
        }
        for (int i = 0; i < getComponentCount(); i++) {
            Component c = getComponentAt(i);
            if (c instanceof Container) {
                ((Container) c).layoutTree();
            }
        }
    }

    /** The innermost visible component under the absolute point, the last added on top. */
    Component componentAt(int ax, int ay) {
        for (int i = getComponentCount() - 1; i >= 0; i--) {
            Component c = getComponentAt(i);
            if (c.isVisible() && c.contains(ax, ay)) {
                if (c instanceof Container) {
                    Component inner = ((Container) c).componentAt(ax, ay);
                    return inner != null ? inner : c;
                }
                return c;
            }
        }
        return null;
    }

    /** The visible, focusable and enabled components of the tree, in order. */
    void collectFocusable(Vector out) {
        for (int i = 0; i < getComponentCount(); i++) {
            Component c = getComponentAt(i);
            if (!c.isVisible()) {
                continue;
            }
            if (c.isFocusable() && c.isEnabled()) {
                out.addElement(c);
            }
            if (c instanceof Container) {
                ((Container) c).collectFocusable(out);
            }
        }
    }

    public void paint(Graphics g) {
        g.translate(getX(), getY());
        for (int i = 0; i < getComponentCount(); i++) {
            getComponentAt(i).paintComponent(g);
        }
        g.translate(-getX(), -getY());
    }
}
