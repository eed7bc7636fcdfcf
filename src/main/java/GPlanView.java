/*
 * Draws a zoomable, scrollable track plan grid from the parent's Plan array onto an LWUIT label,
 * and turns taps and cursor keys into server commands. paint calls calcBorders to work out the
 * visible cell window from xOffset, yOffset, Zoom and the cell size Gr. It draws each cell into an
 * offscreen image at unzoomed size and then scales that image to the component. Pointer press,
 * drag and release move the offsets; a short tap is mapped to a cell and handed to fire, which
 * opens a counter dialog or a train menu, or sends a MaDown/MaUp pair through parent.sendMessage.
 * setmyZoom and setGr must run before setMetrics, because it uses the slider and Gr.
 */
import com.sun.lwuit.Button;
import com.sun.lwuit.Command;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.Display;
import com.sun.lwuit.Font;
import com.sun.lwuit.Graphics;
import com.sun.lwuit.Image;
import com.sun.lwuit.Label;
import com.sun.lwuit.TextField;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.events.DataChangedListener;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.plaf.UIManager;
import com.sun.lwuit.util.Resources;

public class GPlanView extends Label {
	wdpremotestart parent=null;

	Display metrics=null;
	/**
	 * Edge length of one plan cell in unzoomed pixels; paint, calcBorders, the scroll methods and
	 * the pointer-to-cell mapping all divide or multiply by it.
	 */
	int Gr=0;
	/**
	 * Scale between the unzoomed plan and the screen; paint draws at width/Zoom by height/Zoom and
	 * then stretches the result to the component.
	 */
	float Zoom=1;
	/**
	 * Zoom value captured by startZoom; setZoom divides by it to rescale the offsets, so it must
	 * be nonzero before setZoom runs.
	 */
	float ZoomStart=0;
	float MaxZoom=0;
	float startX, startY;
	/**
	 * Scroll position in zoomed screen pixels, not in cells; checkOffsetBorder keeps both values
	 * between zero and the zoomed plan size minus the component size.
	 */
	float xOffset=0,yOffset=0;
	
	/**
	 * Cell that received MaDown and still waits for its MaUp; -1 in both values means nothing is
	 * pressed.
	 */
	int oldMaX = -1;
	int oldMaY = -1;
	Dialog valueForm = null;

	float SymbolMin = 0;
	boolean blockMa = false;

	boolean frameVis=false;
	
	Image noMa=null;
	
	boolean SymboleLoaded=false;
	
	Font f=null;
	Font f7=null;
	Font f9=null;
	Font f11=null;
	Font f13=null;
	Font f15=null;
	myZoomSlider myZoom=null;
	public void setmyZoom(myZoomSlider myZoom) {
		this.myZoom=myZoom;
	}
	
	public GPlanView(wdpremotestart parent,Resources r) {
		this.parent=parent;
		f=r.getFont("MaFont");
		f7=r.getFont("MaFont7");
		f9=r.getFont("MaFont9");
		f11=r.getFont("MaFont11");
		f13=r.getFont("MaFont13");
		f15=r.getFont("MaFont15");

		setTensileDragEnabled(true);
		setFocusable(true);
	}

	
	public void setGr(int Gr) {
		this.Gr = Gr;
	}

	/**
	 * Touch state: pointerPressed sets DRAG, and pointerReleased resets it to NONE; pointerDragged
	 * moves the view only while it is DRAG.
	 */
	int mode = NONE;
	// Remember some things for zooming
	PointF start = new PointF();
	PointF startOffset = new PointF();
	PointF zoomStartOffset = new PointF();
	PointF mid = new PointF();
	float oldDist = 1f;

	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;

	public float getMaxZoom() {
		return this.MaxZoom;
	}

	public float getxOffset() {
		return this.xOffset;
	}

	public float getyOffset() {
		return this.yOffset;
	}

	public float getMinZoom() {
		float MinZoom;
		// Zoom at which the whole plan width, or in the next line its height, would exactly fill
		// the component.
		float MinZoom1=((float)getWidth()/(parent.PlanSpalten*Gr));
		float MinZoom2=((float)getHeight()/(parent.PlanZeilen*Gr));
		if (MinZoom1<MinZoom2) {
          MinZoom=MinZoom1;	
		} else {
  		  MinZoom=MinZoom2;		
		}
		if (MinZoom>this.MaxZoom) {MinZoom=this.MaxZoom;}
		MinZoom=.25f;
		return MinZoom;
	}
	
	/**
	 * Setting the display also resets Zoom to 1 and recomputes the slider range, so it needs
	 * myZoom and Gr to be set already.
	 */
	public void setMetrics(Display metrics) {
		this.metrics = metrics;
		updateMetrics();
	}

	private void updateMetrics() {
		int i;
		if (metrics.getDisplayWidth() > metrics.getDisplayHeight()) {
			i=metrics.getDisplayHeight();
		} else {
			i=metrics.getDisplayWidth();
		}
	    Zoom=1.0f;
		myZoom.setValue(Zoom);
        // The largest zoom shows about eight cells across the shorter display side, rounded up to
        // a whole number: 480/(8*20)=3.0 stays 3, while 500/(8*20)=3.125 becomes 4.
        MaxZoom=(float)i/(8*Gr);
        if (MaxZoom-((int)MaxZoom)>0) {MaxZoom=(int)(MaxZoom+1);}
        myZoom.setmax(MaxZoom);
        myZoom.setmin(getMinZoom());
        // Anchors later setZoom calls on the offsets and zoom that are current now.
        startZoom();
	}

	int ZielWert;
	int CounterMax;
	int CounterX;
	int CounterY;

	/**
	 * Keyboard cursor cell used by the scroll methods and fireExt; -1 means no cursor yet, and
	 * paint frames the cell only when it matches.
	 */
	int CursorX=-1;
	int CursorY=-1;

	int offX;
	int offY;
	int fX;
	int fY;
	int xMin;
	int yMin;
	int xMax;
	int yMax;

	/**
	 * Splits each offset into a whole cell index (offX) and a pixel remainder inside that cell
	 * (fX), both unzoomed; for example xOffset=130, Zoom=1, Gr=20 gives offX=6, fX=10. The loop
	 * range then runs from two cells before the view (clamped so that x+offX stays at least 0) to
	 * two cells past its end. The end is clamped to PlanSpalten/PlanZeilen minus the offset; paint
	 * iterates up to xMax inclusive, so Plan must hold indices up to PlanSpalten and PlanZeilen.
	 */
	public void calcBorders() {
		// Darstellungsbereich ausmessen		
		this.offX=(int)((xOffset/Zoom)/Gr);
		this.offY=(int)((yOffset/Zoom)/Gr);
		this.fX=(int)(xOffset/Zoom)-offX*Gr;
		this.fY=(int)(yOffset/Zoom)-offY*Gr;

		this.xMin=-2;	
		
		if (this.xMin+this.offX<0) {this.xMin=0;}
		
		this.yMin=-2;		
		
		if (this.yMin+this.offY<0) {this.yMin=0;}
		
		this.xMax=(int)((getWidth()/Zoom)/Gr);
		this.xMax=this.xMax+2;		
		if (this.xMax+this.offX>this.parent.PlanSpalten) {this.xMax=this.parent.PlanSpalten-this.offX;}		
		this.yMax=(int)((getHeight()/Zoom)/Gr);
		this.yMax=this.yMax+2;		
		if (this.yMax+this.offY>this.parent.PlanZeilen) {this.yMax=this.parent.PlanZeilen-this.offY;}		
	}
	
	public void paint(Graphics g) {
		int drc;
		int text;
		int back;
		
		System.gc();

		// The frame is drawn at unzoomed size and scaled once at the end, so symbols are always
		// drawn at Gr pixels per cell.
		Image c=Image.createImage((int)(getWidth()/this.Zoom),(int)(getHeight()/this.Zoom));		 
		Graphics b=c.getGraphics();
		b.setAntiAliased(true);
		b.setAntiAliasedText(true);
		g.setAntiAliased(true);
		g.setAntiAliasedText(true);

		if (this.parent==null) {return;}
		if (this.parent.Plan==null) {return;}
		// Symbol-sheet mode (PlanMode 0) cannot draw anything without the sheet, so the frame is
		// left unpainted.
		if (this.parent.GBSymbole==null && this.parent.PlanMode==0) {return;}	
		// Hintergrundfarbe aus dem ersten Symbol
		drc=0;
		if (this.parent.PlanMode==1) {
			if (this.parent.GbIcons[0]!=null) {
			// The background colour is taken from the pixel at (1,1) of the first icon in icon
			// mode, or of the symbol sheet.
			drc=this.parent.GbIcons[0].subImage(1,1,1,1,false).getRGB()[0];
			}
		} else {
			drc=this.parent.GBSymbole.subImage(1,1,1,1,false).getRGB()[0];
		}
		b.setColor(drc);
		b.fillRect(0,0,(int)(getWidth()/this.Zoom),(int)(getHeight()/this.Zoom));
				
		calcBorders();
		
		// One rectangle is reused for every cell; branches below widen or shift it, so the cursor
		// frame recomputes it.
		Rect r = new Rect();
		back=0xffffff;
		text=0;	
		frameVis=false;
		for (int x=this.xMin;x<=this.xMax;x++) {
			for (int y=this.yMin;y<=this.yMax;y++) {
				// A cell's unzoomed screen position is its window index times Gr, minus the
				// sub-cell remainder; with Gr=20 and fX=10, x=2 starts at 30 and ends at 49.
				r.left = x * this.Gr-this.fX;
				r.top = y * this.Gr-this.fY;
				r.right = x * this.Gr + this.Gr-this.fX-1;
				r.bottom = y * this.Gr + this.Gr-this.fY-1;
				// Gleis zeichnen
				int m=this.parent.Plan[x+this.offX][y+this.offY].MainType;
				int su=this.parent.Plan[x+this.offX][y+this.offY].SubType;
				// Element types below 100 are drawn as bitmaps, except type 23 with subtype 15,
				// which is skipped.
				if (m<100 && !(m==23 && su==15)) {
					if (this.parent.PlanMode==1) {
						// The icon array is indexed by type*100+subtype, so type 3 subtype 2 uses
						// entry 302.
						if (this.parent.GbIcons[m*100+su]!=null) {
							b.drawImage(this.parent.GbIcons[m*100+su],r.left,r.top);
						}
					} else {
						// The sheet is a grid of Gr-sized symbols separated by one-pixel lines:
						// with Gr=20, type 3 subtype 2 is cut out at x=3*21+1=64, y=2*21+1=43.
						b.drawImage(this.parent.GBSymbole.subImage(m*(this.Gr+1)+1,su*(this.Gr+1)+1,this.Gr,this.Gr,false),r.left,r.top);
					}
				} else {
					if (m>=3000 && m<=3002) {
						String s=this.parent.Plan[x+this.offX][y+this.offY].Text;						
						if (drc!=0) {
							b.setColor(0);
						} else {
							b.setColor(0x444444);
						}
						if (m==3000) {
						  b.drawRect(r.left,r.top,r.width(),r.height());
						}
						if (m==3001) {
						  // Type 3001 spans three cells to the right and type 3002 spans three
						  // cells downward; type 3000 uses one cell.
						  r.right=r.right+this.Gr*2;
						  b.drawRect(r.left,r.top,r.width(),r.height());
						}
						if (m==3002) {
						  r.bottom=r.bottom+this.Gr*2;
						  b.drawRect(r.left,r.top,r.width(),r.height());
						}
						r.left++;
						r.top++;

						// Bit 3 of Beleg chooses the fill colour 0xff0000 for the box instead of
						// 0xffffff.
						if ((this.parent.Plan[x+this.offX][y+this.offY].Beleg & 8)>0){
							b.setColor(0xff0000);
						} else {
							b.setColor(0xffffff);
						}
						b.fillRect(r.left,r.top,r.width(),r.height());
						back=0xffffff;
						if (s!=null) {
							int k;
						  // X and Z texts draw their letter in 0xffffff on 0xff0000; any other
						  // text starts with a one-digit flag value k that is stripped off.
						  if (s.equals("X") || s.equals("Z")) {
						    back=0xff0000;
						    text=0xffffff;
						  } else {
						      back=0xffffff;
						      text=0;
						      if (s.length()>0) {
						    	  // A non-digit first character throws here; the catch at the end
						    	  // of fire ends the whole pass for that call, but paint has no
						    	  // such catch.
						    	  k=Integer.parseInt(s.substring(0,1));
						    	  s=s.substring(1);
						      } else {
						    	  k=0;
						      }
						      if (m==3000) {
								if ((k&1)>0) {
							       text=0xff0000;
								}
								if ((k&2)>0) {
								   text=0xff;
								}
								if ((k&4)>0) {
								   text=0xc000;
								}
								int Nr;
								try {
								  // For type 3000, the next four characters give a number whose
								  // thousands digit picks the background. For example, s="21023"
								  // gives k=2 (text 0xff) and Nr=1023, which picks case 1. That
								  // case also switches the text to 0xffffff, and the label becomes
								  // "23".
								  Nr=Integer.parseInt(s.substring(0,4));
								} catch (Exception ex) {
								  Nr=0;
								}
								switch (Nr/1000) {
								case 1:back=0xa52a2a;
								       text=0xffffff;break;
								case 2:back=0xff6e6e;break;
								case 3:back=0xffa500;break;
								case 4:back=0xffff00;break;
								case 5:back=0x90ee90;break;
								case 6:back=0xadd8e6;break;
								case 7:back=0xee82ee;break;
								case 8:back=0x888888;break;
								case 9:back=0xc0c0c0;break;
								}
								try {
								  // The remainder after the first character is reparsed, which
								  // drops leading zeros; an unparsable rest or zero shows no
								  // label, and a one-digit label is padded to two digits.
								  s=String.valueOf(Integer.parseInt(s.substring(1)));
								} catch (Exception ex) {
								  s="0";
								}
								if (s.equals("0")) {
								  s="";
								}
								if (s.length()==1) {
								  s="0"+s;
								}
						      } else {
						          // For the larger slot types, each flag bit sets its own
						          // background with 0xffffff text, and a higher bit overrides a
						          // lower one.
						          if (k>0) {
								    if ((k&1)>0) {
								       text=0xffffff;
								       back=0xff0000;
								    }
								    if ((k&2)>0) {
								       text=0xffffff;
								       back=0xff;
								    }
								    if ((k&4)>0) {
								       text=0xffffff;
								       back=0x6633;
								    }
						          }
						      }
						  }
						}						
						b.setColor(back);		
						// The coloured band leaves two pixels of the box colour on the long sides:
						// top and bottom for horizontal boxes, left and right for the vertical
						// type 3002.
						if (m!=3002) {
						    b.fillRect(r.left,r.top+2,r.width(),r.height()-4);
						} else {
						    b.fillRect(r.left+2,r.top,r.width()-4,r.height());							
						}
						if (s!=null) {
						  if (s.length()>0) {
						   if (m==3002) {
							// Vertical boxes draw their text into an image with swapped width and
							// height, then rotate it by 270 degrees so the text runs upward.
							Image g1=Image.createImage(r.height(),r.width());
							Graphics h=g1.getGraphics();
							h.setColor(back);
							h.fillRect(0,0,r.height(),r.width());
							h.setColor(text);
							h.setFont(f);
						    h.drawString(s,r.height()/2-(f.stringWidth(s)/2),r.width()/2-(f.getHeight()/2));
						    b.drawImage(g1.rotate(270),r.left,r.top);
						   } else {
							b.setColor(text);
							b.setFont(f);
						    b.drawString(s,r.left+(r.width()/2-f.stringWidth(s)/2),r.top+(r.height()/2-(f.getHeight()/2)));								
						   }
						  }
						}
					} else if (m==4010 || m==4020) {
						b.setColor(0xffffff);
						b.drawRect(r.left,r.top,r.width(),r.height());
						r.left++;
						r.top++;
						b.setColor(0x888888);
						b.drawRect(r.left,r.top,r.width(),r.height());
						if (m==4010) {
						  b.setColor(0x80);
						} else {
						  b.setColor(0x6633);							
						}
						b.fillRect(r.left,r.top,r.width(),r.height());
						b.setColor(0xffffff);
						// Types 4010 and 4020 show their subtype as a number of at least two
						// digits, so 7 becomes "07"; the two types differ only in fill colour.
						String s=String.valueOf(su);
						if (s.length()==1) {
							s="0"+s;
						}
						  b.setFont(f);
					      b.drawString(s,r.left+(r.width()/2-f.stringWidth(s)/2)+1,r.top+(r.height()/2-(f.getHeight()/2)));						
					} else if (m==2010) {
						// Type 2010 packs its text style into the subtype: bits 0-12 (Fett), bits
						// 13-18 for the size and bits 19 and up for the angle. For
						// su=90*524288+36*8192+5, the size field is 36, giving Hoehe=-36+28=-8 and
						// font f7, and Winkel=90.
						int Fett=su & 0x1fff;
						int Hoehe=(su & 0x7ffff)-Fett;
						int Winkel=(su-Hoehe)-Fett;
						Hoehe=Hoehe/8192;
						Winkel=Winkel/524288;
						Hoehe=(-Hoehe)+28;
						Font fo;
						// Only the size values -8, -6, -2 and 0 pick a dedicated font; every other
						// size falls back to f11.
						if (Hoehe==-8){fo=f7;} else 
							if (Hoehe==-6){fo=f9;}	else
				   		    if (Hoehe==-2){fo=f13;}	else
		   		            if (Hoehe==0){fo=f15;}	else						
						 {fo=f11;}

						String s=this.parent.Plan[x+this.offX][y+this.offY].Text;
						text=0;
						back=0xff;
						try {
						  // The first nine characters are three 3-digit decimal colour parts:
						  // "255000128Label" gives 255*65536+0+128 as the text colour. Unparsable
						  // or missing digits leave the text colour at 0.
						  text=(Integer.parseInt(s.substring(0,3))*65536)+(Integer.parseInt(s.substring(3,6))*256)+Integer.parseInt(s.substring(6,9));
						} catch (Exception ex) {
						}					
						// The label follows the nine color digits, with leading and trailing
						// spaces dropped. A missing or shorter text has no label.
						s=(s==null || s.length()<9) ? "" : s.substring(9).trim();
						if (Winkel==90) {
						  // Rotated labels are drawn on a strip filled with the background colour,
						  // one cell high and as wide as the text in f11. A 90 degree label is
						  // rotated upward with its bottom end on the cell.
						  Image g1=Image.createImage(f11.stringWidth(s),Gr);
						  Graphics h=g1.getGraphics();
						  h.setColor(drc);
						  h.fillRect(0,0,f11.stringWidth(s),Gr);						  
						  h.setColor(text);
						  h.setFont(fo);
					      h.drawString(s,0,Gr/2-(f11.getHeight())/2);
					      b.drawImage(g1.rotate(270),r.left,r.top-g1.getWidth()+Gr);
						} else if (Winkel==45 || Winkel==315) {
							
						} else if (Winkel==270) {
						  // A 270 degree label is rotated the other way and hangs down from the
						  // cell's top-left corner.
						  Image g1=Image.createImage(f11.stringWidth(s),Gr);
						  Graphics h=g1.getGraphics();
						  h.setColor(drc);
						  h.fillRect(0,0,f11.stringWidth(s),Gr);						  
						  h.setColor(text);
						  h.setFont(fo);
					      h.drawString(s,0,Gr/2-(f11.getHeight())/2);
					      b.drawImage(g1.rotate(90),r.left,r.top);
						} else if (Winkel==0) {							
							b.setColor(text);
							b.setFont(fo);
						    b.drawString(s,r.left,r.top+(r.height()/2-(f.getHeight())/2));								

						}
					}
				}				

				// Markierung ?
				if (x+this.offX==CursorX && y+this.offY==CursorY) {
				  r.left = x * this.Gr-this.fX;
				  r.top = y * this.Gr-this.fY;
				  r.right = x * this.Gr + this.Gr-this.fX-1;
				  r.bottom = y * this.Gr + this.Gr-this.fY-1;
				  b.setColor(0xff0000);
				  b.drawRect(r.left,r.top,r.width(),r.height());						
				  frameVis=true;
				}

			}
		}
		// The unzoomed frame is stretched to the component size, which applies Zoom to everything
		// drawn above.
		g.drawImage(c.scaled(getWidth(),getHeight()),0,0);
	}

	/**
	 * If the cursor cell is outside the view (including the initial -1), it is first moved to the
	 * last visible column. It then moves one column right, and the view scrolls one zoomed cell
	 * once the cursor passes the right edge. The cursor is capped at PlanSpalten.
	 */
	public void scrollRight() {
		calcBorders();
		if ((CursorX-this.offX)*this.Gr+this.Gr-this.fX-1<0 || (CursorX-this.offX)*this.Gr-this.fX>getWidth()/this.Zoom) {
			CursorX=(int)(getWidth()/this.Zoom/this.Gr+this.offX);
		}
		CursorX++;
		if ((CursorX-this.offX)*this.Gr+this.Gr-this.fX-1>(getWidth()/this.Zoom)) {
			this.xOffset+=(this.Zoom*this.Gr);
			checkOffsetBorder();
		}
		if (CursorX>parent.PlanSpalten) {CursorX=parent.PlanSpalten;}
		repaint();
	}

	/**
	 * Mirror of scrollRight: a cursor outside the view restarts at the first visible column, one
	 * step left scrolls the view back by one zoomed cell when needed, and the cursor stops at
	 * column 0.
	 */
	public void scrollLeft() {
		calcBorders();
		if ((CursorX-this.offX)*this.Gr+this.Gr-this.fX-1<0 || (CursorX-this.offX)*this.Gr-this.fX>getWidth()/this.Zoom) {
			CursorX=(int)(this.fX/this.Gr+this.offX);
		}
		CursorX--;
		if ((CursorX-this.offX)*this.Gr+this.Gr-this.fX-1<0) {
			this.xOffset-=(this.Zoom*this.Gr);
			checkOffsetBorder();
		}
		if (CursorX<0) {CursorX=0;}
		repaint();
	}

	/**
	 * Same procedure as scrollRight, applied to rows, yOffset and PlanZeilen.
	 */
	public void scrollDown() {		
		calcBorders();
		if ((CursorY-this.offY)*this.Gr+this.Gr-this.fY-1<0 || (CursorY-this.offY)*this.Gr-this.fY>getHeight()/this.Zoom) {
			CursorY=(int)(getHeight()/this.Zoom/this.Gr+this.offY);
		}
		CursorY++;
		if ((CursorY-this.offY)*this.Gr+this.Gr-this.fY-1>(getHeight()/this.Zoom)) {
			this.yOffset+=(this.Zoom*this.Gr);
			checkOffsetBorder();
		}
		if (CursorY>parent.PlanZeilen) {CursorY=parent.PlanZeilen;}
		repaint();
	}

	/**
	 * Same procedure as scrollLeft, applied to rows, yOffset and row 0.
	 */
	public void scrollUp() {		
		calcBorders();
		if ((CursorY-this.offY)*this.Gr+this.Gr-this.fY-1<0 || (CursorY-this.offY)*this.Gr-this.fY>getHeight()/this.Zoom) {
			CursorY=(int)(this.fY/this.Gr+this.offY);
		}
		CursorY--;
		if ((CursorY-this.offY)*this.Gr+this.Gr-this.fY-1<0) {
			this.yOffset-=(this.Zoom*this.Gr);
			checkOffsetBorder();
		}
		if (CursorY<0) {CursorY=0;}
		repaint();
	}
	
	/**
	 * Activates the keyboard cursor cell as if it had been tapped; nothing happens until a scroll
	 * method has placed the cursor.
	 */
	public void fireExt() {
		if (CursorX<0) {return;}
		if (CursorY<0) {return;}
		this.fire(CursorX,CursorY);
	}

	/**
	 * Menu state shared with the listeners below: clickX/clickY hold the menu's cell, and
	 * startSelected with routeStart keeps a chosen route start between two menu openings.
	 */
	Dialog contextForm=null;
	int clickX=-1;
	int clickY=-1;
	boolean startSelected=false;
	int routeStartX;
	int routeStartY;

    /**
     * Dispatches on the cell's Kenn: 'C' opens a counter editor, 'R' on types 3000-3006 opens a
     * train menu, and 'R', 'T' or 0 otherwise do nothing. Any other cell is pressed with MaDown
     * and then released by the MaUp step at the end. Both dialogs are shown modally, so the method
     * waits until they close. Exceptions inside the dispatch are swallowed.
     */
    public void fire(int xPos,int yPos) {
			if (xPos<0) {return;}
			if (yPos<0) {return;}
	        if (xPos<=parent.PlanSpalten && yPos<=parent.PlanZeilen) {
	        try {
			if (this.parent.Plan[xPos][yPos].Kenn=='C') {  
				this.parent.hapFeedback();
				valueForm = new Dialog(UIManager.getInstance().localize("setValue","Set value"));
				valueForm.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
				final TextField txtValue = new TextField();
				txtValue.setAlignment(Component.RIGHT);
	    		Container b2 = new Container(new BoxLayout(BoxLayout.X_AXIS));
	    		b2.addComponent(txtValue);
	    		final Button   bDown = new Button(parent.r.getImage("down"));
	    		final Button   bUp= new Button(parent.r.getImage("up"));
	    		b2.addComponent(bUp);
	    		b2.addComponent(bDown);
	    		valueForm.addComponent(b2);			
				txtValue.setText(String.valueOf(this.parent.Plan[xPos][yPos].SubType));
				txtValue.getUnselectedStyle().setFgColor(0xffffff);
					// -1 marks "not changed", so pressing OK without editing sends nothing,
					// because the check below needs a value of at least 0.
					ZielWert=-1;
					CounterX=xPos;
					CounterY=yPos;
					txtValue.setConstraint(TextField.NUMERIC);
					// Type 4010 counters accept 0-999; all others accept 0-255.
					if (this.parent.Plan[xPos][yPos].MainType==4010) {
					  this.CounterMax=999;
					} else {
					  this.CounterMax=255;						
					}
		    		bUp.addActionListener(new ActionListener() {
		    	           public void actionPerformed(ActionEvent ae) {
		    	               // Button event happened
		    	        		try {
		    	        			// Up and down step the typed value within 0..CounterMax and
		    	        			// record it as the target; text that is not a number is
		    	        			// ignored.
		    	        			int l=Integer.parseInt(txtValue.getText());
		    	        			if (l<CounterMax) {
		    	        				l++;
		    	        				txtValue.setText(String.valueOf(l));
		    	                        ZielWert=l;
	    	                            txtValue.setFocus(true);
		    	                        bUp.setFocus(false);
		    	        			}
		    	        		} catch (Exception ex) {}
		    	           }
		    	       });
		    	    	bDown.addActionListener(new ActionListener() {
	    	    	           public void actionPerformed(ActionEvent ae) {
	    	    	               // Button event happened
	    	    	        		try {
	    	    	        			int l=Integer.parseInt(txtValue.getText());
	    	    	        			if (l>0) {
	    	    	        				l--;
	    	    	        				txtValue.setText(String.valueOf(l));
	    	                                ZielWert=l;
	    	                                txtValue.setFocus(true);
	    	                                bDown.setFocus(false);
	    	    	        			}
	    	    	        		} catch (Exception ex) {}
	    	    	           }
	    	    	       });
				  txtValue.addDataChangeListener(new DataChangedListener() {

					public void dataChanged(int type, int index) {
						// Every edit is clamped: an empty or non-numeric entry becomes 0, a
						// negative one becomes 0, and anything above CounterMax becomes
						// CounterMax. The clamped value is written back and stored as the target.
						int j=-1;
						if (!txtValue.getText().equals("")) {						

                     	    try {
   						       int l=Integer.parseInt(txtValue.getText());
							   if (l>=0 && l<=CounterMax) {
							     j=l;
							} else if (l<0) {
							  j=0;
							  txtValue.setText(String.valueOf(j));
							} else {
							  j=CounterMax;
							  txtValue.setText(String.valueOf(j));
							}
			            } catch (NumberFormatException e) {
			              j=0;
			              txtValue.setText(String.valueOf(j));
			            }
			            } else {
							j=0;
							txtValue.setText(String.valueOf(j));
			            }
						ZielWert=j;
					}

				  });
				final Command cmdOK=new Command("Ok");
				final Command cmdCancel=new Command(UIManager.getInstance().localize("cancel","Cancel"));
				Container b1 = new Container(new BoxLayout(BoxLayout.X_AXIS));
	    		Button   bOK = new Button("OK");
	    		Button   bCancel = new Button(UIManager.getInstance().localize("cancel","Cancel"));
	    		bCancel.addActionListener(new ActionListener() {
    	           public void actionPerformed(ActionEvent ae) {
    	               // Button event happened
    	        	   valueForm.dispatchCommand(cmdCancel,ae);
    	           }
    	       });
	    		bOK.addActionListener(new ActionListener() {
    	           public void actionPerformed(ActionEvent ae) {
    	               // Button event happened
    	        		valueForm.dispatchCommand(cmdOK,ae);
    	           }
    	       });
	    		b1.addComponent(bCancel);
	    		b1.addComponent(bOK);
	    		valueForm.addComponent(b1);
				valueForm.addCommand(cmdCancel);
				valueForm.addCommand(cmdOK);				
				// showPacked blocks until a command is chosen; only OK with a target inside the
				// range sends CounterSet with the cell and the value.
				if (valueForm.showPacked("Center", true).equals(cmdOK)) {
					if (ZielWert<=CounterMax && ZielWert>=0) {
						parent.sendMessage("[Command CounterSet "+String.valueOf(CounterX)+";"+String.valueOf(CounterY)+";"+String.valueOf(ZielWert)+"]");
					}
				}			
				// The counter branch returns before the MaUp step at the end of the method.
				return;
			} else if (this.parent.Plan[xPos][yPos].Kenn=='R' && this.parent.Plan[xPos][yPos].MainType>=3000 && this.parent.Plan[xPos][yPos].MainType<=3006) {
				clickX=xPos;
				clickY=yPos;
				contextForm = new Dialog();
				contextForm.setLayout(new BoxLayout(BoxLayout.Y_AXIS));

				final Command cmdCancel=new Command(UIManager.getInstance().localize("cancel","Cancel"));
	    		Button   bCancel = new Button(UIManager.getInstance().localize("cancel","Cancel"));
	    		bCancel.addActionListener(new ActionListener() {
    	           public void actionPerformed(ActionEvent ae) {
    	               // Button event happened
    	        	   contextForm.dispatchCommand(cmdCancel,ae);
    	           }
    	       });
				contextForm.addCommand(cmdCancel);

				// A subtype above zero is treated as a locomotive ID on the cell, so the menu
				// offers selecting it, starting a route from here or deleting the train.
				if (this.parent.Plan[xPos][yPos].SubType>0) {
		    		Button bLok = new Button(UIManager.getInstance().localize("selectloc","Select locomotive"));
		    		bLok.addActionListener(new ActionListener() {
	    	           public void actionPerformed(ActionEvent ae) {
	    	               // Button event happened
	      	           		 if (parent.Plan[clickX][clickY].SubType>0) {
	    	        		  // The menu closes only if the parent accepts the ID; otherwise it
	    	        		  // stays open.
	    	        		  if (parent.SetID(parent.Plan[clickX][clickY].SubType)) {
	          	        	   parent.setCont(0);
	        	        	   contextForm.dispatchCommand(cmdCancel,ae);
	        	        	  }
	    	            	 } 
	    	           }
	    	       });
		    		Button  bStart = new Button(UIManager.getInstance().localize("selectstart","Select start..."));
		    		bStart.addActionListener(new ActionListener() {
	    	           public void actionPerformed(ActionEvent ae) {
	    	               // Button event happened
	    	        	   
	    	        	   startSelected=true;
	    	        	   routeStartX=clickX;
	    	        	   routeStartY=clickY;
	    	        	   parent.LocStartZiel=parent.Plan[clickX][clickY].SubType;
	    	        	   // The travel direction for the route is copied from the locomotive in
	    	        	   // LokList whose ID matches this cell; with no match, the previous
	    	        	   // direction is kept.
	    	        	   for(int i=0;i<parent.LokList.size();i++) { 
	    	   				if (((Lokomotive)parent.LokList.elementAt(i)).ID==parent.Plan[routeStartX][routeStartY].SubType) {
	    	   					if (((Lokomotive)parent.LokList.elementAt(i)).LokRichtung) {
	    	   						parent.LocStartZielRichtung="r";
	    	   					} else {
	    	   						parent.LocStartZielRichtung="f";
	    	   					}
	    	   				}
	    	        	   }
	    	        	   // Close the menu; the destination is chosen next.
	    	        	   contextForm.dispatchCommand(cmdCancel,ae);
	    	           }
	    	       });
		    		this.contextForm.addComponent(bLok);
		        	this.contextForm.addComponent(bStart);
		    		Button bDLok = new Button(UIManager.getInstance().localize("delZug","Delete train"));
		    		bDLok.addActionListener(new ActionListener() {
	    	           public void actionPerformed(ActionEvent ae) {
	    	        	 parent.sendMessage("[Command DeleteZugNr "+String.valueOf(clickX)+";"+String.valueOf(clickY)+"]");
	    	        	 clickX=-1;
	   	        	     clickY=-1;
	   	        	     contextForm.dispatchCommand(cmdCancel,ae);
	    	           }
	    	       });
		    		this.contextForm.addComponent(bDLok);
				}
				// Once a start is chosen, every later train menu offers this cell as the
				// destination until a route is requested.
				if (startSelected) {
		    		Button bZLok = new Button(UIManager.getInstance().localize("selectziel","Select destination..."));
		    		bZLok.addActionListener(new ActionListener() {
	    	           public void actionPerformed(ActionEvent ae) {
	    	               // Button event happened
	      	        	   // Two commands are sent to the server:
		      	           //  first LokState selects the locomotive,
		      	           //  then RouteList requests the route.
	    	        	   parent.sendMessage("[Command LokState "+String.valueOf(parent.LocStartZiel)+"]");
	    	        	   parent.sendMessage("[Command RouteList "+String.valueOf(routeStartX)+";"+String.valueOf(routeStartY)+";"+String.valueOf(clickX)+";"+String.valueOf(clickY)+"]");
	    	        	   
	    	        	   startSelected=false;
	    	        	   clickX=-1;
	   	        	       clickY=-1;
		        	       contextForm.dispatchCommand(cmdCancel,ae);
	    	           }
	    	       });
		    		this.contextForm.addComponent(bZLok);
				}
				// An empty cell offers to place the last used locomotive ID (parent.LastID) there,
				// plus the block options below.
				if (this.parent.Plan[xPos][yPos].SubType==0) {
		    		Button sLok = new Button(UIManager.getInstance().localize("setZug","Transfer train"));
		    		sLok.addActionListener(new ActionListener() {
	    	           public void actionPerformed(ActionEvent ae) {
	    	               // Button event happened
	    	        	  parent.sendMessage("[Command SetZugNr "+String.valueOf(clickX)+";"+String.valueOf(clickY)+";"+String.valueOf(parent.LastID)+"]");
	    	        	  clickX=-1;
		   	        	  clickY=-1;
		   	        	 contextForm.dispatchCommand(cmdCancel,ae);
	    	           }
	    	       });
		    		this.contextForm.addComponent(sLok);
	    		 // Remove block is offered only when the cell has a non-empty text, and each block
	    		 // option is hidden when that block is already set.
	    		 if (this.parent.Plan[xPos][yPos].Text!=null && this.parent.Plan[xPos][yPos].Text.equals("")==false) {
					Button bNOXZ = new Button(UIManager.getInstance().localize("switchNOXZ","Remove block"));
		    		bNOXZ.addActionListener(new ActionListener() {
	   	           public void actionPerformed(ActionEvent ae) {
	   	               // Button event happened
	   	        	  parent.sendMessage("[Command SetZNNoBlock "+String.valueOf(clickX)+";"+String.valueOf(clickY)+"]");
	   	        	  clickX=-1;
		   	          clickY=-1;
	        	      contextForm.dispatchCommand(cmdCancel,ae);
	   	           }
	   	       });
		    		this.contextForm.addComponent(bNOXZ);							
				}
				if ("X".equals(this.parent.Plan[xPos][yPos].Text)==false) {
					Button bX = new Button(UIManager.getInstance().localize("switchX","Block transit"));
		    		bX.addActionListener(new ActionListener() {
	    	           public void actionPerformed(ActionEvent ae) {
		    	               // Button event happened
	    	        		 parent.sendMessage("[Command SetZNX "+String.valueOf(clickX)+";"+String.valueOf(clickY)+"]");
	    	        	     clickX=-1;
	        	      		 clickY=-1;
         	          		contextForm.dispatchCommand(cmdCancel,ae);
	    	           }
	    	       });
		    		this.contextForm.addComponent(bX);
				} 
				if ("Z".equals(this.parent.Plan[xPos][yPos].Text)==false) {
				    Button bZ = new Button(UIManager.getInstance().localize("switchZ","Block destination"));
		    		bZ.addActionListener(new ActionListener() {
	    	           public void actionPerformed(ActionEvent ae) {
	    	               // Button event happened
	    	        	   parent.sendMessage("[Command SetZNZ "+String.valueOf(clickX)+";"+String.valueOf(clickY)+"]");
	    	        	   clickX=-1;
		   	        	   clickY=-1;
	     	      			contextForm.dispatchCommand(cmdCancel,ae);
	    	           }
	    	       });
		    		this.contextForm.addComponent(bZ);        // Nur anzeigen wenn keine Lok (SubType=0);
				}				
				}
				this.contextForm.addComponent(bCancel);
				if (contextForm.showPacked("Center", true).equals(cmdCancel)) {
				}					
			} else if (this.parent.Plan[xPos][yPos].Kenn=='R' || this.parent.Plan[xPos][yPos].Kenn=='T' || this.parent.Plan[xPos][yPos].Kenn==0) {
				
			} else
		        if (this.parent!=null) {
		         this.parent.hapFeedback();
			     this.parent.sendMessage("[Command MaDown "+String.valueOf(xPos)+";"+String.valueOf(yPos)+"]");
			     oldMaX=xPos;
			     oldMaY=yPos;
	            }
	        } catch (Exception ex) {}
	        }
			// Runs after every path through fire except the counter dialog: a cell pressed above
			// is released at once, so a tap sends MaDown followed directly by MaUp.
			if (oldMaX!=-1 && oldMaY!=-1) {
			     // Release the element that was pressed.
				 this.parent.sendMessage("[Command MaUp "+String.valueOf(oldMaX)+";"+String.valueOf(oldMaY)+"]");
				 oldMaX=-1;
				 oldMaY=-1;				
			}
		}

	/**
	 * A release first frees any pressed cell and ends the drag. It then converts the point to a
	 * cell: screen position minus the component origin, plus the offset, divided by Zoom and then
	 * by Gr. For example, X=110, origin 10, xOffset=60, Zoom=2, Gr=20 gives (100+60)/2/20 = cell
	 * 4.
	 */
	public void pointerReleased(int X, int Y) {
		if (oldMaX!=-1 && oldMaY!=-1) {
			     this.parent.sendMessage("[Command MaUp "+String.valueOf(oldMaX)+";"+String.valueOf(oldMaY)+"]");
			     oldMaX=-1;
			     oldMaY=-1;				
		} 
		

		// The view the drag left behind becomes the anchor for the next setZoom.
		startZoom();
		mode = NONE;

		float x = X - getAbsoluteX();
		float y = Y - getAbsoluteY();

		x = x + this.xOffset;
		y = y + this.yOffset;

		x = (x / this.Zoom);
		y = (y / this.Zoom);

		x = x / this.Gr;
		y = y / this.Gr;

		final double dist = Math.sqrt((start.x - X) * (start.x - X) + (start.y - Y) * (start.y - Y));
		// A release more than 32 screen pixels from the press point is treated as a drag, and no
		// cell is activated.
		if (dist > 8*4) { // Ignore mouse movement.								
			return;
		}

		final int xPos = (int) x;
		final int yPos = (int) y;
		
		fire(xPos,yPos);
	}

	/**
	 * The offset follows the finger from the offset saved at press time; after clamping, the new
	 * view becomes the zoom anchor.
	 */
	public void pointerDragged(int X, int Y) {
		if (mode == DRAG) {			
				xOffset= (this.startOffset.x - (X-start.x));
				yOffset= (this.startOffset.y - (Y-start.y));
				checkOffsetBorder();
				this.startZoom();
				repaint();
			}			
		}

	public void pointerPressed(int X, int Y) {
		if (oldMaX!=-1 && oldMaY!=-1) {
	        // Release a still pressed element before the new press.
			this.parent.sendMessage("[Command MaUp "+String.valueOf(oldMaX)+";"+String.valueOf(oldMaY)+"]");
			oldMaX=-1;
			oldMaY=-1;				
        }
		
		start.set(X, Y);

		// Saving the offset at press time lets pointerDragged compute each position from the total
		// drag distance rather than summing small steps.
		startOffset.set(xOffset, yOffset);

		zoomStartOffset.set(xOffset, yOffset);

		mode = DRAG;
	}

	public float getZoom() {
		return this.Zoom;
	}
	
	/**
	 * Restores a saved view: the offsets are given in unzoomed pixels and are multiplied by the
	 * clamped zoom. A zoom of -1 or NaN means no saved view and leaves everything unchanged.
	 */
	public void setStartUp(float Zoom,float xOff,float yOff) {
		if (Zoom==-1) {
           return;
		}
		if (Float.isNaN(Zoom)) {
          return;
		}
		this.Zoom=Zoom;
		float MinZoom=getMinZoom();
		if (this.Zoom > this.MaxZoom) { this.Zoom = this.MaxZoom; }
	    if (this.Zoom < MinZoom) { this.Zoom = MinZoom; }
	    myZoom.setValue(this.Zoom);
	    this.xOffset=xOff*this.Zoom;
	    this.yOffset=yOff*this.Zoom;
	    checkOffsetBorder();
	    // blockMa is set whenever one cell's zoomed size Gr*Zoom is below SymbolMin.
	    this.blockMa = this.Gr * this.Zoom < this.SymbolMin;
        this.repaint();
	}
	
	/**
	 * Must run before setZoom, since setZoom divides by ZoomStart and scales from zoomStartOffset.
	 */
	public void startZoom() {
        zoomStartOffset.set(xOffset, yOffset);
	    ZoomStart=Zoom;
	} 
	
	/**
	 * Clamps the zoom to the slider range and rescales the offsets about the component centre, so
	 * the point under the centre stays there. For example, width 200, anchor offset 100, ZoomStart
	 * 1 and Zoom 2 give (100+100)*2/1-100 = 300.
	 */
	public void setZoom(float Zoom) {
		this.Zoom=Zoom;
		float MinZoom=getMinZoom();
		if (this.Zoom > this.MaxZoom) { this.Zoom = this.MaxZoom; }
	    if (this.Zoom < MinZoom) { this.Zoom = MinZoom; }
	    this.xOffset = ((getWidth() / 2 + zoomStartOffset.x) * this.Zoom) / (this.ZoomStart) - getWidth() / 2;
	    this.yOffset = ((getHeight() / 2 + zoomStartOffset.y) * this.Zoom) / (this.ZoomStart) - getHeight() / 2;
	    myZoom.setValue(this.Zoom);

	    checkOffsetBorder();
	    this.blockMa = this.Gr * this.Zoom < this.SymbolMin;
        this.repaint();
	}
	
	/**
	 * A NaN offset is reset to 0 first, because the comparisons below are always false for NaN.
	 * The lower bound is applied last, so a plan smaller than the component ends up with an offset
	 * of 0 rather than a negative one.
	 */
	private void checkOffsetBorder() {
		if (Float.isNaN(this.xOffset)) {
			this.xOffset=0;
		}
		if (Float.isNaN(this.yOffset)) {
			this.yOffset=0;
		}
		
        float xMax = this.parent.PlanSpalten * this.Gr * this.Zoom;
        float yMax = this.parent.PlanZeilen * this.Gr * this.Zoom;

        if (xOffset + getWidth() > xMax) { xOffset = xMax - getWidth(); }
        if (yOffset + getHeight() > yMax) { yOffset = yMax - getHeight(); }
        if (xOffset <0) { xOffset = 0; }
        if (yOffset <0) { yOffset = 0; }

	}
}
