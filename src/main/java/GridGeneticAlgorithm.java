/**
 * Runs a genetic algorithm whose individuals are points on a square grid. Fitness comes from a
 * precomputed FITNESS table, and every stage is drawn on the display. The constructor builds the
 * table through initializeFitness and hands it to the display. initialize then creates the
 * population and calls printResult, which redraws the population, the next generation and the best
 * point, and updates BEST_SO_FAR. updateIndividualsOnDisplay redraws the same state, highlights
 * two individuals for the current step and then waits for the next step.
 */
class GridGeneticAlgorithm extends GeneticAlgorithm<int[]> {
	private GridGenome bestGenome;

	/**
	 * Fitness per grid cell, indexed [x][y], with UPPER_BOUND + 1 cells on each side;
	 * constantFitness and randomFitness both replace it with a new array.
	 */
	public int[][] FITNESS;
	public int LOWER_BOUND = 0;
	public int UPPER_BOUND = 20;
	public double CENTRAL_AREA_PERCENTAGE = 0.2;
	public double EDGE_AREA_PERCENTAGE = 0.15;
	public boolean randomInitial = true;
	public boolean valley = true;

	public GridGeneticAlgorithm(Display output) {
		super(output);

		initializeFitness();
		// The second argument is the number of distinct coordinate values, 21 with the defaults.
		this.output.initialiseGridData(FITNESS, UPPER_BOUND - LOWER_BOUND + 1);

	}

	public void initDefaultParameter() {
		CHROMOSOME_SIZE = 2;
		POPULATION_SIZE = 16;
		GENERATION_SIZE = 50;

		// With two genes the rate is 0.5, so each coordinate mutates with even odds.
		MUTATION_RATE = 1.0 / CHROMOSOME_SIZE;
		maximize = true;
	}

	public void initialize() {
		PROBLEM_NAME = "VALLEY";
		output.initialisePopulation(populationSize);
		population = PopulationFactory.get1DPopulation(new GridGenome(
				chromosomeSize, this), populationSize);
		// Seed for the running best; printResult replaces it only with a strictly fitter genome,
		// so it carries over from generation to generation.
		bestGenome = (GridGenome) population.get(0);

		printResult(0);

		if (PRINT_GRAPH) {
			printGraphImage();
		}
	}

	public void initializeFitness() {
		constantFitness();
		if (valley) {
			// With the defaults, centerArea = round(20 * 0.2) = 4, edgeArea = round(20 * 0.15) =
			// 3, lowBox = 6 and highBox = ceil(14) = 14. Cells with both coordinates in 3..17 are
			// zeroed when either coordinate lies outside 6..14. This leaves a ring of zero fitness
			// between the peaked central box and the outer band of width 3.
			int centerArea = (int) Math.round(UPPER_BOUND
					* CENTRAL_AREA_PERCENTAGE);
			int edgeArea = (int) Math.round(UPPER_BOUND * EDGE_AREA_PERCENTAGE);
			int lowBox = (int) (UPPER_BOUND / 2d - centerArea);
			int highBox = (int) Math.ceil(UPPER_BOUND / 2d + centerArea);

			for (int i = edgeArea; i <= UPPER_BOUND - edgeArea; i++)
				for (int j = edgeArea; j <= UPPER_BOUND - edgeArea; j++) {
					if (i < lowBox || i > highBox || j < lowBox || j > highBox)
						FITNESS[i][j] = 0;
				}
		}
	}

	public void randomFitness() {
		FITNESS = new int[UPPER_BOUND + 1][UPPER_BOUND + 1];
		for (int i = 0; i < FITNESS.length; i++)
			for (int j = 0; j < FITNESS[0].length; j++) {
				// A random value below 100 is divided by the Manhattan distance from the centre
				// cell plus one, so large values cluster near the middle; the centre itself can
				// reach 99.
				FITNESS[i][j] = (int) (random.nextDouble()
						* 100 / (Math.abs(UPPER_BOUND / 2 - i)
						+ Math.abs(UPPER_BOUND / 2 - j) + 1));
			}

	}

	public void constantFitness() {
		FITNESS = new int[UPPER_BOUND + 1][UPPER_BOUND + 1];
		for (int i = 0; i < FITNESS.length; i++)
			for (int j = 0; j < FITNESS[0].length; j++) {
				int x, y;
				// Each coordinate becomes its distance to the nearer edge: with 21 cells, i = 3
				// gives x = 3 and i = 17 gives x = 20 - 17 = 3. The sum plus one runs from 1 at
				// the corners to 21 at the centre (10, 10).
				if (i < FITNESS.length / 2)
					x = i;
				else
					x = FITNESS.length - 1 - i;
				if (j < FITNESS[0].length / 2)
					y = j;
				else
					y = FITNESS[0].length - 1 - j;
				FITNESS[i][j] = x + y + 1;
			}

	}

	public boolean reachGlobalOptimum() {
		// 21 is the largest value constantFitness produces, so with the default table this holds
		// once the centre peak has been found.
		if (BEST_SO_FAR == UPPER_BOUND + 1)
			return true;
		return false;
	}

	public void printResult(int n) {
		output.clearGridValue();
		output.updatePopulation(population);
		for (int i = 0; i < population.size(); i++) {
			GridGenome ggt = (GridGenome) population.get(i);
			// The strict comparison keeps the earliest of equally fit genomes as the best.
			if (ggt.getFitnessValue() > bestGenome.getFitnessValue())
				bestGenome = ggt;
			output.updateGridValue(ggt.chromosome[0], ggt.chromosome[1]);
		}
		BEST_SO_FAR = bestGenome.getFitnessValue();

		for (int i = 0; i < nextGeneration.size(); i++) {
			GridGenome ggt = (GridGenome) nextGeneration.get(i);
			output.updateGridValue(ggt.chromosome[0], ggt.chromosome[1],
					GridDisplay.NEXT_GENERATION_TYPE);
		}
		output.updateGridValue(bestGenome.chromosome[0],
				bestGenome.chromosome[1], GridDisplay.BEST_SO_FAR_TYPE);

		output.repaint();
	}

	public void updateIndividualsOnDisplay(Genome<int[]> g1, Genome<int[]> g2,
			int step) {
		// Redraws the full state first, then marks the two individuals with a type chosen by step;
		// crossover and mutation share PRODUCT_TYPE.
		printResult(0);
		switch (step) {
		case STEP_CROSSOVER:
			output.updateGridValue(g1.chromosome[0], g1.chromosome[1],
					GridDisplay.PRODUCT_TYPE);
			output.updateGridValue(g2.chromosome[0], g2.chromosome[1],
					GridDisplay.PRODUCT_TYPE);
			break;
		case STEP_MUTATION:
			output.updateGridValue(g1.chromosome[0], g1.chromosome[1],
					GridDisplay.PRODUCT_TYPE);
			output.updateGridValue(g2.chromosome[0], g2.chromosome[1],
					GridDisplay.PRODUCT_TYPE);
			break;
		case STEP_SELECTION:
			output.updateGridValue(g1.chromosome[0], g1.chromosome[1],
					GridDisplay.ACTIVE_TYPE);
			output.updateGridValue(g2.chromosome[0], g2.chromosome[1],
					GridDisplay.ACTIVE_TYPE);
			break;

		default:
			output.updateGridValue(g1.chromosome[0], g1.chromosome[1],
					GridDisplay.POPULATION_TYPE);
			output.updateGridValue(g2.chromosome[0], g2.chromosome[1],
					GridDisplay.POPULATION_TYPE);
			break;

		}
		output.repaint();
		// Called after repaint so the highlighted pair is on screen while waiting.
		waitForNextStep();

	}

	public void updateActiveIndex(int activeIndex) {
		output.updateActiveIndex(activeIndex);
		output.repaint();
	}

	public void pause(int time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void printSummary() {
		output.excelHandler.printParameter(this, ExcelHandler.GRID, PRINT_GRAPH);
	}

	public void printGraphImage() {
		output.excelHandler.printGraphImage(output, ExcelHandler.GRID);
	}
}
