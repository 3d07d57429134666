/*
 * Tests selection on one BitStringGeneticAlgorithm with test number 1. The genome helper sets
 * fitness, ranks and deviation directly. The cases cover the probability table of each scheme,
 * tournament and roulette-wheel winners, how selection moves activeIndex, the GenomeComparator
 * orders, linear and grid neighbourhoods, and multi-objective dominance.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * Selection probabilities, tournaments, genome orders, neighbourhoods and Pareto dominance.
 */
public class SelectionTest {

	private BitStringGeneticAlgorithm ga = new BitStringGeneticAlgorithm(new Display(0, 0, new ExcelHandler()), 1);

	/**
	 * Sets isEvaluated alongside the fitness, so the genome counts as evaluated with that value.
	 */
	private BitStringGenome genome(double fitness, int fitnessRank, double deviation, int deviationRank) {
		BitStringGenome g = new BitStringGenome(4, null, ga);
		g.fitnessValue = fitness;
		g.isEvaluated = true;
		g.setFitnessRank(fitnessRank);
		g.deviation = deviation;
		g.setDeviationRank(deviationRank);
		return g;
	}

	@Test
	public void selectionProbabilityFollowsTheScheme() {
		ga.neighborhoodSize = 2;
		ga.POLYNOMIAL_PARAMETER = 1;
		ga.setSelectionProbability();
		// Neighbourhood size 2 with parameter 1 gives nine weights. They sum to 15, so each is
		// divided by 15.
		double[] polynomial = {1, 2, 1, 2, 3, 2, 1, 2, 1};
		for (int i = 0; i < 9; i++)
			polynomial[i] /= 15;
		assertArrayEquals(polynomial, ga.selectionProbability, 1e-12);

		ga.neighborhoodSize = 1;
		ga.SELECTION_SCHEME = GeneticAlgorithm.CENTRIC_SELECTION;
		ga.CENTRIC_PARAMETER = 0.4;
		ga.setSelectionProbability();
		// Size 1 gives five entries: the centre takes the parameter 0.4, and the other four share
		// the rest, 0.6 / 4 = 0.15 each.
		assertArrayEquals(new double[]{0.15, 0.15, 0.4, 0.15, 0.15}, ga.selectionProbability, 1e-12);

		ga.SELECTION_SCHEME = GeneticAlgorithm.UNIFORM_SELECTION;
		ga.setSelectionProbability();
		assertArrayEquals(new double[]{0.2, 0.2, 0.2, 0.2, 0.2}, ga.selectionProbability, 1e-12);
	}

	@Test
	public void tournamentReturnsACopyOfItsBestEntrant() {
		BitStringGenome best = genome(1, 0, 0, 0);
		best.chromosome = new int[]{1, 0, 1, 0};
		ga.population = new ArrayList<Genome<int[]>>(Arrays.asList(genome(5, 0, 0, 0), best, genome(3, 0, 0, 0)));
		ga.POOL_SIZE = 60;
		// Of fitness 5, 1 and 3, the winner must have 1. It must be an equal copy, not the genome
		// itself.
		Genome<int[]> winner = ga.getTournamentWinner();
		assertNotSame(best, winner);
		assertEquals(best, winner);
		assertEquals(1, winner.fitnessValue, 0);
	}

	@Test
	public void comparatorOrdersByFitnessDeviationAndCombinedRank() {
		BitStringGenome a = genome(1, 3, 5, 1);
		BitStringGenome b = genome(2, 1, 9, 2);
		BitStringGenome c = genome(3, 2, 7, 3);
		ArrayList<BitStringGenome> list = new ArrayList<BitStringGenome>(Arrays.asList(b, c, a));

		// Fitness 1, 2, 3 sorts ascending with false and descending with true.
		Collections.sort(list, new GenomeComparator(false));
		assertEquals(Arrays.asList(a, b, c), list);
		Collections.sort(list, new GenomeComparator(true));
		assertEquals(Arrays.asList(c, b, a), list);
		// With false, the deviation order puts the largest deviation first: 9, 7, 5.
		Collections.sort(list, new GenomeComparator(false, GenomeComparator.DEVIATION));
		assertEquals(Arrays.asList(b, c, a), list);
		// rank sums 4, 3 and 5
		Collections.sort(list, new GenomeComparator(false, GenomeComparator.COMBINE));
		assertEquals(Arrays.asList(b, a, c), list);
		// a tie on the sum goes to the lower fitness rank
		assertTrue(new GenomeComparator(true, GenomeComparator.COMBINE).compare(genome(0, 1, 0, 3), genome(0, 2, 0, 2)) < 0);
		// Equal fitness compares as 0, and a genome compares equal to itself under the combined
		// order.
		assertTrue(new GenomeComparator(true).compare(genome(4, 0, 0, 0), genome(4, 0, 0, 0)) == 0);
		assertEquals(0, new GenomeComparator(false, GenomeComparator.COMBINE).compare(a, a));
	}

	@Test
	public void roulletteWheelFavoursTheBetterFitnessAndTurnsWithoutOne() throws Exception {
		// Four genes, ten generations and three genomes.
		ga.setParameter(4, 10, 3);
		ga.initialize();
		// ONE-MAX counts the zeros and minimises them, so the genome of ones takes the whole wheel
		int[][] chromosomes = {{0, 0, 0, 0}, {1, 1, 1, 1}, {0, 0, 0, 0}};
		for (int i = 0; i < 3; i++)
			ga.population.get(i).chromosome = chromosomes[i];
		for (int i = 0; i < 100; i++)
			assertArrayEquals(chromosomes[1], ga.getRoulletteWheelWinner().chromosome);

		// every fitness 0 while maximising: no wheel, yet a child is made
		ga.initialize();
		for (Genome<int[]> g : ga.population)
			g.chromosome = chromosomes[1];
		ga.maximize = true;
		// One call adds one child to nextGeneration.
		ga.roulletteWheelSelect();
		assertEquals(1, ga.nextGeneration.size());
	}

	@Test
	public void keepingBothChildrenMovesTheActiveIndex() {
		ga.setParameter(40, 10, 6);
		ga.initialize();
		// children that differ, so both are kept
		ga.MUTATION_RATE = 0.5;
		ga.REPLACE_BOTH_CHILD = true;
		// Each selection call keeps both children and so moves activeIndex by two, whichever
		// method runs.
		ga.roulletteWheelSelect();
		assertEquals(2, ga.activeIndex);
		ga.combinedRankSelect();
		assertEquals(4, ga.activeIndex);
	}

	@Test
	public void adjustedActiveIndexWraps() {
		ga.setParameter(4, 10, 10);
		ga.activeIndex = 0;
		// Indices wrap modulo the population of 10: 0 - 2 gives 8, 9 + 1 gives 0, and 9 - 4 gives
		// 5.
		assertEquals(8, ga.getAdjustedActiveIndex(-2));
		ga.activeIndex = 9;
		assertEquals(0, ga.getAdjustedActiveIndex(1));
		assertEquals(5, ga.getAdjustedActiveIndex(-4));
	}

	@Test
	public void linearPatternMatchesTheCrossAwayFromTheRowEnds() {
		// 30 genomes: 5 rows of 6, and the pattern jumps a row with -6 and 6
		ga.setParameter(4, 10, 30);
		int x = ga.populationSizeX, y = ga.populationSizeY;
		ArrayList<ArrayList<Genome<int[]>>> grid = PopulationFactory.get2DPopulation(new BitStringGenome(4, null, ga), x, y);
		ArrayList<Genome<int[]>> line = PopulationFactory.get1DPopulation(grid);
		for (int i = 0; i < line.size(); i++) {
			// Cell i lies in row i / y and column i % y. Every cell, corners included, must have
			// five genomes in its radius-1 cross.
			ArrayList<Genome<int[]>> cross = PopulationFactory.get2DNeighborhoodPopulation(grid, i / y, i % y, 1);
			ArrayList<Genome<int[]>> linear = PopulationFactory.get1DNeighborhoodPopulation(line, i, ga.selectionPattern);
			assertEquals(5, cross.size());
			// In the first and last column, a step of 1 along the line reaches the next row, so
			// only inner columns are compared.
			if (i % y != 0 && i % y != y - 1)
				assertTrue("cell " + i, PopulationFactory.isNeighborhoodEquals(linear, cross));
		}
		assertEquals(9, PopulationFactory.get2DNeighborhoodPopulation(grid, 0, 0, 2).size());
	}

	@Test
	public void dominanceNeedsNoWorseAndOneBetter() {
		MultiObjectiveRealCodedGeneticAlgorithm mo = new MultiObjectiveRealCodedGeneticAlgorithm(new Display(0, 0, new ExcelHandler()), new Expression[2]);
		MultiObjectiveRealCodedGenome a = new MultiObjectiveRealCodedGenome(3, 2, mo);
		MultiObjectiveRealCodedGenome b = new MultiObjectiveRealCodedGenome(3, 2, mo);
		a.objectiveValue = new double[]{1, 2};
		b.objectiveValue = new double[]{2, 2};
		// Objectives (1, 2) and (2, 2): the first is no worse in both and better in one, so it
		// dominates when the flag is false. With true, the order turns around.
		assertTrue(a.dominate(b, false));
		assertFalse(b.dominate(a, false));
		assertTrue(b.dominate(a, true));
		b.objectiveValue = new double[]{1, 2};
		// Equal objectives dominate in neither direction, and neither do (1, 2) and (0, 3), since
		// each is better in one objective.
		assertFalse(a.dominate(b, false));
		b.objectiveValue = new double[]{0, 3};
		assertFalse(a.dominate(b, false));
		assertFalse(b.dominate(a, false));
	}
}
