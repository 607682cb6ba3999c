/*
 * Generic contract: getDescriptor yields an e_2, and convert turns a c_2 input into a T.
 */
package app.converter;

import ga.e_2;

import ha.c_2;

public interface Converter<T> {
    e_2 getDescriptor();
    T convert(c_2 input);
}
