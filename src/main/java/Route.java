public class Route
{
	public int ID;
	public String Text;
	
	public Route(int id,String text)
	{
		ID = id;
		Text = text;
	}
	
	/**
	 * List displays show the route text.
	 */
	public String toString()
	{
		return Text;
	}
}
