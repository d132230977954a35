package connection

/** Safe-parcel status read by app.parcel2.ParcelCreator(18). */
class ActionResult(@JvmField val statusCode: Int, @JvmField val message: String?, @JvmField val snoozeUntilMs: Long)

/** Safe-parcel reminder read by app.parcel2.ParcelCreator(19). */
class ReminderSettings(
    @JvmField val enabled: Boolean,
    @JvmField val label: String?,
    @JvmField val hour: Int,
    @JvmField val minute: Int,
    @JvmField val snoozeUntilMs: Long,
)
