/*
 * Holds two static constants: a parameter-type array containing only Bundle, and a new m.a_2
 * mapping y9.b_2 types to Method objects.
 */
package androidx.navigation;

import android.os.Bundle;

import java.lang.reflect.Method;

public final class f_2 {
    public static final Class<Bundle>[] a = new Class[]{Bundle.class};
    public static final m.a_2<y9.b_2<? extends d_2>, Method> b = new m.a_2<>();
}
