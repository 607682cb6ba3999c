/*
 * Declares a zero-argument function that returns an R through call and extends k9.a_2.
 */
package app.functional;

public interface NoArgFunction<R> extends k9.a_2<R> {
    R call();
}
