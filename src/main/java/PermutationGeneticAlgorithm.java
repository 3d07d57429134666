/**
 * Runs the bit-string algorithm on permutation genomes: initialize builds a new test function for
 * testNumber and fills the population from a PermutationGenome prototype.
 */
class PermutationGeneticAlgorithm extends BitStringGeneticAlgorithm {

	public PermutationGeneticAlgorithm(Display output, int testNumber) {
		super(output, testNumber);
		
	}

	public void initialize() {
		bf=new BitStringTestFunction();
		bf.initialize(testNumber, this);
		population = PopulationFactory.get1DPopulation(
				new PermutationGenome(chromosomeSize, bf,this),
				populationSize);

	}
}
