/*
 * Stand-in for LWUIT's Display (com.sun.lwuit), written for this project from the app's calls
 * and built on MIDP's lcdui. It is not the toolkit's own code.
 */
package com.sun.lwuit;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

/**
 * One full-screen lcdui Canvas and one UI thread. The Canvas only queues its pointer, key and
 * size events; the UI thread hands them in order to the form or dialog on top, runs the
 * animations of that screen and paints all screens into a buffer that the Canvas shows.
 */
public class Display implements Runnable {

    public static final int GAME_UP = Canvas.UP;
    public static final int GAME_DOWN = Canvas.DOWN;
    public static final int GAME_LEFT = Canvas.LEFT;
    public static final int GAME_RIGHT = Canvas.RIGHT;
    public static final int GAME_FIRE = Canvas.FIRE;

    /** MIDP key codes of the phone's soft keys and clear key. */
    static final int KEY_SOFT_LEFT = -6;
    static final int KEY_SOFT_RIGHT = -7;
    static final int KEY_CLEAR = -8;

    private static final int PRESS = 0, DRAG = 1, RELEASE = 2, KEY_PRESS = 3, KEY_RELEASE = 4, SIZE = 5, WAKE = 6;

    private static Display instance;

    private MIDlet midlet;
    private ScreenCanvas canvas;
    private Thread uiThread;
    private final Vector queue = new Vector();
    /** The current form first, then the dialogs open above it. */
    private final Vector screens = new Vector();
    /** The screen shown, and the one painted next. */
    private javax.microedition.lcdui.Image buffer;
    private javax.microedition.lcdui.Image back;
    private volatile boolean dirty = true;
    private long lastAnimation;
    private Form keyForm;
    private volatile boolean running = true;

    /**
     * Sets up the screen for the MIDlet; a MIDlet started anew after the last one ended gets a new
     * screen and UI thread.
     */
    public static void init(Object m) {
        if (instance != null) {
            if (instance.midlet == m) {
                return;
            }
            instance.running = false;
        }
        instance = new Display();
        instance.midlet = (MIDlet) m;
        instance.canvas = instance.new ScreenCanvas();
        instance.canvas.setFullScreenMode(true);
        javax.microedition.lcdui.Display.getDisplay(instance.midlet).setCurrent(instance.canvas);
        instance.uiThread = new Thread(instance, "LWUIT");
        instance.uiThread.start();
    }

    public static Display getInstance() {
        return instance;
    }

    public int getDisplayWidth() {
        return canvas.getWidth();
    }

    public int getDisplayHeight() {
        return canvas.getHeight();
    }

    public int getGameAction(int keyCode) {
        try {
            return canvas.getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    public void vibrate(int duration) {
        javax.microedition.lcdui.Display.getDisplay(midlet).vibrate(duration);
    }

    /** The form or dialog on top, the one that gets the events. */
    public Form getCurrent() {
        synchronized (screens) {
            return screens.isEmpty() ? null : (Form) screens.lastElement();
        }
    }

    boolean isEdt() {
        return Thread.currentThread() == uiThread;
    }

    void setCurrent(Form f) {
        synchronized (screens) {
            if (screens.isEmpty()) {
                screens.addElement(f);
            } else {
                screens.setElementAt(f, 0);
            }
        }
        repaint();
    }

    void pushDialog(Dialog d) {
        synchronized (screens) {
            screens.addElement(d);
        }
        repaint();
    }

    void removeDialog(Dialog d) {
        synchronized (screens) {
            screens.removeElement(d);
        }
        repaint();
    }

    void repaint() {
        dirty = true;
        post(WAKE, 0, 0);
    }

    private void post(int type, int a, int b) {
        synchronized (queue) {
            if (type != WAKE || queue.isEmpty()) {
                queue.addElement(new int[] {type, a, b});
            }
            queue.notifyAll();
        }
    }

    /** Runs r on the UI thread after the events queued before it. */
    public void callSerially(Runnable r) {
        synchronized (queue) {
            queue.addElement(r);
            queue.notifyAll();
        }
    }

    public void run() {
        while (running) {
            step();
        }
    }

    /**
     * Keeps the screen going while the UI thread waits inside a modal dialog.
     */
    void runUntilDisposed(Dialog d) {
        while (d.isOpen()) {
            step();
        }
    }

    /** Handles one queued event, then the animations and the painting. */
    private void step() {
        Object ev = null;
        synchronized (queue) {
            if (queue.isEmpty()) {
                try {
                    queue.wait(40);
                } catch (InterruptedException e) {
                }
            }
            if (!queue.isEmpty()) {
                ev = queue.elementAt(0);
                queue.removeElementAt(0);
            }
        }
        try {
            if (ev instanceof Runnable) {
                ((Runnable) ev).run();
            } else if (ev != null) {
                dispatch((int[]) ev);
            }
            long now = System.currentTimeMillis();
            if (now - lastAnimation >= 40) {
                lastAnimation = now;
                Form f = getCurrent();
                if (f != null && f.animateAll()) {
                    dirty = true;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (dirty) {
            paintScreens();
        }
    }

    private void dispatch(int[] ev) {
        if (ev[0] == SIZE) {
            Form[] all;
            synchronized (screens) {
                all = new Form[screens.size()];
                screens.copyInto(all);
            }
            for (int i = 0; i < all.length; i++) {
                all[i].checkSize();
            }
            dirty = true;
            return;
        }
        Form f = getCurrent();
        if (f == null || ev[0] == WAKE) {
            return;
        }
        f.layoutScreen();
        switch (ev[0]) {
            case PRESS:
                f.pointerPressed(ev[1], ev[2]);
                break;
            case DRAG:
                f.pointerDragged(ev[1], ev[2]);
                break;
            case RELEASE:
                f.pointerReleased(ev[1], ev[2]);
                break;
            case KEY_PRESS:
                keyForm = f;
                f.keyPressed(ev[1]);
                break;
            case KEY_RELEASE:
                // a release belongs to the screen that got the press, not to a dialog it opened
                if (f == keyForm) {
                    f.keyReleased(ev[1]);
                }
                break;
        }
        dirty = true;
    }

    /** Paints every screen into the back buffer, then shows it. */
    private void paintScreens() {
        dirty = false;
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        Form[] all;
        synchronized (screens) {
            all = new Form[screens.size()];
            screens.copyInto(all);
        }
        javax.microedition.lcdui.Image img = back;
        if (img == null || img.getWidth() != w || img.getHeight() != h) {
            img = javax.microedition.lcdui.Image.createImage(w, h);
        }
        Graphics g = new Graphics(img.getGraphics());
        for (int i = 0; i < all.length; i++) {
            if (i > 0) {
                g.fillRectAlpha(0, 0, w, h, all[i - 1].getTintColor());
            }
            try {
                all[i].layoutScreen();
                all[i].paintScreen(g);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        synchronized (this) {
            back = buffer;
            buffer = img;
        }
        canvas.repaint();
    }

    class ScreenCanvas extends Canvas {

        protected void paint(javax.microedition.lcdui.Graphics g) {
            synchronized (Display.this) {
                if (buffer != null) {
                    g.drawImage(buffer, 0, 0, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
                }
            }
        }

        protected void pointerPressed(int x, int y) {
            post(PRESS, x, y);
        }

        protected void pointerDragged(int x, int y) {
            post(DRAG, x, y);
        }

        protected void pointerReleased(int x, int y) {
            post(RELEASE, x, y);
        }

        protected void keyPressed(int keyCode) {
            post(KEY_PRESS, keyCode, 0);
        }

        protected void keyRepeated(int keyCode) {
            post(KEY_PRESS, keyCode, 0);
        }

        protected void keyReleased(int keyCode) {
            post(KEY_RELEASE, keyCode, 0);
        }

        protected void sizeChanged(int w, int h) {
            post(SIZE, w, h);
        }
    }
}
