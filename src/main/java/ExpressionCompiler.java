/*
 * Turns an expression string into an Expression by recursive descent, emitting code words into
 * growable vectors as each construct is recognized. include registers public static numeric
 * functions and constants from a class; the parser then looks names up there, with functions keyed
 * by name and argument count. compile resets the per-run state, reads tokens one ahead from a
 * Tokenizer, parses, requires end of input, and copies the vectors into arrays. In if/else,
 * conditions compile to compare-and-jump words whose targets are patched through LabelRef once the
 * destination is known. All parse state lives in fields, so one compile must finish before the
 * next starts.
 */
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * ExpressionCompiler - Compiles an expression string.
 */
class ExpressionCompiler {
  /**
   * Keys look like "max#2", so one name can have several arities, and a later include with the
   * same name and arity replaces the earlier entry.
   */
  private Hashtable funcHash; // String(name#nparams) => Method
  private Hashtable constHash; // String(name) => Field
  private Tokenizer st;
  /**
   * These vectors are filled during one compile; methodPool and methodArg are parallel and share
   * the index stored in an invoke word.
   */
  private Vector code;
  private Vector constPool;
  private Vector methodPool;
  private Vector methodArg;
  /**
   * A null name never matches, because String.equals(null) is false, so that variable is
   * unavailable.
   */
  private String xName;
  private String yName;
  private String zName;

  public ExpressionCompiler() {
    this.funcHash = new Hashtable();
    this.constHash = new Hashtable();
    this.code = new Vector();
    this.constPool = new Vector();
    this.methodPool = new Vector();
    this.methodArg = new Vector();
  }

  public Expression compile(String text, String xName, String yName, String zName) throws SyntaxException {
    this.st = new Tokenizer(new StringReader(text));
    this.xName = xName;
    this.yName = yName;
    this.zName = zName;
    // This clears anything left behind by an earlier compile that failed part-way.
    code.removeAllElements();
    constPool.removeAllElements();
    methodPool.removeAllElements();
    methodArg.removeAllElements();
    // This fills the one-token lookahead, since every parse method expects st.ttype to already
    // hold its first token.
    this.nextToken();
    this.parseExpr();
    // Anything left after a complete expression, such as a stray ')', is rejected.
    if (st.ttype != Tokenizer.TT_EOF) { // end of input
      throw new SyntaxException("unexpected token: " + st);
    }
    int[] a_code = new int[code.size()];
    int i;
    for (i = 0; i < code.size(); i++) {
      a_code[i] = ((Integer)code.elementAt(i)).intValue();
    }
    double[] a_constPool = new double[constPool.size()];
    for (i = 0; i < constPool.size(); i++) {
      a_constPool[i] = ((Double)constPool.elementAt(i)).doubleValue();
    }
    Method[] a_methodPool = new Method[methodPool.size()];
    for (i = 0; i < methodPool.size(); i++) {
      a_methodPool[i] = (Method)methodPool.elementAt(i);
    }
    int[] a_methodArg = new int[methodArg.size()];
    for (i = 0; i < methodArg.size(); i++) {
      a_methodArg[i] = ((Integer)methodArg.elementAt(i)).intValue();
    }
    // The compiler drops its references here so it holds nothing from this run between calls.
    code.removeAllElements();
    constPool.removeAllElements();
    methodPool.removeAllElements();
    methodArg.removeAllElements();
    this.st = null;
    zName = null;
    yName = null;
    xName = null;
    return new Expression(a_code, a_constPool, a_methodPool, a_methodArg);
  }

  public Expression compile(String text, String xName, String yName) throws SyntaxException {
    return compile(text, xName, yName, null);
  }

  public Expression compile(String text, String xName) throws SyntaxException {
    return compile(text, xName, null, null);
  }

  public Expression compile(String text) throws SyntaxException {
    return compile(text, "x", "y", "z");
  }

  /**
   * This wraps the checked IOException so the parse methods only have to declare SyntaxException.
   */
  private int nextToken() {
    try {
      return st.nextToken();
    } catch (IOException ioe) {
      throw new RuntimeException
        ("[BUG] Tokenizer#nextToken raised: " + ioe);
    }
  }

  private void expectToken(int ttype) throws SyntaxException {
    if (st.ttype != ttype)
      throw new SyntaxException("'" + Tokenizer.toString(ttype) + "' expected");
    this.nextToken();
  }

  private void parseFact() throws SyntaxException {
    if (st.ttype == Tokenizer.TT_NUMBER) { // number
      // Each literal gets its own constPool slot, even when the same value appears twice.
      addCode(Expression.OP_PUSHC, st.nval);
      this.nextToken();
    } else if (st.ttype == Tokenizer.TT_WORD) { // name
      String name = st.sval;
      this.nextToken();
      // A name followed by '(' is a call; each argument is a full expression whose code leaves its
      // value on the stack, left to right. For example, max(x, 2) gives pushx, pushc, then invoke
      // with 2 arguments.
      if (st.ttype == '(') { // name: function
        int nparams = 0;
        this.nextToken();
        if (st.ttype != ')') {
          while (true) {
            this.parseExpr();
            nparams++;
            if (st.ttype == ')') break;
            this.expectToken(',');
          }
        }
        this.nextToken();
        // The lookup uses the argument count, so max(1) fails unless a one-argument max was
        // registered.
        Method m = findFunction(name, nparams);
        if (m == null) {
          throw new SyntaxException("no such function: " + name);
        }
        addCode(Expression.OP_INVOKE, m, nparams);
      } else if (name.equals(xName)) { // name: variables
        addCode(Expression.OP_PUSHX);
      } else if (name.equals(yName)) {
        addCode(Expression.OP_PUSHY);
      } else if (name.equals(zName)) {
        addCode(Expression.OP_PUSHZ);
      } else { // name: constants
        // The constant is read now and baked into the pool, so the expression uses the field's
        // value at compile time.
        Double d = findConstant(name);
        if (d == null) {
          throw new SyntaxException("no such variable or constant: " + name);
        }
        addCode(Expression.OP_PUSHC, d.doubleValue());
      }
    } else if (st.ttype == '(') {
      this.nextToken();
      parseExpr();
      expectToken(')');
    } else if (st.ttype == '-') {
      this.nextToken();
      // This records where the operand's code starts, so the fold below can tell whether it
      // produced exactly one word.
      int start = code.size();
      parseFact();
      // a negated single constant is folded into the constant pool
      int size = code.size();
      int addr = ((Integer)code.elementAt(size - 1)).intValue();
      int inst = addr >> 24;
      addr &= 0xffffff;
      // Negating in place touches no other instruction, because each pushc owns its slot; -2
      // becomes pushc <-2.0>, while -x becomes pushx, neg.
      if (inst == Expression.OP_PUSHC && size - start == 1) {
        double d = ((Double)constPool.elementAt(addr)).doubleValue();
        constPool.setElementAt(new Double(-d), addr);
      } else {
        this.addCode(Expression.OP_NEG);
      }
    } else if (st.ttype == Tokenizer.TT_IF) { // if-else expr
      this.nextToken();
      this.expectToken('(');
      LabelRef l1 = new LabelRef();
      // The condition's code jumps to l1 when it is false, and l1 is later pointed at the start of
      // the else part.
      parseConditional(false, l1);
      this.expectToken(')');
      this.parseExpr(); // then part
      this.expectToken(Tokenizer.TT_ELSE); // 'else'
      LabelRef l2 = new LabelRef();
      // The end of the then part jumps over the else part, with the target patched afterwards; the
      // layout is cond, then, goto end, else, end.
      this.addCode(Expression.OP_GOTO, 0);
      l2.addReference(code.size() - 1);
      l1.resolve(code, code.size());
      this.parseExpr(); // else part
      l2.resolve(code, code.size());
    } else {
      throw new SyntaxException("parse error at token: " + st);
    }
  }

  private void parseTerm() throws SyntaxException {
    parseFact();
    // Operators are left-associative: each is emitted right after its right operand, so a/b/c
    // computes (a/b)/c.
    while (st.ttype == '*' || st.ttype == '/') {
      int op = st.ttype;
      this.nextToken();
      parseFact();
      this.addCode((op == '*'? Expression.OP_MUL: Expression.OP_DIV));
    }
  }

  private void parseExpr() throws SyntaxException {
    parseTerm();
    while (st.ttype == '+' || st.ttype == '-') {
      int op = st.ttype;
      this.nextToken();
      parseTerm();
      this.addCode((op == '+'? Expression.OP_ADD: Expression.OP_SUB));
    }
  }

  // comparison tokens: '==', '!=', '<', '>', '<=', '>='
  private void parseCompare(boolean negative, LabelRef falseLabel)
    throws SyntaxException {
    parseExpr();
    if (st.ttype != Tokenizer.TT_EQ && st.ttype != Tokenizer.TT_NEQ
        && st.ttype != '<' && st.ttype != '>'
        && st.ttype != Tokenizer.TT_LE && st.ttype != Tokenizer.TT_GE) {
      throw new SyntaxException("comparison operator expected");
    }
    int op = st.ttype;
    this.nextToken();
    parseExpr();
    // When negative is true, the jump to falseLabel happens when the comparison holds, so the
    // operator maps straight through. Otherwise its inverse is emitted, so the jump happens when
    // it fails; a<b with negative false emits cmpge, which jumps when a>=b.
    if (negative) {
      this.addCode(op == Tokenizer.TT_EQ? Expression.OP_CMPEQ:
                   op == Tokenizer.TT_NEQ? Expression.OP_CMPNE:
                   op == '<'? Expression.OP_CMPLT:
                   op == '>'? Expression.OP_CMPGT:
                   op == Tokenizer.TT_LE? Expression.OP_CMPLE:
                             Expression.OP_CMPGE, 0);
    } else {
      this.addCode(op == Tokenizer.TT_EQ? Expression.OP_CMPNE:
                   op == Tokenizer.TT_NEQ? Expression.OP_CMPEQ:
                   op == '<'? Expression.OP_CMPGE:
                   op == '>'? Expression.OP_CMPLE:
                   op == Tokenizer.TT_LE? Expression.OP_CMPGT:
                             Expression.OP_CMPLT, 0);
    }
    // The compare word is recorded so its operand gets patched when falseLabel is resolved.
    falseLabel.addReference(code.size() - 1);
  }

  private void parseLogical(boolean negative, LabelRef falseLabel)
    throws SyntaxException {
    if (st.ttype == '(') {
      this.nextToken();
      parseConditional(negative, falseLabel);
      this.expectToken(')');
    } else if (st.ttype == '!') { // logical 'not'
      this.nextToken();
      // '!' only flips which outcome jumps and emits no code of its own.
      parseLogical(! negative, falseLabel);
    } else {
      parseCompare(negative, falseLabel);
    }
  }

  private void parseAnd(boolean negative, LabelRef falseLabel)
    throws SyntaxException {
    // Without negation, each operand jumps to falseLabel when it fails, and control falls through
    // when all of them hold.
    if (! negative) {
      parseLogical(false, falseLabel);
      while (st.ttype == Tokenizer.TT_AND2) { // logical 'and'
        this.nextToken();
        parseLogical(false, falseLabel);
      }
    } else {
      // With negation, the whole and must jump when it is true. Failing operands jump past a goto
      // placed after them, so reaching that goto means every operand held.
      LabelRef l1 = new LabelRef();
      parseLogical(false, l1);
      while (st.ttype == Tokenizer.TT_AND2) { // logical 'and'
        this.nextToken();
        parseLogical(false, l1);
      }
      this.addCode(Expression.OP_GOTO, 0);
      falseLabel.addReference(code.size() - 1);
      l1.resolve(code, code.size());
    }
  }

  private void parseOr(boolean negative, LabelRef falseLabel)
    throws SyntaxException {
    // In a plain or, each operand is compiled negated and jumps to l1 as soon as it holds. If none
    // holds, the goto sends control to falseLabel, and l1 lands just after that goto.
    if (! negative) {
      LabelRef l1 = new LabelRef();
      parseAnd(true, l1);
      while (st.ttype == Tokenizer.TT_OR2) { // logical 'or'
        this.nextToken();
        parseAnd(true, l1);
      }
      this.addCode(Expression.OP_GOTO, 0);
      falseLabel.addReference(code.size() - 1);
      l1.resolve(code, code.size());
    } else {
      // A negated or jumps to falseLabel as soon as any operand holds and falls through when none
      // does.
      parseAnd(true, falseLabel);
      while (st.ttype == Tokenizer.TT_OR2) { // logical 'or'
        this.nextToken();
        parseAnd(true, falseLabel);
      }
    }
  }

  private void parseConditional(boolean negative, LabelRef falseLabel)
    throws SyntaxException {
    parseOr(negative, falseLabel);
  }

  private void addCode(int inst, int addr) throws SyntaxException {
    // The operand must fit in the low 24 bits, because the opcode takes the top byte.
    if (addr < 0 || 0xffffff < addr) {
      throw new SyntaxException("expression too complex! (address overflow)");
    }
    code.addElement(new Integer(inst << 24 | addr));
  }

  private void addCode(int inst) throws SyntaxException {
    addCode(inst, 0);
  }

  private void addCode(int inst, double value) throws SyntaxException {
    // The operand is the index the value is about to take in constPool.
    addCode(inst, constPool.size());
    constPool.addElement(new Double(value));
  }

  private void addCode(int inst, Method method, int nparams) throws SyntaxException {
    // Appending to both parallel pools lets one index find both the method and its argument count.
    addCode(inst, methodPool.size());
    methodPool.addElement(method);
    methodArg.addElement(new Integer(nparams));
  }

  private Method findFunction(String name, int nparams) {
    return (Method)funcHash.get(name + "#" + nparams);
  }

  private Double findConstant(String name) {
    Field f = (Field)constHash.get(name);
    if (f == null) return null;
    try {
      return new Double(((Number)f.get(null)).doubleValue());
    } catch (IllegalAccessException iae) {
      throw new RuntimeException
        ("[BUG] Field#get raised: " + iae);
    }
  }

  /**
   * Registers the public static functions and fields of the class.
   *
   * @param clazz a class contains public static functions and fields
   */
  public void include(Class clazz) {
    // Only public classes are accepted; getMethods and getFields return public members, including
    // inherited ones.
    if (! Modifier.isPublic(clazz.getModifiers())) {
      throw new IllegalArgumentException("Class is not public: " + clazz);
    }
    Method[] methods = clazz.getMethods();
    for (int i = 0; i < methods.length; i++) {
      Method method = methods[i];
      if (methodIsUsableAsFunction(method)) {
        funcHash.put(method.getName() + "#" +
                 method.getParameterTypes().length, method);
      }
    }
    Field[] fields = clazz.getFields();
    for (int i = 0; i < fields.length; i++) {
      Field field = fields[i];
      if (fieldIsUsableAsConstant(field)) {
        constHash.put(field.getName(), field);
      }
    }
  }

  /**
   * Accepts public static methods that return a primitive number, take only double parameters and
   * declare no exceptions. From Math, max(double,double) qualifies while max(int,int) does not.
   */
  private static boolean methodIsUsableAsFunction(Method method) {
    int mod = method.getModifiers();
    Class type = method.getReturnType();
    if (! (Modifier.isPublic(mod) && Modifier.isStatic(mod) &&
           ! Modifier.isAbstract(mod) &&
           (type == byte.class || type == short.class || type == int.class ||
            type == long.class || type == float.class || type == double.class))) return false;
    Class[] paramtypes = method.getParameterTypes();
    int i;
    for (i = 0; i < paramtypes.length; i++) {
      // The loop stops at the first parameter that is not a double, so i falling short of the
      // length means a mismatch.
      if (paramtypes[i] != double.class) break;
    }
    if (i < paramtypes.length ||
        method.getExceptionTypes().length != 0) return false;
    return true;
  }

  /**
   * Accepts only public static final fields of a primitive numeric type, such as Math.PI.
   */
  private static boolean fieldIsUsableAsConstant(Field field) {
    int mod = field.getModifiers();
    Class type = field.getType();
    if (! (Modifier.isPublic(mod) && Modifier.isStatic(mod) &&
           ! Modifier.isAbstract(mod) && Modifier.isFinal(mod) &&
           (type == byte.class || type == short.class || type == int.class ||
            type == long.class || type == float.class || type == double.class))) return false;
    return true;
  }

  /**
   * @return an array of the methods which were registered by include()
   */
  public Method[] getRegisteredMethods() {
    // This copies the table's current values in Hashtable enumeration order, which is unspecified.
    int size = funcHash.size();
    Method[] res = new Method[size];
    Enumeration e = funcHash.elements();
    for (int i = 0; i < size; i++) {
      res[i] = (Method)e.nextElement();
    }
    return res;
  }

  /**
   * @return an array of the fields which were registered by include()
   */
  public Field[] getRegisteredFields() {
    int size = constHash.size();
    Field[] res = new Field[size];
    Enumeration e = constHash.elements();
    for (int i = 0; i < size; i++) {
      res[i] = (Field)e.nextElement();
    }
    return res;
  }
}
