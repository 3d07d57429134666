import java.util.Comparator;

/**
 * Orders genomes by fitness, by deviation (largest first) or by the sum of fitness and deviation
 * ranks, with a lower sum coming first.
 */
class GenomeComparator implements Comparator<Genome<?>> {
	public static int FITNESS = 0;
	public static int DEVIATION = 1;
	public static int COMBINE = 2;
	private boolean maximize;
	private int sortType;	
	/**
	 * With no sort type given, the comparator sorts by fitness.
	 */
	public GenomeComparator (boolean maximize) { this(maximize, FITNESS); }
	public GenomeComparator (boolean maximize, int sortType) { 
		this.maximize = maximize;
		this.sortType = sortType;
	}
	public int compare(Genome<?> g1, Genome<?> g2) {
		if (sortType == FITNESS)
		{
			double g1Fitness =g1.getFitnessValue();
			double g2Fitness =g2.getFitnessValue();
			if (g1Fitness < g2Fitness) {
				if (maximize) return 1;
				else return -1;
			} else if(g1Fitness > g2Fitness) {
				if (maximize) return -1;
				else return 1;
			} 
		}
		else if(sortType == DEVIATION)
		{
			if(g1.getDeviation()>g2.getDeviation())
				return -1;
			else if(g1.getDeviation()<g2.getDeviation())
				return 1;
		}
		else if(sortType == COMBINE)
		{
			//the smaller the rank, the better the fitness
			if(g1.getFitnessRank()+g1.getDeviationRank() < g2.getFitnessRank()+g2.getDeviationRank())
				return -1;
			else if (g1.getFitnessRank()+g1.getDeviationRank() == g2.getFitnessRank()+g2.getDeviationRank())
			{
					// When the rank sums tie, the lower fitness rank wins; equal fitness ranks
					// fall through to 0.
					if(g1.getFitnessRank() < g2.getFitnessRank())
						return -1;
					else if(g1.getFitnessRank() > g2.getFitnessRank())
						return 1;
			}
			else
				return 1;
		}
		// Reached on equal fitness, equal deviation or equal ranks, and on any unknown sortType.
		return 0;
	} //else...fitness same, so return 0;
	
	

}
