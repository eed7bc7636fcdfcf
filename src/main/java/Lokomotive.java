/*
 * Parses a semicolon-separated record into a locomotive with ID, name and two numbers. It holds
 * per-function icon and button tables and 29 measured speeds for each direction. Once setInfo has
 * filled those points, SpeedtoG and GtoSpeed convert between km/h and a 0–1000 step value by
 * linear interpolation, using LokRichtung to pick the table. The constructor creates the SollGSend
 * queue, so the queue methods work only on constructed objects. SpeedDifference then checks
 * incoming values against that queue of sent values.
 */
import java.util.Vector;

public class Lokomotive
{
	public String Name;
	public int ID;
	public int DNr;
	public int FDDNr;

	
	
	/**
	 * Hashes only ID, matching equals, so objects with the same ID count as one in hashed
	 * collections whatever their name.
	 */
	public int hashCode()
	{
   	 final int prime = 31;
   	 int result = 1;
   	 result = prime * result + ID;
   	 return result;
   	}
   	public boolean equals(Object obj)
   	{
   	 if (this == obj)
   	  return true;
   	 if (obj == null)
   	  return false;
   	 // Equality also needs the exact same runtime class, so a subclass instance never equals a
   	 // plain Lokomotive.
   	 if (getClass() != obj.getClass())
   	  return false;
   	 final Lokomotive other = (Lokomotive) obj;
   	 if (this.ID != other.ID)
   	  return false;
   	 return true;
	}


	
	
	/**
	 * All per-function arrays have 29 slots, for functions 0 to 28.
	 */
	public String[] LokFunktionen = new String[29]; 
	public int IconIndex[] = new int[29];
	/**
	 * -1 means no button assigned; the constructor sets this and setInfo replaces it for functions
	 * with an icon.
	 */
	public int ButtonIndex[] = new int[29];
	public boolean LokRichtung;
	public String[] FDFunktionen = new String[29];
	public int FDIconIndex[] = new int[29]; 
	public int FDButtonIndex[] = new int[29]; 
	public boolean FDRichtung;
	public String Beschreibung;
	int IstG = 0;
	int SollG = 0;
	double IstV = 0;
	double SollV = 0;
	/**
	 * Index i holds the speed at step i (0–28); setInfo stores the raw integers divided by 1000.
	 */
	public double [] MessPoints_Forward = new double[29];
	public double [] MessPoints_Backward = new double[29];
	
	// Ausgesendete SollG-Werte
	class SollG
	{
		public int Speed;
		public SollG(int speed)
		{
			this.Speed = speed;
		}
	}
	/**
	 * Holds sent values oldest first, at index 0; SpeedDifference trims it from the front.
	 */
	private Vector SollGSend;
	
	public void AddSollGSend(int speed)
	{
		SollGSend.addElement(new SollG(speed));
	}
	public void ClearSollGSend()
	{
		SollGSend.removeAllElements();
	}
	/**
	 * Looks for the first queued value equal to speed. On a hit it drops every older entry, keeps
	 * the match and returns false. With no match it empties the queue and returns true. Example:
	 * queue 10,20,30 and speed 20 leaves 20,30 and returns false; speed 40 empties it and returns
	 * true.
	 */
	public boolean SpeedDifference(int speed)
	{
		for(int i = 0;i < SollGSend.size();i++)
		{
			SollG b = (SollG)SollGSend.elementAt(i);
			if (b.Speed == speed) 
			{
				// Each removal shifts the rest down, so removing index 0 i times drops exactly the
				// i entries before the match.
				for(int j = 0; j < i; j++)
					SollGSend.removeElementAt(0);
				return false;
			}
		}
		SollGSend.removeAllElements();
		return true;
	}

	/**
	 * Uses fields 0, 1, 3 and 6 of the record. Fewer than seven fields throws
	 * ArrayIndexOutOfBoundsException, and a non-numeric number field throws NumberFormatException.
	 */
	Lokomotive(String s)
	{
		String temp2[] = null;
		temp2 = split(s, ";");
		ID = Integer.parseInt(temp2[0]);
		Name = temp2[1];
		DNr = Integer.parseInt(temp2[3]);
		FDDNr = Integer.parseInt(temp2[6]);
		SollGSend = new Vector();
		Beschreibung = "";
		for(int i = 0; i <= 28; i++)
		{
			ButtonIndex[i] = -1;
			FDButtonIndex[i] = -1;
		}
	}
	
	/**
	 * Adjacent or trailing separators yield empty strings, e.g. "1;a;;b" gives "1","a","","b";
	 * input without a separator gives a single element.
	 */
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
	* Gibt V-Max der Lok zurück, aufgerundet auf 20km/h
	* @return V-Max der Lok
	*/
	public int GetTachoMax()
	{
		// Takes the larger top point, truncates it and goes up to the next multiple of 20. An
		// exact multiple still goes up: 80 gives 100, and 95.5 gives 95/20 = 4, then 100.
		int x;
		
		if (this.MessPoints_Forward[28] > this.MessPoints_Backward[28])
		{
			x = (int)this.MessPoints_Forward[28];
		} else
		{
			x = (int)this.MessPoints_Backward[28];
		}
		x = x / 20;
		x = (x+1) * 20;
		return(x);

	}
	
	/**
	 * s[0] is skipped. s[1..58] hold forward/backward pairs per step. s[59..75] hold icons 0–16
	 * and s[76..92] the FD icons 0–16. With at least 117 entries, s[93..104] and s[105..116] hold
	 * functions 17–28.
	 */
	public void setInfo(String [] s)
	{
		int x = 1; 
		for(int i = 0; i < 29; i++)
		{
			MessPoints_Forward[i] = Integer.parseInt(s[(i*2)+1]) / 1000.0;
			MessPoints_Backward[i] = Integer.parseInt(s[(i*2)+2]) / 1000.0;
		}
		for(int i = 0; i < 17; i++)
		{
			IconIndex[i] = Integer.parseInt(s[59+i]);
			FDIconIndex[i] = Integer.parseInt(s[59+i+17]);
		}
		if (s.length >= 117) // Daten ohne Funktionen 17-28 mit 0 belegen
		{
			for(int i = 17; i < 29; i++)
			{
				IconIndex[i] = Integer.parseInt(s[59+17+i]);
				FDIconIndex[i] = Integer.parseInt(s[59+17+i+12]);
			}
		} else
		{
			for(int i = 17; i < 29; i++)
			{
				IconIndex[i] = 0;
				FDIconIndex[i] = 0;
			}
		}
		
		// Hands out button numbers 1 to 32 in order: first regular functions 1–28 with an icon,
		// then FD ones. Example: icons on functions 1 and 2 and FD function 1 give ButtonIndex 1
		// and 2 and FDButtonIndex 3. Past 32, slots keep their earlier value.
		for(int i = 1; i< 29; i++)
		{
			if ((IconIndex[i] > 0) && (x <= 32))
			{
				ButtonIndex[i] = x;
				x++;
			}
		}
		for(int i = 1; i< 29; i++)
		{
			if ((FDIconIndex[i] > 0) && (x <= 32))
			{
				FDButtonIndex[i] = x;
				x++;
			}
		}
		
		// Function 0 gets the fixed numbers 0 and 33, outside the 1–32 range.
		if (IconIndex[0] > 0) ButtonIndex[0] = 0;
		if (FDIconIndex[0] > 0) FDButtonIndex[0] = 33;
		
	}
	
	public String toString()
	{
		return Name + " (" + String.valueOf(DNr) + ")";
	}
	
	/**
	 * Gibt einen fahrstufenwert für gewünschte Geschwindigkeit zurück
	 * @param Speed Gewünschte Geschwindigkeit in km/h
	 * @return Benötigter GLOCO-Fahrstufenwert für gewünschte Geschwindigkeit
	 */
	public double SpeedtoG(double Speed)
	{
		if (Speed <= 0) return(0);
		double s = Speed;
		int FS28 = 0;
		if (this.LokRichtung) {
			if (s >= this.MessPoints_Forward[28]) return(1000); 
			for(int i = 1; i < 29; i++)
			{
				 if ((this.MessPoints_Forward[i-1] < s) && (s <= this.MessPoints_Forward[i]))
				 {
					 FS28 = i-1;
					 break;
				 }
			}
			double A = this.MessPoints_Forward[FS28+1]-this.MessPoints_Forward[FS28];
			return ((s-this.MessPoints_Forward[FS28]) / A + FS28)* 1000.0 / 28.0;
		} else
		{
			if (s >= this.MessPoints_Backward[28]) return(1000); 
			for(int i = 1; i < 29; i++)
			{
				 if ((this.MessPoints_Backward[i-1] < s) && (s <= this.MessPoints_Backward[i]))
				 {
					 FS28 = i-1;
					 break;
				 }
			}
			double A = this.MessPoints_Backward[FS28+1]-this.MessPoints_Backward[FS28];
			return ((s-this.MessPoints_Backward[FS28]) / A + FS28)* 1000.0 / 28.0;
		}
	}
	/**
	 * Gibt die Geschwindigkeit in km/h für einen gewünschten Speed zurück
	 * @param G Fahrstufenwert
	 * @return Gewünschte Geschwindigkeit in km/h
	 */
	public double GtoSpeed(int G)
	{
		// Converts the value to a fractional step, e.g. G=125 gives 3.5. Negative steps clamp to
		// 0. Below 28 it interpolates: p[3] + 0.5*(p[4]-p[3]). At G of 1000 or more it returns the
		// top point.
		double FS28 = G * 28.0  / 1000.0;
		if (FS28 < 0.0) FS28 = 0.0;
		if ((int)FS28 < 28)
		{
			double A;
			if (this.LokRichtung) 
			{
				A = this.MessPoints_Forward[(int)FS28+1]-this.MessPoints_Forward[(int)FS28];
				return this.MessPoints_Forward[(int)FS28] + A * (FS28 - (int)FS28);
			} else
			{
				A = this.MessPoints_Backward[(int)FS28+1]-this.MessPoints_Backward[(int)FS28];
				return this.MessPoints_Backward[(int)FS28] + A * (FS28 - (int)FS28);
			}
		} else
		{
			if (this.LokRichtung) 
				return this.MessPoints_Forward[28];
			else
				return this.MessPoints_Backward[28];
		}
		
	}

}
