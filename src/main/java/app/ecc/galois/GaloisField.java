/*
 * Builds arithmetic tables for a finite field of a given size from a primitive polynomial bit
 * pattern. The constructor fills exponent and logarithm tables; multiply adds logarithms and
 * inverse negates them. The static block builds six fields and keeps only the 256-element one with
 * generator base 0 in FIELD_256.
 */
package app.ecc.galois;

import support.Polynomial;

public final class GaloisField {
    public static final GaloisField FIELD_256;
    public final int primitive;
    public final int size;
    public final int generatorBase;
    public final int[] expTable;
    public final int[] logTable;
    public final Polynomial zero;
    public final Polynomial one;

    static {
        new GaloisField(0x1069, 4096, 1);
        new GaloisField(0x409, 1024, 1);
        new GaloisField(0x43, 64, 1);
        new GaloisField(0x13, 16, 1);
        FIELD_256 = new GaloisField(0x011D, 256, 0);
        new GaloisField(0x12D, 256, 1);
    }

    public GaloisField(int primitive, int size, int generatorBase) {
        this.primitive = primitive;
        this.size = size;
        this.generatorBase = generatorBase;
        this.expTable = new int[size];
        this.logTable = new int[size];
        int x = 1;

        for (int i = 0; i < size; ++i) {
            this.expTable[i] = x;
            // Each step doubles x; once it reaches size, XOR with the primitive pattern reduces
            // it, and the size-1 mask keeps it below size.
            x <<= 1;
            if (x >= size) {
                x = (x ^ primitive) & size - 1;
            }
        }

        // Only the first size-1 exponents are indexed, so each of them gets a log in the range 0
        // to size-2; logTable[0] is left at 0, and multiply and inverse never read it because they
        // handle zero before any lookup.
        for (int i = 0; i < size - 1; ++i) {
            this.logTable[this.expTable[i]] = i;
        }

        this.zero = new Polynomial(this, new int[] {0});
        this.one = new Polynomial(this, new int[] {1});
    }

    public final int multiply(int first, int second) {
        if (first != 0 && second != 0) {
            int logSum = this.logTable[first] + this.logTable[second];
            // Logs add modulo size-1: in the 256 field, logs 200 and 100 sum to 300, and the
            // product is read at index 300 % 255 = 45.
            return this.expTable[logSum % (this.size - 1)];
        } else {
            return 0;
        }
    }

    public final int inverse(int value) {
        if (value == 0) {
            throw new ArithmeticException();
        } else {
            // Returns expTable at (size-1) minus the log of value, so the two logs sum to size-1,
            // which wraps to 0, the log of 1; zero has no inverse and throws.
            return this.expTable[this.size - this.logTable[value] - 1];
        }
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        String fieldPolynomial = Integer.toHexString(primitive);
        return builder.append("GF(0x").append(fieldPolynomial).append(',').append(size).append(')').toString();
    }
}
