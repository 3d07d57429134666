/**
 * Multi-objective variant of the real-coded algorithm. Each genome's objective values are
 * computed, and each genome then gets a Pareto rank that serves as its fitness. The ranking is
 * redone before every evaluation. printResult plots each genome's first two objectives on the
 * scatter graph. Objectives are minimised by default, so rank 1 marks the non-dominated front.
 */
class MultiObjectiveRealCodedGeneticAlgorithm extends
		RealCodedGeneticAlgorithm {
	public int objectiveNum = 2;

	public MultiObjectiveRealCodedGeneticAlgorithm(Display output, int testNumber) {
		super(output, testNumber);
		initDisplay();
	}
	
	public MultiObjectiveRealCodedGeneticAlgorithm(Display output, Expression[] expr){
		super(output,expr);
		initDisplay();
	}
	public void initDisplay(){
		output.initScatterGraph(
				MultiObjectiveTestFunction.getInitialLowerGraphRange(testNumber),
				MultiObjectiveTestFunction.getInitialUpperGraphRange(testNumber));
	}

	public void initDefaultParameter() {
		CHROMOSOME_SIZE = 3;
		POPULATION_SIZE = 100;
		GENERATION_SIZE = 1000;
		// Starts at the largest double because the search minimises.
		BEST_SO_FAR = Double.MAX_VALUE;

		MUTATION_RATE = 1.0 / CHROMOSOME_SIZE;
		maximize = false;
	}

	public void initialize() {
			population = PopulationFactory.get1DPopulation(
					new MultiObjectiveRealCodedGenome(chromosomeSize,
							objectiveNum, this), populationSize);
			// Ranks must exist before the first selection, because fitness is the rank.
			assignDominatedRank();
	}

	public void evaluate() {
		// Ranks are refreshed before super.evaluate runs, because each genome's fitness value is
		// its rank.
		assignDominatedRank();
		super.evaluate();
	}

	public void assignDominatedRank() {
		// All objective values are computed first, since the ranking below compares every genome
		// with every other.
		for (int i = 0; i < population.size(); i++) {
			MultiObjectiveRealCodedGenome genome = (MultiObjectiveRealCodedGenome) population
					.get(i);
			genome.calculateObjectiveValue(testNumber);
		}
		for (int i = 0; i < population.size(); i++) {
			// Rank is 1 plus the number of genomes that dominate this one; a genome never counts
			// itself, since equal vectors do not dominate. When minimising, A(1,2), B(2,3) and
			// C(0,5) give A and C rank 1 and B rank 2. This takes size² comparisons, 10,000 for
			// 100 genomes.
			int rank = 1;
			MultiObjectiveRealCodedGenome rankGenome = (MultiObjectiveRealCodedGenome) population
					.get(i);
			for (int j = 0; j < population.size(); j++) {
				MultiObjectiveRealCodedGenome compareGenome = (MultiObjectiveRealCodedGenome) population
						.get(j);

				if (compareGenome.dominate(rankGenome, maximize))
					rank++;
			}
			rankGenome.setRank(rank);
		}
	}

	public int getRank(int index) {
		MultiObjectiveRealCodedGenome genome = (MultiObjectiveRealCodedGenome) population
				.get(index);
		return genome.getRank();
	}
	public void printResult(int n) {
	    MultiObjectiveRealCodedGenome genome;
	    output.clearGraphValue(0);
	    for (int i = 0; i < population.size(); i++) {
	    	genome=(MultiObjectiveRealCodedGenome)population.get(i);
	    	// Series 0 plots objective 0 against objective 1.
	    	output.updateGraphValue(0, 0, genome.objectiveValue[0], genome.objectiveValue[1]);
	    }
	    
	    output.updateAlgorithmStatus(n, evaluationCount);
	    
	    // make the scatter graph repaint 
	    output.updateGraphImage();
	    
	  }
}
