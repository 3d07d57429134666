/*
 * Real-valued genome whose genes lie in a domain taken from SingleObjectiveTestFunction at
 * construction. Recombination uses BLX-alpha, which replaces both parents' chromosomes with
 * children drawn from a widened, domain-clamped interval per gene. Mutation adds a normal step
 * scaled by the spread of the genome's own genes, halved until it fits the domain. Fitness is
 * computed once and cached, and each first evaluation is counted on the owning algorithm.
 */
import JSci.maths.statistics.NormalDistribution;

import java.util.ArrayList;
import java.util.Arrays;

class RealCodedGenome extends Genome<double[]> {

	protected double upperDomain = 1.0;
	protected double lowerDomain = 0.0;
	
	/**
	 * Fraction of the parents' gene distance by which the BLX interval is widened on each side.
	 */
	public static double alpha=0.10;

	public RealCodedGenome(int size,RealCodedGeneticAlgorithm ga) {
		this.size=size;
		this.ga=ga;
		lowerDomain=SingleObjectiveTestFunction.getLowerDomain(ga.testNumber);
		upperDomain=SingleObjectiveTestFunction.getUpperDomain(ga.testNumber);
		
		chromosome = new double[size];
		if (randomInitial)
			randomChromosome();
	}

	public RealCodedGenome(RealCodedGenome g){
    	this.size=g.size;
    	this.ga=g.ga;
    	this.lowerDomain=g.lowerDomain;
    	this.upperDomain=g.upperDomain;
    	this.fitnessValue=g.fitnessValue;
    	// Copies the array, so later crossover or mutation of one genome leaves the other's genes
    	// unchanged.
    	this.chromosome=Arrays.copyOf(g.chromosome, size);
    }
	
	protected void randomChromosome() {
		for (int i = 0; i < chromosome.length; i++) {
			chromosome[i] = (ga.random.nextDouble() * (upperDomain-lowerDomain))+lowerDomain;	
		}
	}

	@Override
	public RealCodedGenome clone() {
		return(new RealCodedGenome(this));
	}
	
	@Override
	public RealCodedGenome randomClone() {
		return new RealCodedGenome(size,(RealCodedGeneticAlgorithm)ga);
	}

	@Override
	public boolean equals(Object o) {
		if (o.getClass() != this.getClass())
			return false;
		Genome<double[]> g = (Genome<double[]>) o;
		for (int i = 0; i < chromosome.length; i++)
			if (chromosome[i] != g.chromosome[i])
				return false;

		return true;
	}

	@Override
	public void crossOver(Genome<double[]> g,double rate) {
		// Crossover happens with probability rate; otherwise both genomes are left as they are.
		if (rate > ga.random.nextDouble()){
			blxAlphaCrossOver(g,rate);
		}
	}
	
	public void singlePointCrossOver(Genome<double[]> g,double rate) {

		int crossOverPoint = findOneRandomPoint();

		double g1[] = new double[size];
		double g2[] = new double[size];

		// Child g1 takes this genome's genes before the cut and g's genes after it; g2 gets the
		// opposite mix, and both parents are overwritten.
		for (int i = 0; i < size; i++) {
			if (i < crossOverPoint)
				g1[i] = chromosome[i];
			else
				g2[i] = chromosome[i];
		}

		for (int i = 0; i < size; i++) {
			if (i < crossOverPoint)
				g2[i] = g.chromosome[i];
			else
				g1[i] = g.chromosome[i];
		}

		chromosome = g1;
		g.chromosome = g2;
	}
	
	public void blxAlphaCrossOver(Genome<double[]> g,double rate) {
		double g1[] = new double[size];
		double g2[] = new double[size];
		double d[] = new double[size];
		double min[] = new double[size];
		double max[] = new double[size];
		
		for(int i=0;i<size;i++) {
			d[i]=Math.abs(chromosome[i]-g.chromosome[i]);
			min[i]=Math.min(chromosome[i],g.chromosome[i]);
			// Widens by alpha times the distance and clamps to the domain: parents 0.2 and 0.6
			// with alpha 0.1 give the interval [0.16, 0.64].
			min[i]=Math.max(min[i]-d[i]*alpha,lowerDomain);
			max[i]=Math.max(chromosome[i],g.chromosome[i]);
			max[i]=Math.min(max[i]+d[i]*alpha,upperDomain);
			
			// Each child gene is drawn independently and uniformly from that interval.
			g1[i]=(max[i]-min[i])*(ga.random.nextDouble())+min[i];
			g2[i]=(max[i]-min[i])*(ga.random.nextDouble())+min[i];
		}
		
		chromosome = g1;
		g.chromosome = g2;
		
	}

	@Override
	public void mutate(double rate) {
		for (int i = 0; i < chromosome.length; i++) {
			if (ga.random.nextDouble() < rate) {
				chromosome[i]=gaussianMutate(i);
			}
		}
	}
	
	protected double gaussianMutate(int i) {
		double stdDev=calculateSD();
		NormalDistribution nd = new NormalDistribution();
		// The inverse CDF evaluated at a uniform draw gives a normally distributed step scaled by
		// stdDev; if all genes are equal the deviation is zero and the gene stays unchanged.
		double mutatedValue=(stdDev * nd.inverse(ga.random.nextDouble()));
		double result=chromosome[i]+mutatedValue;
		// shrink the step until the result falls inside the domain
		while(result>upperDomain || result<lowerDomain) {
			mutatedValue/=2;
			result=chromosome[i]+mutatedValue;
		}
		
		return result;
	}
	
	protected double calculateSD() {
		double stdDev=0;
		double mean=calculateMean();
		for(int i=0;i<size;i++) {
			stdDev+=(chromosome[i]-mean)*(chromosome[i]-mean);
		}
		// Population deviation, dividing by size: genes 1, 2, 3 give mean 2, squares summing to 2,
		// and sqrt(2/3) ≈ 0.816.
		stdDev/=size;
		stdDev=Math.sqrt(stdDev);
		return stdDev;
	}
	
	protected double calculateMean() {
		double sum=0;
		for(int i=0;i<size;i++) {
			sum+=chromosome[i];
		}
		sum/=size;
		return sum;
	}

	@Override
	public double getFitnessValue() {
		if(!isEvaluated) {
			// Predefined functions take the whole chromosome; the user expression receives only
			// the first three genes, so the chromosome needs at least three.
			if(GeneticAlgorithm.USE_PREDEFINED_FUNCTION)
				fitnessValue=SingleObjectiveTestFunction.calculateFunctionValue(((RealCodedGeneticAlgorithm)ga).testNumber,chromosome);
			else
				fitnessValue = ((RealCodedGeneticAlgorithm)ga).expr[0].compute(chromosome[0],chromosome[1],chromosome[2]);
			isEvaluated=true;
			ga.evaluationCount++;
		}
		
		return fitnessValue;
	}

	@Override
	public String printChromosome() {
		boolean printFitness=false;
		String s = "";
		for (double value:chromosome)
			s += value + ", ";
		s = s.substring(0, s.lastIndexOf(','));
		if(printFitness)
			s+=" Fitness :" + getFitnessValue();
		return s;
	}

	@Override
	public void setDeviation(ArrayList<Genome<double[]>> genomeList) {
		double sum = 0;
		for (Genome<double[]> g : genomeList) {
			for (int i = 0; i < chromosome.length; i++)
				sum += (chromosome[i] - g.chromosome[i]) * (chromosome[i] - g.chromosome[i]);
		}
		// Sum of squared Euclidean distances to every listed genome, not averaged; a listed copy
		// of this genome adds zero.
		deviation = sum;
	}

}
