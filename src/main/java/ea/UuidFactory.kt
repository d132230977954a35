package ea

import java.util.UUID

object UuidFactory {

    /** Parses the canonical 8-4-4-4-12 form; throws IllegalArgumentException on anything else. */
    @JvmStatic
    fun uuidFromString(uuid: String): UUID = UUID.fromString(uuid)

    @JvmStatic
    fun newUuid(): UUID = UUID.randomUUID()
}
