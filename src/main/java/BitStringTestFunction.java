/*
 * Builds and scores benchmark problems over an int-array genome, chosen by testNumber: ONEMAX,
 * SUBSETSUM, MMDP, P-PEAKS, COUNTSAT or a QAP instance read from a file. initialize must run
 * first. It seeds a fixed-seed Random so generated instances repeat between runs, fills the
 * problem data, and writes the name, direction, starting best value and sometimes the rates back
 * into the algorithm. getFunctionValue then scores a chromosome from that stored data. Static
 * helpers supply Hamming distance and COUNTSAT arithmetic.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.Random;

class BitStringTestFunction  {
	// MMDP value of a 6-bit block, indexed by its number of ones
	private static double[] MMDP_functionValue = {1.000000,0.000000,0.360384,0.640576,0.360384,0.000000,1.000000};
	private static String instanceQAP ="nug30";
	public int testNumber;
	public double optimum=0;
	private Random random;
	private int randomSum;
	private int randomSumScale = 10;
	private int peakNumber = 100;
	private int n;
	private double expectedNumberSumRatio=0.5;
	private int[] randomNumber;
	private int[][] peakGenome;
	private int[][] A;
	private int[][] B;

	private long DEFAULT_SEED = 0;
	private BitStringGeneticAlgorithm bsga;
	


	public void initialize(int testNumber,BitStringGeneticAlgorithm bsga){
		this.testNumber=testNumber;
		this.bsga=bsga;
		this.random= new Random(DEFAULT_SEED);
		switch (this.testNumber){
		case 1:
			this.bsga.PROBLEM_NAME = "ONEMAX";
			// ONEMAX reuses the subset-sum scoring with every weight 1 and target equal to the
			// length, so the score counts zero bits and 0 means all ones.
			randomSum = this.bsga.chromosomeSize;
			randomNumber = new int[this.bsga.chromosomeSize];
			for (int i=0;i<this.bsga.chromosomeSize;i++){
				randomNumber[i] = 1;
			}
			this.bsga.maximize = false;
			this.bsga.BEST_SO_FAR = Double.MAX_VALUE;
			this.optimum = 0;
			break;
		case 2:
			this.bsga.PROBLEM_NAME = "SUBSETSUM";
			// The target lies in [0, 10·size) and each weight is a truncated value in [0, 20), so
			// 120 bits give a target below 1200 and weights 0 to 19.
			randomSum = (int) (random.nextDouble()* randomSumScale*this.bsga.chromosomeSize);
			randomNumber = new int[this.bsga.chromosomeSize];
			for (int i=0;i<this.bsga.chromosomeSize;i++){
				randomNumber[i] = (int) (random.nextDouble()*(randomSumScale/this.expectedNumberSumRatio));
			}
			this.bsga.maximize = false;
			this.bsga.BEST_SO_FAR = Double.MAX_VALUE;
			this.optimum = 0;
			break;
		case 3:
			this.bsga.PROBLEM_NAME = "MMDP";
			this.bsga.maximize = true;
			this.bsga.BEST_SO_FAR = -Double.MAX_VALUE;
			// A 6-bit block scores at most 1, with 0 or 6 ones, so the optimum is the number of
			// whole blocks; 120 bits give 20.
			this.optimum = this.bsga.chromosomeSize/6;
			break;
		case 4:
			this.bsga.PROBLEM_NAME = "P-PEAKS";
			this.bsga.maximize = true;
			this.bsga.BEST_SO_FAR = -Double.MAX_VALUE;
			this.optimum = 1;
			peakGenome = new int[peakNumber][this.bsga.chromosomeSize];
			for (int i =0;i<peakNumber;i++){
				peakGenome[i]= new int[this.bsga.chromosomeSize];
				for (int j =0;j<this.bsga.chromosomeSize;j++){
					peakGenome[i][j]= (int) Math.round(random.nextDouble());
				}
			}
			break;
		case 5:
			this.bsga.PROBLEM_NAME = "COUNTSAT";
			this.bsga.maximize = true;
			this.bsga.BEST_SO_FAR = -Double.MAX_VALUE;
			this.bsga.MUTATION_RATE = 1.0/(2 * this.bsga.chromosomeSize);
			this.optimum = countSat(bsga.chromosomeSize, bsga.chromosomeSize);
			break;
		case 6:
			this.bsga.PROBLEM_NAME = "QAP_"+instanceQAP;
			this.bsga.maximize = false;
			this.bsga.BEST_SO_FAR = Double.MAX_VALUE;
			this.bsga.MUTATION_RATE = 1;
			this.bsga.CROSSOVER_RATE = 1;
			
			// The new File object is created
			File file = new File("."+ExcelHandler.fs+"QAP"+ExcelHandler.fs+instanceQAP+".dat");
			FileInputStream in = null;
			try {
				in = new FileInputStream(file);
				// Creating a BufferedReader object
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				String line = reader.readLine();
				line = line.trim();
				n=Integer.parseInt(line);
				
				bsga.setParameter(n, bsga.generationSize, bsga.populationSize);
				// A known optimum is set only for n = 30; other sizes keep optimum 0.
				if (n == 30) optimum = 6124;
				this.A = new int[n][n];
				this.B = new int[n][n];
				line=reader.readLine();
				// Matrix A is read first; after n rows a separator line switches to matrix B
				int i=0,j,k=0,l=0,temp=0;
				// Values fill a row across as many lines as needed, since l resets only after n
				// values. Once n rows are full, the next line is skipped whatever it holds and k
				// switches to matrix B.
				while((line = reader.readLine())!=null){
					if(i==n) {
						i=0;k++; continue;
					}
		            String[] s = line.split("\\s+");
		            for( j=0;j<s.length;j++){
		            	try {
		            		temp = Integer.parseInt(s[j]);
		            	}catch (NumberFormatException e){
		            		continue;
		            	}
						if(k==0)
							this.A[i][l] = temp;
						else
							this.B[i][l] = temp;
						l++;
		            }
		            if (l==n) {
		            	i++;
		            	l=0;
		            }
				}
			}catch(IOException x){
					System.err.println(x);
					// Without the instance there is nothing to optimise, so the run stops here.
					throw new UncheckedIOException(x);
			}finally{
					if (in != null) {
						try {
							in.close();
						}catch (IOException e){
							
							e.printStackTrace();
						}
					}
			}
		}
	}
	/**
	 * A function return the value of the input chromosome.
	 * @param x Chromosome that test.
	 * @return fitness value.
	 */

	public double getFunctionValue(int[] x){
		double sum = 0;
		int subSum = 0;
		int result=0;
		
		switch (testNumber){
		case 3:
			// Only whole 6-bit blocks are scored, and trailing bits are ignored; a block with 3
			// ones adds 0.640576.
			for (int i = 0; i< x.length/6 ; i++){
				subSum = 0;
				for (int j = i * 6; j < (i*6+6); j++)
					subSum = subSum + x[j];
				sum = sum + MMDP_functionValue[subSum];
			}
			return sum;
		case 4:

			double max = 0;
			double temp;
			for (int i = 0; i< peakNumber ;i++){
				// Similarity to a peak is size minus Hamming distance; the best over all peaks
				// divided by size lies in [0,1] and reaches 1 only on an exact peak.
				temp = this.bsga.chromosomeSize-hammingDistance(x, peakGenome[i]);
				if (temp > max)
					max = temp;
			}
			return max/this.bsga.chromosomeSize;
		case 5:
			result = countSat(countNoOfOnes(x), bsga.chromosomeSize);
			return result;
		case 6:
			// Each gene value indexes a row and column of B, so genes must lie in 0..n−1.
			for (int i=0;i<n;i++){
				for (int j=0;j<n;j++)
					result += A[i][j] * B[x[i]][x[j]] ;
			}
			return result;
		default:
			// Cases 1 and 2 land here: the distance between the target and the summed weights of
			// the set bits.
			for (int i = 0; i< x.length; i++)
				if (x[i]==1) {
					sum=sum+randomNumber[i];
				}
			return Math.abs(randomSum - sum);
		}
		
	}

	public static int hammingDistance(int[] a,int[] b){
		// Lengths 5 and 3 give 2 from the length gap plus the mismatches in the first 3 positions.
		int lengthDifferent=(a.length-b.length);
		int sum=0;
		int shorterLength;
		if (lengthDifferent > 0) 
			shorterLength=b.length;
		else
			shorterLength=a.length;
		
		// Extra positions of the longer array all count as differences
		sum +=Math.abs(lengthDifferent);
		for (int i=0;i<shorterLength;i++)
			if (a[i]!=b[i])
				sum++;
		return sum;
	}
	/**
	 * Multiplies n·(n−1)·…·(n−r+1), then divides by r down to 1; combination(5,2) is 5·4 = 20, /2
	 * = 10, /1 = 10. When n < r a zero factor gives 0.
	 */
	public static int combination(int n,int r){
		int result = n;
		for (int i=1;i<r;i++)
			result *= (n-i);
		for (int i=0;i<r;i++)
			result /= (r-i);
		return result;
	}
	
	/**
	 * With n = 4, s = 4 gives 4 + 24 − 24 + 24 = 28, and s = 0 gives 24.
	 */
	public static int countSat(int s, int n){
		return s + n * (n-1) * (n-2) - 2 * (n-2) * combination(s, 2) + 6 * combination(s, 3);
	}
	
	public static int countNoOfOnes(int[] x){
		int sum = 0;
		for (int i=0;i<x.length;i++)
			if (x[i]==1) sum++;
		return sum;
	}
	public static double convertParamC2P(double beta){
		// Base-2 log of 4β/(1−β), finite only for β in (0,1); β = 0.5 gives log2 4 = 2.
		return Math.log(4*beta/(1-beta))/Math.log(2);
	}
}
