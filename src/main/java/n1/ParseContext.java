/*
 * Links parse positions into a chain from the root, with level 0 at the root and one more per step
 * down. toString builds a path from that chain, $ at the root, [key] for Integer keys and .key
 * otherwise, so root, then key items, then index 2 gives $.items[2]. The result is cached in path
 * after the first call, and parent and key are final, so it stays valid.
 */
package n1;

import java.lang.reflect.Type;

public class ParseContext {

    public Object value;
    public final Object key;
    public final ParseContext parent;

    public final int level;

    public transient String path;

    public Type type;

    public ParseContext(ParseContext parseContext, Object obj, Object obj2) {
        this.parent = parseContext;
        this.value = obj;
        this.key = obj2;
        this.level = parseContext == null ? 0 : parseContext.level + 1;
    }

    @Override
    public String toString() {
        if (this.path == null) {
            StringBuilder sb2 = new StringBuilder();
            if (this.parent == null) {
                sb2.append("$");
            } else {
                Object obj = this.key;
                if (obj instanceof Integer) {
                    sb2.append(this.parent.toString());
                    sb2.append("[");
                    sb2.append(this.key);
                    sb2.append("]");
                } else {
                    sb2.append(this.parent.toString());
                    sb2.append(".");
                    sb2.append(this.key);
                }
            }
            this.path = sb2.toString();
        }
        return this.path;
    }
}
