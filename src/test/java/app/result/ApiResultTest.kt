/*
 * Checks ApiResult chaining in both directions. A success value flows through flatMap and
 * mapValue, while an ErrorResult passes through onSuccess, flatMap and mapValue without running
 * any of their lambdas.
 */
package app.result

import com.quaranix.postit.feature.miro.api.MiroApiError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class ApiResultTest {
    @Test
    fun successValuesChainThroughFlatMapAndMapValue() {
        // The inner success 3 is mapped with the outer value 2, giving 2 × 3 = 6 wrapped in an
        // ApiSuccess.
        val result = ApiSuccess(2).flatMap { a -> ApiSuccess(3).mapValue { b -> a * b } }
        assertEquals(ApiSuccess(6), result)
    }

    @Test
    fun failurePassesThroughWithoutRunningLaterSteps() {
        val error: ApiResult<Int> = ErrorResult(MiroApiError.RateLimited)
        var ran = false
        val result = error.onSuccess { ran = true }.flatMap { ApiSuccess(it + 1) }.mapValue { ran = true; it }
        // assertSame requires the very same error instance to come out, not an equal copy.
        assertSame(error, result)
        assertEquals(false, ran)
    }
}
