/**
 * Holds the predefined single-objective test functions and their variable domains, choosing
 * predefined or user-defined domains by GeneticAlgorithm.USE_PREDEFINED_FUNCTION.
 */
class SingleObjectiveTestFunction {

	public static final String[] FUNCTION_LIST_STRING = {"x*x","-1/(x*x*5+y*y*5+0.7)"};
	
    /**
     * The row index is the test number; each row holds the lower bound, then the upper bound.
     */
    public static double[][] VARIABLE_DOMAIN =
    {
	    	{-1000.00,+1000.00},//0
	    	{0.00,1.00},//1
    };
    
    public static double[] USER_DEFINED_VARIABLE_DOMAIN = {0,1.00}; 
    
    public static double calculateFunctionValue(int index,double[] x) {
		switch(index) {
		case 0: return x[0]*x[0];
		case 1: return -1/(x[0]*x[0]*5+x[1]*x[1]*5+0.7);
		// Any other index falls back to function 0.
		default: return calculateFunctionValue(0,x);
		}
	}
    
    public static double getLowerDomain(int testNumber) {
    	if(GeneticAlgorithm.USE_PREDEFINED_FUNCTION)
    		return VARIABLE_DOMAIN[testNumber][0];
    	else
    		return USER_DEFINED_VARIABLE_DOMAIN[0];
    }
    
    public static double getUpperDomain(int testNumber) {
    	if(GeneticAlgorithm.USE_PREDEFINED_FUNCTION)
    		return VARIABLE_DOMAIN[testNumber][1];
    	else
    		return USER_DEFINED_VARIABLE_DOMAIN[1];
    }
}
