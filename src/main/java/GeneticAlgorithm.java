/*
 * Runs an abstract generational genetic algorithm on its own thread and reports progress to a
 * Display. optimize() calls the subclass's initialize(), then, for each generation, evaluates the
 * population and copies elites into nextGeneration. It then calls select() repeatedly; each call
 * picks two parents and hands them to reproduce(), which adds offspring until nextGeneration is
 * full and then replaces population. activeIndex walks the population as a ring: it positions
 * cellular neighborhoods and the parents that children are compared with. The static maps let a UI
 * read and write the static flags and rates by display name.
 */
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;


public abstract class GeneticAlgorithm <T> implements Runnable{
	
	//------Name/Based Parameter-------------
	public static final String[] SELECTION_METHOD_NAME = new String[]{
				"Roullette Wheel"	// randomly select individual based on fittness
			,	"Tournament"		// get the best out of a number of randomly picked individual pool
			,	"Combined Rank" 	// use combination of two mode of ranking
		};
		
	/**
	 * Positions match POLYNOMIAL_SELECTION (0) and CENTRIC_SELECTION (1); UNIFORM_SELECTION (2)
	 * has no name here.
	 */
	public static final String[] SELECTION_SCHEME_NAME = new String[]{
				"Polynomial Selection"
			,	"Centric Selection"
		};
	
	public static final String[] STRUCTURE_NAME = new String[]{
				"No Structure"
			,	"Cellular 1D"
			,	"Cellular 2D"
		};
	
	public Random random = new Random();
	public long DEFAULT_SEED = 100000;
	
	/**
	 * These maps are static, so all instances share them. initBooleanParameter/initDoubleParameter
	 * fill them from the static fields, and setBooleanParameter/setDoubleParameter copy edits
	 * back.
	 */
	public static HashMap<String, Boolean> booleanParameter;
	public static HashMap<String, Double> doubleParameter;
	
	//------Constant Parameter--------------
	public static final int NO_STRUCTURE 	= 0;
	public static final int CELLULAR1D 		= 1;
	public static final int CELLULAR2D 		= 2;

	public static final int UNIFORM_SELECTION = 2;
	public static final int CENTRIC_SELECTION = 1;
	public static final int POLYNOMIAL_SELECTION = 0;
	
	public static final int NEIGHBORHOOD_LINEAR = 0;
	public static final int NEIGHBORHOOD_COMPACT = 1;

	public static final int STEP_SELECTION = 1;
	public static final int STEP_CROSSOVER = 2;
	public static final int STEP_MUTATION = 3;
	
	//------User Defined Parameter-------------
	public static boolean LOG_RESULT 		= false;
	public static boolean PRINT_GRAPH 		= false;
	public static boolean STEP_DETAIL		= true;
	public static boolean USE_DEFAULT_SEED 	= false;
	public static boolean USE_PREDEFINED_FUNCTION = false;
	public static boolean SHOW_DIVERSITY	= true;
	public static boolean STEP_ALGORITHM	= false;
	
	public boolean ADAPTIVE_MUTATION 	= false;
	public boolean ADAPTIVE_RADIUS 		= false;
	public boolean REPLACE_IF_BETTER 	= true;
	public boolean REPLACE_BOTH_CHILD 	= false;	
	public boolean COUNTER_LOCK 		= false;	
	/**
	 * STEP and stepNum are volatile, so the busy-wait in waitForNextStep sees changes made on
	 * another thread.
	 */
	public volatile boolean STEP 		= false;
	
	/**
	 * The constructor replaces this with the current time; setParameter resets it to DEFAULT_SEED
	 * when USE_DEFAULT_SEED is set.
	 */
	public long SEED = DEFAULT_SEED;
	
	public int STRUCTURE = NO_STRUCTURE;
	public int SELECTION_SCHEME = POLYNOMIAL_SELECTION;
	
	public volatile long  stepNum = 0;
	public long  nextStepNum = stepNum + 1; 
	
	public int SELECTION_METHOD = 1;
	public int CROSSOVER_METHOD = 0;
	public int MUTATION_METHOD = 0;

	public int POOL_SIZE 	= 2;
	public int RADIUS 		= 2;	
	/**
	 * When ADAPTIVE_RADIUS is on, evaluate() moves this working copy up or down; RADIUS keeps the
	 * starting value.
	 */
	public int radius		= RADIUS;
	public int populationSizeX, populationSizeY; 
	/**
	 * A neighborhood size n makes the selection probability table 4n+1 entries long.
	 */
	public int neighborhoodSize = 1;
	
	public static double INITIAL_CROSSOVER_RATE = 0.8;
	public static double INITIAL_MUTAION_RATE 	= 0.2;
	
	public double CROSSOVER_RATE = INITIAL_CROSSOVER_RATE;
	public double MUTATION_RATE = INITIAL_MUTAION_RATE;
	public double ELITE = 0.0;
	public double SELECTIVE_PROBABILITY 	= 0.8;
	public double ADAPTIVE_MUTATION_RATE	= 0.1;
	public double ADAPTIVE_RADIUS_FACTOR	= 0.05;
	public double CENTRIC_PARAMETER 		= 0.20;
	public double POLYNOMIAL_PARAMETER  	= 0.00;
	
	public int CHROMOSOME_SIZE;
	public int POPULATION_SIZE;
	public int GENERATION_SIZE;
	/**
	 * These are offsets around activeIndex for the 1D neighborhood. setParameter replaces the
	 * outer two with minus and plus populationSizeY, so with a row length of 7 the pattern becomes
	 * {-7,-1,0,1,7}.
	 */
	public int[] selectionPattern = new int[]{-2,-1,0,1,2};
	public double[] selectionProbability;
	public String PROBLEM_NAME;
	
	//=======Global Internel Variable==========
	protected Genome<T> bestGenome;
	protected double BEST_SO_FAR;
	protected double MEAN_FITNESS;
	protected double DIFF_MEAN_FITNESS = -1;
	protected double GLOBAL_DIVERSITY = 0.0;
	/**
	 * This is the slot in population that the next child replaces. It wraps through
	 * getAdjustedActiveIndex and is reset to 0 each generation.
	 */
	protected int activeIndex = 0;
	
	protected volatile Thread t;
	
	protected int chromosomeSize;
	protected int populationSize;
	protected int generationSize;
	protected int generationUsed;
	protected int evaluationCount;

	protected boolean maximize;
	
	protected ArrayList<Genome<T>> population = new ArrayList<Genome<T>>();
	protected ArrayList<Genome<T>> tempPopulation;
	protected ArrayList<Genome<T>> nextGeneration = new ArrayList<Genome<T>>();
	protected ArrayList<Genome<T>> tournament;
	
	protected Display output;
	
	/**
	 * initDefaultParameter must set CHROMOSOME_SIZE, GENERATION_SIZE and POPULATION_SIZE before
	 * setParameter reads them. Because it runs inside this constructor, a subclass's own field
	 * initializers have not run yet.
	 */
	public GeneticAlgorithm(Display d) {
		output = d;
		SEED = System.currentTimeMillis();
		random = new Random(SEED);
		initDefaultParameter();			
		setParameter(CHROMOSOME_SIZE, GENERATION_SIZE, POPULATION_SIZE);
	}
	
	/**
	 * Snapshots the current static flags under their display names. This must run before
	 * setBooleanParameter, because unboxing a missing key throws NullPointerException.
	 */
	public static void initBooleanParameter(){
		booleanParameter = new HashMap<String, Boolean>();
		booleanParameter.put("Log result",LOG_RESULT);
		booleanParameter.put("Print graph",PRINT_GRAPH);
		booleanParameter.put("Use default seed",USE_DEFAULT_SEED);
		booleanParameter.put("Step algorithm",STEP_ALGORITHM);
		booleanParameter.put("Show diversity",SHOW_DIVERSITY);
	}
	
	public static void setBooleanParameter(){
		LOG_RESULT = booleanParameter.get("Log result");
		PRINT_GRAPH = booleanParameter.get("Print graph"); 
		USE_DEFAULT_SEED = booleanParameter.get("Use default seed");
		STEP_ALGORITHM = booleanParameter.get("Step algorithm");
		SHOW_DIVERSITY = booleanParameter.get("Show diversity");		
	}
	
	
	
	public static void initDoubleParameter(){
		doubleParameter = new HashMap<String, Double>();
		doubleParameter.put("Mutation Rate",INITIAL_MUTAION_RATE);
		doubleParameter.put("Crossover Rate",INITIAL_CROSSOVER_RATE);
	}
	
	public static void setDoubleParameter(){
		INITIAL_MUTAION_RATE = doubleParameter.get("Mutation Rate");
		INITIAL_CROSSOVER_RATE = doubleParameter.get("Crossover Rate");
	}
	
	public abstract void initialize();

	public abstract void initDefaultParameter();
	
	/**
	 * The grid width is floor(sqrt(population)) and the row length is population divided by that
	 * width. For example, 50 gives X=7 and Y=50/7=7. A population of 0 makes the division throw.
	 */
	public void setParameter(int chromosome, int generation, int population){
		this.chromosomeSize = chromosome;
		this.generationSize = generation;
		this.populationSize = population;
		populationSizeX = (int)Math.sqrt(population);
		evaluationCount = 0;
		if(USE_DEFAULT_SEED){
			SEED = DEFAULT_SEED;
			random.setSeed(SEED);
		}
		populationSizeY = populationSize/populationSizeX;
		selectionPattern[0] = -populationSizeY;
		selectionPattern[4] = populationSizeY;
		setSelectionProbability();
	}
	
	/**
	 * The table has 4*neighborhoodSize+1 entries with the centre at length/2;
	 * getRoulletteWheelIndex samples a neighborhood position from it.
	 */
	public void setSelectionProbability(){
		selectionProbability = new double[4*neighborhoodSize + 1];
		
		if(SELECTION_SCHEME == POLYNOMIAL_SELECTION){			
			double sum = 0.0;
			double testSum = 0.0;
			for (int i = 0; i < selectionProbability.length; i++) {
				// With n=2 the raw weights are 1,2,1,2,3^p,2,1,2,1, each raised to the power p,
				// and they are then divided by their sum. With p=0 every entry becomes 1/9; with
				// n=1 and p=1 the table is [1,1,2,1,1]/6.
				if(i == selectionProbability.length/2){
					selectionProbability[i] = Math.pow(neighborhoodSize+1,POLYNOMIAL_PARAMETER);
				} else if(i < selectionProbability.length/2){
					selectionProbability[i] = Math.pow((i%neighborhoodSize) + 1, POLYNOMIAL_PARAMETER);
				} else if(i > selectionProbability.length/2){
					selectionProbability[i] = Math.pow(neighborhoodSize - ((i-1)%neighborhoodSize) , POLYNOMIAL_PARAMETER);
				}
				sum += selectionProbability[i];
			}
			for (int i = 0; i < selectionProbability.length; i++) {
				selectionProbability[i] = selectionProbability[i]/sum;
				testSum += selectionProbability[i];
			}
			return;
		}
		// The centre gets CENTRIC_PARAMETER and the other entries split the rest equally. With n=1
		// and 0.20, each outer entry gets 0.8/4=0.2.
		if(SELECTION_SCHEME == CENTRIC_SELECTION){
			for (int i = 0; i < selectionProbability.length; i++) {
				if(i == selectionProbability.length/2){
					selectionProbability[i] = CENTRIC_PARAMETER;
				} else{
					selectionProbability[i] = (1.0 - CENTRIC_PARAMETER)/((double)selectionProbability.length-1);
				}
			}
			return;
		}
		if(SELECTION_SCHEME == UNIFORM_SELECTION){
			for (int i = 0; i < selectionProbability.length; i++) {
				selectionProbability[i] = 1.0d/((double)selectionProbability.length);
			}
			return;
		}	
	}
	
	//Function for step algorithm
	public void updateIndividualsOnDisplay(Genome<T> g1, Genome<T> g2, int step){}
	public void updateActiveIndex(int activeIndex){}
	
	public boolean reachGlobalOptimum(){
		return false;
	}
	
	public void select(){		
		switch(SELECTION_METHOD){
			case 0 : roulletteWheelSelect(); 	break;
			case 1 : tournamentSelect();		break;
			case 2 : combinedRankSelect();		break;
			default: tournamentSelect();		break;
		}
	}
		
	/**
	 * f1, f2 and f are the current-generation genomes two slots before, one slot before and at
	 * activeIndex; they are the incumbents that children compete against when REPLACE_IF_BETTER is
	 * set. crossOver and mutate are called on g1 and g2 themselves, which are the clones handed in
	 * by the selectors.
	 */
	public void reproduce(Genome<T> g1, Genome<T> g2){
		Genome<T> f1 = population.get(getAdjustedActiveIndex(-2));
		Genome<T> f2 = population.get(getAdjustedActiveIndex(-1));
		Genome<T> f = population.get(activeIndex);
		Genome<T> betterChild= g1;
		
		
		g1.crossOver(g2, CROSSOVER_RATE);
		if(STEP_DETAIL) updateIndividualsOnDisplay(g1, g2, STEP_CROSSOVER);
		
		g1.mutate(MUTATION_RATE);
		g2.mutate(MUTATION_RATE);
		if(STEP_DETAIL) updateIndividualsOnDisplay(g1, g2, STEP_MUTATION);
		
		// On equal fitness isBetter returns false, so g1 stays the better child.
		if(isBetter(g2,g1)){
			betterChild = g2;
		}
		
		// The selector has already moved activeIndex two slots ahead, so f1 and f2 are the slots
		// these two children stand against.
		if(REPLACE_BOTH_CHILD){
			if(!nextGeneration.contains(g1)){
				if(REPLACE_IF_BETTER && isBetter(f1, g1)){
					nextGeneration.add(f1);
				} 
				else nextGeneration.add(g1);
				
			} else{
				// If g1 is already present, nothing is added for it and the index steps back one,
				// so that slot is filled by a later select call.
				activeIndex = getAdjustedActiveIndex(-1); 
			}
			// The second child is added only while there is room left, so this branch does not
			// push nextGeneration past populationSize.
			if(!nextGeneration.contains(g2) && nextGeneration.size() < populationSize){
				if(REPLACE_IF_BETTER && isBetter(f2, g2)){
					nextGeneration.add(f2);
				} 
				else nextGeneration.add(g2);
				
			} else{
				activeIndex = getAdjustedActiveIndex(-1);
			}
		} 
		else{			
			// extra measure to prevent degeneration
			if(REPLACE_IF_BETTER && isBetter(f, betterChild)){
				betterChild = f;
			}
			nextGeneration.add(betterChild);
			// Only this branch advances activeIndex; with both children kept, each select method
			// moves it before reproduce.
			activeIndex = getAdjustedActiveIndex(1);
		}
		if(STEP_DETAIL) updateActiveIndex(activeIndex);
	}		
	
	/**
	 * The comparison is strict, so equal fitness never counts as better in either direction.
	 */
	public boolean isBetter(Genome<T> g1, Genome<T> g2){
		if(maximize && g1.getFitnessValue() > g2.getFitnessValue()
			||(!maximize && g1.getFitnessValue() < g2.getFitnessValue())){
			return true;
		}		
		return false;
	}	
	
	public void roulletteWheelSelect(){
		try {
			Genome<T> g1 = getRoulletteWheelWinner();
			Genome<T> g2 = getRoulletteWheelWinner();
			// Both children are kept, so the index moves past the two slots they stand against.
			if(REPLACE_BOTH_CHILD) activeIndex = getAdjustedActiveIndex(2);
			if(STEP_DETAIL) updateIndividualsOnDisplay(g1, g2, STEP_SELECTION);
			reproduce(g1, g2);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
	public Genome<T> getRoulletteWheelWinner() throws Exception{
		double fitnessSum = 0.0;
		double fitnessRatioSum = 0.0;
		double rand = random.nextDouble();
		Genome<T> g = null;
		// worst ends up as the highest fitness value. Minimising with fitnesses 3, 5 and 9 gives
		// shares 6, 4 and 0 with a sum of 10; with rand 0.65 the running sums are 0.6 and then
		// 1.0, so the genome with fitness 5 is chosen.
		double worst = -Double.MAX_VALUE;
		for (Genome<T> gt : population) {
			worst = Math.max(worst, gt.getFitnessValue());
		}
		// When minimising, a genome's share is its distance below the worst fitness, so the best
		// get the largest shares.
		for (Genome<T> gt : population) {
			fitnessSum += maximize ? gt.getFitnessValue() : worst - gt.getFitnessValue();
		}
		
		// An all-zero fitness sum gives no wheel, so every genome gets an equal chance. Negative
		// fitness values break the proportions when maximising.
		if(fitnessSum == 0.0){
			// rand lies in [0,1), so the computed index always stays below size.
			return population.get((int)(rand*population.size())).clone();
		}
		
		for (int i = 0; i < population.size(); i++) {
			Genome<T> gt = population.get(i);
			fitnessRatioSum += ((maximize ? gt.getFitnessValue() : worst - gt.getFitnessValue())/fitnessSum);
			// If rounding leaves the running sum at or below rand, the last genome is picked.
			if(fitnessRatioSum > rand || i == population.size() - 1){
				g = gt.clone();
				break;
			}
		}
		return g;
	}
	
	public void tournamentSelect(){
		Genome<T> g1 = getTournamentWinner();
		// Each winner moves activeIndex one slot, so the second tournament draws from the
		// neighborhood one slot further on.
		if(REPLACE_BOTH_CHILD){
			activeIndex = getAdjustedActiveIndex(1);
		}
		Genome<T> g2 = getTournamentWinner();
		if(REPLACE_BOTH_CHILD){
			activeIndex = getAdjustedActiveIndex(1);
		}
		if(STEP_DETAIL) updateIndividualsOnDisplay(g1, g2, STEP_SELECTION);
		reproduce(g1, g2);
	}
	
	public Genome<T> getTournamentWinner(){
		tournament = new ArrayList<Genome<T>>();
		if(STRUCTURE == NO_STRUCTURE){
			// Without structure, POOL_SIZE genomes are drawn uniformly from the whole population
			// with replacement, so the same genome can appear more than once.
			ArrayList<Genome<T>> neighborhood = population;
			for (int i = 0; i < POOL_SIZE; i++) {
				int index = (int) (random.nextDouble()*neighborhood.size());
				tournament.add(neighborhood.get(index));				
			}			
		} else{
				ArrayList<Genome<T>> neighborhood;
				if(STRUCTURE == CELLULAR2D){
					ArrayList<ArrayList<Genome<T>>> pop2D = PopulationFactory.get2DPopulation(population, populationSizeX);
					// activeIndex is turned into a row (activeIndex/populationSizeY) and a column
					// (activeIndex%populationSizeY); with Y=7, index 16 gives row 2, column 2.
					neighborhood = PopulationFactory.get2DNeighborhoodPopulation(pop2D, activeIndex/populationSizeY, activeIndex%populationSizeY, neighborhoodSize);								
					
				} else if(STRUCTURE == CELLULAR1D){
					neighborhood = PopulationFactory.get1DNeighborhoodPopulation(population, activeIndex, selectionPattern);
				} else {
					neighborhood = population;
				}
				
				for (int i = 0; i < POOL_SIZE; i++) {
					// The position drawn from selectionProbability is used directly as an index
					// into the neighborhood list.
					tournament.add(neighborhood.get(getRoulletteWheelIndex()));
				}					
		}
		// The winner is a clone of the first genome in GenomeComparator's ordering for the current
		// maximize setting.
		return Collections.min(tournament, new GenomeComparator(maximize)).clone();	
	}
		
	/**
	 * This returns the first index whose running sum exceeds rand. With five entries of 0.2 and
	 * rand 0.45, the sums are 0.2, 0.4 and 0.6, so it returns 2.
	 */
	public int getRoulletteWheelIndex(){
		double rand = random.nextDouble();
		double sum = 0;
		int j = 0;
		for (j = 0; j < selectionProbability.length; j++) {
			sum += selectionProbability[j];
			if(sum > rand) break;			
		}
		return j;
	}
	
	public void combinedRankSelect(){
		Genome<T> g1 = getCombinedRankWinner();
		Genome<T> g2 = getCombinedRankWinner();
		if(REPLACE_BOTH_CHILD) activeIndex = getAdjustedActiveIndex(2);
		if(STEP_DETAIL) updateIndividualsOnDisplay(g1, g2, STEP_SELECTION);
		reproduce(g1, g2);
	}
	
	/**
	 * sortByCombineRank reorders population in place, so the genomes that reproduce later reads at
	 * activeIndex come from this sorted order.
	 */
	public Genome<T> getCombinedRankWinner(){
		sortByCombineRank();
		Genome<T> g = population.get(0).clone();
		// Each position is accepted with SELECTIVE_PROBABILITY, and the first acceptance wins.
		// With 0.8, index 0 wins 80% of the time, index 1 16% and index 2 3.2%; if none is
		// accepted, the clone of index 0 is kept.
		for (int i = 0; i < population.size(); i++) {
			if(random.nextDouble() < SELECTIVE_PROBABILITY){
			g = population.get(i).clone();
			break;
			}
		}
		return g;
	}

	/**
	 * Adding populationSize before the modulo keeps negative results in range for offsets down to
	 * -populationSize. With a size of 10, index 0 and offset -2 give 8, and index 9 and offset 1
	 * give 0.
	 */
	public int getAdjustedActiveIndex(int offset){
		int result = activeIndex + offset;
		result += populationSize;
		result %= populationSize;
		return result;
	}
	
	public double getGlobalDiversity(){
		return 0.0;
	}
			
	public void assignFitnessRank(){
		Collections.sort(population, new GenomeComparator(maximize));
		for (int i = 0; i < population.size(); i++) {
			population.get(i).setFitnessRank(i+1);
		}
	}
	
	/**
	 * Deviation is measured against the next generation built so far, which is partly filled while
	 * selection is running.
	 */
	public void assignDeviation(){
		for (Genome<T> g : population) {
			g.setDeviation(nextGeneration);
		}
	}
	
	public void assignDeviationRank(){
		Collections.sort(population, new GenomeComparator(maximize,GenomeComparator.DEVIATION));
		for (int i = 0; i < population.size(); i++) {
			population.get(i).setDeviationRank(i+1);
		}
	}
	
	/**
	 * Fitness ranks are stored first, because the deviation sort reorders population. The combined
	 * sort runs only after both ranks are set on every genome.
	 */
	public void sortByCombineRank(){
		assignFitnessRank();
		assignDeviation();
		assignDeviationRank();
		Collections.sort(population, new GenomeComparator(maximize,GenomeComparator.COMBINE));
	}
	
	public void adaptMutationRate(int i){
		// Halves the rate every generationSize*ADAPTIVE_MUTATION_RATE generations: with 200 and
		// 0.1 this is at generations 20, 40 and so on. The modulo is taken on a double, so a
		// period of 2.5 halves at 5, 10 and so on, and a period of 0 gives NaN and never halves.
		if((i>0) && (i%(generationSize*ADAPTIVE_MUTATION_RATE)) == 0){
			MUTATION_RATE/=2.0;
		}
	}
	
	/**
	 * Starts a fresh nextGeneration and works on a copy, so population itself is not changed here.
	 */
	public void selectElite(){		
		nextGeneration = new ArrayList<Genome<T>>();		
		tempPopulation = new ArrayList<Genome<T>>();
		tempPopulation.addAll(population);
		// The elite count is ceil(populationSize*ELITE), so 50*0.05 gives 3 and an ELITE of 0
		// gives none.
		for (int j = 0; j < Math.ceil(populationSize*ELITE); j++) {
			nextGeneration.add(Collections.min(tempPopulation, new GenomeComparator(maximize)).clone());
			tempPopulation.remove(Collections.min(tempPopulation, new GenomeComparator(maximize)));
			// Each elite takes one slot, so activeIndex moves past the elite slots before normal
			// reproduction starts.
			activeIndex = getAdjustedActiveIndex(1);
		}
	}	
	
	public Genome<T> localSearch(Genome<T> g){
		return tabuSearch(g);
	}
	
	public Genome<T> tabuSearch(Genome<T> g){
		return g.clone();
	}
	
	public void start(){
		t = new Thread(this);
		t.start();
	}
	
	@SuppressWarnings("deprecation")
	public void stop(){
		t = null;
	}
	
	public void run(){
		optimize();
	}
		
	/**
	 * initialize() must fill population before the first evaluate().
	 */
	public synchronized void optimize(){		
		initialize();			
		Thread thisThread = Thread.currentThread();		
		int i;		
		for (i = 0; (i < generationSize) && (!reachGlobalOptimum()) && (t == thisThread); i++) {
			evaluate();
			printResult(i);
			if(ADAPTIVE_MUTATION) adaptMutationRate(i);				
			int counter = 0;
			activeIndex = 0;			
			selectElite();
			if(STEP_DETAIL) updateActiveIndex(activeIndex);
			// With COUNTER_LOCK, at most populationSize select calls are made per generation, even
			// if nextGeneration has not filled by then.
			while((nextGeneration.size() < populationSize) && (!COUNTER_LOCK || counter < populationSize)){
				select();
				counter++;
			}
			// The new generation is swapped in by reference; the next selectElite then allocates a
			// fresh list.
			population  = nextGeneration;
			waitForNextStep();
		}
		// A loop that ended early without reaching the optimum counts as aborted and skips the
		// final evaluation and summary.
		if(i != generationSize && !reachGlobalOptimum()){
			System.out.println("Abort");
		}
		else{
			if(reachGlobalOptimum()) System.out.println(bestGenome.printChromosome());
			generationUsed = i;
			evaluate();
			printResult(i);
			if (LOG_RESULT) {
				printSummary();
			}
			System.out.println("Finish");
		}
		// The run removes itself from the shared list under that list's lock, and notifyAll wakes
		// any thread waiting on it.
		synchronized(GUI.gaList){
			GUI.gaList.remove(this);
			GUI.gaList.notifyAll();
		}
	}
	
	/**
	 * bestGenome is set to the population member itself, not a clone. BEST_SO_FAR changes only
	 * when a strictly better value appears.
	 */
	public void evaluate(){
		double sum = 0;
		boolean moreExploit = false;
		boolean moreExplore = false;
		double best;
		if(maximize){
			best = -Double.MAX_VALUE;
		} else {
			best = Double.MAX_VALUE;
		}
		for (Genome<T> g : population) {
			double gFitness = g.getFitnessValue();
			if((maximize && gFitness > best)||(!maximize && gFitness < best)) {
				best = gFitness; 
				bestGenome = g;
			}
			sum += gFitness;
			
		}		
		double mean = sum/(population.size());
		
		// DIFF_MEAN_FITNESS starts at -1, and it is negative again after any drop in mean, so in
		// those cases the exploit/explore test is skipped. With a previous gain of 10 and a factor
		// of 0.05, a gain of 9 is below 9.5 and means exploit; a gain of 11 is above 10.5 and
		// means explore.
		if(DIFF_MEAN_FITNESS >= 0){
			if(mean - MEAN_FITNESS < (1-ADAPTIVE_RADIUS_FACTOR)*DIFF_MEAN_FITNESS){
				moreExploit = true;
			}
			if(mean - MEAN_FITNESS > (1+ADAPTIVE_RADIUS_FACTOR)*DIFF_MEAN_FITNESS){
				moreExplore = true;
			}			
		} 
		if(SHOW_DIVERSITY){
			GLOBAL_DIVERSITY = getGlobalDiversity();
		}
		DIFF_MEAN_FITNESS = mean - MEAN_FITNESS;
		MEAN_FITNESS = mean;
		if(ADAPTIVE_RADIUS){
			// The radius grows only while the window of 2r+1 is smaller than the population, and
			// shrinks only while it is larger than the tournament pool.
			if(moreExploit && (2*radius+1) < populationSize){
				radius++;
			} else if (moreExplore && (2*radius+1) > POOL_SIZE ){
				radius--;
			}
		}
		if((maximize && best > BEST_SO_FAR)||(!maximize && best < BEST_SO_FAR)){
			BEST_SO_FAR = best;
		}
	}

	public void printResult(int n){
		boolean printBestGenome = false;
		boolean printAllGenome = false;
		if(printAllGenome){
			for (Genome<T> g : population) {
				System.out.println(g.printChromosome());	
			}
		}
		if(printBestGenome){
			System.out.println("Best : " + bestGenome.printChromosome());
			
		}
		// Sends the best-so-far and mean fitness for generation n to the Display, plus the
		// diversity value when SHOW_DIVERSITY is set.
		output.updateGraphValue(0, 0, n, BEST_SO_FAR);
		output.updateGraphValue(0, 1, n, MEAN_FITNESS);
		if(SHOW_DIVERSITY){
			output.updateGraphValue(1, 0, n, GLOBAL_DIVERSITY);
		}
		output.updateAlgorithmStatus(BEST_SO_FAR, evaluationCount);
		output.updateGraphImage();		
	}
	
	public void printSummary(){
			output.excelHandler.printParameter(this, ExcelHandler.NORMAL, PRINT_GRAPH);
	}
	
	public void waitForNextStep() {
		// This busy-waits while STEP is set until stepNum reaches the target; with STEP off, the
		// loop body runs once and returns. Afterwards the target becomes one past the current
		// stepNum.
		do{
			System.out.print("");
		} while(stepNum < nextStepNum && STEP);
		nextStepNum = stepNum + 1;
	}
			
}
