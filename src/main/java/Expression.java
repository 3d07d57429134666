/*
 * Runs compiled arithmetic programs on a small stack machine. Each code word holds an opcode in
 * its top eight bits and a 24-bit operand below it. The operand is an index into constPool, an
 * index shared by methodPool and methodArg, or a jump target in code. Instances come from the
 * package-level constructor used by ExpressionCompiler, or from the String constructor, which
 * compiles through one shared compiler that has Math registered. compute runs the words with x, y
 * and z bound to its arguments and returns the single value left; disassemble lists the same
 * words.
 */
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Expression - A compiled arithmetic expression.
 */
public class Expression {
  /**
   * Opcode numbers live in the top byte of each code word and also index opname, so the two must
   * stay in the same order.
   */
  static final int OP_PUSHC  =  0;
  static final int OP_PUSHX  =  1;
  static final int OP_PUSHY  =  2;
  static final int OP_PUSHZ  =  3;
  static final int OP_ADD    =  4;
  static final int OP_SUB    =  5;
  static final int OP_MUL    =  6;
  static final int OP_DIV    =  7;
  static final int OP_NEG    =  8;
  static final int OP_CMPEQ  =  9;
  static final int OP_CMPNE  = 10;
  static final int OP_CMPLT  = 11;
  static final int OP_CMPGT  = 12;
  static final int OP_CMPLE  = 13;
  static final int OP_CMPGE  = 14;
  static final int OP_GOTO   = 15;
  static final int OP_INVOKE = 16;

  private static final String[] opname = {
    "pushc",
    "pushx",
    "pushy",
    "pushz",
    "add",
    "sub",
    "mul",
    "div",
    "neg",
    "cmpeq",
    "cmpne",
    "cmplt",
    "cmpgt",
    "cmple",
    "cmpge",
    "goto",
    "invoke",
  };

  private int[] code;
  private double[] constPool;
  private Method[] methodPool;
  private int[] methodArg;
  /**
   * The stack is a field, not a local, so every compute call on this instance reuses the same
   * array.
   */
  private double[] stack;

  Expression(int[] code, double[] constPool,
            Method[] methodPool, int[] methodArg) {
    this.code = code;
    this.constPool = constPool;
    this.methodPool = methodPool;
    this.methodArg = methodArg;

    // No instruction pushes more than one value, so the stack depth can never exceed the number of
    // code words.
    this.stack = new double[code.length];
  }

  /**
   * One compiler is shared by every Expression built from a string and is created on first use.
   */
  private static ExpressionCompiler compiler = null;

  /**
   * Creates an expression from a string.
   *
   * @param string an expression string
   */
  public Expression(String string) throws SyntaxException {
    // lazy-loads ExpressionCompiler
    if (compiler == null) {
      compiler = new ExpressionCompiler();
      compiler.include(Math.class);
    }

    // This compiles with the default names x, y and z, then takes over the result's arrays,
    // including its stack.
    Expression expr = compiler.compile(string);
    this.code = expr.code;
    this.constPool = expr.constPool;
    this.methodPool = expr.methodPool;
    this.methodArg = expr.methodArg;
    this.stack = expr.stack;
  }

  /**
   * Evaluates this expression with the variables x, y, and z of the expression.
   *
   * @return the expression value
   */
  public double compute(double val1, double val2, double val3) {
    int sp = 0;
    for (int pc = 0; pc < code.length; ) {
      int addr = code[pc++];
      // The unsigned shift yields an opcode of 0 to 255, and the mask keeps the 24-bit operand;
      // 0x04000000, for example, decodes to opcode 4 (add) with operand 0.
      int inst = addr >>> 24;
      addr &= 0xffffff;
      switch (inst) {
      case OP_PUSHC:
        stack[sp++] = constPool[addr];
        break;
      case OP_PUSHX:
        stack[sp++] = val1;
        break;
      case OP_PUSHY:
        stack[sp++] = val2;
        break;
      case OP_PUSHZ:
        stack[sp++] = val3;
        break;
      case OP_ADD:
        {
          // Binary operators pop the right operand and fold it into the left one in place, so sp
          // drops by one.
          double d = stack[--sp];
          stack[sp - 1] += d;
        }
        break;
      case OP_SUB:
        {
          double d = stack[--sp];
          stack[sp - 1] -= d;
        }
        break;
      case OP_MUL:
        {
          double d = stack[--sp];
          stack[sp - 1] *= d;
        }
        break;
      case OP_DIV:
        {
          double d = stack[--sp];
          stack[sp - 1] /= d;
        }
        break;
      case OP_NEG:
        stack[sp - 1] = -stack[sp - 1];
        break;
      case OP_CMPEQ:
        {
          // A compare pops both operands, left below right, and jumps when its test holds; the
          // compiler picks inverted tests where it wants a jump on false.
          double d = stack[--sp];
          if (stack[--sp] == d) pc = addr;
        }
        break;
      case OP_CMPNE:
        {
          double d = stack[--sp];
          if (stack[--sp] != d) pc = addr;
        }
        break;
      case OP_CMPLT:
        {
          double d = stack[--sp];
          if (stack[--sp] < d) pc = addr;
        }
        break;
      case OP_CMPGT:
        {
          double d = stack[--sp];
          if (stack[--sp] > d) pc = addr;
        }
        break;
      case OP_CMPLE:
        {
          double d = stack[--sp];
          if (stack[--sp] <= d) pc = addr;
        }
        break;
      case OP_CMPGE:
        {
          double d = stack[--sp];
          if (stack[--sp] >= d) pc = addr;
        }
        break;
      case OP_GOTO:
        pc = addr;
        break;
      case OP_INVOKE:
        {
          Method method = methodPool[addr];
          int nparams = methodArg[addr];
          Double[] params = new Double[nparams];
          // Values are popped in reverse so the deepest one becomes the first argument; max(x, 2)
          // pushes x, then 2, and calls max(x, 2.0).
          for (int i = nparams - 1; i >= 0; i--) {
            params[i] = new Double(stack[--sp]);
          }
          try {
            // This is a static call with no receiver, and the boxed primitive result is read as a
            // Number, so any registered numeric return type works.
            Number ret = (Number)method.invoke(null, params);
            stack[sp++] = ret.doubleValue();
          } catch (IllegalAccessException iace) {
            throw new RuntimeException
              ("[BUG] Method#invoke raised: " + iace);
          } catch (IllegalArgumentException iare) {
            throw new RuntimeException
              ("[BUG] Method#invoke raised: " + iare);
          } catch (InvocationTargetException ite) {
            // An exception thrown inside the called function is reported together with the method
            // that threw it.
            throw new RuntimeException(
              (method + " raised: [" + ite.getTargetException() + "]"));
          }
        }
        break;
      default:
        throw new RuntimeException("[BUG] unknown inst-code: " + inst);
      }
    }
    // A well-formed program leaves exactly one value. For example, x+1 compiles to pushx, pushc,
    // add, and compute(2) pushes 2 and 1, then add leaves 3 in stack[0].
    if (sp != 1)
      throw new RuntimeException("[BUG] stack level mismatch");
    return stack[0];
  }

  /**
   * Evaluates this expression with the variables x and y of the expression.
   *
   * @return the expression value
   */
  public double compute(double val1, double val2) {
    // Any variable not supplied reads as 0.0.
    return compute(val1, val2, 0.0);
  }

  /**
   * Evaluates this expression with the variable x of the expression.
   *
   * @return the expression value
   */
  public double compute(double val1) {
    return compute(val1, 0.0, 0.0);
  }

  /**
   * Does print inside of a compiled expression.
   *
   * @param out the print stream for output
   */
  public void disassemble(PrintStream out) {
    for (int pc = 0; pc < code.length; ) {
      out.print(pc + ": ");
      int addr = code[pc++];
      int inst = addr >>> 24;
      addr &= 0xffffff;
      // An unknown code prints a marker, and the listing goes on with the next word.
      if (inst < 0 || inst >= opname.length) {
        out.println("*** unknown inst-code: " + inst);
        continue;
      }
      out.print(opname[inst]);
      // Only opcodes with a meaningful operand print it: the constant's value, the jump target, or
      // the method.
      switch (inst) {
      case OP_PUSHC:
        out.print(" <" + constPool[addr] + ">");
        break;
      case OP_CMPEQ:
      case OP_CMPNE:
      case OP_CMPLT:
      case OP_CMPGT:
      case OP_CMPLE:
      case OP_CMPGE:
      case OP_GOTO:
        out.print(" " + addr);
        break;
      case OP_INVOKE:
        out.print(" <" + methodPool[addr] + ">");
        break;
      }
      out.println();
    }
  }
}
