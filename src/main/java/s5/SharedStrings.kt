package s5

/**
 * The shared-string role (kind 12) of app.net2.ApiHolder: each distinct string gets the next id
 * in the order it is first asked for.
 */
class SharedStrings(val kind: Int) {
    val strings: LinkedHashMap<String, Int> = LinkedHashMap()

    fun indexOf(value: String): Int = strings.getOrPut(value) { strings.size }
}
