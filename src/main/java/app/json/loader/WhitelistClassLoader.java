/*
 * A class loader that pins a fixed set of fastjson and helper classes by name, so that code
 * defined through it resolves those names to the exact Class objects already loaded here. Every
 * other name is delegated to the parent as usual. Classes defined from raw bytes get this class's
 * own protection domain. isExternalClass reports whether a class comes from a loader outside this
 * loader's parent chain.
 */
package app.json.loader;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.alibaba.fastjson.JSONPathException;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.ProtectionDomain;
import java.util.HashMap;
import java.util.Map;

import o1.n_2;
import o1.q_2;
import o1.x_2;

import p1.a1_2;
import p1.b1_2;
import p1.c1_2;
import p1.f1_2;
import p1.i0_2;
import p1.j0_2;
import p1.k0_2;
import p1.l0_2;
import p1.q0_2;
import p1.s0_2;
import p1.u0_2;
import p1.u_2;
import p1.v0_2;
import p1.v_2;
import p1.x0_2;
import p1.y0_2;
import p1.z0_2;

public class WhitelistClassLoader extends ClassLoader {
    /**
     * A public static map that is filled once by the static block at the bottom. Lookups happen on
     * every loadClass call.
     */
    public static Map<String, Class<?>> WHITELIST = new HashMap<String, Class<?>>();
    /**
     * The protection domain is fetched inside doPrivileged, so the permission check that
     * getProtectionDomain makes passes when a security manager is installed.
     */
    public static ProtectionDomain PROT_DOMAIN = (ProtectionDomain) AccessController.doPrivileged(new PrivilegedAction() {
        public Object run() {
            return WhitelistClassLoader.class.getProtectionDomain();
        }
    });

    public WhitelistClassLoader() throws ClassNotFoundException {
        super(resolveParentLoader());
    }

    // Uses the context class loader if it can see k1.a_2, otherwise the loader of k1.a_2.
    private static ClassLoader resolveParentLoader() {
        ClassLoader parent = Thread.currentThread().getContextClassLoader();

        try {
            if (parent == null) {
                parent = k1.a_2.class.getClassLoader();
            } else {
                parent.loadClass(k1.a_2.class.getName());
            }
        } catch (ClassNotFoundException ignored) {
            parent = k1.a_2.class.getClassLoader();
        }

        return parent;
    }

    public WhitelistClassLoader(ClassLoader parent) {
        super(parent);
    }

    /**
     * The class is defined with PROT_DOMAIN rather than a default domain, so it gets the same
     * permissions as this loader's own code.
     */
    public Class<?> defineClassFromBytes(String name, byte[] classBytes, int off, int len) {
        return this.defineClass(name, classBytes, off, len, PROT_DOMAIN);
    }

    /**
     * A null loader means the bootstrap loader, which counts as not external. Otherwise the chain
     * is walked from this loader up through each getParent, and any match returns false. For
     * example, a class loaded by the parent gives false, while a class loaded by an unrelated
     * sibling loader exhausts the chain and gives true.
     */
    public boolean isExternalClass(Class<?> clz) {
        ClassLoader classLoader = clz.getClassLoader();
        if (classLoader == null)
            return false;

        ClassLoader parent = this;
        while (parent != null) {
            if (classLoader == parent) {
                return false;
            }

            parent = parent.getParent();
        }

        return true;
    }

    @Override
    public Class<?> loadClass(String name, boolean resolve) {
        // A whitelisted name returns the preset class without any parent delegation. As a result,
        // classes defined here that reference JSONObject share the host's JSONObject rather than
        // loading a second copy.
        Class<?> clz = (Class) WHITELIST.get(name);
        if (clz != null) {
            return clz;
        } else {
            try {
                return super.loadClass(name, resolve);
            } catch (ClassNotFoundException e) {
                // sneakyThrow always throws, so this return is never reached. The throw only
                // satisfies the compiler, and callers see the ClassNotFoundException unchecked.
                throw sneakyThrow(e);
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        // Static initializers run in textual order, so WHITELIST already exists here. Each entry
        // is keyed by its binary name from getName, which is the form that loadClass receives.
        Class<?>[] classes = new Class[]{k1.a_2.class, JSONObject.class, JSONArray.class, JSONPath.class, k1.b_2.class, JSONException.class, JSONPathException.class, k1.e_2.class, k1.f_2.class, k1.g_2.class, k1.h_2.class, t1.c_2.class, t1.m_2.class, t1.f_2.class, t1.g_2.class, t1.i_2.class, t1.h_2.class, s0_2.class, j0_2.class, b1_2.class, y0_2.class, i0_2.class, c1_2.class, a1_2.class, l0_2.class, k0_2.class, v_2.class, p1.d_2.class, p1.k_2.class, q0_2.class, u0_2.class, v0_2.class, f1_2.class, SerializerFeature.class, u_2.class, x0_2.class, z0_2.class, q_2.class, n1.j_2.class, n1.a_2.class, n1.b_2.class, n1.d_2.class, n1.i_2.class, n1.h_2.class, n1.k_2.class, Feature.class, n1.g_2.class, n1.e_2.class, o1.f_2.class, x_2.class, o1.l_2.class, o1.k_2.class, o1.m_2.class, p1.j_2.class, n_2.class, o1.h_2.class};

        for (Class<?> clazz : classes) {
            WHITELIST.put(clazz.getName(), clazz);
        }

    }
}
