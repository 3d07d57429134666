/**
 * Checked exception type, built with or without a message text.
 */
class SyntaxException extends Exception {
    public SyntaxException() {
        super();
    }

    public SyntaxException(String s) {
        super(s);
    }
}
