/**
 * Plain data holder for one plan element; type codes default to 23 and 15.
 */
public class PlanElement
{
	public char Kenn;
	public int MainType = 23;
	public int SubType = 15;
	public String Text;
	public int Beleg = 0;
}
