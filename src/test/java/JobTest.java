/*
 * Runs whole jobs through the window. pick and type fill the list and fields, start clicks Start
 * and checks that a thread exists, and run then waits up to two minutes for that thread. Each test
 * then checks the finished GeneticAlgorithm's best genome, population or chart, or the Excel book
 * the run writes. The window is rebuilt before each test, and the shared static settings are reset
 * after it through GUITest.closeWindows.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Scanner;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import jxl.Hyperlink;
import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.XYPlot;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Each job as a user starts it: the window that initialize builds, its radio buttons, list and
 * fields set, the Start button clicked, then a join on the thread of the run that GUI holds in ga.
 * Runs in target/test-run, on copies of the data files.
 */
public class JobTest {

	/**
	 * A relative path, so this is the book in the working directory the runs write to.
	 */
	private static final File BOOK = new File("Experimental Results.xls");

	private GUI gui;

	@Before
	public void openWindow() throws Exception {
		gui = GUITest.window();
	}

	@After
	public void resetSettings() {
		new GUITest().closeWindows();
	}

	/**
	 * Selects the problem by its position in the list. A null size leaves that field as initialize
	 * set it.
	 */
	private void pick(int entry, String chromosome, String generation, String population) throws Exception {
		((JList<?>) GUITest.field(gui, "combinatorialFunctionList")).setSelectedIndex(entry);
		type("chromosomeSizeTF", chromosome);
		type("generationSizeTF", generation);
		type("populationSizeTF", population);
	}

	private void type(String field, String text) throws Exception {
		if (text != null)
			((JTextField) GUITest.field(gui, field)).setText(text);
	}

	private GeneticAlgorithm<?> start() throws Exception {
		((JButton) GUITest.field(gui, "startButton")).doClick();
		GeneticAlgorithm<?> ga = GUITest.field(gui, "ga");
		// A null thread means Start refused the input, so the test stops here instead of waiting.
		assertNotNull("no run started", ga.t);
		return ga;
	}

	private GeneticAlgorithm<?> run() throws Exception {
		GeneticAlgorithm<?> ga = start();
		// Waits at most 120 seconds; a thread that is still alive then fails the test instead of
		// hanging it.
		ga.t.join(120000);
		assertFalse("the run did not end", ga.t.isAlive());
		return ga;
	}

	@Test
	public void valleyEndsOnAFitnessCell() throws Exception {
		pick(0, null, null, null);
		GridGeneticAlgorithm ga = (GridGeneticAlgorithm) run();

		Genome<int[]> best = ((GeneticAlgorithm<int[]>) ga).bestGenome;
		// The run ends either on a best value one above UPPER_BOUND or after every generation. The
		// reported best must equal the FITNESS cell at the best genome's two coordinates.
		assertTrue(ga.BEST_SO_FAR == ga.UPPER_BOUND + 1 || ga.generationUsed == ga.GENERATION_SIZE);
		assertTrue(ga.BEST_SO_FAR > 0);
		assertEquals(ga.FITNESS[best.chromosome[0]][best.chromosome[1]], ga.BEST_SO_FAR, 0);
	}

	@Test
	public void oneMaxImprovesToItsOptimum() throws Exception {
		pick(1, "20", "1000", "50");
		GeneticAlgorithm<?> ga = run();

		assertEquals("ONEMAX", ga.PROBLEM_NAME);
		// ONE-MAX counts zeros, so a best of 0 means that the best genome of 20 genes is all ones.
		assertEquals(0, ga.BEST_SO_FAR, 0);
		assertTrue(ga.generationUsed > 0);
		int[] ones = new int[20];
		Arrays.fill(ones, 1);
		assertArrayEquals(ones, ((GeneticAlgorithm<int[]>) ga).bestGenome.chromosome);
	}

	@Test
	public void qapReadsNug30AndReportsItsCost() throws Exception {
		// The chromosome size is left untouched; the size of 30 comes from the data file.
		pick(6, null, "20", "40");
		GeneticAlgorithm<int[]> ga = (GeneticAlgorithm<int[]>) run();

		assertEquals(30, ga.chromosomeSize);
		int[] sorted = new int[30];
		for (int i = 0; i < 30; i++) {
			sorted[i] = i;
		}
		// Every genome must be a permutation of 0 to 29: sorted, it equals the identity.
		for (Genome<int[]> g : ga.population) {
			int[] p = g.chromosome.clone();
			Arrays.sort(p);
			assertArrayEquals(sorted, p);
		}
		// nug30.dat: the size, then A and B, 900 values each
		int[][][] ab = new int[2][30][30];
		try (Scanner in = new Scanner(new File("QAP/nug30.dat"))) {
			assertEquals(30, in.nextInt());
			for (int m = 0; m < 2; m++)
				for (int i = 0; i < 30; i++)
					for (int j = 0; j < 30; j++)
						ab[m][i][j] = in.nextInt();
		}
		int[] p = ga.bestGenome.chromosome;
		// Recomputes the cost as the sum of A[i][j] times B[p[i]][p[j]] over all pairs and expects
		// the run to report exactly that value.
		int cost = 0;
		for (int i = 0; i < 30; i++)
			for (int j = 0; j < 30; j++)
				cost += ab[0][i][j] * ab[1][p[i]][p[j]];
		assertEquals(cost, ga.BEST_SO_FAR, 0);
		assertTrue(cost >= 6124);
	}

	@Test
	public void qapWithoutItsFileClaimsNoOptimum() throws Exception {
		File data = new File("QAP/nug30.dat");
		File moved = new File("QAP/nug30.moved");
		// Moves the data file aside so the run cannot read it. The finally block puts it back for
		// the other tests even when the run fails.
		assertTrue(data.renameTo(moved));
		try {
			pick(6, null, "20", "40");
			assertFalse(run().reachGlobalOptimum());
		} finally {
			moved.renameTo(data);
		}
	}

	@Test
	public void realCodedExpressionFallsWithinItsRange() throws Exception {
		((JRadioButton) GUITest.field(gui, "realCodedRB")).setSelected(true);
		// the +2 keeps its minimum apart from that of the predefined functions
		type("functionS1TF", "(x-0.5)*(x-0.5)+y*y+z*z+2");
		type("xLowerTF", "-2");
		type("xUpperTF", "3");
		GeneticAlgorithm<double[]> ga = (GeneticAlgorithm<double[]>) run();

		// The minimum is 2, at x = 0.5 and y = z = 0, which lies inside -2 to 3. No gene of any
		// genome may leave that range.
		assertEquals(2, ga.BEST_SO_FAR, 1e-6);
		for (Genome<double[]> g : ga.population)
			for (double gene : g.chromosome)
				assertTrue(gene >= -2 && gene <= 3);
	}

	@Test
	public void multiObjectiveRanksCountDominatingGenomes() throws Exception {
		((JRadioButton) GUITest.field(gui, "multiRB")).setSelected(true);
		type("functionM1TF", "x*x");
		type("functionM2TF", "(x-2)*(x-2)+y");
		type("generationSizeTF", "30");
		type("populationSizeTF", "40");
		GeneticAlgorithm<double[]> ga = (GeneticAlgorithm<double[]>) run();

		// the label the scatter chart gives each point
		Field chart = Display.class.getDeclaredField("chart");
		chart.setAccessible(true);
		XYPlot plot = ((JFreeChart) chart.get(GUITest.field(gui, "display"))).getXYPlot();
		int ones = 0;
		// A genome's rank must be one plus the number of genomes that dominate it, and the chart
		// label of point i must show that rank. A genome never counts itself, because equal
		// objectives do not dominate.
		for (int i = 0; i < ga.population.size(); i++) {
			MultiObjectiveRealCodedGenome mg = (MultiObjectiveRealCodedGenome) ga.population.get(i);
			int dominating = 0;
			for (Genome<double[]> other : ga.population)
				if (((MultiObjectiveRealCodedGenome) other).dominate(mg, false))
					dominating++;
			assertEquals(1 + dominating, mg.getRank());
			assertEquals("" + mg.getRank(),
					plot.getRenderer().getItemLabelGenerator(0, i).generateLabel(plot.getDataset(), 0, i));
			if (dominating == 0)
				ones++;
		}
		// At least one genome must be dominated by none, that is, have rank 1.
		assertTrue(ones > 0);
	}

	@Test
	public void loggedRunAddsARowBelowTheLastWithItsGraph() throws Exception {
		// rows 1 to 5 filled, so the row search has to double and then bisect
		Workbook workbook = Workbook.getWorkbook(BOOK);
		WritableWorkbook copy = Workbook.createWorkbook(BOOK, workbook);
		WritableSheet sheet = copy.getSheet(0);
		// Starts at row 1 at least, so row 0 stays as it was, and only adds rows up to 5.
		for (int row = Math.max(1, sheet.getRows()); row <= 5; row++)
			sheet.addCell(new Label(0, row, "earlier run"));
		int rows = sheet.getRows();
		copy.write();
		copy.close();
		workbook.close();

		GeneticAlgorithm.LOG_RESULT = true;
		GeneticAlgorithm.PRINT_GRAPH = true;
		pick(1, "20", "1000", "50");
		run();

		workbook = Workbook.getWorkbook(BOOK);
		Sheet result = workbook.getSheet(0);
		// The run adds exactly one row, at the index that was the old row count. Column 1 holds
		// the problem, column 16 the best value 0, and column 19 the graph path.
		assertEquals(rows + 1, result.getRows());
		assertEquals("ONEMAX", result.getCell(1, rows).getContents());
		assertEquals("0", result.getCell(16, rows).getContents());
		String graph = result.getCell(19, rows).getContents();
		Hyperlink link = result.getHyperlinks()[result.getHyperlinks().length - 1];
		workbook.close();
		// The last hyperlink must point to a file on that new row in column 19, and the JPEG it
		// names must not be empty.
		assertTrue(link.isFile() && link.getRow() == rows && link.getColumn() == 19);
		assertTrue(graph.startsWith("./Experimental Graph/") && graph.endsWith(".jpg"));
		assertTrue(new File(graph).length() > 0);
	}

	@Test(timeout = 60000)
	public void stepModeWaitsForEachStep() throws Exception {
		// long enough a run for the pause to come before its end, too long to reach the optimum
		pick(1, "2000", "20", "100");
		JButton pause = GUITest.field(gui, "pauseButton");
		GeneticAlgorithm<?> ga = start();
		// doClick(0) presses without the default delay; the button then shows |> while the run is
		// paused.
		pause.doClick(0);
		assertEquals("|>", pause.getText());
		waitForStep(ga);
		// Once the run thread waits, its evaluation count must stay the same over 300 ms.
		int evaluations = ga.evaluationCount;
		Thread.sleep(300);
		assertEquals(evaluations, ga.evaluationCount);

		((JButton) GUITest.field(gui, "stepButton")).doClick(0);
		// Polls up to 1000 times at 10 ms for the single step to begin evaluating, then waits for
		// the next pause.
		for (int i = 0; i < 1000 && ga.evaluationCount == evaluations; i++)
			Thread.sleep(10);
		waitForStep(ga);
		assertTrue(ga.evaluationCount > evaluations);

		pause.doClick(0);
		assertEquals("||", pause.getText());
		ga.t.join(60000);
		// After resuming, the run must go on to use all 20 generations, because it is too long to
		// reach its optimum first.
		assertEquals(20, ga.generationUsed);
	}

	/**
	 * Polls the run thread's stack every 10 ms, up to 1000 times or about ten seconds, until
	 * waitForNextStep appears on it.
	 */
	private static void waitForStep(GeneticAlgorithm<?> ga) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			for (StackTraceElement e : ga.t.getStackTrace())
				if (e.getMethodName().equals("waitForNextStep"))
					return;
			Thread.sleep(10);
		}
		throw new AssertionError("no wait for the next step");
	}

	@Test
	public void selectivePressureRunLogsItsTakeoverTime() throws Exception {
		// as GUI.startBackgroundExperiment starts one run; it has no chart to print
		GeneticAlgorithm.PRINT_GRAPH = true;
		GeneticAlgorithm<?> ga = new TestSelectivePressure(new Display(0, 0, new ExcelHandler()));
		// Sets polynomial selection with parameter 20 and neighbourhood 2, then calls setParameter
		// again with the run's own sizes.
		ga.SELECTION_SCHEME = GeneticAlgorithm.POLYNOMIAL_SELECTION;
		ga.POLYNOMIAL_PARAMETER = 20;
		ga.neighborhoodSize = 2;
		ga.setParameter(ga.chromosomeSize, ga.generationSize, ga.populationSize);
		ga.start();
		GUI.gaList.addFirst(ga);
		ga.t.join(120000);

		int takeOverTime = ((TestSelectivePressure) ga).takeOverTime;
		assertTrue(takeOverTime > 0);
		// The finished run must have taken itself out of gaList, where it was added after start.
		assertFalse(GUI.gaList.contains(ga));
		Workbook workbook = Workbook.getWorkbook(BOOK);
		Sheet sheet = workbook.getSheet(0);
		int row = sheet.getRows() - 1;
		assertEquals("ONEMAX", sheet.getCell(1, row).getContents());
		assertEquals("4096", sheet.getCell(6, row).getContents());
		// The row has 17 cells, none of them for a graph, and cell 16 holds the takeover time.
		assertEquals(17, sheet.getRow(row).length);
		assertEquals("" + takeOverTime, sheet.getCell(16, row).getContents());
		workbook.close();
	}
}
