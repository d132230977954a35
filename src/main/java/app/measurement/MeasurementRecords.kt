package app.measurement

/** Counter read by ParcelCreators(3). */
class CounterState(@JvmField val counter: Int, @JvmField val timestamp: String?, @JvmField val int: Long)

/** Int list read by ParcelCreators(5); null when the field was empty. */
class IntListHolder(@JvmField val list: List<Int>?)

/** Message list read by ParcelCreators(6). */
class ListHolder(@JvmField val list: List<PayloadMessage>?)

/** App metadata read by ParcelCreators(8); each value keeps its field number. */
class ConfigEntry(
    @JvmField val string2: String?,
    @JvmField val string3: String?,
    @JvmField val string4: String?,
    @JvmField val string5: String?,
    @JvmField val long6: Long,
    @JvmField val long7: Long,
    @JvmField val string8: String?,
    @JvmField val flag9: Boolean,
    @JvmField val flag10: Boolean,
    @JvmField val long11: Long,
    @JvmField val string12: String?,
    @JvmField val long14: Long,
    @JvmField val int15: Int,
    @JvmField val flag16: Boolean,
    @JvmField val flag18: Boolean,
    @JvmField val flag21: Boolean?,
    @JvmField val long22: Long,
    @JvmField val list23: List<String>?,
    @JvmField val string25: String?,
    @JvmField val string26: String?,
    @JvmField val string27: String?,
    @JvmField val flag28: Boolean,
    @JvmField val long29: Long,
    @JvmField val int30: Int,
    @JvmField val string31: String?,
    @JvmField val int32: Int,
    @JvmField val long34: Long,
    @JvmField val string35: String?,
    @JvmField val string36: String?,
    @JvmField val long37: Long,
    @JvmField val int38: Int,
)
