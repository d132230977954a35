package rennenix

import app.geo.AbstractId
import app.geo.ClientId
import app.geo.NoteId
import app.geo.PointF2
import app.geo.Quadrilateral
import app.geo.ResourceId
import app.geo.SizeClass
import app.geo.TagId
import app.json.AbstractValueJsonAdapter
import app.json.AdapterKind
import com.quaranix.postit.archiver.model.PostItArchiveJsonModel
import com.squareup.moshi.Moshi

/** The Moshi that reads and writes the archive model: its adapters, and ids as UUID strings (AdapterKind for ItemId, FolderId and SyncId). */
object ArchiveMoshi {
    /**
     * Reads an id from its string form through the factory it was given; one instance is
     * registered for each id class.
     */
    private class IdAdapter<V : AbstractId>(private val type: Class<V>, private val factory: (String) -> V) : AbstractValueJsonAdapter<V>() {
        override fun parse(value: String): V = factory(value)

        /**
         * Returns the class given at construction, which is the id type this adapter handles.
         */
        override fun getValueType(): Class<*> = type
    }

    /**
     * Moshi consults adapters in the order they are added, so ModelAdapterFactory is asked first.
     * PointF2 and Quadrilateral share PointQuadAdapter, each registered with its own argument.
     */
    val moshi: Moshi = Moshi.Builder()
        .add(ModelAdapterFactory)
        .add(IdAdapter(ClientId::class.java, ClientIdFactory.instance))
        .add(AdapterKind.LIST)
        .add(AdapterKind.PRIMITIVE)
        .add(IdAdapter(NoteId::class.java, NoteIdFactory.instance))
        .add(IdAdapter(ResourceId::class.java, ResourceIdFactory.instance))
        .add(AdapterKind.OBJECT)
        .add(IdAdapter(TagId::class.java, TagIdFactory.instance))
        .add(PointF2::class.java, PointQuadAdapter(0))
        .add(Quadrilateral::class.java, PointQuadAdapter(1))
        .add(SizeClass::class.java, SizeClassAdapter)
        .add(PostItArchiveJsonModel.JsonString::class.java, JsonStringAdapter())
        .build()
}
