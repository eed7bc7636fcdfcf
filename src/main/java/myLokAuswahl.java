import com.sun.lwuit.Command;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.Form;
import com.sun.lwuit.Graphics;
import com.sun.lwuit.Label;
import com.sun.lwuit.events.SelectionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.list.DefaultListCellRenderer;
import com.sun.lwuit.list.DefaultListModel;
import com.sun.lwuit.plaf.Style;
import com.sun.lwuit.plaf.UIManager;

import java.util.Vector;

/**
 * The loco selector: a label with the chosen loco's text that opens a popup list of LokList from
 * the fire key or a tap. Every change of the selected index, from the popup, the keys, search or
 * SetID, reaches parent.LokselectionChanged.
 */
public class myLokAuswahl extends Label {

    int SelectedIndex = -1;
    Vector LokList = null;
    int newSel = 0;
    wdpremotestart parent = null;

    public myLokAuswahl(wdpremotestart parent) {
        this.parent = parent;
    }

    public void setLokList(Vector LokList) {
        this.LokList = LokList;
        setText();
    }

    public int getSelectedIndex() {
        return SelectedIndex;
    }

    /**
     * The text is refreshed even when the index is unchanged, as the list may have been sorted.
     */
    public void setSelectedIndex(int SelectedIndex) {
        int old = this.SelectedIndex;
        this.SelectedIndex = SelectedIndex;
        setText();
        if (old != SelectedIndex) {
            parent.LokselectionChanged(old, SelectedIndex);
        }
    }

    private void setText() {
        if ((LokList != null) && (SelectedIndex >= 0) && (SelectedIndex < LokList.size())) {
            setText(LokList.elementAt(SelectedIndex).toString());
        } else {
            setText("");
        }
    }

    /**
     * A triangle pointing down at the right edge marks the popup.
     */
    public void paint(Graphics g) {
        super.paint(g);
        int h = getHeight();
        int x = getX() + getWidth() - h;
        g.setColor(0xffffff);
        g.fillTriangle(x + h / 4, getY() + h / 3, x + h * 3 / 4, getY() + h / 3, x + h / 2, getY() + h * 2 / 3);
    }

    public void pointerReleased(int x, int y) {
        if (isEnabled()) {
            openLokAuswahl();
        }
    }

    /**
     * Opens the popup list below the label and applies the chosen entry; Cancel keeps the old
     * one. Does nothing without locos.
     */
    public void openLokAuswahl() {
        if ((LokList == null) || LokList.isEmpty()) {
            return;
        }
        Dialog popup = new Dialog("");
        popup.setLayout(new BorderLayout());
        final ScrollList l = new ScrollList(new DefaultListModel(LokList));
        DefaultListCellRenderer renderer = new DefaultListCellRenderer();
        renderer.setShowNumbers(false);
        renderer.getSelectedStyle().setBackgroundType(Style.BACKGROUND_GRADIENT_LINEAR_VERTICAL);
        renderer.getSelectedStyle().setBackgroundGradientStartColor(0xff0000);
        renderer.getSelectedStyle().setBackgroundGradientEndColor(0xcc0000);
        l.setListCellRenderer(renderer);
        popup.addComponent(BorderLayout.CENTER, l);
        Command cancel = new Command(UIManager.getInstance().localize("cancel", "Cancel"));
        popup.addCommand(cancel);
        if ((SelectedIndex >= 0) && (SelectedIndex < LokList.size())) {
            l.setSelectedIndex(SelectedIndex, true);
        }
        // -2 matches no index, so only a choice made in this popup counts
        newSel = -2;
        l.addSelectionListener(new SelectionListener() {

            public void selectionChanged(int oldSelected, int newSelected) {
                newSel = newSelected;
            }
        });
        l.setDisposeDialogOnSelection(true);
        Form f = getComponentForm();
        int right = Math.max(f.getWidth() - getAbsoluteX() - getWidth(), 0);
        Command result = popup.show(getAbsoluteY() + getHeight(), 0, getAbsoluteX(), right, false, true);
        if ((result != cancel) && (newSel >= 0)) {
            setSelectedIndex(newSel);
        }
    }
}
