/*
 * Shows one entry of a Vector as the label text and draws a shaded square with a downward triangle
 * at the label's right end. The fire key or a pointer release calls fireClicked, which opens a
 * modal popup list of the same Vector above or below the label. While the popup is open, a
 * selection listener writes each chosen row into newSel. After it closes, fireClicked either
 * restores the old index on Cancel or applies newSel through setSelectedIndex, which rewrites the
 * text.
 */
import com.sun.lwuit.Command;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.Display;
import com.sun.lwuit.Font;
import com.sun.lwuit.Form;
import com.sun.lwuit.Graphics;
import com.sun.lwuit.Label;
import com.sun.lwuit.List;
import com.sun.lwuit.animations.CommonTransitions;
import com.sun.lwuit.events.SelectionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.list.DefaultListModel;
import com.sun.lwuit.list.ListCellRenderer;
import com.sun.lwuit.plaf.Style;
import com.sun.lwuit.plaf.UIManager;

import java.util.Vector;

public class myProfilAuswahl extends Label {
    
    /**
     * Index of the shown entry; it starts at -1, so the label is blank until an index is set.
     */
    int SelectedIndex = -1;
    /**
     * The label shows toString of one element, and the popup renderer casts each element to
     * String. While this is null the popup does not open.
     */
    Vector ProfilList = null;
    /**
     * Row last reported by the popup's listener; fireClicked sets it to -2 before showing, so a
     * negative value afterwards means no selection event came.
     */
    int newSel = 0;
    wdpremotestart parent = null;
    public int getSelectedIndex() {
        return SelectedIndex;
    }

    public void setSelectedIndex(int SelectedIndex) {
        // The text is refreshed even when the index is equal, so the label follows a changed
        // element at the same position.
        if (this.SelectedIndex != SelectedIndex) {
            this.SelectedIndex = SelectedIndex;
        }
        setText();       
    }

    public void setProfilList(Vector ProfilList) {
        // The index is kept, so after a swap it may point to another entry or past the end.
        this.ProfilList = ProfilList;        
        setText();
    }
   
    public myProfilAuswahl(wdpremotestart parent) {
        this.parent = parent;        
    }
    /**
     * The label is empty when there is no list or the index is outside it, which covers -1.
     */
    private void setText() {
        if (this.ProfilList != null) {
            if (this.SelectedIndex >= 0 && this.SelectedIndex < this.ProfilList.size()) {
                setText(this.ProfilList.elementAt(this.SelectedIndex).toString());
            } else {
                setText("");
            }
        } else  {
            setText("");
        }
    }
    

    /**
     * The arrow box is a square whose side is the label height, flush with the right edge and
     * painted over what super.paint drew there.
     */
    public void paint(Graphics g) {
        super.paint(g);

        int color = 0xffffff;
        
        // Called only with white here, so the gradient always ends at 0x7f7f7f.
        int destColor = findDestColor(color);

        int y = getY();
        int width = getHeight();
        int height = width;
        int x = getWidth() - width + getX();
        
        // The gradient starts from the graphics' current color, so the shading depends on what
        // super.paint left set.
        g.fillLinearGradient(g.getColor(), destColor, x, y, width, height, false);

        // The triangle is laid out on the side minus one, which leaves room for the one-pixel
        // shadow offset.
        width--;
        height--;
        
        
        // The dark grey triangle is drawn one pixel down and right first, then the black one over
        // it at the box origin, which gives a drop shadow.
        g.translate(x + 1, y + 1);

            // ok draw the triangle
        int color1 = 0x111111;

        g.setColor(color1);
        // The points come from a 16-unit grid scaled to the box; a label 17 pixels high (side 16)
        // gives (3,4), (8,10) and (14,4), an arrow pointing down.
        int x1 = scaleCoordinate(2.5652082f, 16f, width);
        int y1 = scaleCoordinate(4.4753666f, 16f, height);
        int x2 = scaleCoordinate(8.287269f, 16f, width);
        int y2 = scaleCoordinate(10f, 16f, height);
        int x3 = scaleCoordinate(13.516078f, 16f, width);
        int y3 = y1;
        g.fillTriangle(x1, y1, x2, y2, x3, y3);
        g.translate(-1, -1);
        g.setColor(0);
        g.fillTriangle(x1, y1, x2, y2, x3, y3);
        
        // This undoes the net shift of x and y, so later painting uses the original origin.
        g.translate(-x, -y);
        
    }

    private static int scaleCoordinate(float coordinate, float plain, int pixelSize) {
        return round(coordinate / plain * pixelSize);
    }

    /**
     * Truncates toward zero and rounds up only when the fraction is above 0.5, so 2.5 gives 2 and
     * 2.565 gives 3.
     */
    private static int round(float x) {
        int rounded = (int) x;
        if(x - rounded > 0.5f) { 
            return rounded + 1;
        }
        return rounded;
    } 
    
    /**
     * Light colors with every channel above 128 are halved, so 0xffffff becomes 0x7f7f7f. Black
     * gives 0x222222. Any other color has each channel doubled and capped at 255.
     */
    private int findDestColor(int color) {
        int r = (color >> 16) & 0xff;
        int g = (color >> 8) & 0xff;
        int b = color & 0xff;
        
        if(r > 128 && g > 128 && b > 128) {
            r = Math.max(r >> 1, 0);
            g = Math.max(g >> 1, 0);
            b = Math.max(b >> 1, 0);
        } else {
            if(color == 0) {
                return 0x222222;
            }
            
            r = Math.min(r << 1, 0xff);
            g = Math.min(g << 1, 0xff);
            b = Math.min(b << 1, 0xff);
        }
        return (r << 16) & 0xff0000
                | (g << 8) & 0xff00
                | b & 0xff;
        
    }
  
    
    
    public void keyReleased(int keyCode) {
        int game = Display.getInstance().getGameAction(keyCode);
        // Fire opens the popup and is consumed; other keys go on to the Label handling.
        if (game == Display.GAME_FIRE) {
            fireClicked();
            return;
        }
        super.keyReleased(keyCode);
    }

    public void pointerReleased(int x, int y) {
        // A disabled label ignores taps; the pointer position plays no part.
        if (!isEnabled()) {
            return;
        }

        fireClicked();
    }

  /**
   * A single instance renders every row by setting its name text and returning itself, so rows
   * differ only in text. The list paints the red gradient focus label behind the selected row.
   */
  static class ProfilRenderer extends Container implements ListCellRenderer {

            /**
         * Label to render
         */
            private Label name = new Label("");
            /**
         * Focus highlight
         */
            private Label focus = new Label("");

            public ProfilRenderer(final Font f) {
                super();
                setLayout(new BorderLayout());
                name.getStyle().setFont(f);
                addComponent(BorderLayout.CENTER, name);

                focus.getStyle().setBgTransparency(255);
                focus.getStyle().setBackgroundType(Style.BACKGROUND_GRADIENT_LINEAR_VERTICAL);
                focus.getStyle().setBackgroundGradientStartColor(0xff0000);
                focus.getStyle().setBackgroundGradientEndColor(0xcc0000);
            }

            /**
         * @inheritDoc
         */
            public Component getListCellRendererComponent(final List list, 
                    final Object value, 
                    final int index, 
                    final boolean isSelected) {
                // A non-String element fails here with ClassCastException; index and isSelected
                // are ignored.
                String profil = (String) value;
                
                name.setText(profil);
                return this;
            }

            /**
         * @inheritDoc
         */
            public Component getListFocusComponent(final List list) {
                return focus;
            }
        }

    public void openProfilAuswahl() {
        fireClicked();
    }
    
    protected void fireClicked() {
        
        if (ProfilList == null) return;
      
        Dialog popupDialog = new Dialog("");
        popupDialog.setTransitionInAnimator(CommonTransitions.createEmpty());
        popupDialog.setTransitionOutAnimator(CommonTransitions.createEmpty());
        
        popupDialog.setLayout(new BorderLayout());
        DefaultListModel ProfilListModel = null;
        // The popup model is built on the same Vector the label reads its text from.
        ProfilListModel = new DefaultListModel(ProfilList);
        
            
        
        final ScrollList l = new ScrollList(ProfilListModel);
        l.setListCellRenderer(new ProfilRenderer(
                Font.createSystemFont(Font.FACE_PROPORTIONAL, 
                Font.STYLE_PLAIN, 
                Font.SIZE_SMALL)));
        popupDialog.addComponent(BorderLayout.CENTER, l);
        Form parentForm = getComponentForm();
        l.getSelectedStyle().setBorder(null);
        
        Style popupDialogStyle = popupDialog.getContentPane().getStyle();
        // With label width 120, list width 150, scrollbar 6 and content pane 240, the popup is 156
        // wide; the scrollbar is added before the cap.
        int listW = Math.max(getWidth(), l.getPreferredW());
         
        listW = Math.min(listW + UIManager.getInstance().getLookAndFeel().getVerticalScrollWidth(), parentForm.getContentPane().getWidth());
        
        int listH = popupDialog.getContentPane().getPreferredH() + popupDialogStyle.getPadding(false, Component.TOP) + popupDialogStyle.getPadding(false, Component.BOTTOM);
        
        int bottom = 0;
        int top = getAbsoluteY();

        int formHeight = parentForm.getHeight();
        // With more than one soft button, the height of the bar holding the first one and that
        // bar's top and bottom margins come off the usable height.
        if(parentForm.getSoftButtonCount() > 1) {
            Component c = parentForm.getSoftButton(0).getParent();
            formHeight -= c.getHeight();
            // leave a bit of buffer for the margin
            Style s = c.getStyle();
            formHeight -= s.getMargin(TOP) + s.getMargin(BOTTOM);
        }

        // Take a usable height of 300 and a popup of 80. A label at y 200 is in the lower half, so
        // the popup sits above it from 120 to 200 with bottom 100. A label at y 50 that is 20 high
        // gets the popup below it, from 70, with bottom 150. A popup that is not shorter than the
        // usable height gets top 0 and bottom 0.
        if(listH < formHeight) {
            if(top > formHeight / 2) {
                bottom = formHeight - top;
                top -= listH;
            } else {
                top += getHeight();
                bottom = formHeight - top - listH;
            }
        } else {
            top = 0;
        }
        
        int left = getAbsoluteX();
        int right = parentForm.getWidth() - left - listW;
        
        // Overflow past the right edge shifts the popup left; form 240, left 150 and width 156
        // give right -66, so left becomes 84 and right 0.
        if(right < 0) {
            left += right;
            right = 0;
        }
        
        Command cancelMenuItem = new Command(UIManager.getInstance().localize("cancel", "Cancel"));
        Command selectMenuItem = new Command("Ok");
        popupDialog.addCommand(cancelMenuItem);
        popupDialog.addCommand(selectMenuItem);
        
        // The current row is preselected and scrolled to before the listener is attached, so it is
        // not taken as a choice.
        if (this.SelectedIndex >= 0 && this.SelectedIndex < this.ProfilList.size()) {
            l.setSelectedIndex(this.SelectedIndex, true);
        }

        popupDialog.setScrollable(false);
        MyOnItemSelectedListener ProfilSelectedListener = new MyOnItemSelectedListener();
        l.addSelectionListener(ProfilSelectedListener);
        
       
        int originalSel = getSelectedIndex();
        
        int tint = parentForm.getTintColor();
        // The form's tint is cleared while the popup shows and restored once show returns.
        parentForm.setTintColor(0);
        // This is reset after preselection and after the listener is attached, so only changes
        // made in the open popup count.
        newSel = -2;
        // Picking a row closes the dialog without Cancel, so the row recorded in newSel is
        // applied.
        l.setDisposeDialogOnSelection(true);
        
        // The call blocks until the modal popup closes; the four margins are clamped at 0 and no
        // title is shown.
        Command result = popupDialog.show(Math.max(top, 0), Math.max(bottom, 0), Math.max(left, 0), Math.max(right, 0), false, true);
        parentForm.setTintColor(tint);
        
        // Once the listener is removed, later list events no longer overwrite newSel.
        l.removeSelectionListener(ProfilSelectedListener);
        // Cancel restores the index from before opening. Any other close applies the last
        // selection event; without one the index stays.
        if(result == cancelMenuItem) {
            setSelectedIndex(originalSel);
        } else if (newSel >= 0) {
            setSelectedIndex(newSel);
        }

    }
    /**
     * The parameter newSel shadows the outer field, so the field is written through the qualified
     * outer instance.
     */
    class MyOnItemSelectedListener implements SelectionListener {
        
        public void selectionChanged(int oldSel, int newSel) {
            myProfilAuswahl.this.newSel = newSel;
        }
    }
    
}
