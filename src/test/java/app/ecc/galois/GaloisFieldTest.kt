/*
 * Checks arithmetic in GaloisField.FIELD_256 and in Polynomial over that field.
 */
package app.ecc.galois

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import support.Polynomial

class GaloisFieldTest {
    private val field = GaloisField.FIELD_256

    @Test
    fun everyNonzeroElementTimesItsInverseIsOne() {
        // Every element from 1 to size − 1 has an inverse whose product with it is 1.
        for (a in 1 until field.size) {
            assertEquals(1, field.multiply(a, field.inverse(a)))
        }
        assertEquals(0, field.multiply(0, 77))
        // Zero has no inverse, so asking for one throws ArithmeticException.
        assertThrows(ArithmeticException::class.java) { field.inverse(0) }
    }

    @Test
    fun polynomialSumCancelsAndEvaluatesInTheField() {
        // x^2 + 3x + 5 at x = 2: 4 xor 6 xor 5 = 7 (addition is xor).
        val p = Polynomial(field, intArrayOf(0, 1, 3, 5))
        // Coefficients run from the highest degree down, and the leading zero is ignored, so the
        // degree is 2.
        assertEquals(2, p.degree())
        assertEquals(7, p.evaluateAt(2))
        // A polynomial added to itself is zero because field addition is xor.
        assert(p.addOrSubtract(p).isZero())
    }
}
