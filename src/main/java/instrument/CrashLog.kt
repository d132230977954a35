package instrument

import org.json.JSONArray

/** One crash, ANR or diagnostics log, as read from or written to its JSON file. */
class CrashLog {
    var fileName: String? = null
    var type: LogType = LogType.Unknown
    var timestamp: Long? = null
    var appVersion: String? = null
    var cause: String? = null
    var callStack: String? = null
    var featureNames: JSONArray? = null
}
