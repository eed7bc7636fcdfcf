/*
 * A label acting as a push button for one Magnetartikel. A press marks it down and sends "[Command
 * MaDown x;y]" through the parent; a release clears the flag and sends MaUp. Nothing is sent until
 * both setParent and setMA have been called.
 */
import com.sun.lwuit.Label;

/**
 * Magnetartikel-Komponente
 *
 */
public class MaButton extends Label
{
	Magnetartikel MA = null;
	wdpremotestart parent = null;
    
    /**
     * Setzt das Connectionframework
     * @param parent wdpremotestart
     */
    public void setParent(wdpremotestart parent)
    {
    	this.parent = parent;
    	this.setFocusable(true);
    }
    
    /**
     * Gibt das Magnetartikel-Objekt wieder zurück
     * @return Magnetartikel
     */
    public Magnetartikel getMA() {
		return MA;
	}

    /**
     * Setzt das Magnetartikel-Objekt
     * @param ma
     */
	public void setMA(Magnetartikel ma) {
		MA = ma;
	}

	public void pointerPressed(int x, int y) 
	{
		// Haptic feedback fires whenever a parent is set, even without a Magnetartikel.
		if (parent != null) parent.hapFeedback();
		if (MA != null) MA.down = true;
		if ((parent != null) && (MA != null)) parent.sendMessage("[Command MaDown " + MA.getX() + ";" + MA.getY() + "]");
		
	}
	public void pointerReleased(int x, int y) 
	{
		if (MA != null) MA.down = false;
		if ((parent != null) && (MA != null)) parent.sendMessage("[Command MaUp " + MA.getX() + ";" + MA.getY() + "]");
	}
}
