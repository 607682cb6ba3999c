/*
 * Adapts a function object to a boolean query: a() invokes the wrapped condition, passes the
 * result to l0_2.e, then unboxes it as Boolean.
 */
package app.handlers;

import p1.l0_2;

public final class BooleanSupplierAdapter implements x0.c_2.b_2 {

    public final s9.a_2 condition;

    public BooleanSupplierAdapter(s9.a_2 function) {
        this.condition = function;
    }

    @Override
    public final boolean a() {
        Object objInvoke = this.condition.a();
        l0_2.e(objInvoke, "invoke(...)");
        return ((Boolean) objInvoke).booleanValue();
    }
}
