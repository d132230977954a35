/*
 * Polynomials are stored in a normalised form: the constructor strips leading zero coefficients,
 * so degree, the zero test and coefficient lookup can read the array directly. Addition XORs
 * aligned coefficients. Evaluation uses Horner's rule with the field's multiply, and scalar
 * multiplication passes each coefficient through that multiply.
 */
package support;

import app.ecc.galois.GaloisField;

/**
 * Polynomial with coefficients in a GaloisField, highest degree first.
 */
public final class Polynomial {
    public final GaloisField field;
    public final int[] coefficients;

    public Polynomial(GaloisField field, int[] coefficients) {
        // An empty array has no degree, so it is refused.
        if (coefficients.length == 0) {
            throw new IllegalArgumentException();
        }
        this.field = field;
        int length = coefficients.length;
        // Leading zeros are dropped so that the first coefficient is the highest nonzero term.
        if (length > 1 && coefficients[0] == 0) {
            int firstNonZero = 1;
            while (firstNonZero < length && coefficients[firstNonZero] == 0) {
                firstNonZero++;
            }
            if (firstNonZero == length) {
                // All-zero input such as {0,0,0} becomes the single-element zero polynomial {0}.
                this.coefficients = new int[] {0};
            } else {
                // Example: {0,0,5,3} gives firstNonZero 2 and keeps {5,3}, which has degree 1.
                this.coefficients = new int[length - firstNonZero];
                System.arraycopy(coefficients, firstNonZero, this.coefficients, 0, this.coefficients.length);
            }
        } else {
            // With no leading zero, the caller's array is kept as is, not copied.
            this.coefficients = coefficients;
        }
    }

    public int degree() {
        return coefficients.length - 1;
    }

    public boolean isZero() {
        // Only the zero polynomial can start with 0, because the constructor strips leading zeros.
        return coefficients[0] == 0;
    }

    public int coefficient(int degree) {
        // Degrees count from the end: for {5,3}, coefficient(0) is 3 and coefficient(1) is 5. A
        // degree above degree() gives a negative index and throws.
        return coefficients[coefficients.length - 1 - degree];
    }

    public int evaluateAt(int a) {
        if (a == 0) {
            return coefficient(0);
        }
        // At 1 every power is 1, so the value is the XOR of all the coefficients.
        if (a == 1) {
            int result = 0;
            for (int coefficient : coefficients) {
                result ^= coefficient;
            }
            return result;
        }
        // Horner's rule: for {5,3} at a, the result is multiply(a,5) XOR 3.
        int result = coefficients[0];
        for (int i = 1; i < coefficients.length; i++) {
            result = field.multiply(a, result) ^ coefficients[i];
        }
        return result;
    }

    public Polynomial addOrSubtract(Polynomial other) {
        if (field != other.field) {
            throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
        }
        // A zero operand returns the other operand itself, with no new object.
        if (isZero()) {
            return other;
        }
        if (other.isZero()) {
            return this;
        }
        int[] smaller = coefficients;
        int[] larger = other.coefficients;
        if (smaller.length > larger.length) {
            int[] swap = smaller;
            smaller = larger;
            larger = swap;
        }
        int[] sum = new int[larger.length];
        // The longer array's extra high-order terms are copied, and the overlapping terms are
        // XORed. Example: {1,2,3} plus {4,5} gives {1,6,6}. Leading terms that cancel are stripped
        // by the constructor.
        int lengthDiff = larger.length - smaller.length;
        System.arraycopy(larger, 0, sum, 0, lengthDiff);
        for (int i = lengthDiff; i < larger.length; i++) {
            sum[i] = smaller[i - lengthDiff] ^ larger[i];
        }
        return new Polynomial(field, sum);
    }

    public Polynomial multiply(int scalar) {
        // Multiplying by 0 returns the field's shared zero polynomial, and multiplying by 1
        // returns this object.
        if (scalar == 0) {
            return field.zero;
        }
        if (scalar == 1) {
            return this;
        }
        int[] product = new int[coefficients.length];
        for (int i = 0; i < coefficients.length; i++) {
            product[i] = field.multiply(coefficients[i], scalar);
        }
        return new Polynomial(field, product);
    }
}
