package app.result

/** A successful Miro API call and the value it returned. */
data class ApiSuccess<out T>(val value: T) : ApiResult<T>() {
    override fun toString(): String = "Success(value=$value)"
}
