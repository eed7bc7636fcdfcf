import com.sun.lwuit.Graphics;
import com.sun.lwuit.Image;

/**
 * One solenoid of the solenoid list, built from a MaList entry of 10 fields or more:
 * x;y;name;description;address;kind;stateCount;state;mainType;subType. x and y are its cell on
 * the track plan, by which MaDown, MaUp and MaCmd address it. kind picks the column of its symbol
 * in the sheet MAs, the state the row; mainType and subType are its plan symbol and not read here.
 */
public class Magnetartikel {

    // Symbol cells in MAs are 24 pixels square
    static final int CELL = 24;

    int x;
    int y;
    String Name;
    String Beschreibung;
    int Adresse;
    int Art;
    int Stellungen;
    public int StAkt;
    public boolean down = false;
    public Image img = null;
    Image butdown = null;
    Image MAs = null;

    /**
     * A field that is not a number throws, as Lokomotive does.
     */
    public Magnetartikel(String[] s, Image butdown, Image MAs) {
        x = Integer.parseInt(s[0]);
        y = Integer.parseInt(s[1]);
        Name = s[2];
        Beschreibung = s[3];
        Adresse = Integer.parseInt(s[4]);
        Art = Integer.parseInt(s[5]);
        Stellungen = Integer.parseInt(s[6]);
        StAkt = Integer.parseInt(s[7]);
        this.butdown = butdown;
        this.MAs = MAs;
        updateMASymbol();
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public String getZeile1() {
        return Name;
    }

    public String getZeile2() {
        return Adresse + " " + Beschreibung;
    }

    /**
     * The address with leading zeros, so that the text order is the number order.
     */
    public String getSort1() {
        String s = "00000" + Adresse;
        return s.substring(s.length() - 5);
    }

    public String getSort2() {
        return Name;
    }

    /**
     * The text that search matches: name, description and address.
     */
    public String toString() {
        return Name + " " + Beschreibung + " " + Adresse;
    }

    /**
     * The button image with the symbol of the current state drawn on it. Kinds and states beyond
     * the sheet take its last column or row.
     */
    public void updateMASymbol() {
        Image i = Image.createImage(butdown.getWidth(), butdown.getHeight());
        Graphics g = i.getGraphics();
        g.drawImage(butdown, 0, 0);
        int col = Math.max(0, Math.min(Art, MAs.getWidth() / CELL - 1));
        int row = Math.max(0, Math.min(StAkt, MAs.getHeight() / CELL - 1));
        g.drawImage(MAs.subImage(col * CELL, row * CELL, CELL, CELL, true), (i.getWidth() - CELL) / 2, (i.getHeight() - CELL) / 2);
        img = i;
    }
}
