/**
 * A genome whose chromosome is a permutation of 0..size-1, started from a random reordering of the
 * identity. Crossover runs repeated UPMX exchanges at random points, and mutation swaps one pair
 * of positions.
 */
class PermutationGenome extends BitStringGenome {
	public PermutationGenome(int size, BitStringTestFunction bf, PermutationGeneticAlgorithm ga) {
		super(size,bf, ga);
	}

	protected void randomChromosome() {
		// Starts from the identity 0, 1, ..., then swaps each position with a random one in
		// 0..size-1.
		for (int i = 0; i < chromosome.length; i++)
			chromosome[i] = i;
		for (int i = 0; i < size; i++) {
			int j = (int) (ga.random.nextDouble() * size);
			swap(chromosome, chromosome, i, j);

		}
	}

	public PermutationGenome(BitStringGenome g) {
		super(g);
	}

	public PermutationGenome clone() {
		return new PermutationGenome(this);
	}

	public PermutationGenome randomClone() {
		return new PermutationGenome(size,bf, (PermutationGeneticAlgorithm) ga);
	}

	public void crossOver(Genome<int[]> g, double rate) {
		// There are size/3 attempts, each taking place with probability rate; size 9 gives 3
		// attempts, and sizes below 3 give none.
		for (int i = 0; i < size/3; i++)
			if (rate > ga.random.nextDouble()) {
				int crossOverPoint = findOneRandomPoint();
				UPMXCrossOver(g, crossOverPoint);
			}
	}

	public void UPMXCrossOver(Genome<int[]> g, int crossOverPoint) {
		// Finds i, where the other chromosome holds this genome's value at crossOverPoint, and j,
		// where this genome holds the other's value there; the swaps run only when both are found.
		for (int i = 0; i < size; i++)
			if (g.chromosome[i] == chromosome[crossOverPoint]) {
				for (int j = 0; j < size; j++)
					if (chromosome[j] == g.chromosome[crossOverPoint]) {
						swap(chromosome, g.chromosome, crossOverPoint,
								crossOverPoint);
						swap(chromosome, g.chromosome, j, i);
						break;
					}
				break;
			}
	}

	public void mutate(double rate) {

		// Any positive rate performs exactly one swap, so how large the rate is does not matter;
		// zero or below leaves the chromosome unchanged.
		if (rate > 0) {
			int i = findOneRandomPoint();
			int j = findOneRandomPoint();
			swap(chromosome, chromosome, i, j);
		}

	}
}
