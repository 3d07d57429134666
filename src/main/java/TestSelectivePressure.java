/*
 * Measures takeover time on a bit-string algorithm. Each generation fills a new population with
 * tournament winners, and evaluation logs how many genomes share the best fitness, recording the
 * generation at which all of them do.
 */
import java.util.ArrayList;

class TestSelectivePressure extends BitStringGeneticAlgorithm {

	public BitStringTestFunction bsb;
	private int generationCount;
	public int[] bestCountLog;

	public TestSelectivePressure(Display output) {
		super(output,1);
	}

	public int takeOverTime=-1;
	
	@Override
	public void initDefaultParameter() {
		CHROMOSOME_SIZE = 100;
		POPULATION_SIZE = 4096;
		GENERATION_SIZE = 1000;
		BEST_SO_FAR = Double.MAX_VALUE;
		maximize=false;
		populationSizeX=64;
		generationCount=0;
	}

	@Override
	public void initialize() {
		super.initialize();
		bestCountLog = new int[generationSize];
	}

	@Override
	synchronized public void optimize() {
		initialize();
		Thread thisThread = Thread.currentThread();
		// The run ends at the generation limit, when another thread replaces t, or once takeover
		// has been found.
		for (int i = 0; i < generationSize && t == thisThread && takeOverTime==-1; i++) {
			evaluate();
			activeIndex = 0;
			nextGeneration = new ArrayList<Genome<int[]>>();
			while (nextGeneration.size() < populationSize) {
                nextGeneration.add(getTournamentWinner());
				activeIndex = getAdjustedActiveIndex(1);
			}
			population = nextGeneration;
		}

		printSummary();
		synchronized (GUI.gaList) {
			GUI.gaList.remove(this);
			// Removing itself and notifying wakes any thread that waits on gaList for runs to
			// finish.
			GUI.gaList.notifyAll();
		}

	}

	@Override
	public void evaluate() {
		int bestCount=0;
		double best;
		if(maximize)
			best = -Double.MAX_VALUE;
		else
			best = Double.MAX_VALUE;
        for (Genome<int[]> g : population) {
			double gFitness = g.getFitnessValue();
            if (( maximize && gFitness > best) ||
                    (!maximize && gFitness < best)) {
				best = gFitness;
                bestGenome = g;
			}
		}
        for (Genome<int[]> g : population) {
			if(g.getFitnessValue()==best)
				bestCount++;
		}
		bestCountLog[generationCount++]=bestCount;
		// takeOverTime is the 1-based count of evaluations: if all genomes match the best on the
		// third call, it becomes 3.
		if(takeOverTime==-1 && bestCount==populationSize){
			takeOverTime=generationCount;
		}
	}
	
	@Override
	public void printSummary() {
		output.excelHandler.printParameter(this,ExcelHandler.SELECTIVE_PRESSURE,PRINT_GRAPH);
	}
}
