/*
 * Stand-in for LWUIT's List (com.sun.lwuit), written for this project from the app's calls. It is
 * not the toolkit's own code.
 */
package com.sun.lwuit;

import java.util.Vector;

import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.events.SelectionListener;
import com.sun.lwuit.list.DefaultListCellRenderer;
import com.sun.lwuit.list.ListCellRenderer;
import com.sun.lwuit.list.ListModel;
import com.sun.lwuit.plaf.Style;

/**
 * Rows of a ListModel, each painted with the renderer's component, the selected row over the
 * renderer's focus component. A tap selects the row under it and fires the ActionListeners, as
 * does fire; up and down move the selection. The selection is kept in view.
 */
public class List extends Component {

    private ListModel model;
    private ListCellRenderer renderer = new DefaultListCellRenderer();
    /**
     * These listeners are kept on the list and fired only from setSelectedIndex, so a selection
     * changed directly on the model reaches none of them. In LWUIT, addSelectionListener registers
     * the listener with the model, which fires it.
     */
    private final Vector selectionListeners = new Vector();
    private final Vector actionListeners = new Vector();
    private int scrollY;

    public List(ListModel model) {
        this.model = model;
        setFocusable(true);
    }

    String getUIID() {
        return "List";
    }

    public ListModel getModel() {
        return model;
    }

    public void setListCellRenderer(ListCellRenderer r) {
        renderer = r;
    }

    public ListCellRenderer getRenderer() {
        return renderer;
    }

    public int size() {
        return model.getSize();
    }

    public Object getSelectedItem() {
        return model.getItemAt(model.getSelectedIndex());
    }

    public int getSelectedIndex() {
        return model.getSelectedIndex();
    }

    public void setSelectedIndex(int index) {
        setSelectedIndex(index, true);
    }

    /** Selects the row; a change reaches the SelectionListeners. */
    public void setSelectedIndex(int index, boolean scrollToSelected) {
        int old = model.getSelectedIndex();
        model.setSelectedIndex(index);
        if (scrollToSelected) {
            scrollToSelected();
        }
        if (old != index) {
            Object[] ls = new Object[selectionListeners.size()];
            selectionListeners.copyInto(ls);
            for (int i = 0; i < ls.length; i++) {
                ((SelectionListener) ls[i]).selectionChanged(old, index);
            }
        }
        repaint();
    }

    public void addSelectionListener(SelectionListener l) {
        selectionListeners.addElement(l);
    }

    public void removeSelectionListener(SelectionListener l) {
        selectionListeners.removeElement(l);
    }

    public void addActionListener(ActionListener l) {
        actionListeners.addElement(l);
    }

    public int getScrollY() {
        return scrollY;
    }

    /** Scrolls the rows, kept between the first row at the top and the last row at the bottom. */
    public void setScrollY(int y) {
        int max = size() * rowHeight() + getStyle().getVerticalInsets() - getHeight();
        scrollY = Math.max(0, Math.min(y, max));
        repaint();
    }

    private void scrollToSelected() {
        int h = rowHeight();
        int top = getSelectedIndex() * h;
        int inner = getHeight() - getStyle().getVerticalInsets();
        if (top < scrollY) {
            setScrollY(top);
        } else if (inner > 0 && top + h > scrollY + inner) {
            setScrollY(top + h - inner);
        }
    }

    private Component cell(int index, boolean selected) {
        return renderer.getListCellRendererComponent(this, model.getItemAt(index), index, selected);
    }

    private int rowHeight() {
        return size() == 0 ? 1 : Math.max(1, cell(0, false).getPreferredH());
    }

    int calcPreferredW() {
        int w = 0;
        for (int i = 0; i < size(); i++) {
            w = Math.max(w, cell(i, false).getPreferredW());
        }
        return w + getStyle().getHorizontalInsets();
    }

    int calcPreferredH() {
        return size() * rowHeight() + getStyle().getVerticalInsets();
    }

    public void pointerReleased(int x, int y) {
        int index = (y - getAbsoluteY() - getStyle().getPadding(TOP) + scrollY) / rowHeight();
        if (index >= 0 && index < size()) {
            setSelectedIndex(index, true);
            fireActionEvent();
        }
    }

    boolean takesKey(int keyCode, int gameAction) {
        return (gameAction == Display.GAME_UP && getSelectedIndex() > 0) || (gameAction == Display.GAME_DOWN && getSelectedIndex() < size() - 1);
    }

    public void keyPressed(int keyCode) {
        int game = Display.getInstance().getGameAction(keyCode);
        if (game == Display.GAME_UP && getSelectedIndex() > 0) {
            setSelectedIndex(getSelectedIndex() - 1, true);
        } else if (game == Display.GAME_DOWN && getSelectedIndex() < size() - 1) {
            setSelectedIndex(getSelectedIndex() + 1, true);
        }
    }

    public void keyReleased(int keyCode) {
        if (Display.getInstance().getGameAction(keyCode) == Display.GAME_FIRE) {
            fireActionEvent();
        }
    }

    private void fireActionEvent() {
        ActionEvent ev = new ActionEvent(this);
        Object[] ls = new Object[actionListeners.size()];
        actionListeners.copyInto(ls);
        for (int i = 0; i < ls.length; i++) {
            ((ActionListener) ls[i]).actionPerformed(ev);
        }
    }

    public void paint(Graphics g) {
        Style s = getStyle();
        int h = rowHeight();
        int x = getX() + s.getPadding(LEFT);
        int w = getWidth() - s.getHorizontalInsets();
        int top = getY() + s.getPadding(TOP) - scrollY;
        int first = Math.max(0, scrollY / h);
        g.translate(x, 0);
        for (int i = first; i < size() && i * h - scrollY < getHeight(); i++) {
            boolean selected = i == getSelectedIndex();
            if (selected) {
                Component focus = renderer.getListFocusComponent(this);
                if (focus != null) {
                    paintCell(g, focus, top + i * h, w, h);
                }
            }
            paintCell(g, cell(i, selected), top + i * h, w, h);
        }
        g.translate(-x, 0);
    }

    private static void paintCell(Graphics g, Component c, int y, int w, int h) {
        c.setX(0);
        c.setY(y);
        c.setWidth(w);
        c.setHeight(h);
        if (c instanceof Container) {
            ((Container) c).layoutTree();
        }
        c.paintComponent(g);
    }
}
