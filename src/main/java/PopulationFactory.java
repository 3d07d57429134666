/*
 * Builds and reshapes genome populations: it fills flat lists or grids (lists of rows) with random
 * clones of a template genome, converts between the flat and grid shapes, and collects the
 * neighbours of a position, wrapping around at the edges. isNeighborhoodEquals then compares two
 * neighbour lists without regard to order.
 */
import java.util.ArrayList;
import java.util.HashSet;

class PopulationFactory {

	/**
	 * Each member is a new randomClone, so g itself is not in the list.
	 */
	public static <T> ArrayList<Genome<T>> get1DPopulation(Genome<T> g,int populationSize) {
		ArrayList<Genome<T>> population = new ArrayList<Genome<T>>();
		for(int i=0;i<populationSize;i++) {
			population.add(g.randomClone());
		}
		
		return population;
	}
	
	public static <T> ArrayList<Genome<T>> get1DPopulation(ArrayList<ArrayList<Genome<T>>> population2D) {
		ArrayList<Genome<T>> population = new ArrayList<Genome<T>>();
		for (int i = 0; i < population2D.size(); i++) {
			population.addAll(population2D.get(i));
		}
	
		return population;
	}

	public static <T> ArrayList<ArrayList<Genome<T>>> get2DPopulation(Genome<T> g,int populationSizeX,int populationSizeY) {
		ArrayList<ArrayList<Genome<T>>> population = new ArrayList<ArrayList<Genome<T>>>();
		for(int i=0;i<populationSizeX;i++) {
			ArrayList<Genome<T>> tempPopulation = new ArrayList<Genome<T>>();
			for(int j=0;j<populationSizeY;j++) {
				tempPopulation.add(g.randomClone());
			}
			population.add(tempPopulation);
		}
		
		return population;
	}
	
	public static <T> ArrayList<ArrayList<Genome<T>>> get2DPopulation(ArrayList<Genome<T>> population1D,int populationSizeX) {
		ArrayList<ArrayList<Genome<T>>> population = new ArrayList<ArrayList<Genome<T>>>();
		// Row length is the integer quotient, so 10 genomes in 3 rows give rows of 3 and the last
		// genome is left out.
		int populationSizeY = population1D.size() / populationSizeX;
		for(int i=0;i<populationSizeX;i++) {
			ArrayList<Genome<T>> tempPopulation = new ArrayList<Genome<T>>();
			tempPopulation.addAll(population1D.subList(populationSizeY * i, populationSizeY * (i + 1)));
			population.add(tempPopulation);
		}
		
		return population;
	}
	
	public static <T> ArrayList<Genome<T>> get1DNeighborhoodPopulation(ArrayList<Genome<T>> population,int activeIndex,int[] selectionPattern) {
		ArrayList<Genome<T>> selectedPopulation = new ArrayList<Genome<T>>();
		for(int offset : selectionPattern) {
			// Adding the size once wraps negative offsets: with 10 genomes, index 0 and offset -1
			// give (0-1+10)%10 = 9.
			selectedPopulation.add(population.get((activeIndex + offset + population.size()) % population.size()));
		}
		return selectedPopulation;
	}
	
	public static <T> ArrayList<Genome<T>> get2DNeighborhoodPopulation(ArrayList<ArrayList<Genome<T>>> population,int activeIndexX,int activeIndexY,int neighborhoodSize) {
		ArrayList<Genome<T>> selectedPopulation = new ArrayList<Genome<T>>();
		// The first pass varies the row X over ±neighborhoodSize with Y fixed; the second varies Y
		// with X fixed, and both wrap.
		for (int i = -1 * neighborhoodSize; i <= neighborhoodSize; i++) {
			int x = ((activeIndexX + i + population.size()) % population.size());
			int y = activeIndexY;
			selectedPopulation.add(population.get(x).get(y));
		}
		
		for (int i = -1 * neighborhoodSize; i <= neighborhoodSize; i++) {
			int x = activeIndexX;
			int y = ((activeIndexY + i + population.get(0).size()) % population.get(0).size());
			// Skips the centre, which the first pass already added, giving 4*neighborhoodSize+1
			// genomes, e.g. 5 for size 1.
			if (i != 0)
				selectedPopulation.add(population.get(x).get(y));
		}
		
		return selectedPopulation;
	}
	
	public static <T> boolean isNeighborhoodEquals(ArrayList<Genome<T>> neighborhood1, ArrayList<Genome<T>> neighborhood2) {
		HashSet<Genome<T>> neighborhoodSet1 = new HashSet<Genome<T>>();
		HashSet<Genome<T>> neighborhoodSet2 = new HashSet<Genome<T>>();
		
		neighborhoodSet1.addAll(neighborhood1);
		neighborhoodSet2.addAll(neighborhood2);
		
		// Set equality ignores order and duplicates and depends on the genomes' equals and
		// hashCode.
		return neighborhoodSet1.equals(neighborhoodSet2);
	}
}
