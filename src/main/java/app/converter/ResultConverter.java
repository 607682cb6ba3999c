/*
 * Converter subtype that redeclares getDescriptor unchanged and adds no other members.
 */
package app.converter;

import ga.e_2;

public interface ResultConverter<T> extends Converter<T> {
    @Override
    e_2 getDescriptor();
}
