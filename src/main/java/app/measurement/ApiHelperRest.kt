// Members of the ApiHelper bag that wait on classes still out of the build (measurement, animation,
// font, Firebase component and Facebook error classes under obfuscated names); move each back into
// ApiHelper once what it needs compiles. The list-marker parser stays in ApiHelper.
package app.measurement

import android.graphics.PointF
import android.graphics.Typeface
import com.google.android.gms.internal.measurement.a7_2
import com.google.android.gms.internal.measurement.c8
import com.google.android.gms.internal.measurement.d8_2
import com.google.android.gms.internal.measurement.e8_2
import com.google.android.gms.internal.measurement.ViewGeometry
import com.google.android.gms.internal.measurement.l8_2
import com.google.android.gms.internal.measurement.n8_2
import com.google.android.gms.internal.measurement.s6_2
import com.google.android.gms.internal.measurement.t6_2
import com.google.android.gms.internal.measurement.u6_2
import com.google.android.gms.internal.measurement.y6_2
import com.google.firebase.components.ComponentRegistrar
import com.quaranix.postit.feature.noteeditor.resize.NoteResizeView
import e7.Keyframe
import app.shape.AndroidFontUtils
import fp.CacheOwner
import h8.ComponentFactoryAdapter
import app.note.PersistedState
import nc.EngineWrapper
import app.geo.PointF2
import app.noteeditor.BulletMarker
import app.noteeditor.Style as ListMarker
import app.noteeditor.MarkerFormat as ListMarkerMatch
import app.noteeditor.NumberedMarker
import org.json.JSONObject
import p4.MessageTarget
import app.renderer.FacebookRequestErrorClassification
import rl.JsonQualifier
import app.scope.ScopeKey
import u6.KeyframesWrapper
import vc.Component
import w3.SpringAnimation
import w3.SpringForce
import w5.ColumnAdapter
import y1.FontWeight
import y1.GenericFontFamily
import y1.PlatformTypefaces
import app.content.ConstantEnum
import app.content.ErrorReporter
import java.security.NoSuchAlgorithmException
import java.security.Provider
import java.text.ParsePosition
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Cipher
import javax.crypto.NoSuchPaddingException

/**
 * kind matters only to estimatedSize; every other member behaves the same for each kind.
 */
class ApiHelperRest(@JvmField val kind: Int) :
    CanvasLayer, EngineWrapper<Any>, MessageTarget, ColumnAdapter<PersistedState, String>, ScopeKey, KeyframesWrapper<Any>, PlatformTypefaces {

    /**
     * Fixes kind 25, which estimatedSize handles in its else branch, the same as any kind above 3.
     */
    constructor(owner: CacheOwner) : this(25) {
        ConcurrentHashMap<Any, Any>(3, 1.0F, 2)
    }

    /**
     * Kinds 0 to 2 and any kind above 3 cast their last value to Boolean. Only kind 3 returns an
     * Int, narrowed from a Long by toInt(), which keeps the low 32 bits.
     */
    override fun estimatedSize(): Any = when (kind) {
        0 -> {
            l8_2.p.get()
            n8_2.h.b() as Boolean
        }
        1 -> {
            l8_2.p.get()
            n8_2.e.b() as Boolean
        }
        2 -> {
            s6_2.p.o.o as t6_2
            u6_2.a.b() as Boolean
        }
        3 -> {
            y6_2.p.get()
            (a7_2.n0.b() as Long).toInt()
        }
        else -> {
            c8.p.o.o as d8_2
            e8_2.a.b() as Boolean
        }
    }

    override fun isCachedValueEnabled(value: Float): Boolean {
        throw IllegalStateException("not implemented")
    }

    override fun isValueChanged(value: Float): Boolean {
        return false
    }

    override fun getCurrentKeyframe(): Keyframe<Any> {
        throw IllegalStateException("not implemented")
    }

    // every weight class ends in a NullPointerException
    override fun createNamed(name: GenericFontFamily, weight: FontWeight, style: Int): Typeface = when (weight.weight / 100) {
        0, 1 -> throw NullPointerException()
        2, 3 -> throw NullPointerException()
        4 -> throw NullPointerException()
        5 -> throw NullPointerException()
        6, 7 -> throw NullPointerException()
        8, 9, 10 -> throw NullPointerException()
        else -> throw NullPointerException()
    }
    /**
     * Style 0 with the normal weight takes Typeface.DEFAULT as is. Any other pair is mapped to an
     * Android style by AndroidFontUtils and served by Typeface.defaultFromStyle, so the weight
     * only picks among the platform's default faces.
     */
    override fun createDefault(weight: FontWeight, style: Int): Typeface = if (style == 0 && weight == FontWeight.Normal) Typeface.DEFAULT else Typeface.defaultFromStyle(AndroidFontUtils.getAndroidTypefaceStyle(weight, style))
    /**
     * Messages at priorities other than 6, 7 and 8 return at once. For those three, message is
     * only cast to Throwable, so a non-null value of another type throws ClassCastException.
     */
    override fun onMessage(priority: Int, message: Any?) {
        if (priority != 6 && priority != 7 && priority != 8) {
            return
        }
        message as Throwable?
    }

    /**
     * Without a provider, Cipher.getInstance picks the first installed provider that supports the
     * transformation; with one, only that provider is asked. An unsupported algorithm or padding
     * surfaces as the declared exceptions.
     */
    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    override fun getInstance(transformation: String, provider: Provider?): Any = if (provider == null) {
        Cipher.getInstance(transformation)
    } else {
        Cipher.getInstance(transformation, provider)
    }

    override fun isEmpty(): Boolean = true
    override fun getEndProgress(): Float = 1.0F
    override fun getStartDelayProgress(): Float = 0.0F
    /**
     * Looks the string up among PersistedState's constants with enumValueOrNull, and an unknown
     * string throws IllegalArgumentException naming it and the enum class. encode writes the same
     * constant string back, so the two form a round trip.
     */
    override fun decode(value: String): PersistedState = ViewGeometry.enumValueOrNull(PersistedState.values(), value) ?: throw IllegalArgumentException("Unknown constant " + value + " for enum " + PersistedState::class.java.name)
    override fun encode(value: PersistedState): String = (value as ConstantEnum).constant

    /**
     * Builds the shared default classification on the first call under a lock on the class object,
     * so concurrent first calls build it once; later calls return the stored instance.
     */
    @Synchronized
    fun getDefaultClassification(): FacebookRequestErrorClassification {
        return synchronized(ApiHelperRest::class.java) {
            if (FacebookRequestErrorClassification.defaultInstance == null) {
                FacebookRequestErrorClassification.defaultInstance = buildDefaultClassification()
            }
            FacebookRequestErrorClassification.defaultInstance
                ?: throw NullPointerException("null cannot be cast to non-null type com.facebook.internal.FacebookRequestErrorClassification")
        }
    }

    /**
     * Keeps the registrar's order. A named component is rebuilt with all its fields, except that
     * its factory is wrapped in a ComponentFactoryAdapter with kind 11 and that name. An unnamed
     * one passes on unchanged, and an entry that is not a Component throws ClassCastException.
     */
    fun processComponents(components: ComponentRegistrar): List<Component> {
        val list = components.getComponents() as List<*>
        val result = java.util.ArrayList<Component>()
        for (item in list) {
            val component = item as Component
            val name = component.name
            val processed = if (name != null) {
                val newFactory = ComponentFactoryAdapter(11, component, name)
                Component(name, component.providedInterfaces, component.dependencies, component.instantiation, component.type, newFactory, component.publishedEvents)
            } else {
                component
            }
            result.add(processed)
        }
        return result
    }

    companion object {
        @JvmField
        var instance: ApiHelper? = null

        @JvmField
        val KIND_ZERO: ApiHelper = ApiHelper(0)

        @JvmField
        val KIND_ONE: ApiHelper = ApiHelper(1)

        @JvmField
        val KIND_TWO: ApiHelper = ApiHelper(2)

        @JvmField
        val KIND_THREE: ApiHelper = ApiHelper(3)

        @JvmField
        val KIND_FOUR: ApiHelper = ApiHelper(4)

        @JvmField
        val KIND_FIFTEEN: ApiHelper = ApiHelper(15)

        /**
         * A damping ratio of 0.75 is under 1, so the spring overshoots slightly before settling,
         * and stiffness 200 sets how fast it moves. The final position is read once, at creation,
         * from constraintSet's value for view.
         */
        @JvmStatic
        fun createNoteResizer(view: NoteResizeView, constraintSet: ErrorReporter): SpringAnimation {
            val resizer = SpringAnimation(view, constraintSet)
            val calculator = SpringForce()
            calculator.setDampingRatio(0.75F)
            calculator.setStiffness(200.0F)
            calculator.finalPosition = constraintSet.getValue(view).toDouble()
            resizer.spring = calculator
            return resizer
        }

        @JvmStatic
        fun filterRetainedAnnotations(annotations: Array<Annotation>): Set<Annotation> {
            var retained: MutableSet<Annotation>? = null
            for (a in annotations) {
                if (a.annotationClass.java.isAnnotationPresent(JsonQualifier::class.java)) {
                    if (retained == null) {
                        retained = LinkedHashSet<Annotation>()
                    }
                    retained.add(a)
                }
            }
            return if (retained != null) Collections.unmodifiableSet(retained) else emptySet()
        }

        @JvmStatic
        fun scalePointByMax(target: PointF, point: PointF2, width: Int, height: Int) {
            val scale = java.lang.Math.max(width, height).toFloat()
            target.x = point.x * scale
            target.y = point.y * scale
        }

        @JvmStatic
        fun buildDefaultClassification(): FacebookRequestErrorClassification {
            // Each listed code maps to a null sub-code set, the same shape parseErrorCodes gives
            // an entry with no sub-codes.
            val map = hashMapOf<Int, Set<Int>?>(2 to null, 4 to null, 9 to null, 17 to null, 341 to null)
            val map1 = hashMapOf<Int, Set<Int>?>(102 to null, 190 to null, 412 to null)
            return FacebookRequestErrorClassification(null, map, map1, null, null, null)
        }

        @JvmStatic
        fun parseErrorCodes(jsonObject: JSONObject): HashMap<Int, HashSet<Int>?>? {
            val array = jsonObject.optJSONArray("items")
            return if (array.length() == 0) {
                null
            } else {
                val codes = HashMap<Int, HashSet<Int>?>()
                for (i in 0 until array.length()) {
                    val entry = array.optJSONObject(i)
                    if (entry != null) {
                        val code = entry.optInt("code")
                        if (code != 0) {
                            val subCodes = entry.optJSONArray("subcodes")
                            var set: HashSet<Int>? = null
                            if (subCodes != null) {
                                if (subCodes.length() > 0) {
                                    set = HashSet<Int>()
                                    for (j in 0 until subCodes.length()) {
                                        val sub = subCodes.optInt(j)
                                        if (sub != 0) {
                                            set.add(sub)
                                        }
                                    }
                                }
                            }
                            codes[code] = set
                        }
                    }
                }
                codes
            }
        }

    }
}
