/*
 * Holds one candidate as an int array of 0/1 genes and supplies its variation operators. Genes are
 * drawn from the algorithm's shared Random. crossOver and mutate rewrite the chromosomes in place.
 * getFitnessValue asks the shared test function for a score once, caches it and counts the
 * evaluation on the algorithm.
 */
import java.util.ArrayList;
import java.util.Arrays;

class BitStringGenome extends Genome<int[]>{

	protected BitStringTestFunction bf;

	public BitStringGenome(int size, BitStringTestFunction bf,GeneticAlgorithm<int[]> ga)
	{
		this.size = size;
		this.bf= bf;
		this.ga = ga;
		chromosome = new int[size]; 
		if (randomInitial){
			randomChromosome();
		}
	}
	
	/**
	 * Rounding a uniform double in [0,1) gives 0 below 0.5 and 1 from 0.5 up, so each gene is 0 or
	 * 1 with about even odds.
	 */
	protected void randomChromosome() {
		for (int i=0;i<chromosome.length;i++){
			chromosome[i] = (int) Math.round(ga.random.nextDouble());
		}
	}
	public BitStringGenome(BitStringGenome g)
	{
		this.size = g.size;
		this.bf =g.bf;
		this.ga=g.ga;
		this.fitnessValue = g.fitnessValue;
		this.chromosome = Arrays.copyOf(g.chromosome, size);
	}

	@Override
	public BitStringGenome clone(){
		return new BitStringGenome(this);
	}
	
	@Override
	public Genome<int[]> randomClone(){
		return new BitStringGenome(this.size,this.bf,this.ga);
	}
	@Override
	public boolean equals(Object o) {
		if (o.getClass()!=this.getClass())
			return false;
		Genome<int[]> g = (Genome<int[]>) o;
		for (int i=0;i<chromosome.length;i++){
			if (this.chromosome[i]!=g.chromosome[i]) return false;
		}
		return true;
	}

	@Override
	public void crossOver(Genome<int[]> g,double rate) {
		int crossOverPoint = findOneRandomPoint();
		// Crossover happens with probability rate, and rate 1 always crosses. Otherwise the point
		// becomes size, and both parents are copied whole.
		if (rate<ga.random.nextDouble())
			crossOverPoint=size;
		onePointCrossOver(g,crossOverPoint);
	}

	/**
	 * Swaps tails: with size 5 and point 3, this keeps genes 0–2 and takes g's 3–4, g keeps its
	 * 0–2 and takes this genome's 3–4; both get new arrays.
	 */
	public void onePointCrossOver(Genome<int[]> g,int crossOverPoint) {
		int[] g1 =new int[size];
		int[] g2 =new int[size];

		for(int i=0;i<size;i++) {
			if (i<crossOverPoint)	g1[i] = this.chromosome[i];
			else g2[i] = this.chromosome[i];
		}
		for(int i=0;i<size;i++) {
			if (i<crossOverPoint) g2[i] = g.chromosome[i];
			else g1[i] = g.chromosome[i];
		}
		this.chromosome=g1;
		g.chromosome=g2;
	}

	@Override
	public  void mutate(double rate) {
		for (int i = 0; i < chromosome.length; i++) {
			if (ga.random.nextDouble() < rate) {
				// Each gene flips independently with probability rate; XOR with 1 turns 0 into 1
				// and 1 into 0.
				chromosome[i] = 1 ^ chromosome[i];
			}
		}
	}

	@Override
	public double getFitnessValue(){
		if (!isEvaluated){
			fitnessValue = bf.getFunctionValue(chromosome); 
			isEvaluated = true;
			ga.evaluationCount ++;
		}
		return fitnessValue; 
	}

	@Override
	public String printChromosome() {
		boolean printFitness = false; 
		String s = printArray(chromosome);
		if (printFitness) s = s + " Fitness :" + getFitnessValue();
		return s;
	}

	@Override
	public void setDeviation(ArrayList<Genome<int[]>> genomeList) {
		// For 0/1 genes each square root is 0 or 1, so the sum is the total Hamming distance to
		// every genome in the list.
		double sum = 0;
		for (Genome<int[]> g : genomeList){
			for (int i = 0;i<chromosome.length;i++)
				sum= sum + Math.sqrt(Math.abs(chromosome[i]-g.chromosome[i]));
		}
		deviation = sum;
	}

	public static void swap(int[] g1, int[] g2, int i , int j){
		int temp = g1[i];
		g1[i] = g2[j];
		g2[j] = temp;
	}


	public static String printArray(int[] array){
		String s = "";
		for (int value : array){
			s = s + value +", ";
		}
		// Drops the trailing ", ", so "1, 0, 1, " becomes "1, 0, 1". An empty array has no comma,
		// and substring(0, -1) throws StringIndexOutOfBoundsException.
		s= s.substring(0,s.lastIndexOf(','));
		
		return s;
	}

}
