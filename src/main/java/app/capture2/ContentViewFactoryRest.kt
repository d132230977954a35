package app.capture2

import app.debugmenu.ConfigurationException
import captures.CapturesState
import com.quaranix.postit.feature.widget.common.WidgetSettingsRepositoryImpl
import com.quaranix.postit.persistence.accounts.AccountsRepositoryImpl
import com.quaranix.postit.persistence.settings.SettingsRepositoryImpl
import export.ExportState
import holders.StateHolder

/**
 * The kinds of ContentViewFactory whose values are not in the build yet (Compose state, the default
 * settings, the migration accounts, serial descriptors, the capture and export
 * states) and its descriptor constructor; move each back into ContentViewFactory as its part lands.
 */
internal class ContentViewFactoryRest(val kind: Int) : Function0<Any?> {

    /**
     * Any descriptor gives kind 19. The argument itself is not kept.
     */
    constructor(descriptor: jq.m_2) : this(19)

    override fun invoke(): Any? {
        var collection: Collection<hq.d_2>? = null
        return when (kind) {
            1 -> i0.z_2.D(java.lang.Boolean.FALSE, i0.v0_2.s)
            3 -> WidgetSettingsRepositoryImpl.defaultSettings()
            4 -> AccountsRepositoryImpl.createMigrationAccounts()
            6 -> SettingsRepositoryImpl.defaultSettings()
            11 -> i0.z_2.D(java.lang.Boolean.FALSE, i0.v0_2.s)
            19 -> {
                // This list always starts empty, so collection stays null and jq.k_2.a is
                // returned.
                val descriptorList: Collection<hq.d_2> = ArrayList<hq.d_2>(0)
                if (descriptorList.isNotEmpty()) {
                    collection = descriptorList
                }
                if (collection != null) {
                    return collection.toTypedArray()
                }
                jq.k_2.a
            }

            20 -> CapturesState.instance
            22 -> StateHolder()
            26 -> ExportState.IDLE
            else -> throw IllegalArgumentException("Kind $kind is in ContentViewFactory")
        }
    }
}
