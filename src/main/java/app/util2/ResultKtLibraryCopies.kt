/*
 * Converts Kotlin reflection types into java.lang.reflect types, and also holds small stand-alone
 * helpers for annotations, callable accessibility, coroutine contexts, resolution lists, options,
 * a Compose settings row and a Graph request. The type conversion is mutually recursive: javaType
 * resolves a classifier, createParameterizedType splits a type's arguments between a class and its
 * enclosing classes, and toJavaType turns each argument projection back into a type by calling
 * javaType with boxing forced. The other functions share no state and need no call order.
 */
package app.util2

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import app.compose.LocalSettingsStateUpdater
import app.compose.util.MathUtilsLibraryCopies
import app.debugmenu.DeveloperSettingsContent
import app.debugmenu.LocalOcrOnboardingNavigator
import app.debugmenu.LocalScreenState
import app.reflect.AnnotationWrapper
import app.reflect.ClassMapper
import app.trello.export.TeamFunction
import app.ui.util.AppIndexingConfig
import com.quaranix.postit.persistence.settings.Settings
import graph.GraphRequestFactory
import lists.ResolutionList
import names.FqName
import options.Options
import options.OptionsBuilder
import reflect.asCallableImpl
import resolution.CompositeResolution
import resolution.Resolution
import resolution.Resolutions
import sdk.AccessToken
import sdk.AppContextHolder
import sdk.GraphRequest
import sdk.RequestCallback
import java.lang.reflect.AccessibleObject
import java.lang.reflect.Constructor
import java.lang.reflect.Modifier
import java.lang.reflect.Type
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.reflect.KCallable
import kotlin.reflect.KClass
import kotlin.reflect.KFunction
import kotlin.reflect.KMutableProperty
import kotlin.reflect.KProperty
import kotlin.reflect.KType
import kotlin.reflect.KTypeParameter
import kotlin.reflect.KTypeProjection
import kotlin.reflect.KVariance
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaMethod

// Members of the ResultKt helper bag (ResultKt.kt) that copy library internals nothing calls
// (kotlin-stdlib/kotlin-reflect type and annotation helpers, CoroutineContext.plus, an options
// builder, the Facebook
// Graph app-indexing request) or that wait on the debug-menu Compose screen. Left out of the build.
fun CoroutineContext.mergeContexts(context: CoroutineContext): CoroutineContext {
    // An empty argument returns the receiver itself; otherwise the argument's elements are folded
    // into the receiver, starting with the receiver as the accumulator and using TeamFunction(22)
    // as the step.
    return if (context === EmptyCoroutineContext) {
        this
    } else {
        context.fold<Any?>(this, TeamFunction(22)) as CoroutineContext
    }
}

fun buildOptions(changeOptions: OptionsBuilder.() -> Unit): Options {
    val builder = OptionsBuilder()
    builder.changeOptions()
    // Set after the caller's block has run, so the block cannot leave the options disabled.
    builder.enabled = true
    return Options(builder)
}

@Composable
fun DebugLoggingToggle(settings: Settings) {
    // All four composition locals must be provided by an enclosing composition, since the row
    // reads them before drawing its titled content.
    val screenState = LocalScreenState.current
    val debugNavigator = LocalOcrOnboardingNavigator.current
    val updater = LocalSettingsStateUpdater.current
    val context = LocalContext.current
    MathUtilsLibraryCopies.TitledContent("Debug Logging", content = {
        DeveloperSettingsContent(settings, updater, screenState, context)
    })
}

fun buildIndexingRequest(
    tree: String,
    token: AccessToken,
    productId: String
): GraphRequest {
    val tag = GraphRequest.TAG
    // Locale.US keeps the path independent of the device locale: productId "123" gives the path
    // "123/app_indexing".
    val graphRequest = GraphRequestFactory.newGraphRequest(
        token,
        String.format(Locale.US, "%s/app_indexing", productId),
        null,
        null
    )
    // An existing parameter bundle on the request is extended rather than replaced.
    val parameters = graphRequest.parameters ?: Bundle()
    parameters.putString("tree", tree)
    // When the package lookup fails, app_version is sent as an empty string instead of letting the
    // exception escape.
    val packageVersion: String = try {
        AppContextHolder.context.packageManager.getPackageInfo(
            AppContextHolder.context.packageName,
            0
        ).versionName
    } catch (e: PackageManager.NameNotFoundException) {
        ""
    }
    parameters.putString("app_version", packageVersion)
    parameters.putString("platform", "android")
    parameters.putString("request_type", "app_indexing")
    parameters.putString("device_session_id", AppIndexingConfig.getDeviceSessionId())
    graphRequest.parameters = parameters
    graphRequest.setCallback(RequestCallback(2))
    return graphRequest
}

/**
 * forceBox picks the wrapper class, so Int maps to java.lang.Integer rather than int; type
 * arguments need that because Java generics cannot hold primitives.
 */
internal fun javaType(type: KType, forceBox: Boolean): Type = when (val classifier = type.classifier) {
    is KTypeParameter -> TypeVariableImpl(classifier)
    is KClass<*> -> {
        val c: Class<*> = if (forceBox) {
            classifier.javaObjectType
        } else {
            classifier.java
        }
        if (type.arguments.isNotEmpty()) {
            // Only arrays of reference types look at their argument; primitive arrays and types
            // without arguments come back as the plain class.
            if (!c.isArray) {
                c.createParameterizedType(type.arguments)
            } else if (!c.componentType.isPrimitive) {
                val argument = type.arguments.firstOrNull()
                    ?: throw IllegalArgumentException("kotlin.Array must have exactly one type argument: $type")
                val (projectionKind, type1) = argument
                when (projectionKind) {
                    // A star or in-projected element gives the raw array class. Otherwise a plain
                    // element class also gives the array class, as with Array<String>. A
                    // parameterized element such as Array<List<String>> yields a
                    // GenericArrayTypeImpl.
                    null, KVariance.IN -> c

                    KVariance.INVARIANT, KVariance.OUT -> {
                        val componentType = javaType(type1!!, false)
                        when (componentType) {
                            is Class<*> -> c
                            else -> GenericArrayTypeImpl(componentType)
                        }
                    }
                }
            } else {
                c
            }
        } else {
            c
        }
    }

    else -> throw UnsupportedOperationException("Unsupported type classifier: $type")
}

/**
 * Equal sub-results are not merged; only entries identical to NoResolution are skipped. Composites
 * are flattened one level only. No survivors yield NoResolution, one survivor is returned as is,
 * and more form a new composite. Example: [NoResolution, A, Composite(B, C)] gives
 * Composite(debugName, [A, B, C]).
 */
fun combineResults(debugName: String, resolutions: List<Resolution>): Resolution {
    val list = ResolutionList()
    var maybeSingleResolution: Resolution = Resolutions.NoResolution
    for (subResolution in resolutions) {
        if (subResolution === maybeSingleResolution) {
            continue
        }
        if (subResolution is CompositeResolution) {
            list.addAll(subResolution.elements.asList())
        } else {
            list.add(subResolution)
        }
    }
    maybeSingleResolution = when (list.size) {
        0 -> {
            maybeSingleResolution
        }

        1 -> list[0]
        else -> {
            CompositeResolution(debugName, list.toTypedArray())
        }
    }
    return maybeSingleResolution
}

fun Class<*>.createParameterizedType(arguments: List<KTypeProjection>): ParameterizedTypeImpl {
    val declaringClass = declaringClass
    // A top-level class has no owner type, and a static nested class uses its raw declaring class
    // as owner.
    return if (declaringClass == null) {
        ParameterizedTypeImpl(this, null, arguments.map { it.toJavaType() })
    } else if (Modifier.isStatic(modifiers)) {
        ParameterizedTypeImpl(this, declaringClass, arguments.map { it.toJavaType() })
    } else {
        // For an inner class, its own type parameters take the first arguments and the rest go to
        // the enclosing class recursively. Example: Outer<A>.Inner<B> arrives as [B, A], so Inner
        // keeps [B] and Outer gets [A].
        val numberOfTypeParameters: Int = typeParameters.count()
        val ownerType = declaringClass.createParameterizedType(
            arguments.subList(
                numberOfTypeParameters,
                arguments.size
            )
        )
        val ownArguments = arguments.subList(0, numberOfTypeParameters)
        ParameterizedTypeImpl(this, ownerType, ownArguments.map { it.toJavaType() })
    }
}

/**
 * Each annotation's class is mapped through ClassMapper and compared by fully qualified name; the
 * first match is wrapped, or null if none matches.
 */
internal fun Array<Annotation>.findAnnotation(fqName: FqName): AnnotationWrapper? =
    find { ClassMapper.mapClass(it.annotationClass.java).fqName == fqName }?.let {
        AnnotationWrapper(it)
    }

internal fun Array<Annotation>.toAnnotationList(): ArrayList<AnnotationWrapper> {
    // Capacity is preset to the array size, and the wrappers keep the array's order.
    return ArrayList<AnnotationWrapper>(size).apply {
        this@toAnnotationList.forEach {
            add(AnnotationWrapper(it))
        }
    }
}

/**
 * A null variance is the star projection. IN passes the boxed type as the second WildcardTypeImpl
 * argument and OUT as the first, so List<Int> becomes a List of Integer.
 */
fun KTypeProjection.toJavaType(): Type = when (variance) {
    null -> WildcardTypeImpl.Star
    KVariance.INVARIANT -> javaType(type!!, true)
    KVariance.IN -> WildcardTypeImpl(null, javaType(type!!, true))
    KVariance.OUT -> WildcardTypeImpl(javaType(type!!, true), null)
}

/**
 * Returns false if any JVM member backing this callable is not accessible.
 */
internal fun KCallable<*>.isAccessible(): Boolean = when (this) {
    is KMutableProperty<*> -> {
        // Comparing with != false makes a missing field or accessor count as accessible, so only a
        // JVM member that exists and reports false makes the result false.
        javaField?.isAccessible != false && getter.javaMethod?.isAccessible != false && setter.javaMethod?.isAccessible != false
    }

    is KProperty<*> -> {
        javaField?.isAccessible != false && getter.javaMethod?.isAccessible != false
    }

    is KProperty.Getter<*> -> {
        property.javaField?.isAccessible != false && javaMethod?.isAccessible != false
    }

    is KMutableProperty.Setter<*> -> {
        property.javaField?.isAccessible != false && javaMethod?.isAccessible != false
    }

    is KFunction<*> -> {
        // For a function, the method itself, the member behind its default-argument caller and any
        // constructor behind its caller must all not be reported inaccessible.
        javaMethod?.isAccessible != false && (asCallableImpl()?.defaultCaller?.member as? AccessibleObject)?.isAccessible != false && (asCallableImpl()?.caller?.member as? Constructor<*>)?.isAccessible != false
    }

    else -> throw UnsupportedOperationException("Unknown callable: $this (${this.javaClass})")
}
