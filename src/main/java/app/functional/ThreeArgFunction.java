/*
 * Declares a three-argument function that combines three inputs into an R through apply.
 */
package app.functional;

public interface ThreeArgFunction<P1, P2, P3, R> extends k9.a_2<R> {
    R apply(P1 first, P2 second, P3 third);
}
