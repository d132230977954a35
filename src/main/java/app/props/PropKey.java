/*
 * Key, addressed by name, into a PropertyBag's values map. getValue reads the entry for this key,
 * and setValue writes or removes it. Equality and hashing use only name, so two PropKey objects
 * with the same name address the same entry.
 */
package app.props;

import java.util.HashMap;

import dimension.DimensionResolver;

public final class PropKey {
    public final String name;
    
    public PropKey(String name) {
        this.name = name;
    }
    
    public Object getValue(PropertyBag bag) {
        Object obj = bag.values.get((Object)this);
        if (obj != null) {
            return obj;
        }
        else {
            // An absent key throws a NullPointerException carrying the key name. setValue removes
            // the entry instead of storing null, so through this class an entry never holds null.
            throw new NullPointerException(name);
        }
    }
    
    @Override
    public boolean equals(Object other) {
        if ((Object)this == other) {
            return true;
        }
        else {
            if (other != null && PropKey.class == other.getClass()) {
                PropKey key = (PropKey)other;
                return this.name.equals(key.name);
            }
            else {
                return false;
            }
        }
    }
    
    @Override
    public int hashCode() {
        return this.name.hashCode();
    }
    
    public void setValue(PropertyBag bag, Object obj) {
        HashMap map = bag.values;
        if (obj != null) {
            map.put((Object)this, obj);
            return;
        }
        else {
            map.remove((Object)this);
            return;
        }
    }
    
    @Override
    public String toString() {
        return DimensionResolver.appendToString(new StringBuilder("Prop{name='"), this.name, "'}");
    }
}
