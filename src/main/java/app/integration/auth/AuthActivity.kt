/*
 * Runs an external sign-in hand-off and returns its outcome as an activity result. On the first
 * resume it finds other apps that can open the auth URI, lets the subclass's loadAccounts decide
 * whether to go on, and then starts the forwarded intent. The hasLaunchedActivity flag is kept
 * across recreation, so the next resume reads the returned data instead of starting again. A
 * coroutine scope is created in each onResume and cancelled in onPause, so pending account loading
 * stops when the activity pauses.
 */
package app.integration.auth

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import app.content.DeviceInfo
import app.coroutines.DispatcherSet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import app.core.ActivityResultPayload
import auth.AuthResult

abstract class AuthActivity : AppCompatActivity()
{
    /**
     * Resolved once per instance, at first access, from the authUri extra: every activity able to
     * VIEW that URI, minus those in this app's own package (ComponentMapper mode 0). An empty
     * result skips loadAccounts entirely.
     */
    private val accountsLazy = lazy {
        val authIntent = Intent(Intent.ACTION_VIEW, intent.getParcelableExtra<Uri>("authUri"))
        packageManager.queryIntentActivities(authIntent, 0)
            .map { ComponentName(it.activityInfo.packageName, it.activityInfo.name) }
            .filter { ComponentMapper(this, 0).invoke(it) == true }
    }
    /**
     * Replaced by a fresh main-thread scope on every onResume, because onPause cancels the current
     * one and a cancelled scope cannot launch again.
     */
    private var coroutineScope: CoroutineScope = DispatcherSet.baseScope

    /**
     * Set just before the forwarded intent is started; once true, the next onResume treats the
     * activity as returning from sign-in and finishes with a result.
     */
    private var hasLaunchedActivity = false

    /**
     * Receives the other apps that can open the auth URI and this activity's short component name;
     * only AuthResult.PROCEED goes on to the forward, and any other result cancels.
     */
    abstract suspend fun loadAccounts(accounts: List<ComponentName>, label: CharSequence): AuthResult

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        // Restoring the flag keeps a recreated activity from starting the sign-in a second time.
        hasLaunchedActivity = savedInstanceState?.getBoolean(::hasLaunchedActivity.name) ?: false
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The redirect can arrive as a new intent; replacing intent lets the following onResume
        // read its data.
        setIntent(intent)
    }

    override fun onResume()
    {
        super.onResume()
        coroutineScope = CoroutineScope(Dispatchers.Main.immediate)
        if (intent.action == "com.quaranix.postit.intent.action.PARSE_TOKEN" || hasLaunchedActivity)
        {
            if (hasLaunchedActivity)
            {
                val resultData = intent.data
                // Coming back with no data, for example by pressing back, counts as cancelled.
                val result = if (resultData == null) AuthCancelled else Success(resultData)
                sendResult(result)
                finish()
            }
            else
            {
                // The parse-token action arriving before any launch hands its URI to this app's
                // launcher activity and produces no result; nothing happens if the package has no
                // launch intent.
                val uri = intent.data
                val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
                if (launchIntent != null)
                {
                    launchIntent.data = uri
                    startActivity(launchIntent)
                }
            }
        }
        else
        {
            val anyServiceLinked = accountsLazy.value.isNotEmpty()
            if (anyServiceLinked)
            {
                // If the activity pauses before loadAccounts returns, the job is cancelled, and
                // because hasLaunchedActivity is still false the next resume asks again.
                coroutineScope.launch {
                    if (loadAccounts(accountsLazy.value, componentName.flattenToShortString()) == AuthResult.PROCEED) forwardIntent()
                    else {
                        sendResult(AuthCancelled)
                        finish()
                    }
                }
            }
            else forwardIntent()
        }
    }

    override fun onPause() {
        super.onPause()
        coroutineScope.cancel()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(::hasLaunchedActivity.name, hasLaunchedActivity)
    }

    private fun forwardIntent()
    {
        // Set first, so the resume that follows the started activity takes the result branch.
        hasLaunchedActivity = true
        // The intent to forward travels as the "intent" extra; without it the flow ends cancelled.
        val intent: Intent? = intent.getParcelableExtra("intent")
        if (intent == null)
        {
            sendResult(AuthCancelled)
            finish()
        }
        else
        {
            val options: Bundle? = this.intent.getParcelableExtra("animationBundle")
            // The forwarded intent always opens the authUri extra, which must be present.
            intent.data = this.intent.getParcelableExtra<Uri>("authUri")!!
            // With the URI grant flags cleared, starting it passes no read, write, persistable or
            // prefix URI permission to the receiver.
            intent.removeFlags(
                Intent.FLAG_GRANT_READ_URI_PERMISSION or
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                    Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                    Intent.FLAG_GRANT_PREFIX_URI_PERMISSION
            )
            // On ChromeOS the tab is forced into the full browser UI.
            if (DeviceInfo.isChromeOs) CustomTabsIntent.setAlwaysUseBrowserUI(intent)
            val target: ComponentName? = intent.resolveActivity(packageManager)
            // A resolved handler in this app's own package ends the flow cancelled instead of
            // being started.
            if (target != null && ComponentMapper(this, 0).invoke(target) != true)
            {
                sendResult(AuthCancelled)
                finish()
            }
            // A null target may only mean the handler is not visible to this app, so the start is
            // tried; with no app to open the auth URI the flow is cancelled.
            else try
            {
                startActivity(intent, options)
            }
            catch (e: ActivityNotFoundException)
            {
                sendResult(AuthCancelled)
                finish()
            }
        }
    }

    private fun sendResult(result: ActivityResultPayload)
    {
        // Only Success yields RESULT_OK, with the payload under the "result" extra; every other
        // payload becomes RESULT_CANCELED with no data.
        val (resultCode, resultIntent) = when (result)
        {
            is Success -> Activity.RESULT_OK to Intent().putExtra("result", result)
            else -> Activity.RESULT_CANCELED to null
        }
        setResult(resultCode, resultIntent)
    }

    companion object
    {
        // Same value as the code sendResult uses for every non-success outcome.
        const val CANCELED_RESULT_CODE = Activity.RESULT_CANCELED
    }
}
