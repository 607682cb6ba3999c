/*
 * Provides one shared instance of an implementing class that adds no members of its own.
 */
package app.metrics;

import com.google.protobuf.k_2;

public final class DefaultInstanceHolder implements k_2.b_2 {
   public static final k_2.b_2 instance = new DefaultInstanceHolder();
}
