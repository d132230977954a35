/*
 * Answers questions about a component for AuthActivity, as a function whose return type depends on
 * mode. Mode 0 returns a Boolean, which callers compare with true; other modes return the app
 * label or null.
 */
package app.integration.auth

import android.content.ComponentName
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import app.content.ErrorReporter

// Mode 0 tells whether the component belongs to another app; any other mode resolves its application label.
class ComponentMapper(val activity: AuthActivity, val mode: Int) : (ComponentName) -> Any?
{
    override fun invoke(component: ComponentName): Any? = when (mode)
    {
        0 -> component.packageName != activity.packageName
        else ->
        {
            val context: Context = activity
            try
            {
                // A package that is not installed or not visible is reported and yields null
                // instead of throwing.
                val applicationInfo: ApplicationInfo = context.packageManager.getApplicationInfo(component.packageName, 0)
                context.packageManager.getApplicationLabel(applicationInfo)
            }
            catch (e: PackageManager.NameNotFoundException)
            {
                ErrorReporter.report(e)
                null
            }
        }
    }
}
