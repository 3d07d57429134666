/*
 * Exercises the grid and real-coded algorithms mostly by printing tables and frequencies for a
 * person to read, not by asserting results. setUp builds and initializes both algorithms before
 * each test, so the tests work from a fresh initial population. The print helpers lay values out
 * in fixed-width columns. suite registers only the expression test.
 */
import java.util.ArrayList;
import java.util.Random;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class GeneticAlgorithmTest extends TestCase {
	private GridGeneticAlgorithm gridGeneticAlgorithm;
	private RealCodedGeneticAlgorithm realCodedGeneticAlgorithm;
	
	protected void setUp() throws Exception
	{
		super.setUp();
		gridGeneticAlgorithm = new GridGeneticAlgorithm(new Display(0,0,new ExcelHandler()));
		gridGeneticAlgorithm.initialize();
		realCodedGeneticAlgorithm = new RealCodedGeneticAlgorithm(new Display(0,0,new ExcelHandler()),0);
		realCodedGeneticAlgorithm.initialize();
	}
	
	protected void tearDown() throws Exception
	{
		super.tearDown();
		gridGeneticAlgorithm = null ;
	}
	
	public GeneticAlgorithmTest(String name) {
		super(name);

	}
	
	//Method for Display in debug purpose
	public void printPopulation (ArrayList<Genome<int[]>> pop)
	{
		
		for (Genome<int[]> g :pop)
		{			
			// Prints the first size genes of each chromosome on one line.
			for(int i =0;i<g.size;++i)
			{
				int x = g.chromosome[i];
				System.out.print(x+" ");
			}
			System.out.println();
		}
	}
	
	public void printArray (int[] array,String s)
	{			
		System.out.println();
		System.out.println(s);
		for (int i:array)
		{
			printInteger(i);
		}
		
	}

	public void print2DArray (int[][] array,String s)
	{			
		System.out.println();
		System.out.println(s);
		int x=0,y=0;
		// The leading 0 fills the column above the row labels so that the header indices line up
		// with the values.
		printInteger(x);
		while(x<array.length)
			{
				printInteger(x);
				++x;
			}
		System.out.println(); 
		for(int[] row : array)
		{
			printInteger(y++);
			for(int value: row)
			{
				printInteger(value);
			}
			System.out.println();
		}
				
	}
			

	public void printInteger(int x)
	{
		String s = x+"";
		String sharp = "#";
		int DIGIT = 5;
		// Pads to five characters and then appends '#' for nonzero values or a space for zero; for
		// example, 42 prints as "   42#" and 0 prints as "    0 ".
		for(int k=0;k<(DIGIT-s.length());++k)
			System.out.print(" ");
		if(x!=0)
			System.out.print(x+sharp);
		else
			System.out.print(x+" ");
	}
	
	
	public void testSelection()
	{
		int fitnessSum = 0;
		int experimentNumber = 1000;
		print2DArray(gridGeneticAlgorithm.FITNESS,"Fitness");
		int[][] actualFrequency = new int[gridGeneticAlgorithm.UPPER_BOUND+1][gridGeneticAlgorithm.UPPER_BOUND+1];
		int[][] roulletteWheelFrequency = new int[gridGeneticAlgorithm.UPPER_BOUND+1][gridGeneticAlgorithm.UPPER_BOUND+1];
		int[][] fitnessRank = new int[gridGeneticAlgorithm.UPPER_BOUND+1][gridGeneticAlgorithm.UPPER_BOUND+1];
		int[][] deviation = new int[gridGeneticAlgorithm.UPPER_BOUND+1][gridGeneticAlgorithm.UPPER_BOUND+1];
		int[][] deviationRank = new int[gridGeneticAlgorithm.UPPER_BOUND+1][gridGeneticAlgorithm.UPPER_BOUND+1];
		int[][] combineRank = new int[gridGeneticAlgorithm.UPPER_BOUND+1][gridGeneticAlgorithm.UPPER_BOUND+1];		
		int[][] combineRankFrequency= new int[gridGeneticAlgorithm.UPPER_BOUND+1][gridGeneticAlgorithm.UPPER_BOUND+1];

		for(Genome<int[]> gt : gridGeneticAlgorithm.population)
			fitnessSum += gt.getFitnessValue();
		gridGeneticAlgorithm.selectElite();	
		gridGeneticAlgorithm.sortByCombineRank();
		for(int i=0;i<gridGeneticAlgorithm.population.size();++i) 
		{
			Genome<int[]> gt = gridGeneticAlgorithm.population.get(i);
			// Expected roulette-wheel count out of 1000 draws: this genome's share of the total
			// fitness, truncated to an int.
			roulletteWheelFrequency[gt.chromosome[0]][gt.chromosome[1]] = (int)(gt.getFitnessValue()/fitnessSum*experimentNumber);
			fitnessRank[gt.chromosome[0]][gt.chromosome[1]] = gt.getFitnessRank();
			deviation[gt.chromosome[0]][gt.chromosome[1]] = (int)gt.getDeviation();
			deviationRank[gt.chromosome[0]][gt.chromosome[1]] = gt.getDeviationRank();
			combineRank[gt.chromosome[0]][gt.chromosome[1]] = gt.getFitnessRank()+gt.getDeviationRank();
			// Expected count under rank selection, where the member at sorted position i is chosen
			// with probability p(1-p)^i; this relies on the population order left by
			// sortByCombineRank.
			combineRankFrequency[gt.chromosome[0]][gt.chromosome[1]] = (int)(experimentNumber*Math.pow(1-gridGeneticAlgorithm.SELECTIVE_PROBABILITY,i)*gridGeneticAlgorithm.SELECTIVE_PROBABILITY);
		}
		try{
		for(int i=0;i<experimentNumber;++i) 
		{
			Genome<int[]> g = gridGeneticAlgorithm.getCombinedRankWinner();
			actualFrequency[g.chromosome[0]][g.chromosome[1]]++;
		}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		print2DArray(fitnessRank,"Fitness Rank");		
		print2DArray(deviation,"Deviation");
		print2DArray(deviationRank,"Deviation Rank");
		print2DArray(combineRank,"Combine Rank");
		print2DArray(combineRankFrequency,"Combine Rank Frequency");
		print2DArray(actualFrequency,"Actual Frequency");

		assertTrue(true);
	}
	
	public void testMutation()
	{
		Random r = new Random();
		// The fixed seed makes the 1000 draws repeat from run to run, and each draw falls into a
		// bin from 0 to 9.
		r.setSeed(100);
		int[][] xArray = new int[2][10];
		for(int i=0;i<10;i++)
		{
			xArray[0][i]=i;
		}
		for(int i=0;i<1000;++i)
		{
			int x = (int)(r.nextDouble()*10);
			xArray[1][x]++;				
		}
		printArray(xArray[0],"Frequency");
		printArray(xArray[1],"");		
	}
		

	
	public void testContain()
	{
		ArrayList<Genome<int[]>> testPopulation = new ArrayList<Genome<int[]>>();
		for(int i=0;i<5;++i)
		{
			testPopulation.add(new GridGenome(2, null));			
		}
		printPopulation(testPopulation);
		GridGenome g = new GridGenome(2, null);
		g.chromosome[0] = 2;
		g.chromosome[1] = 11;
		// Prints whether the list contains g, which depends on how GridGenome implements equals.
		System.out.println(testPopulation.contains(g));
	}
	
	public void testRankSelectionProb()
	{
		double p = 0.6;
		double prob = 0;
		double sum=0;
		int expNo = 100;
		int n = 10;
		for(int i=0;i<n;++i)
		{
			// With p=0.6 and 100 trials the terms are 60, 24, 9.6 and so on; their sum is
			// 100(1-0.4^10), about 99.99, just short of 100.
			prob = expNo*Math.pow(1-p,i)*p;	
			sum+=prob;
			System.out.println(prob);			
		}
		System.out.println(sum);
	}

	public void testPopulationStructureFactory()
	{
		PopulationFactory.get1DPopulation(new BitStringGenome(10, null, null),5);
	}
	
	public static void testSelectionPattern()
	{
		int x =20;
		int y = 20;
		// In a row-major layout with y columns, these offsets pick the cells above, to the left,
		// the cell itself, to the right and below.
		int[] selectionPattern1D = new int[]{-y,-1,0,1,y};
		
		ArrayList<ArrayList<Genome<int[]>>> pop2D = PopulationFactory.get2DPopulation(new BitStringGenome(5, null, null),x,y);			
		ArrayList<Genome<int[]>> pop1D = PopulationFactory.get1DPopulation(pop2D);
		int sum = 0;
		for(int i=0;i<pop1D.size();++i)
		{
			
			// Converts the flat index i to row i/y and column i%y, so that each 2-D neighborhood
			// is compared with the 1-D one built from the offsets.
			ArrayList<Genome<int[]>> popNbh2D = PopulationFactory.get2DNeighborhoodPopulation(pop2D,i/y,i%y,1);
			ArrayList<Genome<int[]>> popNbh1D = PopulationFactory.get1DNeighborhoodPopulation(pop1D,i,selectionPattern1D);
			if(PopulationFactory.isNeighborhoodEquals(popNbh1D,popNbh2D))
				sum++;
		}
		// Prints how many of the x*y positions produced equal neighborhoods.
		System.out.println(sum);
		
	}
	
	public void testCentricSelection()
	{
		gridGeneticAlgorithm.SELECTION_SCHEME = GeneticAlgorithm.CENTRIC_SELECTION;
		int[] freq = new int[5];		
		gridGeneticAlgorithm.CENTRIC_PARAMETER = 0.2;
		gridGeneticAlgorithm.setParameter(0,0,0);
		for(int i=0;i<1000000;++i)
		{
			freq[gridGeneticAlgorithm.getRoulletteWheelIndex()]++;
		}
		printArray(freq,"Centric Selection Frequency");			
		 
	}
	
	public void testPolynomialSelection()
	{
		gridGeneticAlgorithm.SELECTION_SCHEME = GeneticAlgorithm.POLYNOMIAL_SELECTION;
		gridGeneticAlgorithm.neighborhoodSize = 2;
		// Sized 2*2*2+1 = 9, which is meant to cover every index the selection can return for
		// neighborhood size 2.
		int[] freq = new int[(2*gridGeneticAlgorithm.neighborhoodSize*2)+1];
		gridGeneticAlgorithm.POLYNOMIAL_PARAMETER = 1.0;
		gridGeneticAlgorithm.setParameter(0,0,0);
		for(int i=0;i<100000;++i)
		{
			freq[gridGeneticAlgorithm.getRoulletteWheelIndex()]++;
		}
		printArray(freq,"Polynomial Selection Frequency");				
	}
	
	public void testBlxAlphaCrossover()
	{
	}
	
	public void testGaussianMutation()
	{
		RealCodedGenome g = new RealCodedGenome(10, realCodedGeneticAlgorithm);
		for(int i=0;i<g.size;++i)
			g.chromosome[i] = g.gaussianMutate(i);
		
	}
	
	
	public void testExpression()
	{
		double x = 1;
		double y = 2;
		double z = 3;
		double[] c = {x,y,z};
		Expression expr = null;
		try
		{
			expr = new Expression("(1+9*(y+z))*(1-sqrt(x/(1+9*(y+z))))");
			// This replaces the first expression, so compute evaluates the plain "x" expression.
			expr = new Expression("x");
		}
		catch(SyntaxException e)
		{
			e.printStackTrace();
		}
		expr.compute(x,y,z);		
		MultiObjectiveTestFunction.calculateFunctionValue(3,c);
		
		
		System.out.println();
	}
	
	/**
	 *  Create a Test Suite
	 */
	public static Test suite() {
		TestSuite suite = new TestSuite();
		// Only testExpression is added, so running through this suite skips every other test.
		suite.addTest(new GeneticAlgorithmTest("testExpression"));
		return suite;
	}	
}
