import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Scanner;

import jxl.Hyperlink;
import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.After;
import org.junit.Test;

/**
 * Each job as the Start button runs it: the algorithm that GUI.setGeneticAlgorithm picks, on a
 * Display, then setParameter, start() and a join on its thread. Runs in target/test-run, on copies
 * of the data files.
 */
public class JobTest {

	private static final File BOOK = new File("Experimental Results.xls");

	private Display display = new Display(800, 400, new ExcelHandler());

	@After
	public void resetSettings() {
		GeneticAlgorithm.LOG_RESULT = false;
		GeneticAlgorithm.PRINT_GRAPH = false;
		SingleObjectiveTestFunction.USER_DEFINED_VARIABLE_DOMAIN = new double[]{0, 1.00};
		MultiObjectiveTestFunction.USER_DEFINED_VARIABLE_DOMAIN = new double[]{0, 1};
	}

	static void run(GeneticAlgorithm<?> ga) throws InterruptedException {
		ga.start();
		ga.t.join(120000);
		assertFalse("the run did not end", ga.t.isAlive());
	}

	@Test
	public void valleyEndsOnAFitnessCell() throws Exception {
		GridGeneticAlgorithm ga = new GridGeneticAlgorithm(display);
		ga.setParameter(ga.CHROMOSOME_SIZE, ga.GENERATION_SIZE, ga.POPULATION_SIZE);
		run(ga);

		Genome<int[]> best = ((GeneticAlgorithm<int[]>) ga).bestGenome;
		assertTrue(ga.BEST_SO_FAR == ga.UPPER_BOUND + 1 || ga.generationUsed == ga.GENERATION_SIZE);
		assertEquals(ga.FITNESS[best.chromosome[0]][best.chromosome[1]], ga.BEST_SO_FAR, 0);
	}

	@Test
	public void oneMaxImprovesToItsOptimum() throws Exception {
		BitStringGeneticAlgorithm ga = new BitStringGeneticAlgorithm(display, 1);
		ga.setParameter(20, 1000, 50);
		run(ga);

		assertEquals("ONEMAX", ga.PROBLEM_NAME);
		assertEquals(0, ga.BEST_SO_FAR, 0);
		assertTrue(ga.generationUsed > 0);
		int[] ones = new int[20];
		Arrays.fill(ones, 1);
		assertArrayEquals(ones, ((GeneticAlgorithm<int[]>) ga).bestGenome.chromosome);
	}

	@Test
	public void qapReadsNug30AndReportsItsCost() throws Exception {
		PermutationGeneticAlgorithm ga = new PermutationGeneticAlgorithm(display, 6);
		ga.setParameter(ga.CHROMOSOME_SIZE, 20, 40);
		run(ga);

		assertEquals(30, ga.chromosomeSize);
		int[] sorted = new int[30];
		for (int i = 0; i < 30; i++) {
			sorted[i] = i;
		}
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
		int[] p = ((GeneticAlgorithm<int[]>) ga).bestGenome.chromosome;
		int cost = 0;
		for (int i = 0; i < 30; i++)
			for (int j = 0; j < 30; j++)
				cost += ab[0][i][j] * ab[1][p[i]][p[j]];
		assertEquals(cost, ga.BEST_SO_FAR, 0);
		assertTrue(cost >= 6124);
	}

	@Test
	public void realCodedExpressionFallsWithinItsRange() throws Exception {
		SingleObjectiveTestFunction.USER_DEFINED_VARIABLE_DOMAIN = new double[]{-2, 3};
		RealCodedGeneticAlgorithm ga = new RealCodedGeneticAlgorithm(display,
				new Expression[]{new Expression("(x-0.5)*(x-0.5)+y*y+z*z"), null});
		ga.setParameter(ga.CHROMOSOME_SIZE, ga.GENERATION_SIZE, ga.POPULATION_SIZE);
		run(ga);

		assertTrue("best " + ga.BEST_SO_FAR, ga.BEST_SO_FAR < 1e-6);
		for (Genome<double[]> g : ga.population)
			for (double gene : g.chromosome)
				assertTrue(gene >= -2 && gene <= 3);
	}

	@Test
	public void multiObjectiveRanksCountDominatingGenomes() throws Exception {
		MultiObjectiveRealCodedGeneticAlgorithm ga = new MultiObjectiveRealCodedGeneticAlgorithm(display,
				new Expression[]{new Expression("x*x"), new Expression("(x-2)*(x-2)+y")});
		display.setOptimizer(ga);
		ga.setParameter(ga.CHROMOSOME_SIZE, 30, 40);
		run(ga);

		int ones = 0;
		for (Genome<double[]> g : ga.population) {
			MultiObjectiveRealCodedGenome mg = (MultiObjectiveRealCodedGenome) g;
			int dominating = 0;
			for (Genome<double[]> other : ga.population)
				if (((MultiObjectiveRealCodedGenome) other).dominate(mg, false))
					dominating++;
			assertEquals(1 + dominating, mg.getRank());
			if (dominating == 0)
				ones++;
		}
		assertTrue(ones > 0);
	}

	@Test
	public void loggedRunAddsARowBelowTheLastWithItsGraph() throws Exception {
		// rows 1 to 5 filled, so the row search has to double and then bisect
		Workbook workbook = Workbook.getWorkbook(BOOK);
		WritableWorkbook copy = Workbook.createWorkbook(BOOK, workbook);
		WritableSheet sheet = copy.getSheet(0);
		for (int row = Math.max(1, sheet.getRows()); row <= 5; row++)
			sheet.addCell(new Label(0, row, "earlier run"));
		int rows = sheet.getRows();
		copy.write();
		copy.close();
		workbook.close();

		GeneticAlgorithm.LOG_RESULT = true;
		GeneticAlgorithm.PRINT_GRAPH = true;
		BitStringGeneticAlgorithm ga = new BitStringGeneticAlgorithm(display, 1);
		ga.setParameter(20, 1000, 50);
		run(ga);

		workbook = Workbook.getWorkbook(BOOK);
		Sheet result = workbook.getSheet(0);
		assertEquals(rows + 1, result.getRows());
		assertEquals("ONEMAX", result.getCell(1, rows).getContents());
		assertEquals("0", result.getCell(16, rows).getContents());
		String graph = result.getCell(19, rows).getContents();
		Hyperlink link = result.getHyperlinks()[result.getHyperlinks().length - 1];
		workbook.close();
		assertTrue(link.isFile() && link.getRow() == rows && link.getColumn() == 19);
		assertTrue(graph.startsWith("./Experimental Graph/") && graph.endsWith(".jpg"));
		assertTrue(new File(graph).length() > 0);
	}

	@Test(timeout = 60000)
	public void stepModeWaitsForEachStep() throws Exception {
		BitStringGeneticAlgorithm ga = new BitStringGeneticAlgorithm(display, 1);
		ga.setParameter(60, 5, 20);
		ga.STEP = true;
		ga.start();
		waitForStep(ga);
		int evaluations = ga.evaluationCount;
		Thread.sleep(300);
		assertEquals(evaluations, ga.evaluationCount);
		assertEquals(1, ga.nextStepNum);

		// the >> button
		ga.stepNum++;
		while (ga.nextStepNum != 2)
			Thread.sleep(10);
		waitForStep(ga);
		assertTrue(ga.evaluationCount > evaluations);

		ga.STEP = false;
		ga.t.join(60000);
		assertEquals(5, ga.generationUsed);
	}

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
		// as GUI.startBackgroundExperiment starts one run
		GeneticAlgorithm<?> ga = new TestSelectivePressure(new Display(0, 0, new ExcelHandler()));
		ga.SELECTION_SCHEME = 0;
		ga.POLYNOMIAL_PARAMETER = 20;
		ga.neighborhoodSize = 2;
		ga.setParameter(ga.chromosomeSize, ga.generationSize, ga.populationSize);
		ga.start();
		GUI.gaList.addFirst(ga);
		ga.t.join(120000);

		int takeOverTime = ((TestSelectivePressure) ga).takeOverTime;
		assertTrue(takeOverTime > 0);
		assertFalse(GUI.gaList.contains(ga));
		Workbook workbook = Workbook.getWorkbook(BOOK);
		Sheet sheet = workbook.getSheet(0);
		int row = sheet.getRows() - 1;
		assertEquals("ONEMAX", sheet.getCell(1, row).getContents());
		assertEquals("4096", sheet.getCell(6, row).getContents());
		assertEquals(17, sheet.getRow(row).length);
		assertEquals("" + takeOverTime, sheet.getCell(16, row).getContents());
		workbook.close();
	}
}
