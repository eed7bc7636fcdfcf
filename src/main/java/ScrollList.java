import com.sun.lwuit.Dialog;
import com.sun.lwuit.List;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.events.SelectionListener;
import com.sun.lwuit.list.ListModel;

import java.util.Vector;

/**
 * A list that also scrolls by dragging. A tap or fire on an entry selects it; the entry reaches
 * the SelectionListeners even when it was selected already, and with setDisposeDialogOnSelection
 * the dialog that the list sits in closes.
 */
public class ScrollList extends List {

    // A move of more than this many pixels is a drag, not a tap
    static final int DRAG_THRESHOLD = 8;

    boolean disposeDialogOnSelection = false;
    Vector listeners = new Vector();
    int pressY = 0;
    int pressScroll = 0;
    int pressSelected = -1;
    boolean dragged = false;

    public ScrollList(ListModel model) {
        super(model);
        addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                chosen();
            }
        });
    }

    public void setDisposeDialogOnSelection(boolean dispose) {
        disposeDialogOnSelection = dispose;
    }

    public void addSelectionListener(SelectionListener l) {
        super.addSelectionListener(l);
        listeners.addElement(l);
    }

    public void removeSelectionListener(SelectionListener l) {
        super.removeSelectionListener(l);
        listeners.removeElement(l);
    }

    public void pointerPressed(int x, int y) {
        pressY = y;
        pressScroll = getScrollY();
        pressSelected = getSelectedIndex();
        dragged = false;
    }

    public void pointerDragged(int x, int y) {
        if (Math.abs(y - pressY) > DRAG_THRESHOLD) {
            dragged = true;
        }
        if (dragged) {
            setScrollY(pressScroll - (y - pressY));
        }
    }

    public void pointerReleased(int x, int y) {
        if (!dragged) {
            super.pointerReleased(x, y);
        }
        dragged = false;
    }

    public void keyReleased(int keyCode) {
        pressSelected = getSelectedIndex();
        super.keyReleased(keyCode);
    }

    private void chosen() {
        int sel = getSelectedIndex();
        if (sel == pressSelected) {
            for (int i = 0; i < listeners.size(); i++) {
                ((SelectionListener) listeners.elementAt(i)).selectionChanged(sel, sel);
            }
        }
        if (disposeDialogOnSelection && (getComponentForm() instanceof Dialog)) {
            ((Dialog) getComponentForm()).dispose();
        }
    }
}
