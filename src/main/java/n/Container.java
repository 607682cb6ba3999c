/*
 * Holds four untyped slots whose meaning depends on the constructor, and each method works only on
 * instances built for its role. The int constructor with 1 builds a dependency graph: addNode
 * registers nodes in the h_2 map in slot two, dfs orders them, and acquireList and releaseList
 * recycle lists through the pool in slot one. The Throwable constructor records an exception with
 * its cause chain. The Container-and-g_2 constructor builds a scope: slot one is the parent, slot
 * two the evaluator, slot three local values and slot four names that reject writes, and lookup,
 * setLocal, assign and has walk the parent chain.
 */
package n;

import android.util.SparseArray;

import androidx.constraintlayout.core.SolverVariable;

import bb.g_2;

import d5.m_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import m.e_2;
import m.h_2;

public class Container {
    public Object first;
    public Object second;
    public Object third;
    public Object fourth;

    public void addNode(Object obj) {
        // The node is put with a null list only when h_2.e returns a negative value for it; dfs
        // treats a null list as no dependencies.
        if (!(((h_2) this.second).e(obj) >= 0)) {
            ((h_2) this.second).put(obj, null);
        }
    }

    // Depth-first visit that appends nodes after their dependencies.
    public void dfs(Object obj, ArrayList arrayList, HashSet hashSet) {
        // arrayList is the output order and hashSet the nodes on the current path: a finished node
        // returns at once, while meeting a node still on the path means a cycle. Example: with A
        // listing B and B listing C, dfs(A) appends C, B, A.
        if (arrayList.contains(obj)) {
            return;
        }
        if (hashSet.contains(obj)) {
            throw new RuntimeException("This graph contains cyclic dependencies");
        }
        hashSet.add(obj);
        ArrayList arrayList2 = (ArrayList) ((h_2) this.second).getOrDefault(obj, null);
        if (arrayList2 != null) {
            int size = arrayList2.size();
            for (int i = 0; i < size; i++) {
                dfs(arrayList2.get(i), arrayList, hashSet);
            }
        }
        // Leaving the path before appending lets a node reached again through another branch be
        // skipped by the contains check instead of reported as a cycle.
        hashSet.remove(obj);
        arrayList.add(obj);
    }

    public Container(Throwable th, u7.b_2 trimmer) {
        this.first = th.getLocalizedMessage();
        this.second = th.getClass().getName();
        this.third = trimmer.a(th.getStackTrace());
        Throwable cause = th.getCause();
        // Causes are wrapped recursively with the same trimmer, so fourth links the whole cause
        // chain and is null at its end.
        this.fourth = cause != null ? new Container(cause, trimmer) : null;
    }

    public Container(int i) {
        // Role 1 pairs a list pool of 10 that checks for duplicates (ObjectPool mode 1) with the
        // node map and the list and set that dfs can use.
        if (i == 1) {
            this.first = new ObjectPool(10, 1);
            this.second = new h_2();
            this.third = new ArrayList();
            this.fourth = new HashSet();
            return;
        }
        if (i == 2) {
            this.first = new m.a_2();
            this.second = new SparseArray();
            this.third = new e_2();
            this.fourth = new m.a_2();
            return;
        }
        // Any value other than 1 or 2 gives three pools of 256 without duplicate checks and a
        // 32-slot SolverVariable array.
        this.first = new ObjectPool(256, 0);
        this.second = new ObjectPool(256, 0);
        this.third = new ObjectPool(256, 0);
        this.fourth = new SolverVariable[32];
    }

    public Container(Container container, g_2 evaluator) {
        // Each child scope starts with empty maps of its own and shares the parent's evaluator
        // through createChild.
        this.third = new HashMap();
        this.fourth = new HashMap();
        this.first = container;
        this.second = evaluator;
    }

    public ArrayList acquireList() {
        ArrayList list = (ArrayList) ((ObjectPool) this.first).acquire();
        // An empty pool returns null, so a fresh list is made instead.
        return list == null ? new ArrayList<>() : list;
    }

    public void releaseList(ArrayList list) {
        // Lists are cleared before pooling; with the mode-1 pool from constructor 1, releasing the
        // same list twice throws IllegalStateException, and a release into a full pool of 10 is
        // dropped without notice.
        list.clear();
        ((ObjectPool) this.first).release(list);
    }

    public Container createChild() {
        return new Container(this, (g_2) this.second);
    }

    public m_2 evaluate(m_2 value) {
        return ((g_2) this.second).r(this, value);
    }

    public m_2 evaluateAll(com.google.android.gms.internal.measurement.a_2 statements) {
        // Statements are evaluated in iteration order and the last result is returned; an empty
        // sequence returns m_2.b unchanged, and a result of type d5.e_2 stops evaluation early.
        m_2 result = m_2.b;
        Iterator<Integer> iterator = statements.s();
        while (iterator.hasNext()) {
            int intValue = iterator.next().intValue();
            result = ((g_2) this.second).r(this, statements.q(intValue));
            if (result instanceof d5.e_2) {
                break;
            }
        }
        return result;
    }

    public m_2 lookup(String name) {
        // Local values hide the parent's; a name found nowhere up the chain throws
        // IllegalArgumentException.
        if (((Map) this.third).containsKey(name)) {
            return (m_2) ((Map) this.third).get(name);
        }
        Container parent = (Container) this.first;
        if (parent == null) {
            throw new IllegalArgumentException(String.format("%s is not defined", name));
        }
        return parent.lookup(name);
    }

    public void setLocal(String name, m_2 value) {
        // Names listed in slot four are never written or removed here; a null value removes the
        // local entry.
        if (((Map) this.fourth).containsKey(name)) {
            return;
        }
        if (value == null) {
            ((Map) this.third).remove(name);
            return;
        }
        ((Map) this.third).put(name, value);
    }

    public void assign(String name, m_2 value) {
        // A name not held locally but present in an ancestor is assigned in that ancestor;
        // otherwise it becomes local to this scope, following the same slot-four and null rules as
        // setLocal.
        if (!((Map) this.third).containsKey(name)) {
            Container parent = (Container) this.first;
            if (parent != null && parent.has(name)) {
                ((Container) this.first).assign(name, value);
                return;
            }
        }
        if (((Map) this.fourth).containsKey(name)) {
            return;
        }
        if (value == null) {
            ((Map) this.third).remove(name);
            return;
        }
        ((Map) this.third).put(name, value);
    }

    public boolean has(String name) {
        if (((Map) this.third).containsKey(name)) {
            return true;
        }
        Container parent = (Container) this.first;
        if (parent != null) {
            return parent.has(name);
        }
        return false;
    }
}
