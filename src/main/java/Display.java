/*
 * Shows a genetic algorithm's progress in one panel with two CardLayout cards: a JFreeChart image
 * in a label above a row of status labels, and a GridDisplay. Either initXYGraph or
 * initScatterGraph must build the chart before updateGraphValue adds points. Each updateGraphImage
 * call renders the whole chart into the label's icon, so new points appear only then. The scatter
 * chart's axis fields are shared by the click handler, the wheel handler and the zoom methods,
 * which narrow or widen the ranges around the point under the cursor. Grid calls pass straight to
 * the GridDisplay.
 */
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.TextAnchor;

class Display extends JPanel {

	/**
	 * Keys under which the chart card and the grid card are added to the CardLayout; the graph
	 * card, added first, is the one shown at start.
	 */
	public static final String GRAPH = "1";
	public static final String GRID = "2";
	
	public ExcelHandler excelHandler; 
	
	private int graphWidth;
	private int graphHeight;
	private JFreeChart chart;
	private XYPlot plot;
	private XYDataset dataset1;
	private XYDataset dataset2;
	private XYLineAndShapeRenderer renderer;
	private NumberAxis domainAxis;
	private NumberAxis rangeAxis;
	private ScatterXYItemLabelGenerator generator;
	private BufferedImage image;
	private JPanel graphPanel;
	private JPanel graphContainer;
	private JPanel gridContainer;
	private JPanel statusPanel;
	
	private GridDisplay gridPanel;
	public boolean shrink = false;
	public boolean autoZoom = true;
	/**
	 * Off by default, so the wheel listener ignores every event until a caller sets it.
	 */
	public boolean enableMouseWheelZoom = false;
	
	private JLabel lblChart;
	private JLabel lblBestSoFar;
	private JLabel lblEvaluationCount;
	private JLabel lblGeneration;
	
	public boolean isDisplayDiversity = true; 

	public Display(int graphWidth, int graphHeight, ExcelHandler excelHandler) {
		super();

		this.graphWidth = graphWidth;
		this.graphHeight = graphHeight;

		lblChart = new JLabel();
		lblBestSoFar = new JLabel();
		lblEvaluationCount = new JLabel();
		lblGeneration = new JLabel();
		lblChart.addMouseWheelListener(new MouseWheelListener(){
			@Override
			public void mouseWheelMoved(MouseWheelEvent event) {
				if(enableMouseWheelZoom){
					// A wheel step away from the user (rotation -1) halves the visible span and
					// one toward the user (+1) doubles it; any other rotation keeps the
					// coefficient 1, so the ranges stay put but the chart is still rendered again.
					double zoomCoEff = 1;
					if(event.getWheelRotation() == -1){
						zoomCoEff = 0.5d;
					}else if(event.getWheelRotation() == 1){
						zoomCoEff = 2d;
					}
					zoomGraph(zoomCoEff,event.getX(),event.getY());
				}
			}
		});
		// A click toggles auto range on both axes. The axes are only assigned in initScatterGraph,
		// so a click on the line chart before any scatter chart does nothing.
		lblChart.addMouseListener(new MouseListener(){
			@Override
			public void mouseClicked(MouseEvent e) {
				if(domainAxis == null) return;
				autoZoom = !autoZoom;
				if(autoZoom){
					domainAxis.setAutoRange(true);
					rangeAxis.setAutoRange(true);			
				}else{
					domainAxis.setAutoRange(false);
					rangeAxis.setAutoRange(false);
				}
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				
			}

			@Override
			public void mouseExited(MouseEvent e) {
				
			}

			@Override
			public void mousePressed(MouseEvent e) {
				
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				
			}
			
		});
		graphPanel = new JPanel();
		graphPanel.add(lblChart);
		
		graphContainer = new JPanel();
		graphContainer.setLayout(new BoxLayout(graphContainer,BoxLayout.Y_AXIS));
		statusPanel = new JPanel(new FlowLayout());
		statusPanel.add(lblBestSoFar);
		statusPanel.add(lblGeneration);
		statusPanel.add(lblEvaluationCount);
		graphContainer.add(graphPanel);
		graphContainer.add(statusPanel);
	
		gridContainer = new JPanel();
		gridContainer.setLayout(new BoxLayout(gridContainer,BoxLayout.Y_AXIS));
		gridPanel = new GridDisplay();
		gridPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
		gridContainer.add(gridPanel);
	
		setLayout(new CardLayout());
		add(graphContainer,GRAPH);
		add(gridContainer,GRID);
	
		this.excelHandler = excelHandler;
		
	}

	/**
	 * Builds the line chart of fitness per generation. The order of the series in dataset1 fixes
	 * the indices callers pass to updateGraphValue: 0 is Best and 1 is Mean. The axis fields used
	 * for zooming are assigned only by initScatterGraph, not here.
	 */
	public void initXYGraph(){		
		dataset1 = new XYSeriesCollection();
		((XYSeriesCollection) dataset1).addSeries(new XYSeries("Best"));
		((XYSeriesCollection) dataset1).addSeries(new XYSeries("Mean"));
		
		// With diversity shown, a second dataset holds a single series, index 0, which is drawn
		// against the second range axis.
		if(isDisplayDiversity){
			dataset2 = new XYSeriesCollection();
			((XYSeriesCollection) dataset2).addSeries(new XYSeries("Global Diversity"));
		}
		
		// create the chart
		chart = ChartFactory.createXYLineChart("Single Objective", // chart title 
		    "Generation", // x axis label
		    "Best Fitness Value", // y axis label
		    dataset1, // data
		    PlotOrientation.VERTICAL,
		    true, // include legend
		    true, // tooltips
		    false // urls
		);
	
		XYPlot plot = chart.getXYPlot();

		// The plot's single range axis is replaced by two: index 0, which dataset1 uses by
		// default, for fitness, and index 1 for diversity.
		ValueAxis[] axis = new ValueAxis[2];
		axis[0] = new NumberAxis("Best Fitness Value");
		axis[1] = new NumberAxis("Diversity");
		plot.setRangeAxes(axis);
		
		if(isDisplayDiversity){
			plot.setDataset(1, dataset2);
			plot.mapDatasetToRangeAxis(1, 1);
			// The second dataset gets its own renderer, whose series 0 is drawn as a green line
			// without point shapes.
			plot.setRenderer(1,new XYLineAndShapeRenderer());	
			
			XYItemRenderer ren=plot.getRendererForDataset(dataset2);
			((XYLineAndShapeRenderer)ren).setSeriesShapesVisible(0, false);
			ren.setSeriesPaint(0, Color.GREEN);
			
		}
				
	}

	/**
	 * Builds the two-objective scatter chart with one series; passing false as autoSort keeps
	 * points in the order they are added instead of sorting them by x.
	 */
	public void initScatterGraph(double[] lowerRange, double[] upperRange){
		// create a dataset...
		dataset1 = new XYSeriesCollection();
		((XYSeriesCollection) dataset1).addSeries(new XYSeries("Fitness Rank",false));
		
		// create the chart
		chart = ChartFactory.createScatterPlot("Multiple Objective", // chart title
				"Fn1",                      // x axis label 
	            "Fn2",                      // y axis label 
	            dataset1,                  // data
	            PlotOrientation.VERTICAL,
	            true,                     // include legend
	            true,                     // tooltips 
	            false                     // urls 
	    );
		
		plot = chart.getXYPlot();
			
		// The zoom methods and the click toggle all act on these two axes.
		domainAxis = (NumberAxis) plot.getDomainAxis();
		rangeAxis = (NumberAxis) plot.getRangeAxis();
		
		// With autoZoom off, both arrays need at least two entries: entry 0 bounds Fn1 and entry 1
		// bounds Fn2.
		if(!autoZoom){
			domainAxis.setRange(lowerRange[0],upperRange[0]);
			rangeAxis.setRange(lowerRange[1],upperRange[1]);			
		}
		
		// Every point gets a text label from ScatterXYItemLabelGenerator, placed to its upper
		// right; setOptimizer later hands that generator its optimizer.
		renderer = (XYLineAndShapeRenderer) plot.getRenderer();
		generator = new ScatterXYItemLabelGenerator();
		
		renderer.setBasePositiveItemLabelPosition(new ItemLabelPosition(ItemLabelAnchor.OUTSIDE2,TextAnchor.BOTTOM_LEFT));
		renderer.setBaseItemLabelGenerator(generator);
		renderer.setBaseItemLabelsVisible(true);
		
	}
	
	
	/**
	 * @param zoomCoEff smaller value will zoom in the axis (0.5d for example) and vice versa
	 */	
	public void zoomGraph(double zoomCoEff, int x, int y){	
		// pixel offsets of the plot area within the chart image
		int xOffset = 40;
		int yLowerOffset = 65;
		int yUpperOffset = 27;
		// A wheel event left of the plot area and above the bottom margin zooms the y axis, with
		// the pixel row mapped linearly onto the axis. With graphHeight 500 the plot spans 500 -
		// 65 - 27 = 408 pixels, so y = 260 lies 175 pixels above the plot's bottom, and on a range
		// of 0 to 100 it gives yValue = 100 / 408 * 175, about 42.9.
		if(x < xOffset && y < graphHeight - yLowerOffset){
			double upperBound = rangeAxis.getRange().getUpperBound();
			double lowerBound = rangeAxis.getRange().getLowerBound();
			
			double yValue = (upperBound-lowerBound)/(graphHeight - yLowerOffset - yUpperOffset)*(graphHeight - yLowerOffset - y) + lowerBound;
			
			setRangeAxis(zoomCoEff,yValue);
		}
		// Below the bottom margin and right of the left margin the x axis zooms instead. The two
		// conditions exclude each other, so events inside the plot area change no range. With
		// graphWidth 600 and a domain of 0 to 10, x = 320 maps to 10 / 560 * 280 = 5.
		if(y > graphHeight - yLowerOffset && x > xOffset){
			double upperBound = domainAxis.getRange().getUpperBound();
			double lowerBound = domainAxis.getRange().getLowerBound();
			
			double xValue = (upperBound-lowerBound)/(graphWidth - xOffset)*(x - xOffset) + lowerBound;
			
			setDomainAxis(zoomCoEff,xValue);
		}
		updateGraphImage();
	}
	
	/**
	 * Scales the distance from xValue to each bound by zoomCoEff, so the value under the cursor
	 * stays in place. From a domain of 0 to 10 with xValue 4, zoomCoEff 2 gives -4 to 16 and 0.5
	 * gives 2 to 7.
	 */
	public void setDomainAxis(double zoomCoEff,double xValue){
		double upperBound = domainAxis.getRange().getUpperBound();
		double lowerBound = domainAxis.getRange().getLowerBound();
		domainAxis.setRange(xValue - (xValue-lowerBound)*zoomCoEff ,xValue+(upperBound-xValue)*zoomCoEff);		
	}
	
	/**
	 * Same scaling on the y axis: yValue 42.9 on a range of 0 to 100 with zoomCoEff 0.5 gives
	 * 21.45 to 71.45.
	 */
	public void setRangeAxis(double zoomCoEff,double yValue){
		double upperBound = rangeAxis.getRange().getUpperBound();
		double lowerBound = rangeAxis.getRange().getLowerBound();
		
		rangeAxis.setRange(yValue - (yValue-lowerBound)*zoomCoEff,yValue + (upperBound-yValue)*zoomCoEff);
	}
	
	/**
	 * Clears a series of dataset1 only; the diversity series in dataset2 is not reached by this
	 * method.
	 */
	public void clearGraphValue(int serieIndex){
		List series = ((XYSeriesCollection) dataset1).getSeries();
		((XYSeries)series.get(serieIndex)).clear();
	}
	
	/**
	 * Dataset 1 selects the diversity dataset and every other value selects the main one. The
	 * label changes only on the next updateGraphImage.
	 */
	public void updateGraphValue(int dataset, int serieIndex, double x, double y){
		List series = null;
		switch(dataset){
		case 0: series = ((XYSeriesCollection) dataset1).getSeries(); break;
		case 1: series = ((XYSeriesCollection) dataset2).getSeries(); break;
		default: series = ((XYSeriesCollection) dataset1).getSeries(); break;
		}			
		((XYSeries)series.get(serieIndex)).add(x, y);	
	}
	
	/**
	 * Sizes this panel to xSpace * range wide and ySpace * (range + 4) high. Capping the grid's
	 * maximum width at range cells keeps BoxLayout from stretching it wider, while its maximum
	 * height stays as it was.
	 */
	public void initialiseGridData(int[][] data, int range){
		gridPanel.initialiseGridData(data, range);

		if(shrink){
			System.out.println("Unimplemented");
		}else{
			setPreferredSize(new Dimension(GridDisplay.xSpace * range,
					GridDisplay.ySpace * (range+4)));

			gridPanel.setMaximumSize(new Dimension(range*GridDisplay.xSpace, gridPanel.getMaximumSize().height));
		}
	}

	public void initialisePopulation(int popSize){
		gridPanel.initialisePopulation(popSize);
	}
	
	public void clearGridValue(){
		gridPanel.resetGridData();
	}
	
	public void updateGridValue(int x, int y){
		updateGridValue(x, y, GridDisplay.POPULATION_TYPE);
	}
	
	public void updateGridValue(int x, int y, int type){
		if(type == GridDisplay.BLANK_TYPE){
			gridPanel.setBlank(x,y);
		}else if(type == GridDisplay.BEST_SO_FAR_TYPE){
			gridPanel.setBestSoFar(x, y);
		}else if(type == GridDisplay.ACTIVE_TYPE){
			gridPanel.setActive(x, y);
		}else if(type == GridDisplay.PRODUCT_TYPE){
			gridPanel.setProduct(x, y);
		}else if(type == GridDisplay.NEXT_GENERATION_TYPE){
			gridPanel.setNextGeneration(x, y);
		}else{
			gridPanel.setPopulation(x, y);			
		}
	}
	
	public void updateActiveIndex(int activeIndex){
		gridPanel.activeIndex = activeIndex;
	}
	
	/**
	 * Genome i's first two genes become its grid coordinates, so every chromosome needs at least
	 * two entries.
	 */
	public void updatePopulation(ArrayList<Genome<int[]>> population){
		for(int i=0; i<population.size(); i++){
			Genome<int[]> genome = population.get(i);
			gridPanel.setPopulationData(i,genome.chromosome[0], genome.chromosome[1]);
		}
	}
	
	/**
	 * If rendering throws IllegalArgumentException, the label keeps its previous image.
	 */
	public void updateGraphImage(){
		try{
			image = chart.createBufferedImage(graphWidth, graphHeight); 
	        lblChart.setIcon(new ImageIcon(image));
		}catch(IllegalArgumentException e){
			
		}
	}
	
	/**
	 * Each two-argument form passes null for the value it lacks, and null empties that label's
	 * text.
	 */
	public void updateAlgorithmStatus(int generationNo, int evaluationCount){
		updateAlgorithmStatus(null,generationNo,evaluationCount);
	}
	
	public void updateAlgorithmStatus(double bestSoFar, int evaluationCount){
		updateAlgorithmStatus(bestSoFar,null,evaluationCount);
	}
	
	public void updateAlgorithmStatus(Double bestSoFar, Integer generationNo, Integer evaluationCount){
		if(bestSoFar != null) lblBestSoFar.setText("Best So Far : " + bestSoFar);
		else lblBestSoFar.setText("");
		if(generationNo != null) lblGeneration.setText("Generation : " + generationNo);
		else lblGeneration.setText("");
		if(evaluationCount != null) lblEvaluationCount.setText(" Evaluation Count : " + evaluationCount);
		else lblEvaluationCount.setText("");
	}
	
	/**
	 * The generator exists only after initScatterGraph has run.
	 */
	public void setOptimizer(MultiObjectiveRealCodedGeneticAlgorithm morcga){
		generator.setOptimizer(morcga);
	}
	
	/**
	 * Renders a fresh image rather than returning the one on screen, so a saved image reflects the
	 * chart's current data and axes.
	 */
	public ImageIcon getGraphImage(){
		image = chart.createBufferedImage(graphWidth, graphHeight);
		return new ImageIcon(image);
	}
}
