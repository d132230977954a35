package rennenix

import app.json.AdapterKind
import com.squareup.moshi.Moshi

/** The Moshi that reads and writes the archive model: its adapters, ids as strings, lists. */
object ArchiveMoshi {
    val moshi: Moshi = Moshi.Builder().add(ModelAdapterFactory).add(AdapterKind.PRIMITIVE).add(AdapterKind.LIST).build()
}
