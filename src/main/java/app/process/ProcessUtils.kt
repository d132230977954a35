/*
 * Describes the app's processes as ImageRepository records built from the activity manager's
 * running-process list, keeping only entries whose uid matches the app's. getCurrentProcess looks
 * up the calling pid in that list and builds a fallback record when the pid is not there.
 */
package app.process

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import app.notes.util.ImageRepository
import app.notes.util.ImageRepositoryBuilder

object ProcessUtils {

    @JvmStatic
    fun getSameUidProcesses(context: Context): ArrayList<ImageRepository> {
        val uid = context.applicationInfo.uid
        val appProcessName = context.applicationInfo.processName
        // A missing service, a non-ActivityManager service or a null process list becomes an empty
        // list, so the result is then empty.
        val runningAppProcesses = context.getSystemService("activity")?.let { it as? ActivityManager }?.runningAppProcesses
            ?: emptyList<RunningAppProcessInfo>()

        val sameUidProcesses = runningAppProcesses.filterNotNull().filter {
            it.uid == uid
        }
        return sameUidProcesses.mapTo(ArrayList(sameUidProcesses.size)) {
            ImageRepositoryBuilder().apply {
                setProcessName(it.processName)
                setPid(it.pid)
                setImportance(it.importance)
                // A process counts as main when its name equals the application's default process
                // name.
                setMainProcess(it.processName == appProcessName)
            }.build()
        }
    }

    fun getCurrentProcess(context: Context): ImageRepository = Process.myPid().let { pid ->
        getSameUidProcesses(context).firstOrNull { it.pid == pid }
            ?: ImageRepositoryBuilder().apply {
                setProcessName(
                    when {
                        // Process.myProcessName is used above Tiramisu, and
                        // Application.getProcessName from P with null turned into an empty string.
                        // Older versions get an empty name.
                        Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU -> Process.myProcessName()
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> Application.getProcessName() ?: ""
                        else -> ""
                    }
                )
                setPid(pid)
                // The fallback record gets importance 0 and is not marked as the main process.
                setImportance(0)
                setMainProcess(false)
            }.build()
    }

}
