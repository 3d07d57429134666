import java.util.ArrayList;

/**
 * Base genome holding a chromosome of type T with its fitness and deviation ranks; subclasses
 * supply the genetic operators and the fitness measure.
 */
public abstract class Genome<T> {
	
	public T chromosome;
	public GeneticAlgorithm<T> ga;
	
	public int size;
	public double fitnessValue;
	
	
	private int fitnessRank;
	private int deviationRank;
	protected double deviation;
	
	/**
	 * Indicator if this genome is an offspring and
	 * newly created (hence need to fill in its
	 * initial value) or just some normal genome (not
	 * created) and already has its initial value filled
	 * through its operation.
	 */
	protected boolean isEvaluated;
	
	/**
	 * Indicator if this genome need any initial value
	 * in the beginning or need be evaluated.
	 * False if initial evaluation is needed,
	 * True if no initial value is needed,
	 * Default value is true
	 */ 
	protected boolean randomInitial = true;
	abstract public void mutate(double mutationRate);
	abstract public void crossOver(Genome<T> partner, double crossOverRate);
	abstract public double getFitnessValue();
	abstract public void setDeviation (ArrayList<Genome<T>> population);
	abstract public Genome<T> clone();
	abstract public Genome<T> randomClone();
	
	abstract public String printChromosome();
	/**
	 * Kept abstract so every subclass defines equality, which list lookups such as contains depend
	 * on.
	 */
	abstract public boolean equals(Object o);
	
	
	public int getFitnessRank()
	{
		return fitnessRank;
	}
	
	public double getDeviation()
	{
		return deviation;
	}
	
	public int getDeviationRank()
	{
		return deviationRank;
	}	
	
	public void setFitnessRank(int x)
	{
		fitnessRank = x;
	}
	
	public void setDeviationRank(int x)
	{
		deviationRank = x;
	}
	
	public int findOneRandomPoint()
	{
		// Returns a position in 0..size-1, since nextDouble is below 1; needs ga to be set.
		return (int)(ga.random.nextDouble()*size);
	}
	
	
}
