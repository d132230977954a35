/*
 * Converts boxed primitives, strings, null and primitive arrays into AnnotationValue wrappers.
 * convertValue tests the runtime type of its argument and returns the matching wrapper; for each
 * primitive array kind it first boxes the elements into a List and then hands that list to
 * createArrayValue, which sends every element back through convertValue and wraps the results. The
 * module given to convertValue matters only for arrays, where it decides between a plain
 * ArrayValue and a TypedArrayValue whose type comes from the module's built-ins.
 */
package app.annotations.values;

import app.ui2.BoardSource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import builtins.PrimitiveType;

import collections.ArrayUtils;
import collections.EmptyLists;
import collections.ListUtils;

import descriptors.ModuleInfo;

import lambdas.SelectorLambda;

import modules.ModuleInfoImpl;

public final class AnnotationValueConverter {
    /**
     * Elements are always converted with a null module, so module affects only the outer wrapper.
     * An element of a type convertValue does not recognise, such as a Thread, yields null and is
     * skipped, while a null element becomes a NullValue and is kept.
     */
    public static ArrayValue createArrayValue(List<? extends Object> list, ModuleInfo module, PrimitiveType type) {
        Iterable items = ListUtils.toList(list);
        ArrayList arrayList = new ArrayList();
        Iterator it = items.iterator();
        while (it.hasNext()) {
            AnnotationValue value = AnnotationValueConverter.convertValue(it.next(), null);
            if (value != null) {
                arrayList.add(value);
            }
        }
        // Without a module the array type is not resolved; the primitive type is handed to a
        // SelectorLambda together with the values instead.
        if (module == null) {
            return new ArrayValue((List) arrayList, new SelectorLambda(7, type));
        }
        // With a module, the array type for the given primitive type is looked up from the
        // module's built-ins and stored alongside the converted values.
        return new TypedArrayValue(arrayList, module.getBuiltIns().getPrimitiveArrayType(type));
    }

    /**
     * The boxed types tested here are disjoint, so at most one branch matches. A non-null object
     * of any other type, including an Object[] or a List, falls through every test and gets null
     * back.
     */
    public static AnnotationValue convertValue(Object obj, ModuleInfoImpl module) {
        if (obj instanceof Byte) {
            return new ByteValue(((Number) obj).byteValue());
        }
        if (obj instanceof Short) {
            return new ShortValue(((Number) obj).shortValue());
        }
        if (obj instanceof Integer) {
            return new IntValue(((Number) obj).intValue());
        }
        if (obj instanceof Long) {
            return new LongValue(((Number) obj).longValue());
        }
        if (obj instanceof Character) {
            return new CharValue(((Character) obj).charValue());
        }
        // Float, Double and Boolean all map to ScalarValue, so the wrapper class alone does not
        // tell them apart.
        if (obj instanceof Float) {
            return new ScalarValue(((Number) obj).floatValue());
        }
        if (obj instanceof Double) {
            return new ScalarValue(((Number) obj).doubleValue());
        }
        if (obj instanceof Boolean) {
            return new ScalarValue(((Boolean) obj).booleanValue());
        }
        if (obj instanceof String) {
            return new StringValue((String) obj);
        }
        // Each primitive array branch follows the same pattern: length 0 keeps EmptyLists.EMPTY,
        // length 1 uses a singleton list, and longer arrays are boxed element by element into a
        // presized ArrayList. For example, new byte[]{4, 5} becomes a list of Byte 4 and Byte 5,
        // which goes to createArrayValue with PrimitiveType.BYTE.
        if (obj instanceof byte[]) {
            List values = EmptyLists.EMPTY;
            byte[] bytes = (byte[]) obj;
            if (bytes.length != 0) {
                if (bytes.length != 1) {
                    ArrayList boxed = new ArrayList(bytes.length);
                    for (byte b : bytes) {
                        boxed.add(Byte.valueOf(b));
                    }
                    values = boxed;
                } else {
                    values = BoardSource.toSingletonList(Byte.valueOf(bytes[0]));
                }
            }
            return createArrayValue(values, module, PrimitiveType.BYTE);
        }
        if (obj instanceof short[]) {
            List values = EmptyLists.EMPTY;
            short[] shorts = (short[]) obj;
            if (shorts.length != 0) {
                if (shorts.length != 1) {
                    ArrayList boxed = new ArrayList(shorts.length);
                    for (short s : shorts) {
                        boxed.add(Short.valueOf(s));
                    }
                    values = boxed;
                } else {
                    values = BoardSource.toSingletonList(Short.valueOf(shorts[0]));
                }
            }
            return createArrayValue(values, module, PrimitiveType.SHORT);
        }
        if (obj instanceof int[]) {
            List values = EmptyLists.EMPTY;
            int[] ints = (int[]) obj;
            if (ints.length != 0) {
                // Unlike the other branches, int arrays of two or more elements are converted with
                // ArrayUtils.toList instead of an explicit boxing loop.
                values = ints.length != 1 ? ArrayUtils.toList(ints) : BoardSource.toSingletonList(Integer.valueOf(ints[0]));
            }
            return createArrayValue(values, module, PrimitiveType.INT);
        }
        if (obj instanceof long[]) {
            List values = EmptyLists.EMPTY;
            long[] longs = (long[]) obj;
            if (longs.length != 0) {
                if (longs.length != 1) {
                    ArrayList boxed = new ArrayList(longs.length);
                    for (long l : longs) {
                        boxed.add(Long.valueOf(l));
                    }
                    values = boxed;
                } else {
                    values = BoardSource.toSingletonList(Long.valueOf(longs[0]));
                }
            }
            return createArrayValue(values, module, PrimitiveType.LONG);
        }
        if (obj instanceof char[]) {
            List values = EmptyLists.EMPTY;
            char[] chars = (char[]) obj;
            if (chars.length != 0) {
                if (chars.length != 1) {
                    ArrayList boxed = new ArrayList(chars.length);
                    for (char c : chars) {
                        boxed.add(Character.valueOf(c));
                    }
                    values = boxed;
                } else {
                    values = BoardSource.toSingletonList(Character.valueOf(chars[0]));
                }
            }
            return createArrayValue(values, module, PrimitiveType.CHAR);
        }
        if (obj instanceof float[]) {
            List values = EmptyLists.EMPTY;
            float[] floats = (float[]) obj;
            if (floats.length != 0) {
                if (floats.length != 1) {
                    ArrayList boxed = new ArrayList(floats.length);
                    for (float f : floats) {
                        boxed.add(Float.valueOf(f));
                    }
                    values = boxed;
                } else {
                    values = BoardSource.toSingletonList(Float.valueOf(floats[0]));
                }
            }
            return createArrayValue(values, module, PrimitiveType.FLOAT);
        }
        if (obj instanceof double[]) {
            List values = EmptyLists.EMPTY;
            double[] doubles = (double[]) obj;
            if (doubles.length != 0) {
                if (doubles.length != 1) {
                    ArrayList boxed = new ArrayList(doubles.length);
                    for (double d : doubles) {
                        boxed.add(Double.valueOf(d));
                    }
                    values = boxed;
                } else {
                    values = BoardSource.toSingletonList(Double.valueOf(doubles[0]));
                }
            }
            return createArrayValue(values, module, PrimitiveType.DOUBLE);
        }
        if (obj instanceof boolean[]) {
            List values = EmptyLists.EMPTY;
            boolean[] booleans = (boolean[]) obj;
            if (booleans.length != 0) {
                if (booleans.length != 1) {
                    ArrayList boxed = new ArrayList(booleans.length);
                    for (boolean z : booleans) {
                        boxed.add(Boolean.valueOf(z));
                    }
                    values = boxed;
                } else {
                    values = BoardSource.toSingletonList(Boolean.valueOf(booleans[0]));
                }
            }
            return createArrayValue(values, module, PrimitiveType.BOOLEAN);
        }
        // Only null itself produces a NullValue; every unmatched non-null type returns null, which
        // createArrayValue takes as a signal to drop the element.
        return obj == null ? new NullValue(null) : null;
    }
}
