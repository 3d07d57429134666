/**
 * A grid individual: a two-gene chromosome holding x and y, whose fitness is the FITNESS cell at
 * those coordinates, looked up lazily and counted once. New random genomes start in the grid's
 * corner regions. Crossover and mutation use the owning GridGeneticAlgorithm's bounds, random
 * source and rate.
 */
class GridGenome extends BitStringGenome {

	public GridGenome(int size, GridGeneticAlgorithm ga) {
		super(size, null, ga);
	}

	protected void randomChromosome() {
		GridGeneticAlgorithm gga = (GridGeneticAlgorithm) ga;
		// randomly place the point on the grid, outside the central box

		int centerArea = (int) Math.round(gga.UPPER_BOUND
				* gga.CENTRAL_AREA_PERCENTAGE);
		// With the defaults lowBox = 6 and highBox = 14, the same box that initializeFitness
		// leaves as the peak.
		int lowBox = (int) (gga.UPPER_BOUND / 2d - centerArea);
		int highBox = (int) Math.ceil(gga.UPPER_BOUND / 2d + centerArea);

		if (gga.randomInitial) {
			do {
				// Draws fall in 0..UPPER_BOUND-1. The loop rejects a point if either coordinate
				// lies in lowBox..highBox, so both coordinates end up in 0..5 or 15..19.
				chromosome[0] = (int) (ga.random.nextDouble() * gga.UPPER_BOUND);
				chromosome[1] = (int) (ga.random.nextDouble() * gga.UPPER_BOUND);
			} while ((chromosome[0] >= lowBox && chromosome[0] <= highBox)
					|| (chromosome[1] >= lowBox && chromosome[1] <= highBox));
		}
	}

	public GridGenome(GridGenome g) {
		super(g);
	}

	public GridGenome clone() {
		return new GridGenome(this);
	}

	public GridGenome randomClone() {
		return new GridGenome(size, (GridGeneticAlgorithm) ga);
	}

	public void crossOver(Genome<int[]> g, double rate) {
		int crossOverPoint = 1;
		// A draw above rate sets the point to size; otherwise the cut comes after the first gene.
		if ((rate < ga.random.nextDouble()))
			crossOverPoint = size;

		onePointCrossOver(g, crossOverPoint);

	}

	public void mutate(double rate) {
		for (int i = 0; i < chromosome.length; i++)
			if (ga.random.nextDouble() < rate) {
				if (chromosome[i] <= ((GridGeneticAlgorithm) ga).LOWER_BOUND)
					chromosome[i]++;
				else if (chromosome[i] >= ((GridGeneticAlgorithm) ga).UPPER_BOUND)
					chromosome[i]--;
				else {
					// A random digit 0..9 gives +1 when even and -1 when odd; the bound checks
					// above keep coordinates within LOWER_BOUND..UPPER_BOUND.
					int x = (int) Math.pow(-1,
							(int) (ga.random.nextDouble() * 10) % 2);
					chromosome[i] += x;
				}
			}
	}

	public double getFitnessValue() {
		if (!isEvaluated) {
			// The table is read only once; later calls return the cached value without counting
			// another evaluation.
			fitnessValue = ((GridGeneticAlgorithm) ga).FITNESS[chromosome[0]][chromosome[1]];
			isEvaluated = true;
			ga.evaluationCount++;
		}
		return fitnessValue;
	}

}
