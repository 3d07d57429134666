/**
 * Runs a genetic algorithm over 0/1 int-array genomes. Defaults are 120 bits, 400 individuals,
 * 1000 generations, minimisation and mutation rate 1/120. initialize builds the test function
 * first, which may override those settings for the chosen problem, and then fills the population
 * from one BitStringGenome prototype. Diversity averages the length-normalised Hamming distance
 * over all populationSize² ordered pairs, self-pairs included.
 */
class BitStringGeneticAlgorithm extends GeneticAlgorithm<int[]>{

	protected int testNumber;
	public BitStringTestFunction bf;

	public BitStringGeneticAlgorithm(Display output,int testNumber)
	{
		super(output);
		output.initXYGraph();
		this.testNumber = testNumber;
		
	}

	@Override
	public void initDefaultParameter()
	{
		// Default parameter value
		CHROMOSOME_SIZE = 120;
		POPULATION_SIZE = 400;
		GENERATION_SIZE = 1000;
		BEST_SO_FAR = Double.MAX_VALUE;
		MUTATION_RATE = 1.0/CHROMOSOME_SIZE;
		maximize =false; 
	}

	@Override
	public void initialize() {
		bf = new BitStringTestFunction();
		bf.initialize(testNumber, this);
		population = PopulationFactory.get1DPopulation(
				new BitStringGenome(chromosomeSize, bf,this), populationSize);
	}

	@Override
	public boolean reachGlobalOptimum() {
		if (BEST_SO_FAR==bf.optimum)
			return true;
		else
			return false;
	}

	@Override
	public double getGlobalDiversity() {
		double diversity = 0;
		for (Genome<int[]> g1 : population ){
			for (Genome<int[]> g2 :population){
				diversity += ((double) BitStringTestFunction.hammingDistance(g1.chromosome, g2.chromosome))/chromosomeSize;
			}
		}
		return (diversity/(populationSize*populationSize));
	}
}
