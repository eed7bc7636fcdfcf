/*
 * Stand-in for LWUIT's Form (com.sun.lwuit), written for this project from the app's calls. It is
 * not the toolkit's own code.
 */
package com.sun.lwuit;

import java.util.Vector;

import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.Layout;
import com.sun.lwuit.list.DefaultListCellRenderer;
import com.sun.lwuit.list.DefaultListModel;
import com.sun.lwuit.list.ListCellRenderer;
import com.sun.lwuit.plaf.UIManager;

/**
 * A screen: a title, the content pane below it and a bar of two soft buttons over the bottom
 * edge. The first command added goes on the left soft button, the second on the right; with more
 * than two the left one opens a menu of all but the last, which keeps the right one.
 */
public class Form extends Container {

    private final Label title = new Label("") {
        String getUIID() {
            return "Title";
        }
    };
    private final Container contentPane = new Container();
    private final Container softBar = new Container() {
        String getUIID() {
            return "SoftButtonBar";
        }

        int getDefaultTransparency() {
            return 255;
        }
    };
    private final Button[] softButtons = new Button[2];
    private final Command[] softCommands = new Command[2];
    private final Command menuCommand = new Command("Menu");
    private final Vector commands = new Vector();
    private final Vector commandListeners = new Vector();
    private final Vector animations = new Vector();
    private ListCellRenderer menuRenderer;
    private int tintColor = 0x88000000;
    private Component focused;
    private Component pressed;
    private int lastWidth;
    private int lastHeight;

    public Form() {
        addInternal(null, title);
        addInternal(null, contentPane);
        for (int i = 0; i < 2; i++) {
            final int index = i;
            softButtons[i] = new Button("") {
                String getUIID() {
                    return "SoftButton";
                }

                void released() {
                    softButtonAction(index);
                }
            };
            softButtons[i].setAlignment(i == 0 ? LEFT : RIGHT);
            softBar.addInternal(null, softButtons[i]);
        }
        lastWidth = Display.getInstance().getDisplayWidth();
        lastHeight = Display.getInstance().getDisplayHeight();
        setWidth(lastWidth);
        setHeight(lastHeight);
    }

    public Form(String title) {
        this();
        setTitle(title);
    }

    String getUIID() {
        return "Form";
    }

    int getDefaultTransparency() {
        return 255;
    }

    public void setTitle(String t) {
        title.setText(t);
    }

    public String getTitle() {
        return title.getText();
    }

    public Label getTitleComponent() {
        return title;
    }

    /** Height of the title, 0 without one. */
    int getTitleHeight() {
        return title.getText().length() > 0 ? title.getPreferredH() : 0;
    }

    public Container getContentPane() {
        return contentPane;
    }

    public void setLayout(Layout layout) {
        contentPane.setLayout(layout);
    }

    public void addComponent(Component c) {
        contentPane.addComponent(c);
    }

    public void addComponent(Object constraint, Component c) {
        contentPane.addComponent(constraint, c);
    }

    public void removeComponent(Component c) {
        contentPane.removeComponent(c);
        if (focused != null && focused.getComponentForm() != this) {
            focused = null;
        }
    }

    /**
     * The argument is ignored here, so the content pane never scrolls; in LWUIT this call sets
     * whether the form's content pane scrolls.
     */
    public void setScrollable(boolean scrollable) {
    }

    public void show() {
        checkSize();
        Display.getInstance().setCurrent(this);
    }

    public void addCommand(Command c) {
        commands.addElement(c);
        updateSoftButtons();
    }

    public void removeAllCommands() {
        commands.removeAllElements();
        updateSoftButtons();
    }

    public void setCommandListener(ActionListener l) {
        commandListeners.removeAllElements();
        commandListeners.addElement(l);
    }

    public void addCommandListener(ActionListener l) {
        commandListeners.addElement(l);
    }

    public void setMenuCellRenderer(ListCellRenderer r) {
        menuRenderer = r;
    }

    public int getSoftButtonCount() {
        return softButtons.length;
    }

    public Button getSoftButton(int index) {
        return softButtons[index];
    }

    public int getTintColor() {
        return tintColor;
    }

    /** The ARGB colour laid over this form while a dialog is open above it. */
    public void setTintColor(int argb) {
        tintColor = argb;
    }

    public void registerAnimated(Component c) {
        if (!animations.contains(c)) {
            animations.addElement(c);
        }
    }

    public void deregisterAnimated(Component c) {
        animations.removeElement(c);
    }

    boolean animateAll() {
        Object[] all = new Object[animations.size()];
        animations.copyInto(all);
        boolean changed = false;
        for (int i = 0; i < all.length; i++) {
            if (animations.contains(all[i]) && ((Component) all[i]).animate()) {
                changed = true;
            }
        }
        return changed;
    }

    /** Called on the UI thread when the screen size has changed; the form is laid out anew. */
    protected void sizeChanged(int w, int h) {
    }

    void checkSize() {
        int w = Display.getInstance().getDisplayWidth();
        int h = Display.getInstance().getDisplayHeight();
        if (w != lastWidth || h != lastHeight) {
            lastWidth = w;
            lastHeight = h;
            setWidth(w);
            setHeight(h);
            sizeChanged(w, h);
        }
    }

    /** Invokes the command: the command listeners get an ActionEvent whose source is it. */
    public void dispatchCommand(Command cmd, ActionEvent ev) {
        // The given event is not used here: the listeners get a new event built from cmd, whereas
        // LWUIT passes the given event on.
        actionCommand(cmd);
    }

    void actionCommand(Command cmd) {
        ActionEvent ev = new ActionEvent(cmd);
        Object[] ls = new Object[commandListeners.size()];
        commandListeners.copyInto(ls);
        for (int i = 0; i < ls.length; i++) {
            ((ActionListener) ls[i]).actionPerformed(ev);
        }
    }

    private void updateSoftButtons() {
        int n = commands.size();
        softCommands[0] = n == 0 ? null : n <= 2 ? (Command) commands.elementAt(0) : menuCommand;
        softCommands[1] = n < 2 ? null : (Command) commands.lastElement();
        for (int i = 0; i < 2; i++) {
            softButtons[i].setText(softCommands[i] == null ? "" : softCommands[i] == menuCommand ? UIManager.getInstance().localize("menu", "Menu") : softCommands[i].getCommandName());
        }
    }

    void softButtonAction(int index) {
        Command c = softCommands[index];
        if (c == menuCommand) {
            showMenu();
        } else if (c != null) {
            actionCommand(c);
        }
    }

    /** The commands not on a soft button, as a list drawn with the menu renderer. */
    private void showMenu() {
        Vector items = new Vector();
        for (int i = 0; i < commands.size() - 1; i++) {
            items.addElement(commands.elementAt(i));
        }
        final Dialog menu = new Dialog();
        menu.setLayout(new BorderLayout());
        final List list = new List(new DefaultListModel(items));
        list.setListCellRenderer(menuRenderer != null ? menuRenderer : new DefaultListCellRenderer());
        final Command select = new Command(UIManager.getInstance().localize("select", "Select"));
        menu.addCommand(select);
        menu.addCommand(new Command(UIManager.getInstance().localize("cancel", "Cancel")));
        list.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                menu.dispatchCommand(select, evt);
            }
        });
        menu.addComponent(BorderLayout.CENTER, list);
        int top = getHeight() - softBar.getPreferredH() - menu.getContentPane().getPreferredH();
        if (menu.show(Math.max(top, 0), 0, 0, 0, false, true) == select) {
            actionCommand((Command) list.getSelectedItem());
        }
    }

    Component getFocused() {
        return focused;
    }

    void setFocused(Component c) {
        focused = c;
        repaint();
    }

    private Vector focusables() {
        Vector v = new Vector();
        contentPane.collectFocusable(v);
        return v;
    }

    private void moveFocus(int step) {
        Vector v = focusables();
        if (v.isEmpty()) {
            return;
        }
        int i = v.indexOf(focused) + step;
        setFocused((Component) v.elementAt(Math.max(0, Math.min(i, v.size() - 1))));
    }

    /** Sets this form's bounds on the screen and lays out its parts. */
    void layoutScreen() {
        int w = Display.getInstance().getDisplayWidth();
        int h = Display.getInstance().getDisplayHeight();
        int barH = softBar.getPreferredH();
        placeBody(w, h - barH);
        int th = getTitleHeight();
        title.setVisible(th > 0);
        title.setX(0);
        title.setY(0);
        title.setWidth(getWidth());
        title.setHeight(th);
        contentPane.setX(0);
        contentPane.setY(th);
        contentPane.setWidth(getWidth());
        contentPane.setHeight(getHeight() - th);
        contentPane.layoutTree();
        softBar.setX(0);
        softBar.setY(h - barH);
        softBar.setWidth(w);
        softBar.setHeight(barH);
        for (int i = 0; i < 2; i++) {
            softButtons[i].setX(i * (w / 2));
            softButtons[i].setY(0);
            softButtons[i].setWidth(w / 2);
            softButtons[i].setHeight(barH);
        }
        if (focused == null) {
            Vector v = focusables();
            if (!v.isEmpty()) {
                focused = (Component) v.elementAt(0);
            }
        }
    }

    /** A form fills the screen; the soft buttons lie over its bottom edge. */
    void placeBody(int w, int hAboveBar) {
        setX(0);
        setY(0);
        setWidth(w);
        setHeight(Display.getInstance().getDisplayHeight());
    }

    void paintScreen(Graphics g) {
        paintComponent(g);
        if (!commands.isEmpty()) {
            softBar.paintComponent(g);
        }
    }

    public void pointerPressed(int x, int y) {
        Component c = componentOnScreen(x, y);
        pressed = c;
        if (c != null) {
            if (c.isFocusable() && c.isEnabled()) {
                setFocused(c);
            }
            c.pointerPressed(x, y);
        }
    }

    public void pointerDragged(int x, int y) {
        if (pressed != null) {
            pressed.pointerDragged(x, y);
        }
    }

    public void pointerReleased(int x, int y) {
        Component c = pressed;
        pressed = null;
        if (c != null) {
            c.pointerReleased(x, y);
        }
    }

    /** The component under the point; the soft buttons lie on top. */
    private Component componentOnScreen(int x, int y) {
        if (!commands.isEmpty() && softBar.contains(x, y)) {
            return softBar.componentAt(x, y);
        }
        return contains(x, y) ? componentAt(x, y) : null;
    }

    /**
     * Soft keys invoke their commands; keys that the focused component takes go to it, up and
     * down move the focus, the rest go to the focused component.
     */
    public void keyPressed(int keyCode) {
        if (keyCode == Display.KEY_SOFT_LEFT || keyCode == Display.KEY_SOFT_RIGHT) {
            softButtonAction(keyCode == Display.KEY_SOFT_LEFT ? 0 : 1);
            return;
        }
        int game = Display.getInstance().getGameAction(keyCode);
        if (focused != null && focused.takesKey(keyCode, game)) {
            focused.keyPressed(keyCode);
        } else if (game == Display.GAME_UP || game == Display.GAME_DOWN) {
            moveFocus(game == Display.GAME_UP ? -1 : 1);
        } else if (focused != null) {
            focused.keyPressed(keyCode);
        }
    }

    public void keyReleased(int keyCode) {
        if (keyCode != Display.KEY_SOFT_LEFT && keyCode != Display.KEY_SOFT_RIGHT && focused != null) {
            focused.keyReleased(keyCode);
        }
    }
}
