/*
 * Holds one grid cell's label and its two colors: the main color fills the whole cell and the
 * optional sub color marks a corner.
 */
import java.awt.Color;

class GridData
{
	public String text;
	public Color mainColor;
	public Color subColor;
	
	public GridData(String text, Color color)
	{
		this.text = text;
		this.mainColor = color;
	}

	public void setText(String text)
	{
		this.text = text;		
	}
	
	public void setMainColor(Color color)
	{
		this.mainColor = color;
	}
	
	public void setSubColor(Color color)
	{
		this.subColor = color;
	}
	
}
