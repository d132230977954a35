package component

import android.content.ComponentName
import android.content.pm.ComponentInfo

/** Helpers for the package manager's component records. */
object ComponentInfos {
    /** The component's name: the package that holds it and its class. */
    @JvmStatic
    fun toComponentName(info: ComponentInfo): ComponentName = ComponentName(info.packageName, info.name)
}
