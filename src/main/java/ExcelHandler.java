/*
 * Records genetic algorithm runs in a spreadsheet that must already exist, using the jxl library.
 * A method reads the workbook, opens a writable copy over the same file, adds cells to its first
 * sheet and writes the copy back. printParameter appends a row of settings and results and can
 * save the chart as a JPEG linked from that row, while printVerticleParameter fills the first
 * empty column with per-generation counts. Both take the static WRITING flag through startWriting
 * before touching the file and clear it in finally, so writers from any instance run one after
 * another.
 */
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import jxl.Cell;
import jxl.Workbook;
import jxl.read.biff.BiffException;
import jxl.write.DateFormat;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableHyperlink;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

class ExcelHandler{

	public static String fs = System.getProperty("file.separator");
	
	/**
	 * Both paths are relative to the working directory; if the workbook is missing, getWorkbook
	 * throws, the exception is only printed and no row is written.
	 */
	private static String EXCEL_OUTPUT_PATH = "." + fs + "Experimental Results.xls";
	private static String GRAPH_OUTPUT_PATH = "." + fs + "Experimental Graph" + fs;

	public static volatile boolean WRITING = false;
	
	private SimpleDateFormat simpleDateFormat;
	private DateFormat customDateFormat;
	private Date now;
	
	/**
	 * NORMAL and GRID choose what printGraphImage draws; SELECTIVE_PRESSURE makes printParameter
	 * write a take-over time column and save no image.
	 */
	public static int NORMAL = 0;
	public static int GRID = 1;
	public static int SELECTIVE_PRESSURE = 2;
	
	public ExcelHandler(){
		// Second-precision timestamp used as the image file name.
		simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");	
		customDateFormat = new DateFormat ("dd MMM yyyy HH:mm:ss");		

	}
	
	/**
	 * Checks and sets WRITING in one step, so two handlers on different threads can't both take it.
	 */
	private static synchronized boolean startWriting(){
		if(WRITING) return false;
		WRITING = true;
		return true;
	}
	
	/**
	 * Polls every ten seconds until the flag is free; an interrupted sleep is printed and the wait
	 * goes on.
	 */
	public synchronized void printParameter(GeneticAlgorithm<?> ga, int resultType, boolean printGraph){
		while(!startWriting()){
			System.out.println("wait");
			try {				
				Thread.sleep(10*1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}		
		try {
			
			System.out.println("read");
			
			Workbook workbook = Workbook.getWorkbook(new File(EXCEL_OUTPUT_PATH));
			WritableWorkbook copy = Workbook.createWorkbook(new File(EXCEL_OUTPUT_PATH), workbook);		
			WritableSheet sheet = copy.getSheet(0);

			// find the first empty row: double until an empty one is hit, then bisect
			int offset = 1000000;
			int index;
			int column = 0;
			// Row 0 is never probed, and the bisection only finds the right row when filled rows
			// run without gaps from row 1. With rows 1 to 5 filled, the probes hit 1, 2 and 4 and
			// find row 8 empty; bisecting from 4 to 8 checks 6 (empty, so end is 6) and then 5
			// (filled, so start is 5), leaving index 6.
			for(index=1;index<offset;index*=2){
				Cell cell = sheet.getCell(0, index);
				String content = cell.getContents();
				
				if(content.equals("")){
					int start = index/2;
					int end = index;
					
					while(end - start != 1){
						int positionInBetween = (end+start)/2;
						cell = sheet.getCell(0, positionInBetween);
						content = cell.getContents();
						
						if(content.equals("")){
							end = (end+start)/2;
						}else{
							start = (end+start)/2;
						}
					}
					index = end;
					break;
				}
			}
			
			// The date cell and the image file name share this one timestamp.
			now = Calendar.getInstance().getTime();
			WritableCellFormat dateFormat = new WritableCellFormat(customDateFormat);
			String fileName = GRAPH_OUTPUT_PATH + simpleDateFormat.format(now) + ".jpg";

			DateTime dateCell = new DateTime(column++, index, now, dateFormat);
			
			sheet.addCell(dateCell);

			Label label = new Label(column++, index, ga.PROBLEM_NAME);
			sheet.addCell(label);
			
			jxl.write.Number n = new jxl.write.Number(column++, index, ga.SEED);
			sheet.addCell(n);
			
			label = new Label(column++, index, GeneticAlgorithm.SELECTION_METHOD_NAME[ga.SELECTION_METHOD]);
			sheet.addCell(label);
			
			// Method 1 records POOL_SIZE and method 2 records SELECTIVE_PROBABILITY; any other
			// method leaves the cell empty so later columns stay aligned.
			switch(ga.SELECTION_METHOD){
			case 0:
				column++;
				break;
			case 1:
				n = new jxl.write.Number(column++, index, ga.POOL_SIZE);
				sheet.addCell(n);
				break;
			case 2:
				n = new jxl.write.Number(column++, index, ga.SELECTIVE_PROBABILITY);
				sheet.addCell(n);
				break;
			default:
				column++;
				break;
			}
			
			label = new Label(column++, index, GeneticAlgorithm.STRUCTURE_NAME[ga.STRUCTURE]);
			sheet.addCell(label);

			// A two dimensional population is stored as "X x Y".
			if(ga.STRUCTURE == GeneticAlgorithm.CELLULAR2D){
				label = new Label(column++, index,ga.populationSizeX + " x " + ga.populationSizeY);
				sheet.addCell(label);
			}else{
				n = new jxl.write.Number(column++, index, ga.populationSize);
				sheet.addCell(n);
			}
			// Cellular 1D stores the selection pattern and cellular 2D stores L plus
			// neighborhoodSize * 4 + 1, so neighborhoodSize 1 gives L5; other structures leave the
			// cell empty.
			if(ga.STRUCTURE == GeneticAlgorithm.CELLULAR1D){
				label = new Label(column++, index,BitStringGenome.printArray(ga.selectionPattern));
				sheet.addCell(label);
			}else if(ga.STRUCTURE == GeneticAlgorithm.CELLULAR2D){
				label = new Label(column++, index, "L" + (ga.neighborhoodSize*4 + 1));
				sheet.addCell(label);				
			}else{
				column++;
			}
			
			label = new Label(column++, index, GeneticAlgorithm.SELECTION_SCHEME_NAME[ga.SELECTION_SCHEME]);
			sheet.addCell(label);

			// Only these two schemes write a parameter cell, and no column is skipped otherwise,
			// so for other schemes every later cell sits one column further left.
			if(ga.SELECTION_SCHEME == GeneticAlgorithm.POLYNOMIAL_SELECTION){
				n = new jxl.write.Number(column++, index, ga.POLYNOMIAL_PARAMETER);
				sheet.addCell(n);
			}else if(ga.SELECTION_SCHEME == GeneticAlgorithm.CENTRIC_SELECTION){
				n = new jxl.write.Number(column++, index, ga.CENTRIC_PARAMETER);
				sheet.addCell(n);
			}
			
			// Yields one of four texts: both if better, one if better, always both or always one.
			String s = "";
			if(ga.REPLACE_BOTH_CHILD){
				s += "both";
			}else{
				s += "one";
			}
			if(ga.REPLACE_IF_BETTER){
				s += " if better";
			}else{
				s = "always " +  s;
			}
			label = new Label(column++, index, s);
			sheet.addCell(label);
			
			n = new jxl.write.Number(column++, index, ga.MUTATION_RATE);
			sheet.addCell(n);

			n = new jxl.write.Number(column++, index, ga.CROSSOVER_RATE);
			sheet.addCell(n);
			
			n = new jxl.write.Number(column++, index, ga.ELITE);
			sheet.addCell(n);
			
			n = new jxl.write.Number(column++, index, ga.chromosomeSize);
			sheet.addCell(n);
			
			n = new jxl.write.Number(column++, index, ga.generationSize);
			sheet.addCell(n);
			
			// Selective pressure runs must be TestSelectivePressure instances; they record
			// take-over time in place of best fitness, generations used and evaluation count.
			if(resultType != SELECTIVE_PRESSURE){
				n = new jxl.write.Number(column++, index, ga.BEST_SO_FAR);
				sheet.addCell(n);
				
				n = new jxl.write.Number(column++, index, ga.generationUsed);
				sheet.addCell(n);
				
				n = new jxl.write.Number(column++, index, ga.evaluationCount);
				sheet.addCell(n);
			}else{				
				n = new jxl.write.Number(column++, index, ((TestSelectivePressure) ga).takeOverTime);
				sheet.addCell(n);				
			}		
						
			// Selective pressure runs draw no chart, so they save no image.
			if(printGraph && resultType != SELECTIVE_PRESSURE){
				File graphFile = printGraphImage(ga.output,fileName, resultType);
				// The link to the saved image goes in the column after the last value.
				WritableHyperlink hyperlink = new WritableHyperlink(column++,index,graphFile);
				sheet.addHyperlink(hyperlink);
			}
			copy.write();
			copy.close();
			workbook.close();
			System.out.println("write");
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RowsExceededException e) {
			e.printStackTrace();
		} catch (WriteException e) {
			e.printStackTrace();
		} catch (BiffException e) {
			e.printStackTrace();
		} finally {
			// Cleared even when the write fails, so waiting writers can go ahead.
			WRITING = false;
		}
	}	
	
	
	/**
	 * Uses the same locking and file handling as printParameter, but searches row 0 for the first
	 * empty column from column 1 on. It writes bestCountLog down that column, one row per
	 * generation starting at row 0, so ga must be a TestSelectivePressure whose log holds at least
	 * generationSize entries.
	 */
	public synchronized void printVerticleParameter(GeneticAlgorithm<?> ga, int resultType, boolean printGraph){
		while(!startWriting()){
			System.out.println("wait");
			try {				
				Thread.sleep(10*1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}		
		try {
			System.out.println("read");
			
			Workbook workbook = Workbook.getWorkbook(new File(EXCEL_OUTPUT_PATH));
			WritableWorkbook copy = Workbook.createWorkbook(new File(EXCEL_OUTPUT_PATH), workbook);		
			WritableSheet sheet = copy.getSheet(0);

			// find the first empty column: double until an empty one is hit, then bisect
			int offset = 1000000;
			int index;
			int row = 0;
			for(index=1;index<offset;index*=2){
				Cell cell = sheet.getCell(index,0);
				String content = cell.getContents();
				
				if(content.equals("")){
					int start = index/2;
					int end = index;
					
					while(end - start != 1){
						int positionInBetween = (end+start)/2;
						cell = sheet.getCell(positionInBetween, 0);
						content = cell.getContents();
						
						if(content.equals("")){
							end = (end+start)/2;
						}else{
							start = (end+start)/2;
						}
					}
					index = end;
					break;
				}
			}
			
			for(int i=0; i<ga.generationSize; i++){
				jxl.write.Number n = new jxl.write.Number(index,row++, ((TestSelectivePressure) ga).bestCountLog[i]);
				sheet.addCell(n);			
			}
			copy.write();
			copy.close();
			workbook.close();
			System.out.println("write");
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RowsExceededException e) {
			e.printStackTrace();
		} catch (WriteException e) {
			e.printStackTrace();
		} catch (BiffException e) {
			e.printStackTrace();
		} finally {
			WRITING = false;
		}
	}	
	
	
	/**
	 * graphType must be NORMAL or GRID, since no graphics context is created for any other value.
	 * NORMAL copies a fresh chart rendering into an RGB image; GRID paints the whole Display at
	 * its current size, which must be non-zero. The file is returned even when the JPEG write
	 * fails, in which case the exception is only printed.
	 */
	public File printGraphImage(Display output, String fileName, int graphType){
		 BufferedImage buffered = null;
		 Graphics2D g = null;
		if(graphType == NORMAL){			
			ImageIcon imageIcon = output.getGraphImage();
			Image image = imageIcon.getImage();

			buffered = new BufferedImage(imageIcon.getIconWidth(), imageIcon.getIconHeight(), BufferedImage.TYPE_INT_RGB);
			g = buffered.createGraphics();

			g.drawImage(image,0,0,null);
		}else if(graphType == GRID){			
			buffered = new BufferedImage(output.getWidth(), output.getHeight(), BufferedImage.TYPE_INT_RGB);
			g = buffered.createGraphics();
			output.paint(g);
		}
		
        g.dispose();
		
		 
		

		 File graphFile = new File(fileName);
		 try {
			ImageIO.write(buffered, "JPEG", graphFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
		 
		 return graphFile;
	}

	/**
	 * Saves an image under a timestamped name in the graph directory without recording it in the
	 * workbook.
	 */
	public void printGraphImage(Display output, int graphType){		
		
		now = Calendar.getInstance().getTime();
		String fileName = GRAPH_OUTPUT_PATH + simpleDateFormat.format(now) + ".jpg";
		
		printGraphImage(output, fileName, graphType);
	}
	

}
