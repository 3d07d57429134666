/**
 * A real-coded genome that carries several objective values and a Pareto rank, and getFitnessValue
 * reports that rank. calculateObjectiveValue fills the objectives once per genome, from either a
 * predefined test function or the user's expressions. dominate then compares two filled objective
 * vectors.
 */
class MultiObjectiveRealCodedGenome extends RealCodedGenome {
	private int rank;
	public int objectiveNum;
	public double[] objectiveValue;

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public MultiObjectiveRealCodedGenome clone() {
		return new MultiObjectiveRealCodedGenome(this);
	}

	public MultiObjectiveRealCodedGenome randomClone() {
		return new MultiObjectiveRealCodedGenome(size, objectiveNum,
				(MultiObjectiveRealCodedGeneticAlgorithm) ga);
	}

	public MultiObjectiveRealCodedGenome(int size, int objectiveNum,
			MultiObjectiveRealCodedGeneticAlgorithm ga) {
		super(size, ga);
		// The domain bounds come from the test function and replace whatever the superclass set;
		// randomChromosome runs only after this.
		lowerDomain = MultiObjectiveTestFunction.getLowerDomain(ga.testNumber);
		upperDomain = MultiObjectiveTestFunction.getUpperDomain(ga.testNumber);
		this.objectiveNum = objectiveNum;
		objectiveValue = new double[this.objectiveNum];
		if (randomInitial)
			randomChromosome();
	}

	public MultiObjectiveRealCodedGenome(MultiObjectiveRealCodedGenome g) {
		super(g);
		objectiveNum = g.objectiveNum;
		// A fresh array, so a copy does not share objective values with its source.
		objectiveValue = new double[objectiveNum];
		for (int i = 0; i < objectiveNum; i++)
			objectiveValue[i] = g.objectiveValue[i];
	}

	public double getFitnessValue() {
		// Lower is better, and 1 means no genome dominates this one; the value only has meaning
		// after assignDominatedRank.
		return rank;
	}
	
	public void calculateObjectiveValue(int testNumber) {
	    // The counter rises by one per genome, not per objective.
	    if (!isEvaluated) {
	    	for (int i = 0; i < objectiveValue.length; i++){
	    		// Predefined functions are chosen by FUNCTION_LIST[testNumber][i]. User
	    		// expressions take the first three genes as arguments, so the chromosome needs at
	    		// least three genes.
	    		if(GeneticAlgorithm.USE_PREDEFINED_FUNCTION)
	    			objectiveValue[i] = MultiObjectiveTestFunction.calculateFunctionValue(MultiObjectiveTestFunction.FUNCTION_LIST[testNumber][i], chromosome);
	    		else
	    			objectiveValue[i] = ((MultiObjectiveRealCodedGeneticAlgorithm) ga).expr[i].compute(chromosome[0], chromosome[1], chromosome[2]);
	    			
	    	}
	    	
	    	isEvaluated = true;
	    	ga.evaluationCount++;
	    }
	  }
	
	public boolean dominate(MultiObjectiveRealCodedGenome g,boolean maximize){
		// Pareto dominance: no objective is worse than g's and at least one differs. When
		// minimising, (1,2) dominates (1,3), but it does not dominate (1,2) or (0,3).
		boolean equal = true;
		for(int i=0; i<objectiveValue.length; i++){
			// if this genome is maximize and any of this objective value is lower than another genome
			// if this genome is minimize and any of this objective value is larger than another genome
			// means that this genome does not dominate other genome
			if( (maximize == true && g.objectiveValue[i] > objectiveValue[i]) ||
				(maximize == false && objectiveValue[i] > g.objectiveValue[i]))
			    return false;
			else if(objectiveValue[i] != g.objectiveValue[i])
				equal = false;
		}
		if(equal == true)
			return false;
		else
			return true;
	}


}
