/*
 * Draws a window of Modulzahl modules, starting at StartModul, with eight cells each. Each cell is
 * split into two halves showing the bits of the RMKReal and RMKWDP masks, red when set. Dragging
 * scrolls the window and tells the parent through newRMKRange. SetRMK stores "module;real;wdp"
 * updates only for modules inside the window. Repaints happen only while parent tab 2 is current.
 */
import com.sun.lwuit.Font;
import com.sun.lwuit.Graphics;
import com.sun.lwuit.Label;

import java.util.Vector;

/**
 * RMKView Komponente
 *
 */
public class RMKView extends Label
{
	
	private int StartModul = 1;
	private int Modulzahl = 8;
	
	/**
	 * Indexed by module number minus StartModul; eight slots cover the largest Modulzahl.
	 */
	private int[] RMKReal = {0,0,0,0,0,0,0,0,}; 
	private int[] RMKWDP = {0,0,0,0,0,0,0,0,};
	/**
	 * pow2[j] masks bit j, the j-th cell of a module.
	 */
	private int[] pow2 = {1,2,4,8,16,32,64,128};
	boolean RMKScroll = false;
	int RMKStartX = 0;
	int RMKStartY = 0;
	
	
	public int getModulzahl() {
		return Modulzahl;
	}
    
    /**
     * Gibt die Modulnummer des ersten angezeigten Moduls zurück
     * @return int
     */
    public int getStartModul() {
		return StartModul;
	}

	/**
	 * Setzt die Modulnummer des ersten angezeigten Moduls
	 * @param startModul erstes angezeigtes Modul
	 */
	public void setStartModul(int startModul) {
		StartModul = startModul;
		// Needs parent set, which the constructor does; repaints only while tab 2 is shown.
		if (parent.getCurrentTab() == 2) this.repaint();
	}

	Font f = null;
	wdpremotestart parent = null;
	
	public RMKView(wdpremotestart parent)
	{
		this.getUnselectedStyle().setBgTransparency(0);
		f = Font.createSystemFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		this.parent = parent;
		this.setFocusable(true);
	}
	/**
	 * Initialisieriung (8/4 Module)
	 * @param LandScape Querformat?
	 */
	public void initModulzahl(boolean LandScape)
	{
		// Portrait shows 8 modules, landscape 4.
		if (!LandScape) {
			Modulzahl = 8;
		} else {
			Modulzahl = 4;
		}
	}
	public void pointerPressed(int x, int y)
	{
		RMKScroll = true;
		RMKStartX = x;
		RMKStartY = y;
	}
	/**
	 * Verschieben der Ansicht
	 * @param x x-Koordinate des Pointers
	 * @param y y-Koordinate des Pointers
	 */
	public void pointerDragged(int x, int y)
	{
		int i = 0; 
		if (RMKScroll)
		{
			// A horizontal drag of half the width moves a whole page of Modulzahl modules;
			// otherwise a vertical drag of an eighth of the height moves one module. Example:
			// width 240, 8 modules and a 130 px drag right give 130/120 = 1, so i = 8 and
			// StartModul drops by 8. Shorter drags truncate to 0 and do nothing.
			i = (x - RMKStartX) / (this.getWidth() / 2);
			i = i * getModulzahl();
			if (i == 0) i = (y - RMKStartY) / (this.getHeight() / 8);
			if (i != 0)
			{
				int neu = getStartModul() - i;
				if (neu < 1) neu = 1;
				// Keeps the window inside modules 1 to 248; with 8 modules the highest start is
				// 241.
				if (neu > 248 - getModulzahl() + 1) neu = 248 - getModulzahl() + 1;
				if (neu != getStartModul())
				{
					this.setStartModul(neu);
					parent.newRMKRange();
					// Resets the origin after a move, so further scrolling is measured from here.
					RMKStartX = x;
					RMKStartY = y;
				}
			}
		}
	}
	
	public void pointerReleased(int x, int y)
	{
		RMKScroll = false;
	}
	
	// Split String
	private String[] split(String original, String seperator)
	{
        Vector nodes = new Vector();
        int index = original.indexOf(seperator);
        while(index >= 0)
        {
            nodes.addElement( original.substring(0, index) );
            original = original.substring(index + seperator.length());
            index = original.indexOf(seperator);
        }
        nodes.addElement( original );
        // Create split string array
        String[] result = new String[ nodes.size() ];
        if( nodes.size() > 0 )
        {
            for(int loop = 0; loop < nodes.size(); loop++)
            {
                result[loop] = (String)nodes.elementAt( loop );
            }
        }
        return result;
    }
	
	/**
	 * Setzt Moduldaten
	 * @param message 
	 */
	
	public void SetRMK(String message)
	{
		String [] temp = null;
		
		temp = split(message,";");
		// Needs exactly three fields: a decimal module number and two hex masks. Example:
		// "5;A0;0F" with StartModul 1 stores 0xA0 and 0x0F in slot 4; other modules are ignored.
		if (temp.length == 3)
		{
			int s = Integer.parseInt(temp[0]);
			if ((s >= this.StartModul) && (s < StartModul + this.Modulzahl))
			{
				RMKReal[s-StartModul] = Integer.parseInt(temp[1], 16);
				RMKWDP[s-StartModul] = Integer.parseInt(temp[2], 16);
				if (parent.getCurrentTab() == 2) this.repaint();
			}
		}
	}
	 
	public void paint(Graphics g)
    {
		// Each module row is h high, with a 2 px margin a. The width is split into 9 columns: 8
		// cells plus half-column padding o on each side. u insets the cells by a quarter row.
		int h = this.getHeight() / this.Modulzahl;
		int a = 2;
		int w = (this.getWidth()-a-a) / 9;
		int o = w / 2;
		int u = (h-a-a) / 4;
		g.setFont(f);
		for(int i = 0; i < Modulzahl; i++)
		{
			g.setColor(0xffffff);
			g.drawRoundRect(a,this.getY()+a + i*h,this.getWidth() - a - a,h-a-a,7,7);
			for(int j = 0; j < 8; j++)
			{
				g.setColor(0x000000);
				g.drawRect(a+o+j*w, this.getY()+a+i*h+u, w,h-a-a-u-u);
				if ((RMKReal[i] & pow2[j]) > 0) g.setColor(0xff0000);
				else g.setColor(0xffffff);
				g.fillRect(a+o+j*w+1,this.getY()+a+i*h+u+1,w/2-1,h-a-a-u-1-u);
				if ((RMKWDP[i] & pow2[j]) > 0) g.setColor(0xff0000);
				else g.setColor(0xffffff);
				g.fillRect(a+o+j*w+w/2,this.getY()+a+i*h+u+1,w/2,h-a-a-u-1-u);
				g.setColor(0x000000);
				// Global contact number, e.g. StartModul 3, row 1, cell 2 gives 16+8+2+1 = 27.
				String s = String.valueOf((StartModul-1)*8 + i*8 + j +1); 
				int x = a+o+j*w+w/2-(f.stringWidth(s))/2;
				g.drawString(s,x, this.getY()+a+i*h+u + h/2-a-u-f.getHeight()/2);
			}
		}
    }
}
