package logreader

import app.sdk.AppContextHolder
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException

object BitmapFlowBuilder {

    /**
     * Reads the log file [fileName] of the report directory (cache/instrument) as a JSON object;
     * null when it is missing or unreadable.
     */
    fun readJsonFile(fileName: String): JSONObject? {
        val file = File(File(AppContextHolder.context.cacheDir, "instrument"), fileName)
        return try {
            JSONObject(file.readText())
        } catch (e: IOException) {
            null
        } catch (e: JSONException) {
            null
        }
    }
}
