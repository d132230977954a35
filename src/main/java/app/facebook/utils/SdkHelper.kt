package app.facebook.utils

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import api.ClientCall
import app.download.ActionResult
import client.BaseClient
import clock.TimeProvider
import com.facebook.FacebookException
import com.google.android.gms.internal.measurement.e7_2
import com.google.android.gms.internal.measurement.f7_2
import com.google.android.gms.internal.measurement.g7_2
import com.google.android.gms.internal.measurement.g9_2
import com.google.android.gms.internal.measurement.h9_2
import com.google.android.gms.internal.measurement.i9
import com.google.android.gms.internal.measurement.w7_2
import com.google.android.gms.internal.measurement.x7
import com.google.android.gms.internal.measurement.y7_2
import com.google.android.material.transition.a_2
import com.google.android.material.transition.c_2
import com.google.android.material.transition.q_2
import dynamite.DynamiteLoader
import dynamite.ModuleVersions
import dynamite.SelectionResult
import dynamite.VersionPolicy
import encoding.HexUtils
import errors.ErrorListener
import events.EventIdentifiers
import flags.FlagSupplier
import insets.CutoutApi
import insets.OnInsetsListener
import insets.WindowInsetsWrapper
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.HashMap
import java.util.Locale
import java.util.regex.Pattern
import locationservice.LocationCallbackBinder
import locationservice.LocationClient
import locationservice.LocationServiceStub
import locationservice.ParcelHelper
import mathutil.MathUtils
import menu.MenuCallback
import menu.MenuModel
import org.json.JSONException
import org.json.JSONObject
import parcel.ParcelWriter
import request.LastLocationQuery
import sdk.TokenRefreshInfo
import sdk.UserProfile
import sdk.UserProfileManager
import session.SessionSettings
import settings.CrashSettings
import settings.FeatureFlags
import settings.SettingsParser
import stacktrace.TrimmingStrategy
import tasks.AsyncResult
import tasks.ResultSource
import tasks.SuccessHandler
import taskutil.TaskFactory

/**
 * One class implements many unrelated callback interfaces. Only get() and i() read kind, so the
 * other methods act the same on every instance, whatever number it was built with.
 */
open class SdkHelper(@JvmField val kind: Int) : SuccessHandler, a_2, TokenRefreshInfo, ModuleVersions, VersionPolicy,
    ClientCall, SettingsParser, OnInsetsListener, MenuCallback, TrimmingStrategy, ErrorListener, FlagSupplier {
    companion object {
        @JvmField
        var primaryInstance: SdkHelper? = null

        @JvmField
        var secondaryInstance: SdkHelper? = null

        /**
         * Kind 18 matches neither get()'s 27 or 28 nor i()'s 7, so SIMPLE takes the fallback
         * branch of both methods.
         */
        @JvmField
        val SIMPLE = SdkHelper(18)

        /**
         * Kind 27 takes the first branch of get() but the fallback branch of i().
         */
        @JvmField
        val AUTH_CHECK = SdkHelper(27)

        @JvmField
        val TOKEN_CHECK = SdkHelper(28)

        /**
         * Kind 29 has no case of its own in get(), so it shares the fallback branch with 18.
         */
        @JvmField
        val SETTINGS_CHECK = SdkHelper(29)

        /**
         * Hashes the UTF-8 bytes of s with MD5 and passes the digest to HexUtils.bytesToHex. A
         * null s throws NullPointerException from the !! check, which neither catch handles. The
         * two caught errors return the fixed strings "0" and "1" in place of a hash.
         */
        @JvmStatic
        fun md5Hash(s: String?): String {
            return try {
                val instance = MessageDigest.getInstance("MD5")
                instance.update(s!!.toByteArray(Charset.forName("UTF-8")))
                HexUtils.bytesToHex(instance.digest())
            } catch (e2: NoSuchAlgorithmException) {
                "0"
            } catch (e2: UnsupportedEncodingException) {
                "1"
            }
        }

        /**
         * A null, empty or over-40-character name is rejected before any cache check. A name that
         * passes the pattern is added to the shared validatedIdentifiers set, so later calls for
         * it return early without running the regex.
         */
        @JvmStatic
        fun validateEventName(str: String?) {
            if (str == null || str.isEmpty() || str.length > 40) {
                val identifier = str ?: "<None Provided>"
                val format = String.format(Locale.ROOT, "Identifier '%s' must be less than %d characters", identifier, 40)
                val message = StringBuilder()
                message.append("")
                message.append(format)
                throw FacebookException(message.toString())
            }
            val hashSet = EventIdentifiers.validatedIdentifiers
            // The lock is held only around the lookup and later around the insert. Two threads may
            // therefore both check the same new name, and the second add then finds it already
            // present.
            synchronized(hashSet) {
                if (hashSet.contains(str)) {
                    return
                }
            }
            // The first character must be a letter, digit or underscore; later ones may also be
            // space or hyphen. So "my event-1" passes, while " event" and "-event" fail.
            val pattern = Pattern.compile("^[0-9a-zA-Z_]+[0-9a-zA-Z _-]*$")
            if (!pattern.matcher(str).matches()) {
                throw FacebookException(
                    String.format(
                        "Skipping event named '%s' due to illegal name - must be under 40 chars and alphanumeric, _, - or space, and not start with a space or hyphen.",
                        str
                    )
                )
            }
            synchronized(hashSet) {
                hashSet.add(str)
            }
        }

        /**
         * Builds a UserProfile from the JSON fields and makes it current through the registry,
         * passing true as the second argument. A null object returns before anything changes,
         * leaving the current profile as it was.
         */
        @JvmStatic
        fun saveProfile(jSONObject: JSONObject?) {
            var emptyUri: Uri? = null
            if (jSONObject == null) {
                return
            }
            val id = jSONObject.optString("id") ?: return
            val optString = jSONObject.optString("link")
            // The explicit null fallback makes a missing profile_picture give null, so no Uri is
            // parsed for it.
            val optString2 = jSONObject.optString("profile_picture", null)
            val profile = UserProfile(
                id,
                jSONObject.optString("first_name"),
                jSONObject.optString("middle_name"),
                jSONObject.optString("last_name"),
                jSONObject.optString("name"),
                if (optString != null) Uri.parse(optString) else null,
                if (optString2 != null) Uri.parse(optString2) else emptyUri
            )
            UserProfileManager.registry.getInstance().setCurrentProfile(profile, true)
        }

        /**
         * True only when the calling thread's Looper is the main Looper. On a thread with no
         * Looper, myLooper() gives null, so the result is false.
         */
        @JvmStatic
        fun isMainThread(): Boolean {
            return Looper.myLooper() == Looper.getMainLooper()
        }
    }

    // Uses half of the display cutout's top inset as the view's top margin.
    override fun onApplyInsets(view: View, insets: WindowInsetsWrapper): WindowInsetsWrapper {
        // The cast throws ClassCastException if the parent gave this view layout params without
        // margins.
        val params = view.layoutParams as ViewGroup.MarginLayoutParams
        val cutout = insets.impl.displayCutout()
        var topMargin = 0
        if (cutout != null) {
            // Below API 28 the margin stays 0 even when a cutout is reported. On 28 and up, a safe
            // top inset of 81 becomes 40, since the division truncates.
            if (Build.VERSION.SDK_INT >= 28) {
                topMargin = CutoutApi.safeInsetTop(cutout.cutout)
            }
            topMargin /= 2
        }
        params.topMargin = topMargin
        view.layoutParams = params
        // The insets are passed back unchanged; only the view's margin is altered.
        return insets
    }

    /**
     * Picks a pair of static reads by kind: 27 and 28 each have their own pair, and every other
     * kind, including 18 and 29, uses the last. The Boolean from the second read is the value
     * returned.
     */
    override fun get(): Any = when (kind) {
        27 -> {
            e7_2.p.o.o as f7_2
            g7_2.b.b() as Boolean
        }
        28 -> {
            w7_2.p.o.o as x7
            y7_2.a.b() as Boolean
        }
        else -> {
            g9_2.p.o.o as h9_2
            i9.a.b() as Boolean
        }
    }

    // Uses the newest location call that the connected service supports.
    override fun accept(obj: Any?, obj2: Any?) {
        val resultSource: ResultSource = obj2 as ResultSource
        val client: BaseClient = obj as LocationClient
        // The same request is written by both newer calls below; the oldest call sends none.
        val request: LastLocationQuery = LastLocationQuery(Long.MAX_VALUE, 0, false, null)
        val features: Array<ActionResult>? = client.availableFeatures()
        // If availableFeatures() returns null, find is skipped and the next call is tried.
        val findAvailableDim: ActionResult? = features?.find {
            it.name == "location_updates_with_callback"
        }
        // The feature must report version 1 or higher. One listed at version 0 falls through to
        // the older call.
        if (findAvailableDim != null && findAvailableDim.version() >= 1L) {
            val proxy = client.service() as LocationServiceStub
            val callback = LocationCallbackBinder(resultSource)
            val parcel = proxy.g()
            parcel.writeInt(1)
            request.writeToParcel(parcel, 0)
            parcel.writeInt(1)
            // finishObject takes the position returned by beginObject, so every write for the
            // nested object must come between these two calls.
            val start = ParcelWriter.beginObject(parcel, 20293)
            ParcelWriter.writeHeader(parcel, 1, 4)
            parcel.writeInt(4)
            ParcelWriter.writeBinder(parcel, 3, callback)
            ParcelWriter.finishObject(parcel, start)
            // resultSource is handed only to the callback binder here and on the second path, so
            // neither path sets a result itself.
            proxy.K(parcel, 90)
        } else {
            val features2: Array<ActionResult>? = client.availableFeatures()
            val findAvailableDim2: ActionResult? = features2?.find {
                it.name == "get_last_location_with_request"
            }
            if (findAvailableDim2 != null && findAvailableDim2.version() >= 1L) {
                val proxy = client.service() as LocationServiceStub
                val callback = LocationCallbackBinder(resultSource)
                val parcel = proxy.g()
                parcel.writeInt(1)
                request.writeToParcel(parcel, 0)
                parcel.writeStrongBinder(callback)
                proxy.K(parcel, 82)
            } else {
                // Oldest path: a synchronous transaction whose reply parcel carries the location.
                // resultSource is set directly from it, possibly with null.
                val proxy = client.service() as LocationServiceStub
                val parcel = proxy.g()
                val reply = Parcel.obtain()
                try {
                    proxy.b.transact(7, parcel, reply, 0)
                    // readException rethrows any exception the service wrote into the reply,
                    // before the location is read.
                    reply.readException()
                } catch (e: RuntimeException) {
                    reply.recycle()
                    throw e
                } finally {
                    parcel.recycle()
                }
                val location = ParcelHelper.readTyped(reply, Location.CREATOR) as Location?
                reply.recycle()
                resultSource.setResult(location)
            }
        }
    }

    /**
     * Together with localVersion below, this lets an instance serve as the ModuleVersions argument
     * that selectModule reads from.
     */
    override fun remoteVersion(context: Context?, moduleId: String, forceStaging: Boolean): Int {
        return DynamiteLoader.remoteVersion(context, moduleId, forceStaging)
    }

    override fun onCloseMenu(menu: MenuModel?, allMenusAreClosing: Boolean) {}

    override fun localVersion(context: Context?, moduleId: String): Int {
        return DynamiteLoader.localVersion(context, moduleId)
    }

    override fun onError(runtimeException: RuntimeException?) {}

    /**
     * Returns the signatures field of the package info fetched with flags 64. Throws
     * NameNotFoundException when no package has that name.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    open fun getSignatures(packageManager: PackageManager, packageName: String): Array<Signature>? {
        return packageManager.getPackageInfo(packageName, 64).signatures
    }

    /**
     * For kind 7, the first value is fixed at 255, the second comes from q_2.e over start..end,
     * and the flag is true. Every other kind splits the range at a threshold from mulAdd with
     * factor 0.35. One value is computed over start..threshold and the other over threshold..end,
     * with the flag false.
     */
    override fun i(fraction: Float, start: Float, end: Float): c_2 {
        return when (kind) {
            7 -> {
                val expansion = q_2.e(0, 255, start, end, fraction)
                c_2(255, expansion, true)
            }
            else -> {
                val threshold = MathUtils.mulAdd(end, start, 0.35f, start)
                val startAlpha = q_2.e(255, 0, start, threshold, fraction)
                val endAlpha = q_2.e(0, 255, threshold, end, fraction)
                c_2(startAlpha, endAlpha, false)
            }
        }
    }

    // Collapses repeated call cycles, keeping at most ten repetitions of each.
    override fun trim(stackTraceElements: Array<StackTraceElement>): Array<StackTraceElement> {
        // Maps each element to the position where it was last recorded; a hit marks a possible
        // cycle start.
        val stackTraceElementSet = HashMap<StackTraceElement, Int>()
        val result = arrayOfNulls<StackTraceElement>(stackTraceElements.size)
        var index = 0
        var repetitions = 1
        var position = 0
        while (position < stackTraceElements.size) {
            val stackTraceElement = stackTraceElements[position]
            val stackTraceElementValue = stackTraceElementSet[stackTraceElement]
            var last = position

            var repeated = false
            if (stackTraceElementValue != null) {
                // The cycle length is the gap since the last sighting. In [A,B,A,B,A,B,C], the A
                // at 2 was seen at 0, so size is 2. Positions 0..1 equal 2..3, so A,B is copied
                // and scanning jumps to 4.
                val size = position - stackTraceElementValue
                // A cycle that would run past the end is not compared, and the element is copied
                // as new.
                if (position + size <= stackTraceElements.size) {
                    repeated = true
                    for (offset in 0 until size) {
                        if (stackTraceElements[stackTraceElementValue + offset] != stackTraceElements[position + offset]) {
                            repeated = false
                            break
                        }
                    }
                }
            }

            if (repeated) {
                val size = position - stackTraceElementValue!!
                // repetitions resets only when an element is copied as new. The first cycle plus
                // nine copies are kept, and any later copies are skipped, though still stepped
                // over.
                if (repetitions < 10) {
                    System.arraycopy(stackTraceElements, position, result, index, size)
                    index += size
                    repetitions++
                }
                last = position + size - 1
            } else {
                result[index] = stackTraceElements[position]
                index++
                repetitions = 1
            }

            // Only the element at the current position is recorded, so the next match measures the
            // cycle from its most recent start.
            stackTraceElementSet[stackTraceElement] = position
            position = last + 1
        }

        // copyOf(index) keeps just the filled slots, so the unchecked cast never exposes a null.
        @Suppress("UNCHECKED_CAST")
        return (result.copyOf(index) as Array<StackTraceElement>).let {
            // When nothing was dropped, the original array is returned rather than the copy.
            if (index < stackTraceElements.size) it else stackTraceElements
        }
    }

    open fun isMatch(charSequence: CharSequence): Boolean = false

    /**
     * Ignores obj and always returns a task already completed with true.
     */
    override fun then(obj: Any?): AsyncResult? {
        return TaskFactory.forResult(true)
    }

    override fun grantType(): String = "ig_refresh_token"

    override fun onOpenSubMenu(menu: MenuModel?): Boolean = false

    @Throws(JSONException::class)
    override fun parse(timeProvider: TimeProvider?, jSONObject: JSONObject): CrashSettings {
        jSONObject.optInt("settings_version", 0)
        val cacheDurationSeconds = jSONObject.optInt("cache_duration", 3600)
        val optDouble = jSONObject.optDouble("on_demand_upload_rate_per_minute", 10.0)
        val optDouble2 = jSONObject.optDouble("on_demand_backoff_base", 1.2)
        val optInt2 = jSONObject.optInt("on_demand_backoff_step_duration_seconds", 60)

        // A missing session object is read as an empty JSONObject, so the limit defaults to 8
        // either way.
        val sessionSettings = if (jSONObject.has("session")) SessionSettings(
            jSONObject.getJSONObject("session").optInt("max_custom_exception_events", 8)
        ) else SessionSettings(
            JSONObject().optInt("max_custom_exception_events", 8)
        )
        val featureFlags = jSONObject.getJSONObject("features").let {
            FeatureFlags(
                it.optBoolean("collect_reports", true),
                it.optBoolean("collect_anrs", false),
                it.optBoolean("collect_build_ids", false)
            )
        }
        // Without expires_at, expiry is the current time plus cache_duration in milliseconds. The
        // default 3600 seconds gives now plus 3,600,000 ms.
        val expiresAt = if (jSONObject.has("expires_at")) jSONObject.optLong("expires_at") else (cacheDurationSeconds * 1000L) + System.currentTimeMillis()

        return CrashSettings(
            expiresAt,
            sessionSettings,
            featureFlags,
            optDouble,
            optDouble2,
            optInt2
        )
    }

    override fun graphPath(): String {
        return "refresh_access_token"
    }

    // Prefers the local module unless the remote one is newer.
    override fun selectModule(context: Context, moduleId: String, versions: ModuleVersions): SelectionResult {
        val result = SelectionResult()
        result.localVersion = versions.localVersion(context, moduleId)
        // When there is no local version (0), the remote lookup is asked with forceStaging true;
        // otherwise with false.
        result.remoteVersion = if (result.localVersion != 0) versions.remoteVersion(context, moduleId, false) else versions.remoteVersion(context, moduleId, true)
        val local = result.localVersion
        val remote = result.remoteVersion
        // Both versions 0 give selection 0. Local 5 against remote 5 gives -1, since ties go
        // local, and local 0 against remote 3 gives 1.
        result.selection = if (local == 0 && remote == 0) 0 else if (local >= remote) -1 else 1
        return result
    }

}
