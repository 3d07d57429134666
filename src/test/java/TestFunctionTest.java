/*
 * Checks the values that the bit-string test functions and the multi-objective cases return for
 * hand-made inputs. function builds a BitStringGeneticAlgorithm with the chosen test number and
 * size, then initialises a BitStringTestFunction with it. read fetches private fields such as the
 * random target, weights and peaks by reflection.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * The values of the bit-string problems and of the composed multi-objective functions.
 */
public class TestFunctionTest {

	private static BitStringTestFunction function(int testNumber, int size) {
		BitStringGeneticAlgorithm ga = new BitStringGeneticAlgorithm(new Display(0, 0, new ExcelHandler()), testNumber);
		// Chromosome size first, then ten generations and ten genomes; initialize runs after these
		// sizes are set.
		ga.setParameter(size, 10, 10);
		BitStringTestFunction bf = new BitStringTestFunction();
		bf.initialize(testNumber, ga);
		return bf;
	}

	private static Object read(BitStringTestFunction bf, String name) throws Exception {
		Field field = BitStringTestFunction.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(bf);
	}

	@Test
	public void oneMaxAndSubsetsumAreTheDistanceToTheTarget() throws Exception {
		BitStringTestFunction oneMax = function(1, 8);
		// ONE-MAX counts the zeros: eight for all zeros, three for the second input and none for
		// all ones.
		assertEquals(8, oneMax.getFunctionValue(new int[8]), 0);
		assertEquals(3, oneMax.getFunctionValue(new int[]{1, 1, 0, 1, 0, 1, 1, 0}), 0);
		assertEquals(0, oneMax.getFunctionValue(new int[]{1, 1, 1, 1, 1, 1, 1, 1}), 0);

		BitStringTestFunction subsetSum = function(2, 6);
		int target = (Integer) read(subsetSum, "randomSum");
		int[] weight = (int[]) read(subsetSum, "randomNumber");
		int[] x = {1, 0, 1, 1, 0, 1};
		// Subset sum is the distance between the random target and the sum of the weights whose
		// bit is 1, so the empty set scores the target itself.
		assertEquals(target, subsetSum.getFunctionValue(new int[6]), 0);
		assertEquals(Math.abs(target - weight[0] - weight[2] - weight[3] - weight[5]), subsetSum.getFunctionValue(x), 0);
	}

	@Test
	public void mmdpScoresWholeBlocksFromItsTable() {
		BitStringTestFunction mmdp = function(3, 14);
		assertEquals(2, mmdp.optimum, 0);
		// blocks of 6, 3 and 2 ones; the last two bits are no block
		assertEquals(1.640576, mmdp.getFunctionValue(new int[]{1, 1, 1, 1, 1, 1, 0, 1, 0, 1, 0, 1, 1, 1}), 1e-12);
		// Two ones in the first block score 0.360384, and the all-zero second block scores 1.
		assertEquals(0.360384 + 1, mmdp.getFunctionValue(new int[]{1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}), 1e-12);
	}

	@Test
	public void pPeaksIsOneAtAPeak() throws Exception {
		BitStringTestFunction peaks = function(4, 40);
		// Peak 7 is copied before the flip, so the stored peak stays unchanged.
		int[] peak = ((int[][]) read(peaks, "peakGenome"))[7].clone();
		assertEquals(1, peaks.getFunctionValue(peak), 0);
		peak[0] = 1 - peak[0];
		assertEquals(39 / 40.0, peaks.getFunctionValue(peak), 1e-12);
	}

	@Test
	public void countSatPeaksWithAllOnes() {
		BitStringTestFunction countSat = function(5, 6);
		assertEquals(126, countSat.optimum, 0);
		// For six genes, all zeros score 120, a single 1 scores 121, two ones score 114, and all
		// ones reach the optimum of 126.
		assertEquals(120, countSat.getFunctionValue(new int[6]), 0);
		assertEquals(121, countSat.getFunctionValue(new int[]{0, 0, 1, 0, 0, 0}), 0);
		assertEquals(114, countSat.getFunctionValue(new int[]{0, 1, 1, 0, 0, 0}), 0);
		assertEquals(126, countSat.getFunctionValue(new int[]{1, 1, 1, 1, 1, 1}), 0);
	}

	@Test
	public void hammingDistanceCountsTheExtraLength() {
		// For {1,0,1} against {1,1}, the second position differs and the third has no partner,
		// giving 2 in either order.
		assertEquals(2, BitStringTestFunction.hammingDistance(new int[]{1, 0, 1}, new int[]{1, 1}));
		assertEquals(2, BitStringTestFunction.hammingDistance(new int[]{1, 1}, new int[]{1, 0, 1}));
		assertEquals(0, BitStringTestFunction.hammingDistance(new int[]{0, 1}, new int[]{0, 1}));
	}

	@Test
	public void multiObjectiveCasesCompose() {
		double[] x = {0.25, 0.5, 0.5};
		double g = 10;
		// With x0 = 0.25 and the other genes 0.5, cases 0 to 2 give 0.25², (0.25 - 2)² and 0.25,
		// and case 3 gives g = 10. The later cases use the ratio 0.25 / 10 = 0.025, as 1 - √0.025
		// and 1 - 0.025², and g times each.
		assertEquals(0.0625, MultiObjectiveTestFunction.calculateFunctionValue(0, x), 0);
		assertEquals(3.0625, MultiObjectiveTestFunction.calculateFunctionValue(1, x), 0);
		assertEquals(0.25, MultiObjectiveTestFunction.calculateFunctionValue(2, x), 0);
		assertEquals(g, MultiObjectiveTestFunction.calculateFunctionValue(3, x), 0);
		assertEquals(1 - Math.sqrt(0.025), MultiObjectiveTestFunction.calculateFunctionValue(4, x), 1e-12);
		assertEquals(g * (1 - Math.sqrt(0.025)), MultiObjectiveTestFunction.calculateFunctionValue(5, x), 1e-12);
		assertEquals(1 - 0.025 * 0.025, MultiObjectiveTestFunction.calculateFunctionValue(6, x), 1e-12);
		assertEquals(g * (1 - 0.025 * 0.025), MultiObjectiveTestFunction.calculateFunctionValue(7, x), 1e-12);
		assertEquals(0.25, MultiObjectiveTestFunction.calculateFunctionValue(9, x), 0);
	}
}
