/*
 * Returns the calling thread's own random generator after checking it is non-null, so threads
 * never share one Random instance.
 */
package app.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import checks.NullChecks;
import platform.RandomProviderBase;

public final class ThreadLocalRandomProvider extends RandomProviderBase {
    @Override
    public Random getRandom() {
        ThreadLocalRandom current = ThreadLocalRandom.current();

        NullChecks.checkValueNotNull(current, "ThreadLocalRandom.current()");
        return current;
    }
}
