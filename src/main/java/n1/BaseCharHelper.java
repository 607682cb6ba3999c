/*
 * Reads the char at bp + offset + index through the lexer's I0.
 */
package n1;

public final class BaseCharHelper {
    public static char charAt(int bp, int offset, int index, d_2 lexer) {
        return lexer.I0(bp + offset + index);
    }
}
