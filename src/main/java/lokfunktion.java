/*
 * A label for one locomotive function. It holds the function index, the on/off state and an on/off
 * icon pair. It paints the icon, or a green or grey square labelled "f" plus the index when no
 * icon is set. A release calls parent.FDFunktion or LokFunktion. Setters repaint only when a value
 * changed and tab 0 is current.
 */
import com.sun.lwuit.Font;
import com.sun.lwuit.Graphics;
import com.sun.lwuit.Image;
import com.sun.lwuit.Label;

public class lokfunktion extends Label
{
	boolean onOff = false;
	int funcIndex = -1;
	int iconIndex = -1;
	Image imgOn = null;
	Image imgOff = null;
	Font f;
	boolean FD = false;
	wdpremotestart parent = null;
	
	public lokfunktion(wdpremotestart parent,boolean FD)
	{
		this.getUnselectedStyle().setBgTransparency(0);
		f = Font.createSystemFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		this.FD = FD;
		this.parent = parent;
	}
	public void SetIndex(int f)
	{
		int old = funcIndex;
		funcIndex = f;
		// An index of 100 or more marks an FD function and stores the remainder, e.g. 103 gives FD
		// function 3; this overrides the FD flag from the constructor.
		if (funcIndex < 100) FD = false; else
		{ 
			FD = true;
			funcIndex -= 100;
		}
		if ((funcIndex != old) && (parent.getCurrentTab() == 0)) this.repaint();
	}
	public void SetFunktion(String s)
	{
		boolean old = onOff;
		// Only the exact string "1" switches on; anything else switches off.
		if (s.equals("1"))
			onOff = true;
		else 
			onOff = false;
		if ((onOff != old) && (parent.getCurrentTab() == 0)) this.repaint();
	}
	public void SetIconIndex(int f,Image b)
	{
		int old = iconIndex;
		iconIndex = f;
		if (iconIndex != old)
		{
			if (iconIndex > 0)
			{
				// The strip holds 16×16 icons 19 px apart, off at y=1 and on at y=20; icon 1
				// starts at x=2, icon 3 at x=40. b must be non-null whenever the index is above 0.
				imgOff = b.subImage(((iconIndex-1)*19)+1+1, 1, 16, 16, true); 
				imgOn = b.subImage(((iconIndex-1)*19)+1+1, 20, 16, 16, true);
			} else
			{
				imgOn = null;
				imgOff = null;
			}
			if (parent.getCurrentTab() == 0) this.repaint();
		}
	}
	public void pointerReleased(int x,int y)
	{
		if (this.isVisible())
		{
			// Only indices 0 to 28 reach the parent.
			if (funcIndex < 0) return;
			if (funcIndex > 28) return;
			if (FD)
			{
				parent.FDFunktion(funcIndex);
			} else
			{
				parent.LokFunktion(funcIndex);
			}
		}
	}
	
	public void pointerPressed(int x, int y)
	{
		super.pointerPressed(x, y);
		parent.hapFeedback();
	}
	
	public void paint(Graphics g)
    {
		int s;
		// Draws in a centred square whose side is the shorter dimension.
		if (this.getWidth() > this.getHeight()) s = this.getHeight(); else s = this.getWidth();
		int xOffSet = (this.getWidth()-s)/2;
		int yOffSet = (this.getHeight()-s)/2;
		if (funcIndex >= 0)
		{
			if (iconIndex <=0)
			{
				if (onOff)
				{
					g.setColor(0x00ff00);
					g.fillRect(this.getX()+xOffSet,this.getY()+yOffSet, s, s);
					g.setColor(0x000000);
				}
				else
				{
					g.setColor(0x3f3f3f);
					g.fillRect(this.getX()+xOffSet,this.getY()+yOffSet, s, s);
					g.setColor(0xffffff);
				}
				g.setFont(f);
				g.setAntiAliasedText(true);
				g.drawString("f"+String.valueOf(funcIndex),this.getX()+xOffSet + s/2 - f.stringWidth("f"+String.valueOf(funcIndex))/2, this.getY()+yOffSet+s/2-f.getHeight()/2);
			} else
			{
				if ((imgOff != null) && (imgOn!= null))
				{
					if (onOff)
					{ 
						g.drawImage(imgOn.scaled(s, s),this.getX()+xOffSet, this.getY()+yOffSet);
					} else
					{
						g.drawImage(imgOff.scaled(s, s),this.getX()+xOffSet, this.getY()+yOffSet);
					}
				}
			}
		}
    }


}
