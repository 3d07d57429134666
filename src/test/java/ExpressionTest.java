/*
 * Checks that Expression parses its text in the constructor and evaluates it with compute for
 * given variable values. The cases cover arithmetic precedence, functions and constants from Math,
 * if-else with comparisons and logic, and texts that must make the constructor throw
 * SyntaxException.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The expressions that the user types for the real-coded and multi-objective runs.
 */
public class ExpressionTest {

	/**
	 * Parses and evaluates in one step, binding only x and y; the three-variable case builds its
	 * Expression directly.
	 */
	private static double value(String text, double x, double y) throws SyntaxException {
		return new Expression(text).compute(x, y);
	}

	@Test
	public void arithmeticKeepsPrecedenceAndUnaryMinus() throws SyntaxException {
		assertEquals(7, value("1+2*3", 0, 0), 0);
		assertEquals(9, value("(1+2)*3", 0, 0), 0);
		// Division and subtraction group from the left: 8/4/2 is 2/2 = 1 and 2-3-4 is -1-4 = -5.
		assertEquals(1, value("8/4/2", 0, 0), 0);
		assertEquals(-5, value("2-3-4", 0, 0), 0);
		assertEquals(-6, value("-x*2", 3, 0), 0);
		assertEquals(-4, value("-(x+1)", 3, 0), 0);
		assertEquals(-6, value("2*-3", 0, 0), 0);
		assertEquals(2, value("--2", 0, 0), 0);
		assertEquals(321, new Expression("x+10*y+100*z").compute(1, 2, 3), 0);
		assertEquals(12.5, value("x*.5", 25, 0), 0);
	}

	@Test
	public void functionsAndConstantsComeFromMath() throws SyntaxException {
		assertEquals(4, value("sqrt(16)", 0, 0), 0);
		assertEquals(1024, value("pow(x,10)", 2, 0), 0);
		assertEquals(1, value("sin(PI/2)", 0, 0), 1e-15);
		assertEquals(5, value("max(x,y)", 5, -7), 0);
	}

	@Test
	public void ifElseComparesAndCombines() throws SyntaxException {
		String[] operator = {"==", "!=", "<", ">", "<=", ">="};
		for (double x = -1; x <= 1; x++)
			for (double y = -1; y <= 1; y++) {
				boolean[] holds = {x == y, x != y, x < y, x > y, x <= y, x >= y};
				for (int i = 0; i < operator.length; i++)
					assertEquals(x + operator[i] + y, holds[i] ? 1 : 2,
							value("if (x " + operator[i] + " y) 1 else 2", x, y), 0);
				boolean and = x > 0 && y > 0;
				boolean or = x > 0 || y > 0;
				assertEquals(and ? 1 : 0, value("if (x > 0 && y > 0) 1 else 0", x, y), 0);
				assertEquals(or ? 1 : 0, value("if (x > 0 || y > 0) 1 else 0", x, y), 0);
				assertEquals(!and ? 1 : 0, value("if (!(x > 0 && y > 0)) 1 else 0", x, y), 0);
				assertEquals(!or ? 1 : 0, value("if (!(x > 0 || y > 0)) 1 else 0", x, y), 0);
				// For x in -1, 0 and 1, the expected result of !x > 0 is the truth of x <= 0.
				assertEquals(x <= 0 ? 1 : 0, value("if (!x > 0) 1 else 0", x, y), 0);
			}
		// An else goes with the nearest if. For x = -1, y = -1 the inner if gives -3, and for x =
		// 1, y = 2 the outer else gives 1 + 2 = 3.
		assertEquals(-3, value("if (x < 0) if (y < 0) -3 else -2 else x+y", -1, -1), 0);
		assertEquals(3, value("if (x < 0) if (y < 0) -3 else -2 else x+y", 1, 2), 0);
	}

	@Test
	public void badTextThrowsSyntaxException() {
		// Each text breaks one rule: a stray operand, an unknown function, a wrong argument count,
		// the unknown variable w, an unclosed parenthesis or call, a condition without a
		// comparison, an if without an else, or an operator without an operand.
		String[] bad = {"1 2", "foo(x)", "sqrt(x,y)", "w+1", "(1+2", "sqrt(x", "if (x) 1 else 2", "if (x < 1) 1", "x*"};
		for (String text : bad) {
			try {
				new Expression(text);
				fail(text);
			} catch (SyntaxException e) {
			}
		}
	}
}
