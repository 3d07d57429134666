/*
 * Draws an integer grid as colored, labeled squares and, when the algorithm's step detail flag is
 * on, a row of population markers above it. Each marker is shaded by its cell's value and linked
 * to that cell by a line. Callers must call initialiseGridData first, because every other method
 * indexes the cell array it creates. The set methods only recolor cells; the changes show on the
 * next paint.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

class GridDisplay extends JPanel
{
	public static int BLANK_TYPE = 0;
	public static int POPULATION_TYPE = 1;
	public static int BEST_SO_FAR_TYPE = 2;
	public static int ACTIVE_TYPE = 3;
	public static int PRODUCT_TYPE = 4;
	public static int NEXT_GENERATION_TYPE = 5;
	
	public static Color BEST_SO_FAR_COLOR = Color.GREEN;
	public static Color POPULATION_COLOR = Color.RED;
	public static Color BLANK_COLOR = Color.WHITE;
	public static Color ACTIVE_COLOR = Color.CYAN;
	public static Color PRODUCT_COLOR = Color.ORANGE;
	public static Color NEXT_GENERATION_COLOR = Color.ORANGE;
	
	public static int xSpace = 25;
	public static int ySpace = 25;
	public static int xSize = 20;
	public static int ySize = 20;
	
	private GridData[][] data ;
	public int[][] population ;
	public int activeIndex = 0;
	public int range;
	
	public GridDisplay() {
	  super();	  
	}
	
	public void initialiseGridData(int[][] data, int range)
	{
		this.range = range;
		// Needs at least one row, since the column count is read from data[0].
		this.data = new GridData[data.length][data[0].length];
		
		for(int i =0 ;i<data.length ;++i)
		{
			for(int j=0;j<data[0].length;++j)
			{
				
				this.data[i][j] = new GridData(data[i][j]+"",BLANK_COLOR);
			}
		}		
		// An empty population keeps the marker loops in paint from running until
		// initialisePopulation sizes it.
		this.population = new int [0][2];
	}
	
	
	public void initialisePopulation(int popSize)
	{		
		population = new int[popSize][2];
	}
	public void setPopulationData(int index,int x, int y)
	{	
		population[index][0] = x;
		population[index][1] = y;
	}
	
	public void resetGridData()
	{
		for(int i =0 ;i<data.length ;++i)
		{
			for(int j=0;j<data[0].length;++j)
			{
				setBlank(i,j);
			}
		}			
	}
	
	public void setBlank(int x, int y)
	{
		// Only setBlank clears the sub color; the other main-color setters leave any
		// next-generation mark in place.
		data[x][y].setMainColor(BLANK_COLOR);
		data[x][y].setSubColor(null);		
	}
	
	public void setPopulation(int x, int y)
	{
		data[x][y].setMainColor(POPULATION_COLOR);		
	}
	
	public void setBestSoFar(int x, int y)
	{
		data[x][y].setMainColor(BEST_SO_FAR_COLOR);		
	}
	
	public void setActive(int x, int y)
	{
		data[x][y].setMainColor(ACTIVE_COLOR);		
	}
	
	public void setProduct(int x, int y)
	{
		data[x][y].setMainColor(PRODUCT_COLOR);		
	}
	
	public void setNextGeneration(int x, int y)
	{
		// Sets the sub color rather than the main color, so a cell can show both its state and a
		// next-generation mark.
		data[x][y].setSubColor(NEXT_GENERATION_COLOR);	
	}
	
	public void paint(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g;
		super.paint(g);		
		
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);			
		
		//draw grid
		for(int i =0 ;i<data.length ;++i)
		{
			// The first index runs along x and the second along y, so cell (0,0) is drawn at
			// (25,75); the +3 row offset leaves room for the marker row at y=25.
			for(int j=0;j<data[0].length;++j)
			{
				g2.setPaint(data[i][j].mainColor);
				g2.fill(new Rectangle2D.Double((i+1)*xSpace,(j+3)*ySpace,xSize,ySize));
				if(data[i][j].subColor != null)
				{
					g2.setPaint(data[i][j].subColor);
					// The sub-color square is half size and sits 5 pixels in from the cell's left
					// edge.
					g2.fill(new Rectangle2D.Double((i+1.2)*xSpace,(j+3)*ySpace,xSize/2,ySize/2));
				}
				g2.setPaint(Color.BLACK);
				g2.drawString(data[i][j].text,(i+1)*xSpace,(j+3)*ySpace+ySize);
				
			}
		}		
		
		if(GeneticAlgorithm.STEP_DETAIL)
		{
				
			for(int i =0 ;i<population.length;++i)
			{
				// The cell text must parse as a number; for example, text "30" with range 60 gives
				// brightness 0.5, a mid gray, and a value of 0 gives black.
				float fitnessRatio = Float.parseFloat(data[population[i][0]][population[i][1]].text) /range;
				//draw the active ball
				if(i==activeIndex)
				{
					g2.setPaint(Color.GREEN);
					// A green square 2 pixels larger on each side is drawn first, so the active
					// marker shows a green border.
					g2.fill(new Rectangle2D.Double((i+1)*xSpace -2,ySpace-2,xSize+4,ySize+4));
				}
				// fill the ball with color according to the fitness
				g2.setPaint(Color.getHSBColor(0,0,fitnessRatio));
				g2.fill(new Rectangle2D.Double((i+1)*xSpace,ySpace,xSize,ySize));
				
			}
			//draw the lines
			for(int i =0 ;i<population.length;++i)
			{
				g2.setPaint(Color.BLACK);
				// Joins a point inside marker i to a point inside the grid cell whose coordinates
				// are stored for that member.
				g2.drawLine((int)((i+1+0.4)*xSpace),(int)((1.4)*ySpace), (int)((population[i][0]+1+0.5)*xSpace),(int)((population[i][1]+3+0.3)*ySpace));
			}			
		}		
	}			

}
