/**
 * Genetic algorithm over real-valued chromosomes that minimizes by default. Genome fitness comes
 * from a numbered predefined test function or from user expressions, depending on which
 * constructor is used.
 */
class RealCodedGeneticAlgorithm extends GeneticAlgorithm<double[]> {

	public int testNumber=-1;
	public Expression[] expr;
	
	public RealCodedGeneticAlgorithm(Display output,int testNumber) {
		super(output);
		this.testNumber=testNumber;
	}
	public RealCodedGeneticAlgorithm(Display output,Expression[] expr) {
		super(output);
		this.expr=expr;
	}

	@Override
	public void initDefaultParameter() {
		CHROMOSOME_SIZE=3;
		POPULATION_SIZE = 100;
		GENERATION_SIZE = 100;
		BEST_SO_FAR = Double.MAX_VALUE;
		MUTATION_RATE = 1.0 / CHROMOSOME_SIZE;
		maximize=false;
	}

	@Override
	public void initialize() {
		output.initXYGraph();
		population = PopulationFactory.get1DPopulation(new RealCodedGenome(chromosomeSize,this), populationSize);
	}

	@Override
	public double getGlobalDiversity() {
		double diversity = 0;

		for(Genome<double[]> genome1:population) {
			for(Genome<double[]> genome2:population) {
				for(int i=0;i<chromosomeSize;i++) {
					diversity+=Math.abs(genome1.chromosome[i]-genome2.chromosome[i])/chromosomeSize;
				}
			}
		}
		

		// Averages the mean per-gene absolute difference over all ordered pairs, self-pairs
		// included: two one-gene genomes at 0 and 1 give 2/4 = 0.5.
		return diversity / (populationSize*populationSize);
	}

}
