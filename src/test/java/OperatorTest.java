/*
 * Exercises crossover and mutation on chromosomes set by hand for each genome type: bit strings,
 * permutations, grid points and real-coded vectors. It also checks the real-coded diversity
 * measure. Each test builds its GeneticAlgorithm with a Display that is never shown, and
 * resetDomain restores the static real-coded domain that one test widens.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/**
 * Crossover and mutation of each encoding.
 */
public class OperatorTest {

	private Display display = new Display(0, 0, new ExcelHandler());

	@After
	public void resetDomain() {
		SingleObjectiveTestFunction.USER_DEFINED_VARIABLE_DOMAIN = new double[]{0, 1.00};
	}

	@Test
	public void onePointCrossOverKeepsHeadsAndSwapsTails() {
		BitStringGeneticAlgorithm ga = new BitStringGeneticAlgorithm(display, 1);
		BitStringGenome a = new BitStringGenome(8, null, ga);
		BitStringGenome b = new BitStringGenome(8, null, ga);
		a.chromosome = new int[8];
		b.chromosome = new int[]{1, 1, 1, 1, 1, 1, 1, 1};
		// Point 3 keeps the first three genes of each parent and swaps the remaining five.
		a.onePointCrossOver(b, 3);
		assertArrayEquals(new int[]{0, 0, 0, 1, 1, 1, 1, 1}, a.chromosome);
		assertArrayEquals(new int[]{1, 1, 1, 0, 0, 0, 0, 0}, b.chromosome);

		// at rate 0 no crossover happens
		a.crossOver(b, 0);
		assertArrayEquals(new int[]{0, 0, 0, 1, 1, 1, 1, 1}, a.chromosome);
	}

	@Test
	public void permutationOperatorsKeepPermutations() {
		PermutationGeneticAlgorithm ga = new PermutationGeneticAlgorithm(display, 6);
		PermutationGenome a = new PermutationGenome(30, null, ga);
		PermutationGenome b = new PermutationGenome(30, null, ga);
		int[] sorted = a.chromosome.clone();
		Arrays.sort(sorted);
		// Runs 200 rounds of crossover and mutation at rate 1. Sorted, each chromosome must still
		// equal the starting values, so no value is lost or repeated.
		for (int i = 0; i < 200; i++) {
			a.crossOver(b, 1);
			b.mutate(1);
			for (int[] c : new int[][]{a.chromosome, b.chromosome}) {
				int[] p = c.clone();
				Arrays.sort(p);
				assertArrayEquals(sorted, p);
			}
		}
	}

	@Test
	public void upmxSwapsTheValuesAtThePoint() {
		PermutationGeneticAlgorithm ga = new PermutationGeneticAlgorithm(display, 6);
		PermutationGenome a = new PermutationGenome(5, null, ga);
		PermutationGenome b = new PermutationGenome(5, null, ga);
		a.chromosome = new int[]{0, 1, 2, 3, 4};
		b.chromosome = new int[]{3, 4, 0, 1, 2};
		// At point 1, a holds 1 and b holds 4, so each parent swaps the positions of the values 1
		// and 4. That makes a 0,4,2,3,1 and b 3,1,0,4,2.
		a.UPMXCrossOver(b, 1);
		assertArrayEquals(new int[]{0, 4, 2, 3, 1}, a.chromosome);
		assertArrayEquals(new int[]{3, 1, 0, 4, 2}, b.chromosome);
	}

	@Test
	public void gridMutationStaysWithinItsBounds() {
		GridGeneticAlgorithm ga = new GridGeneticAlgorithm(display);
		GridGenome g = new GridGenome(2, ga);
		g.chromosome = new int[]{ga.LOWER_BOUND, ga.UPPER_BOUND};
		g.mutate(1);
		// At rate 1 each gene moves one step, so a gene on a bound moves inward.
		assertArrayEquals(new int[]{ga.LOWER_BOUND + 1, ga.UPPER_BOUND - 1}, g.chromosome);
		for (int i = 0; i < 2000; i++) {
			int[] before = g.chromosome.clone();
			g.mutate(1);
			for (int j = 0; j < 2; j++) {
				// Every later mutation changes each gene by exactly one and keeps it within the
				// bounds.
				assertEquals(1, Math.abs(g.chromosome[j] - before[j]));
				assertTrue(g.chromosome[j] >= ga.LOWER_BOUND && g.chromosome[j] <= ga.UPPER_BOUND);
			}
		}
	}

	@Test
	public void realCodedChildrenAndMutantsStayInTheDomain() {
		SingleObjectiveTestFunction.USER_DEFINED_VARIABLE_DOMAIN = new double[]{-1, 2};
		RealCodedGeneticAlgorithm ga = new RealCodedGeneticAlgorithm(display, new Expression[2]);
		RealCodedGenome a = new RealCodedGenome(3, ga);
		RealCodedGenome b = new RealCodedGenome(3, ga);
		// Each range extends a tenth of the parents' gap beyond them and is cut to the domain [-1,
		// 2]. So 0.2 and 0.6 give 0.16 to 0.64, -1 and -0.5 give -1 to -0.45, and 1.9 and 2 give
		// 1.89 to 2.
		double[][] range = {{0.16, 0.64}, {-1, -0.45}, {1.89, 2}};
		for (int n = 0; n < 1000; n++) {
			a.chromosome = new double[]{0.2, -1, 1.9};
			b.chromosome = new double[]{0.6, -0.5, 2};
			a.blxAlphaCrossOver(b, 1);
			for (double[] child : new double[][]{a.chromosome, b.chromosome})
				for (int i = 0; i < 3; i++)
					assertTrue(child[i] >= range[i][0] - 1e-12 && child[i] <= range[i][1] + 1e-12);
		}

		// Genes on both bounds and one just below the upper bound check that mutation never leaves
		// the domain.
		a.chromosome = new double[]{-1, 2, 1.99};
		for (int i = 0; i < 1000; i++) {
			a.mutate(1);
			for (double gene : a.chromosome)
				assertTrue(gene >= -1 && gene <= 2);
		}
	}

	@Test
	public void realCodedDiversityIsTheMeanGeneDistance() {
		RealCodedGeneticAlgorithm ga = new RealCodedGeneticAlgorithm(display, new Expression[2]);
		// Three genes, one generation and two genomes.
		ga.setParameter(3, 1, 2);
		RealCodedGenome a = new RealCodedGenome(3, ga);
		RealCodedGenome b = new RealCodedGenome(3, ga);
		a.chromosome = new double[]{0, 0, 0};
		b.chromosome = new double[]{3, 0, 0.75};
		ga.population = new ArrayList<Genome<double[]>>(Arrays.asList(a, b));
		// two of the four ordered pairs differ, by (3 + 0.75) / 3 genes each
		assertEquals(2 * 1.25 / 4, ga.getGlobalDiversity(), 1e-12);
	}
}
