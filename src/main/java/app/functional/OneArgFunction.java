/*
 * Declares a one-argument function that maps a P1 to an R through apply2.
 */
package app.functional;

public interface OneArgFunction<P1, R> extends k9.a_2<R> {
    R apply2(P1 arg);
}
