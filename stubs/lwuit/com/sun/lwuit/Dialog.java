/*
 * Stand-in for LWUIT's Dialog (com.sun.lwuit), written for this project from the app's calls. It
 * is not the toolkit's own code.
 */
package com.sun.lwuit;

import com.sun.lwuit.animations.Transition;
import com.sun.lwuit.layouts.BorderLayout;

/**
 * A form shown over the current screen, which stays painted beneath it, tinted. show blocks its
 * caller until the dialog is disposed: on the UI thread by going on handling events inside
 * show, on any other thread by waiting. A command invoked on the dialog closes it (auto dispose)
 * and is what show returns.
 */
public class Dialog extends Form {

    private volatile boolean open;
    private boolean autoDispose = true;
    private Command lastCommand;
    /** Margins from the screen edges (top, bottom, left, right), or null to centre the packed size. */
    private int[] margins;

    public Dialog() {
    }

    public Dialog(String title) {
        super(title);
    }

    String getUIID() {
        return "Dialog";
    }

    /**
     * A message with an OK command and, unless cancelText is empty, a cancel command; true when
     * OK closed it.
     */
    public static boolean show(String title, String text, String okText, String cancelText) {
        Dialog d = new Dialog(title);
        d.setLayout(new BorderLayout());
        TextArea body = new TextArea(text);
        d.addComponent(BorderLayout.CENTER, body);
        Command ok = new Command(okText);
        d.addCommand(ok);
        if (cancelText != null && cancelText.length() > 0) {
            d.addCommand(new Command(cancelText));
        }
        return d.showPacked(BorderLayout.CENTER, true) == ok;
    }

    /** Shows the dialog with the given margins from the screen edges above the soft buttons. */
    public Command show(int top, int bottom, int left, int right, boolean includeTitle, boolean modal) {
        margins = new int[] {top, bottom, left, right};
        return showModal();
    }

    /** Shows the dialog in its preferred size, centred. */
    public Command showPacked(String position, boolean modal) {
        margins = null;
        return showModal();
    }

    private Command showModal() {
        lastCommand = null;
        open = true;
        Display d = Display.getInstance();
        d.pushDialog(this);
        if (d.isEdt()) {
            d.runUntilDisposed(this);
        } else {
            synchronized (this) {
                while (open) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return lastCommand;
                    }
                }
            }
        }
        return lastCommand;
    }

    boolean isOpen() {
        return open;
    }

    public void dispose() {
        if (open) {
            open = false;
            Display.getInstance().removeDialog(this);
            synchronized (this) {
                notifyAll();
            }
        }
    }

    public void setAutoDispose(boolean autoDispose) {
        this.autoDispose = autoDispose;
    }

    void actionCommand(Command cmd) {
        super.actionCommand(cmd);
        lastCommand = cmd;
        if (autoDispose) {
            dispose();
        }
    }

    public void setTransitionInAnimator(Transition t) {
    }

    public void setTransitionOutAnimator(Transition t) {
    }

    void placeBody(int w, int hAboveBar) {
        int bw;
        int bh;
        if (margins == null) {
            bw = Math.min(getContentPane().getPreferredW(), w - 8);
            bh = Math.min(getTitleHeight() + getContentPane().getPreferredH(), hAboveBar - 8);
            setX((w - bw) / 2);
            setY((hAboveBar - bh) / 2);
        } else {
            bw = w - margins[2] - margins[3];
            bh = hAboveBar - margins[0] - margins[1];
            setX(margins[2]);
            setY(margins[0]);
        }
        setWidth(Math.max(bw, 0));
        setHeight(Math.max(bh, 0));
    }
}
