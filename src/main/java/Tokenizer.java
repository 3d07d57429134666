/*
 * Splits a character stream into tokens: numbers, identifiers, the keywords if and else,
 * two-character comparison and logic operators, and single characters. One character of lookahead
 * is kept in peekc, read on the first call and left holding the character after each token, so
 * each call starts where the last one stopped. Token kinds are negative codes, so a
 * single-character token is reported by its own non-negative character code.
 */
import java.io.IOException;
import java.io.Reader;

class Tokenizer {
    public static final int TT_EOF = -1;
    public static final int TT_NUMBER = -2;
    public static final int TT_WORD = -3;
    public static final int TT_LE = -4;
    public static final int TT_GE = -5;
    public static final int TT_EQ = -6;
    public static final int TT_NEQ = -7;
    public static final int TT_OR2 = -8;
    public static final int TT_AND2 = -9;
    public static final int TT_IF = -10;
    public static final int TT_ELSE = -11;
    public static final int TT_NOTHING = -9999;

    /**
     * Kind of the current token; nval and sval hold its value for numbers and words.
     */
    public int ttype;
    public double nval;
    public String sval;

    private Reader input;
    private int peekc;
    private StringBuffer sbuf = new StringBuffer();

    public Tokenizer(Reader in) {
        input = in;
        ttype = TT_NOTHING;
    }

    public int nextToken() throws IOException {
        sval = null;
        int c;
        // Only the first call reads ahead here, since ttype never returns to TT_NOTHING
        // afterwards.
        if (ttype == TT_NOTHING)
            peekc = input.read();

        c = peekc;

        if (c == -1) {
            ttype = TT_EOF;
            return TT_EOF;
        }

        while (true) {
            if (Character.isWhitespace((char) c)) {
                if ((c = input.read()) == -1) {
                    ttype = TT_EOF;
                    return TT_EOF;
                }
                continue;
            }

            if ((48 <= c && c <= 57) || c == '.') {
                boolean dot = false;
                double val = 0.0;
                double div = 1.0;
                while (true) {
                    if (48 <= c && c <= 57) {
                        // Digits build an integer while div counts fractional places: "12.5" gives
                        // val 125 and div 10, so 12.5; a second dot ends the number, and signs or
                        // exponents are not read.
                        val = val * 10.0 + (double) c - 48.0;
                        if (dot)
                            div *= 10.0;
                    } else if (c == '.') {
                        if (dot)
                            break;
                        dot = true;
                    } else
                        break;

                    c = input.read();
                }
                peekc = c;
                if (dot)
                    val /= div;
                nval = val;
                ttype = TT_NUMBER;
                return TT_NUMBER;
            }

            // Identifiers follow Java identifier rules; if and else become keyword tokens with
            // sval still set.
            if (Character.isJavaIdentifierStart((char) c)) {
                sbuf.setLength(0);
                sbuf.append((char) c);
                while ((c = input.read()) != -1
                        && Character.isJavaIdentifierPart((char) c))
                    sbuf.append((char) c);

                peekc = c;
                sval = sbuf.toString();

                if (sval.equals("if"))
                    return ttype = TT_IF;
                if (sval.equals("else"))
                    return ttype = TT_ELSE;

                ttype = TT_WORD;
                return TT_WORD;
            }

            if (c == '<' || c == '>' || c == '=' || c == '!') {
                // Reads one more character to look for '='; if it is absent, that character stays
                // in peekc for the next call, so '<' alone returns '<'.
                if ((peekc = input.read()) == '=') {
                    peekc = input.read();
                    return ttype = (c == '<' ? TT_LE
                            : c == '>' ? TT_GE : c == '=' ? TT_EQ : TT_NEQ);
                }
                ttype = c;
                return c;
            }

            if (c == '&' || c == '|') {
                // '&&' and '||' need the same character twice; a single '&' or '|' is returned as
                // itself.
                if ((peekc = input.read()) == c) {
                    peekc = input.read();
                    return ttype = (c == '&' ? TT_AND2 : TT_OR2);
                }
                ttype = c;
                return c;
            }

            // Any other character is its own token.
            peekc = input.read();
            ttype = c;
            return c;
        }
    }

    /**
     * Describes the current token with its value, such as the number or identifier text; other
     * kinds use the static name table.
     */
    public String toString() {
        String r;
        switch (ttype) {
        case TT_EOF:
            r = "EOF";
            break;
        case TT_NUMBER:
            r = String.valueOf(nval);
            break;
        case TT_WORD:
            r = sval;
            break;
        default:
            r = toString(ttype);
            break;
        }
        return r;
    }

    public static String toString(int ttype) {
        String r;
        switch (ttype) {
        case TT_EOF:
            r = "EOF";
            break;
        case TT_NUMBER:
            r = "number";
            break;
        case TT_WORD:
            r = "identifier";
            break;
        case TT_LE:
            r = "'<='";
            break;
        case TT_GE:
            r = "'>='";
            break;
        case TT_EQ:
            r = "'=='";
            break;
        case TT_NEQ:
            r = "'!='";
            break;
        case TT_OR2:
            r = "'||'";
            break;
        case TT_AND2:
            r = "'&&'";
            break;
        case TT_IF:
            r = "'if'";
            break;
        case TT_ELSE:
            r = "'else'";
            break;
        case TT_NOTHING:
            r = "NOTHING";
            break;
        default:
            // Unknown negative codes show as TT_???, and non-negative codes as the quoted
            // character.
            if (ttype < 0) {
                r = "TT_???(" + ttype + ")";
                break;
            } else {
                r = "'" + (char) ttype + "'";
                break;
            }
        }
        return r;
    }
}
