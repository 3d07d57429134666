// each function contains more than one objective function
// each objective function is a single objective function
// or a combination of some single objective functions
class MultiObjectiveTestFunction {
	// Menu of which objective function to test in multi-objective function
	public static final int[][] FUNCTION_LIST = { { 0, 1 }, { 2, 5 }, { 2, 7 } };
	/**
	 * One pair of expression strings per test number, in the same row order as FUNCTION_LIST.
	 */
	public static String[][] FUNCTION_LIST_STRING=new String[][]{ {"x*x","(x-2)*(x-2)"}, {"x","(1+9*(y+z))*(1-sqrt(x/(1+9*(y+z))))"}, {"x","1-pow(x,0.25)-x*sin(10*PI*x)"}};
	/**
	 * Gene range per test: test 0 spans -1000..1000, and tests 1 and 2 span 0..1.
	 */
	public static double[][] VARIABLE_DOMAIN = { { -1000, 1000 }, { 0, 1 },
		{ 0, 1 } };
	public static double[] USER_DEFINED_VARIABLE_DOMAIN={0,1};
	public static double calculateFunctionValue(int index, double[] x) {
		// Cases 3, 4 and 6 are building blocks that cases 5 and 7 combine. For x = {0.25, 0, 0},
		// case 3 gives 1, case 4 gives 1 - sqrt(0.25) = 0.5, case 5 gives 0.5, case 6 gives 1 -
		// 0.0625 = 0.9375 and case 7 gives 0.9375.
		switch (index) {
		case 0:
			return x[0] * x[0];
		case 1:
			return (x[0] - 2) * (x[0] - 2);
		case 2:
			return x[0];
		case 3:
			double sum = 0;
			// Sums every gene except the first.
			for (int i = 1; i < x.length; i++)
				sum += x[i];
			return 1 + 9 * sum;
		case 4:
			double temp = Math.sqrt(calculateFunctionValue(2, x)
					/ calculateFunctionValue(3, x));
			return 1 - temp;
		case 5:
			return calculateFunctionValue(3, x)
					* calculateFunctionValue(4, x);
		case 6:
			temp = Math.pow((calculateFunctionValue(2, x) / calculateFunctionValue(3, x)),2);
			return 1 - temp;
		case 7:
			return calculateFunctionValue(3, x)
					* calculateFunctionValue(6, x);
		}
		// default to return first decision value
		return calculateFunctionValue(2, x);
	}
	public static double[] getInitialLowerGraphRange(
			int testNumber){
		// The lower graph range is the origin for every test, including unknown test numbers.
		double[] result={0,0};
		switch (testNumber) {
		case 0:
			result[0]=0;
			result[1]=0;
			break;
		case 1:
			result[0]=0;
			result[1]=0;
			break;
		case 2:
			result[0]=0;
			result[1]=0;
			break;
		}
		return result;
	}
	public static double[] getInitialUpperGraphRange(
			int testNumber){
		// Test 0 gets 100000 on both axes; every other test number gets 1 by 20.
		double[] result={1,20};
		switch (testNumber) {
		case 0:
			result[0]=100000;
			result[1]=100000;
			break;
		case 1:
			result[0]=1;
			result[1]=20;
			break;
		case 2:
			result[0]=1;
			result[1]=20;
			break;
		}
		return result;
	}
	public static double getLowerDomain(int testNumber){
		// With predefined functions, testNumber indexes VARIABLE_DOMAIN and so must be 0..2;
		// user-defined runs ignore it and use 0..1.
		if(GeneticAlgorithm.USE_PREDEFINED_FUNCTION)
			return VARIABLE_DOMAIN[testNumber][0];
		else
			return USER_DEFINED_VARIABLE_DOMAIN[0];
	}
	public static double getUpperDomain(int testNumber){
		if(GeneticAlgorithm.USE_PREDEFINED_FUNCTION)
			return VARIABLE_DOMAIN[testNumber][1];
		else
			return USER_DEFINED_VARIABLE_DOMAIN[1];
	}
}
