/*
 * Fixed-capacity stack of reusable objects: release pushes onto the array and acquire pops the
 * most recently released one, so the pool never holds more than its initial size.
 */
package n;

public class ObjectPool<T> {

    public final Object[] pool;
    public int poolSize;
    public final int mode;

    /**
     * Both branches require a positive size; the mode only changes whether release checks for
     * duplicates.
     */
    public ObjectPool(int i, int i1) {
        mode = i1;
        if (i1 != 1) {
            if (i <= 0) {
                throw new IllegalArgumentException("The max pool size must be > 0");
            }
            pool = new Object[i];
            return;
        }
        if (i <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        pool = new Object[i];
    }

    public Object acquire() {
        if (this.poolSize <= 0) {
            return null;
        }
        int i = this.poolSize - 1;
        Object[] objArr = this.pool;
        T t = (T) objArr[i];
        // The slot is nulled so the pool no longer refers to a handed-out object.
        objArr[i] = null;
        this.poolSize = i;
        return t;
    }

    public boolean release(Object obj) {
        // mode 0 skips the duplicate check
        if (this.mode != 0 && contains((T) obj)) {
            throw new IllegalStateException("Already in the pool!");
        }
        // A full pool returns false and keeps nothing.
        if (this.poolSize >= this.pool.length) {
            return false;
        }
        this.pool[this.poolSize] = obj;
        this.poolSize++;
        return true;
    }

    public boolean contains(T t) {
        for (int i = 0; i < this.poolSize; i++) {
            // Duplicates are found by identity, not equals, in a linear scan.
            if (this.pool[i] == t) {
                return true;
            }
        }
        return false;
    }
}
