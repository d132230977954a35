/*
 * Collects key/value pairs into a HashMap and turns them into WorkData through build, which wraps
 * the map and runs WorkData.validate. put stores null, boxed primitives, strings and their boxed
 * arrays as they are, and converts primitive arrays to boxed arrays element by element. Any other
 * type is rejected with an IllegalArgumentException. putAll sends each entry of a map through put,
 * so the same rules apply.
 */
package app.props;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import workdata.WorkData;

public final class PropertyBag {
    /**
     * The map is raw because it holds both String keys from put and PropKey keys from
     * PropKey.setValue.
     */
    public HashMap values;
    
    /**
     * kind 1 uses the default capacity, and any other value requests an initial capacity of 3.
     */
    public PropertyBag(int kind) {
        switch (kind) {
            case 1:
                this.values = new HashMap<>();
                return;
            default:
                this.values = new HashMap<>(3);
                return;
        }
    }
    
    public WorkData build() {
        WorkData data = new WorkData(this.values);
        WorkData.validate(data);
        return data;
    }
    
    public void put(String s, Object obj) {
        HashMap map = this.values;
        if (obj == null) {
            // A null value is stored as an explicit null entry rather than removing the key,
            // unlike PropKey.setValue.
            map.put(s, null);
            return;
        }
        Class type = obj.getClass();
        // The check compares exact classes. For example, an Object[] holding only strings does not
        // match String[].class, so it falls through to the primitive-array checks and is rejected.
        if (type != Boolean.class && type != Byte.class && type != Integer.class && type != Long.class && type != Float.class
                && type != Double.class && type != String.class && type != Boolean[].class && type != Byte[].class
                && type != Integer[].class && type != Long[].class && type != Float[].class && type != Double[].class
                && type != String[].class) {
            // primitive arrays are stored as boxed arrays
            int i = 0;
            if (type == boolean[].class) {
                boolean[] source = (boolean[]) obj;
                WorkData empty = WorkData.EMPTY;
                Boolean[] boxed = new Boolean[source.length];
                for (; i < source.length; i++) {
                    boxed[i] = source[i];
                }
                map.put(s, boxed);
                return;
            }
            if (type == byte[].class) {
                byte[] source = (byte[]) obj;
                WorkData empty = WorkData.EMPTY;
                Byte[] boxed = new Byte[source.length];
                for (; i < source.length; i++) {
                    boxed[i] = source[i];
                }
                map.put(s, boxed);
                return;
            }
            if (type == int[].class) {
                int[] source = (int[]) obj;
                WorkData empty = WorkData.EMPTY;
                Integer[] boxed = new Integer[source.length];
                for (; i < source.length; i++) {
                    // Each element is autoboxed, so int[]{1, 2} is stored as Integer[]{1, 2}.
                    boxed[i] = source[i];
                }
                map.put(s, boxed);
                return;
            }
            if (type == long[].class) {
                long[] source = (long[]) obj;
                WorkData empty = WorkData.EMPTY;
                Long[] boxed = new Long[source.length];
                for (; i < source.length; i++) {
                    boxed[i] = source[i];
                }
                map.put(s, boxed);
                return;
            }
            if (type == float[].class) {
                float[] source = (float[]) obj;
                WorkData empty = WorkData.EMPTY;
                Float[] boxed = new Float[source.length];
                for (; i < source.length; i++) {
                    boxed[i] = source[i];
                }
                map.put(s, boxed);
                return;
            }
            // double[] is the last accepted form. A char[] or a List reaches this throw, and the
            // message names the key and the value's class.
            if (type != double[].class) {
                throw new IllegalArgumentException("Key " + s + " has invalid type " + type);
            }
            double[] source = (double[]) obj;
            WorkData empty = WorkData.EMPTY;
            Double[] boxed = new Double[source.length];
            for (; i < source.length; i++) {
                boxed[i] = source[i];
            }
            map.put(s, boxed);
            return;
        }
        map.put(s, obj);
    }
    
    public void putAll(Map map) {
        Iterator iterator = map.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            // A non-String key fails this cast with a ClassCastException before put runs.
            this.put((String)entry.getKey(), entry.getValue());
        }
    }

    public PropertyBag() {
        // Behaves like kind 1 and uses the default capacity.
        this.values = new HashMap<>();
    }
}
