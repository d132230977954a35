/*
 * Bundles many unrelated adapters into one class: an int kind plus two untyped slots, primary and
 * secondary, whose contents are set by whichever constructor built the instance. Each method casts
 * those slots to the types it needs, so a method works only on an instance from the matching
 * constructor. For example, the string and qualified-name tables back name resolution, the module
 * and not-found classes back annotation deserialization, and an int pair plus a float buffer back
 * the view matrix code. Only execute and two constructors branch on kind. Some methods use the
 * slots as working state: writeFieldsUntil advances secondary as a cursor, and the view and matrix
 * helpers overwrite the objects held there on every call.
 */
package app.core

import actionmode.ActionMode
import actionmode.ActionModeCallback
import adapters.SuccessStep
import android.content.Context
import android.content.res.XmlResourceParser
import android.graphics.Matrix
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.IInterface
import android.util.Log
import android.util.SparseArray
import android.util.SparseIntArray
import android.util.Xml
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.compose.ui.platform.f1_2
import androidx.compose.ui.platform.u0_2
import androidx.datastore.preferences.protobuf.x0_2
import androidx.lifecycle.j0_2
import androidx.recyclerview.widget.s1_2
import androidx.recyclerview.widget.w0_2
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkDatabase_Impl
import annotations.AnnotationDescriptor
import api.ListenerKey
import api.RemoteCall
import appcompat.CompatCallback
import appcompat.CompatDelegate
import appcompat.FadeListener
import binder.LocationCallbackApi
import binder.LocationCallbackProxy
import builtins.BuiltIns
import builtins.FqNames
import callbacks.EventCallback
import checks.Preconditions
import clients.ApiClient
import clock.TimeProvider
import coded.CodedOutput
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.internal.BasePendingResult
import com.google.android.gms.internal.measurement.UiUtils
import com.google.android.gms.internal.measurement.g4_2
import com.google.android.gms.location.LocationRequest
import common.AvailabilityChecker
import common.Feature
import constants.AnnotationValue
import constants.ArrayValue
import constants.ByteValue
import constants.CharValue
import constants.ClassValue
import constants.ConstantValue
import constants.EnumValue
import constants.ErrorValue
import constants.IntValue
import constants.LongValue
import constants.PrimitiveValue
import constants.ShortValue
import constants.StringValue
import constants.TypedArrayValue
import constants.UnsignedValue
import constraint.ConstraintData
import constraint.ConstraintSetData
import constraint.CustomAttributes
import controller.SettingsController
import crash.CommonUtils
import crash.CrashController
import crash.SettingsCallable
import dbutil.DbUtils
import descriptors.ClassDescriptor
import descriptors.ClassKind
import descriptors.ClassLookup
import descriptors.ModuleDescriptor
import descriptors.SourceElements
import errors.ErrorTypes
import events.EventReceiver
import fonts.TypefaceResult
import futures.SettableFuture
import graphics.MatrixOps
import holders.ListenerGroup
import app.constant.MemberSignature
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.util.Collections
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.LinkedList
import java.util.Objects
import java.util.WeakHashMap
import java.util.concurrent.ExecutionException
import java.util.concurrent.atomic.AtomicReference
import kotlin.NoWhenBranchMatchedException
import location.CallbackBinder
import location.FusedCallbackApi
import location.FusedCallbackProxy
import location.LocationClient
import location.LocationService
import location.RequestWrapper
import location.ResultCallbackBinder
import location.StatusCallbackBinder
import logging.Logger
import metadata.Flags
import metadata.NameResolver
import modern.SettingsV3Parser
import names.Name
import naming.getClassId
import naming.getName
import org.json.JSONException
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import owners.MapOwner
import parsing.DefaultSettingsParser
import proto.AnnotationProto
import proto.ArgumentValueProto
import proto.QualifiedNameProto
import proto.QualifiedNameTable
import proto.StringTable
import proto.ValueType
import protobuf.ExtendableMessage
import protobuf.FieldDescriptor
import protobuf.FieldSet
import protobuf.FieldType
import protobuf.MessageLite
import registry.SourceRegistry
import resolve.DescriptorKinds
import room.RoomQuery
import settings.SettingsHelper
import settings.SettingsRequest
import spen.SpenExtension
import state.States
import state.StructuralPolicy
import storage.FileStore
import storage.ReportPersistence
import support.SupportUtils
import tasks.Task
import tasks.TaskCompletionSource
import tasks.TaskContinuation
import tasks.TaskImpl
import tasks.TaskListener
import tasksupport.CallbackRunnable
import tasksupport.Tasks
import text.Strings
import types.KotlinType
import work.Operation
import work.OperationFailure
import work.OperationSuccess

/**
 * Calling a method on an instance built by a different constructor fails at the method's first
 * cast of primary or secondary, because no method checks kind before casting.
 */
class TaskDispatcher(
    @JvmField val kind: Int,
    primitive: Any?,
    secondary: Any?,
    bool: Boolean) : u0_2, TaskContinuation, ActionModeCallback, RemoteCall, Operation, NameResolver, TaskListener {

    /**
     * Starts as the primitive argument, but several secondary constructors delegate with null and
     * then assign it in their body.
     */
    @JvmField var primary: Any? = primitive
    /**
     * Besides holding constructor data, writeFieldsUntil reassigns this slot as it walks extension
     * entries and leaves it null once the entries run out.
     */
    @JvmField var secondary: Any? = secondary

    /**
     * Leaves both slots null, so only methods that do not read them can be used until a caller
     * assigns them.
     */
    constructor(kind: Int, bool: Boolean) : this(kind, null, null, bool)

    /**
     * The argument order differs from the primary constructor: secondary comes first, then kind,
     * then primary.
     */
    constructor(secondary: Any?, kind: Int, primary: Any?) : this(kind, primary, secondary, false)

    /**
     * Kind 14 keeps the string table in primary and the qualified-name table in secondary, which
     * getString, getQualifiedName, isNullable and splitQualifiedName read.
     */
    constructor(strings: StringTable, qualifiedNames: QualifiedNameTable) : this(14, strings, qualifiedNames, false)

    /**
     * Kind 19 wraps the value and a false flag in mutable states with the structural policy; any
     * other kind stores the value as it is and records the constructing thread.
     */
    constructor(kind: Int, value: Any?) : this(kind, null, null, false) {
        when (kind) {
            19 -> {
                val policy = StructuralPolicy.INSTANCE
                primary = States.mutableStateOf(value, policy)
                States.mutableStateOf(value, StructuralPolicy.INSTANCE)
                secondary = States.mutableStateOf(false, policy)
            }
            else -> {
                primary = value
                // This is the thread that ran the constructor, not the thread that later uses the
                // instance.
                secondary = Thread.currentThread()
            }
        }
    }

    /**
     * Kind 0 keeps the database in primary for getTags and puts an entity adapter built on the
     * same database in secondary.
     */
    constructor(db: WorkDatabase_Impl) : this(0, db, null, false) {
        secondary = EntityAdapter(db, false, 6)
        StatementHolder(db, 20)
    }

    /**
     * Kind 5 keeps the module in primary and the not-found classes holder in secondary, which
     * createAnnotation, isValidArgument and resolveAnnotationArgument cast back.
     */
    constructor(module: ModuleDescriptor, notFoundClasses: NotFoundClassesHolder.Type) : this(5, module, notFoundClasses, false)

    /**
     * Kind 10 stores the owner in primary and the first map in secondary.
     */
    constructor(owner: MapOwner, secondary: HashMap<*, *>, other: HashMap<*, *>) : this(10, owner, secondary, false)

    /**
     * Kind 2 keeps the callback in primary and one s1_2 in secondary, with a set to 0;
     * findViewInRange and isWithinBounds both rewrite that same object's fields on each call.
     */
    constructor(callback: w0_2) : this(2, callback, null, false) {
        val flags = s1_2()
        flags.a = 0
        secondary = flags
    }

    /**
     * Kind 17 keeps the iterator over the extension entries in primary and the first entry in
     * secondary, so secondary always holds the next entry not yet written; with no extensions it
     * stays null and writeFieldsUntil writes nothing.
     */
    constructor(message: ExtendableMessage) : this(17, null, null, false) {
        val iterator = (message.extensions.fields.entries as x0_2).iterator()
        primary = iterator
        if (iterator.hasNext()) {
            secondary = iterator.next() as Map.Entry<*, *>
        }
    }

    /**
     * Each case fills both slots with the working objects that one group of methods casts back;
     * the default case serves the view matrix helpers.
     */
    constructor(kind: Int) : this(kind, null, null, false) {
        when (kind) {
            8 -> {
                primary = LinkedHashMap<Any?, Any?>()
                secondary = LinkedHashMap<Any?, Any?>()
            }
            11 -> {
                primary = j0_2()
                secondary = SettableFuture()
                // Runs only after both slots are set, because handleEvent casts primary and
                // secondary; it records the in-progress state before any caller sees the instance.
                handleEvent(Operation.IN_PROGRESS)
            }
            20 -> {
                primary = Rect()
                secondary = Rect()
            }
            21 -> {
                // The two weak-keyed maps are the pending-result and task-source tables that
                // failPendingCallbacks reads, each mapping an entry to a Boolean flag; a key that
                // is no longer referenced elsewhere can drop out of its map.
                primary = Collections.synchronizedMap(WeakHashMap<Any?, Any?>())
                secondary = Collections.synchronizedMap(WeakHashMap<Any?, Any?>())
            }
            23 -> {
                val checker = AvailabilityChecker.INSTANCE
                primary = SparseIntArray()
                // Kind 23 pairs a cache from key to result code with the checker that resolveIndex
                // asks on a cache miss.
                secondary = checker
            }
            else -> {
                // The int pair receives the window location in accumulateViewMatrix, and the float
                // buffer is the scratch matrix shared by translateMatrix and accumulateViewMatrix.
                primary = IntArray(2)
                secondary = MatrixOps.create()
            }
        }
    }

    /**
     * Fails the tracked pending results and task sources whose flag is set, or all of them when
     * manualcancel is true.
     */
    fun failPendingCallbacks(manualcancel: Boolean, e: Status) {
        val pending = primary as Map<*, *>
        // Each map is copied under its own lock, and the failures run on the copies outside the
        // lock, so callbacks triggered by a failure never run while the lock is held and later
        // changes to the maps don't disturb the loops.
        val hold1 = synchronized(pending) { HashMap<Any?, Any?>(pending) }
        val sources = secondary as Map<*, *>
        val hold2 = synchronized(sources) { HashMap<Any?, Any?>(sources) }

        for (entry in hold1.entries) {
            // The map value must be a Boolean. For example, with manualcancel false and entries
            // r1=true and r2=false, only r1 is forced to fail; with manualcancel true both are.
            if (manualcancel || entry.value as Boolean) {
                (entry.key as BasePendingResult<*>).forceFailureUnlessReady(e)
            }
        }
        // Task sources get the same status wrapped in an ApiException, so callers waiting on the
        // task see it as a failed task.
        for (entry in hold2.entries) {
            if (manualcancel || entry.value as Boolean) {
                (entry.key as TaskCompletionSource).setException(ApiException(e))
            }
        }
    }

    /**
     * Delegates directly to the wrapped action mode callback in primary.
     */
    override fun onActionItemClicked(actionMode: ActionMode?, menuItem: MenuItem?): Boolean {
        return (primary as ActionModeCallback)
            .onActionItemClicked(
                actionMode, menuItem)
    }

    /**
     * Registers the location callback with the service, reusing the binder already kept for the listener key.
     */
    override fun accept(client: Any?, source: Any?) {
        // The client is the connected location client, primary holds the listener holder,
        // secondary holds the request, and the task source is completed by the binder handed to
        // the service.
        val taskSource = source as TaskCompletionSource
        val locationClient = client as LocationClient
        val holder = primary as g4_2
        val request = secondary as LocationRequest
        val listener = holder.d()
        // Throws NullPointerException when the listener carries no key, before anything is
        // registered.
        val key: ListenerKey = Objects.requireNonNull(listener.c as ListenerKey?)
        // The callback path is used only when the client lists a feature with exactly this name at
        // version 1 or higher. A null feature list, a missing feature or version 0 all select the
        // older status-callback path.
        val features = locationClient.availableFeatures()
        var supportsCallback = false
        if (features != null) {
            var feature: Feature? = null
            for (candidate in features) {
                if ("location_updates_with_callback" == candidate.name) {
                    feature = candidate
                    break
                }
            }
            supportsCallback = feature != null && feature.version() >= 1L
        }
        val listeners = locationClient.listeners
        // Holding the client's listener map lock makes the lookup, the reuse or replacement of the
        // binder, and the service call one step for each key with respect to other registrations
        // on the same client.
        synchronized(listeners) {
            var existing = locationClient.listeners.getOrDefault(key, null) as CallbackBinder?
            val binder: CallbackBinder
            // On the older path an existing binder for the key is reused: its holder is repointed
            // to the new listener under the holder's lock, and the previous listener's b and c
            // fields are cleared so it no longer refers to anything.
            if (existing != null && !supportsCallback) {
                val existingHolder = existing.holder
                synchronized(existingHolder) {
                    val previous = existingHolder.p as androidx.emoji2.text.f_2
                    // The check is by identity, so registering the same listener again leaves the
                    // holder untouched.
                    if (previous !== listener) {
                        previous.b = null
                        previous.c = null
                        existingHolder.p = listener
                    }
                }
                binder = existing
                existing = null
            } else {
                // Reached when no binder exists or when the callback feature is present. The new
                // binder replaces any map entry for the key, and on the callback path the replaced
                // binder is still sent to the service as the previous one.
                binder = CallbackBinder(holder)
                locationClient.listeners.put(key, binder)
            }
            // The service reads the parcel in the order it was written, so the header, the field
            // ids, the request and the result binder must keep this exact sequence; the
            // transaction code differs between the two paths.
            if (supportsCallback) {
                val service = locationClient.service() as LocationService
                val keyId = key.idString()
                val previousBinder = existing
                val callback = ResultCallbackBinder(null, taskSource)
                val parcel = service.g()
                parcel.writeInt(1)
                val header = SupportUtils.beginObjectHeader(parcel, 20293)
                SupportUtils.writeHeader(parcel, 1, 4)
                parcel.writeInt(2)
                // Writes the previous binder for the key, which is null when none was registered,
                // ahead of the binder now in use.
                SupportUtils.writeBinder(parcel, 2, previousBinder)
                SupportUtils.writeBinder(parcel, 3, binder)
                SupportUtils.writeString(parcel, 6, keyId)
                SupportUtils.finishObjectHeader(parcel, header)
                parcel.writeInt(1)
                request.writeToParcel(parcel, 0)
                parcel.writeStrongBinder(callback)
                service.K(parcel, 88)
            } else {
                val service = locationClient.service() as LocationService
                // On the older path the request is wrapped in a RequestWrapper with default
                // options instead of being written directly.
                val wrapper = RequestWrapper(request, null, false, false, false, false, Long.MAX_VALUE)
                val statusBinder: IBinder = StatusCallbackBinder(taskSource, binder)
                val keyId = key.idString()
                // queryLocalInterface returns the local implementation when the binder lives in
                // this process. Otherwise the binder is wrapped in a proxy, and the parcel always
                // receives the underlying binder through asBinder.
                val localCallback = binder.queryLocalInterface("com.google.android.gms.location.ILocationCallback")
                val callbackInterface: IInterface = if (localCallback is LocationCallbackApi) localCallback
                else LocationCallbackProxy(binder, "com.google.android.gms.location.ILocationCallback", 3)
                val localFused = statusBinder.queryLocalInterface("com.google.android.gms.location.internal.IFusedLocationProviderCallback")
                val fusedInterface: IInterface = if (localFused is FusedCallbackApi) localFused
                else FusedCallbackProxy(statusBinder, "com.google.android.gms.location.internal.IFusedLocationProviderCallback", 3)
                val parcel = service.g()
                parcel.writeInt(1)
                val header = SupportUtils.beginObjectHeader(parcel, 20293)
                SupportUtils.writeHeader(parcel, 1, 4)
                parcel.writeInt(1)
                SupportUtils.writeParcelable(parcel, 2, wrapper, 0)
                SupportUtils.writeBinder(parcel, 5, callbackInterface.asBinder())
                SupportUtils.writeBinder(parcel, 6, fusedInterface.asBinder())
                SupportUtils.writeString(parcel, 8, keyId)
                SupportUtils.finishObjectHeader(parcel, header)
                service.K(parcel, 59)
            }
        }
    }

    /**
     * Packages are joined with '/' and class segments with '.', for example ([kotlin,
     * collections], [Map, Entry]) gives "kotlin/collections/Map.Entry", and with no packages just
     * "Map.Entry".
     */
    override fun getQualifiedName(id: Int): String {
        val (pathSegments, segments) = splitQualifiedName(id)
        val name = segments.joinToString(".")
        return if (pathSegments.isEmpty()) name else pathSegments.joinToString("/") + "/" + name
    }

    /**
     * The matrix is reset first, so the result reflects only the view chain walked by
     * accumulateViewMatrix and nothing left in the caller's array.
     */
    override fun c(view: View, matrix: FloatArray) {
        MatrixOps.reset(matrix)
        accumulateViewMatrix(view, matrix)
    }

    /**
     * True when any record on the chain from this id to the root has kind ordinal 2, as computed
     * by splitQualifiedName.
     */
    override fun isNullable(id: Int): Boolean {
        return splitQualifiedName(id).third
    }

    /**
     * Builds the descriptor of a serialized annotation, matching its arguments to the parameters
     * of the annotation class's constructor.
     */
    fun createAnnotation(proto: AnnotationProto, nameResolver: NameResolver): AnnotationDescriptor {
        // The class id comes from the caller's name resolver, while the module and not-found
        // classes come from this instance's slots, so this needs the kind 5 constructor.
        val annotationClass = ClassLookup.findClass(
            primary as ModuleDescriptor, nameResolver.getClassId(proto.id), secondary as NotFoundClassesHolder.Type)

        var firstArg: Map<Name, ConstantValue> = emptyMap()
        // Arguments are mapped only for a resolved annotation class with at least one argument; an
        // error type or a non-annotation class yields a descriptor with an empty argument map.
        if (proto.arguments.isNotEmpty() && !ErrorTypes.isError(annotationClass) &&
            DescriptorKinds.isKindOf(annotationClass, ClassKind.ANNOTATION_CLASS)) {
            // Zero or several constructors also leave the argument map empty.
            val constructor = annotationClass.constructors().singleOrNull()
            if (constructor != null) {
                // Parameters are indexed by name so that each serialized argument can find its
                // parameter, and with it the expected type.
                val allValueParameters = constructor.valueParameters().associateBy { it.name }

                firstArg = proto.arguments.mapNotNull { argumentProto ->
                    val parameter = allValueParameters[nameResolver.getName(argumentProto.nameId)] ?: return@mapNotNull null
                    val name = nameResolver.getName(argumentProto.nameId)
                    val type = parameter.type()
                    val value = argumentProto.value
                    // A value that fails isValidArgument is kept under its name but replaced by an
                    // ErrorValue that states both the actual and the expected type.
                    val annotationArgument = resolveAnnotationArgument(type, value, nameResolver)
                        .takeIf { isValidArgument(it, type, value)
                        } ?: ErrorValue("Unexpected argument value: " +
                            "actual type ${value.type} != expected type $type")
                    Pair(name, annotationArgument)
                }.toMap()
            }
        }

        // The descriptor always takes the class's default type and NO_SOURCE, whether or not
        // arguments were mapped.
        return AnnotationDescriptor(annotationClass.defaultType(), firstArg, SourceElements.NO_SOURCE)
    }

    /**
     * The wrapped callback is told first, then the delegate in secondary tears down the mode. It
     * cancels a pending popup show, fades the mode view out, notifies the app callback with the
     * old mode, and only then clears the mode and requests insets again.
     */
    override fun onDestroyActionMode(it: ActionMode?) {
        (primary as ActionModeCallback).onDestroyActionMode(it)

        val appcompatactivity = secondary as CompatDelegate
        if (appcompatactivity.actionModePopup != null) {
            appcompatactivity.window.decorView.removeCallbacks(appcompatactivity.showActionModePopup)
        }
        if (appcompatactivity.actionModeView != null) {
            // Any running fade is cancelled before a new one is stored, so only the newest
            // animation is held in fadeAnimation.
            appcompatactivity.fadeAnimation?.cancel()
            val animation = ViewAnimations.animate(appcompatactivity.actionModeView)
            animation.alpha(0.0f)
            appcompatactivity.fadeAnimation = animation
            animation.setListener(FadeListener(2, this))
        }
        (appcompatactivity.appCompatCallback as CompatCallback).onSupportActionModeFinished(appcompatactivity.actionMode)
        appcompatactivity.actionMode = null
        val viewGroup = appcompatactivity.subDecor
        InsetsCompat.requestApplyInsets(viewGroup)
        appcompatactivity.onActionModeCleared()
    }

    /**
     * Returns true if the deserialized constant value matches the expected type of the annotation argument.
     */
    fun isValidArgument(annotationOrList: ConstantValue, type: KotlinType, value: ArgumentValueProto): Boolean {
        val module = primary as ModuleDescriptor

        // CLASS accepts any expected type whose declaration is not a class, and otherwise needs a
        // KClass type. ARRAY checks each element against the array's element type, and every other
        // type compares the constant's type with the expected type for equality.
        when (value.type) {
            ValueType.CLASS -> {
                val classDescriptor = type.typeConstructor().declarationDescriptor() as? ClassDescriptor
                    ?: return true
                return BuiltIns.isConstructedFrom(classDescriptor, FqNames.KCLASS)
            }

            ValueType.ARRAY -> {
                // Element i of the constant is checked against element i of the proto,
                // recursively, so nested arrays are validated at every level.
                if (annotationOrList is ArrayValue &&
                    (annotationOrList.value as List<*>).size == value.arrayElements.size) {
                    // Returns false when no element type can be derived from the expected type.
                    val elementType = module.builtIns().arrayElementType(type) ?: return false
                    val elements = annotationOrList.value as List<*>
                    return elements.indices.all {
                        isValidArgument(elements[it] as ConstantValue, elementType, value.arrayElements[it])
                    }
                }
                // A value that is not an ArrayValue, or has a different element count from the
                // proto, throws instead of returning false, and the exception escapes
                // createAnnotation.
                throw IllegalStateException(
                    "Deserialized ArrayValue should have the same number of elements as the original array value: $annotationOrList")
            }

            else -> return annotationOrList.type(module) == type
        }
    }

    override fun getString(index: Int): String {
        // Looks the index up directly in the string table held in primary.
        return (primary as StringTable).strings[index] as String
    }

    /**
     * The task argument is ignored; the source in secondary is removed from the registry while
     * holding the registry's lock.
     */
    override fun removeListener(task: Task?) {
        val registry = primary as SourceRegistry
        val source = secondary as TaskCompletionSource
        synchronized(registry.lock) {
            registry.sources.remove(source)
        }
    }

    /**
     * Walks indices from fromIndex toward toIndex, excluding toIndex, and returns the first child
     * that passes the preferred flags. Otherwise it returns the last child that passes the
     * acceptable flags, or null. A flag value of 0 skips that test, and equal bounds return null
     * at once.
     */
    fun findViewInRange(fromIndex: Int, toIndex: Int, preferredFlags: Int, acceptableFlags: Int): View? {
        val boundFlags = secondary as s1_2
        val callback = primary as w0_2
        val layoutOrientation = callback.d()
        val layoutDirection = callback.c()
        // Example: from 0 to 3 visits 0, 1, 2. If no child passes the preferred test and children
        // 0 and 2 pass the acceptable test, child 2 is returned.
        val step = if (toIndex > fromIndex) 1 else -1
        var view: View? = null
        var index = fromIndex
        while (index != toIndex) {
            val child = if (callback.a == 0) callback.b.u(index) else callback.b.u(index)
            val childStart = callback.b(child)
            val childEnd = callback.a(child)
            // The shared flag object is refilled with the orientation, direction and child bounds
            // before each test, so its state always describes the current child.
            boundFlags.b = layoutOrientation
            boundFlags.c = layoutDirection
            boundFlags.d = childStart
            boundFlags.e = childEnd
            if (preferredFlags != 0) {
                boundFlags.a = preferredFlags
                if (boundFlags.a()) {
                    return child
                }
            }
            if (acceptableFlags != 0) {
                boundFlags.a = acceptableFlags
                if (boundFlags.a()) {
                    view = child
                }
            }
            index += step
        }
        return view
    }

    /**
     * Gets all of the tags for a work specification id.
     *
     * @return A List of tags associated with this work specification id
     */
    fun getTags(workSpecId: String?): ArrayList<String?> {
        // Returns an empty list when no tags match, and a null tag value is kept as a null entry.
        val db: WorkDatabase = primary as WorkDatabase_Impl
        val acquire = RoomQuery.acquire(
            1, "SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?")
        // A null id is bound as SQL NULL, and since NULL never equals anything this matches no
        // rows.
        if (workSpecId == null) {
            acquire.bindNull(1)
        } else {
            acquire.bindString(1, workSpecId)
        }
        db.b()
        val query = DbUtils.query(db, acquire, false)
        // The cursor is closed and the statement released in finally, so both happen even when
        // reading a row throws.
        try {
            val result = ArrayList<String?>(query.count)
            while (query.moveToNext()) {
                if (query.isNull(0)) {
                    result.add(null)
                } else {
                    result.add(query.getString(0))
                }
            }
            return result
        } finally {
            query.close()
            acquire.release()
        }
    }

    /**
     * Runs the same bounds test as findViewInRange for one view, using a fixed flag set.
     */
    fun isWithinBounds(v: View): Boolean {
        val boundFlags = secondary as s1_2
        val callback = primary as w0_2
        val layoutOrientation = callback.d()
        val layoutDirection = callback.c()
        val childStart = callback.b(v)
        val childEnd = callback.a(v)
        boundFlags.b = layoutOrientation
        boundFlags.c = layoutDirection
        boundFlags.d = childStart
        boundFlags.e = childEnd
        boundFlags.a = 24579
        return boundFlags.a()
    }

    @Throws(InterruptedException::class, ExecutionException::class, JSONException::class)
    override fun execute(params: Any?): TaskImpl {
        when (kind) {
            // Kind 3 takes a Boolean. False deletes the stored reports and completes the
            // unsent-reports task with null. True completes the data collection task and chains a
            // success step onto the task in primary on the worker's executor.
            3 -> {
                val send = params as Boolean
                val controller = secondary as CrashController
                val task: TaskImpl
                if (!send) {
                    Log.isLoggable("FirebaseCrashlytics", 2)
                    val fileStore = controller.fileStore
                    val filter = CrashController.REPORT_FILTER
                    // Only report files accepted by the controller's filter are removed from the
                    // reports directory, while the session, native and priority directories are
                    // emptied completely.
                    for (deleteFile in FileStore.safeList((fileStore.reportsDir as File).listFiles(filter)) as List<File>) {
                        deleteFile.delete()
                    }
                    val reportStore = (controller.reporting.persistence as ReportPersistence).fileStore
                    ReportPersistence.deleteFiles(FileStore.safeList((reportStore.sessionsDir as File).listFiles()))
                    ReportPersistence.deleteFiles(FileStore.safeList((reportStore.nativeReportsDir as File).listFiles()))
                    ReportPersistence.deleteFiles(FileStore.safeList((reportStore.priorityReportsDir as File).listFiles()))
                    // The unsent-reports task is completed only after the files are deleted, so
                    // whoever waits on it sees the deletion done.
                    controller.unsentReportsTask.setResult(null)
                    task = Tasks.forResult(null)
                } else {
                    Log.isLoggable("FirebaseCrashlytics", 3)
                    val arbiter = controller.dataCollection
                    if (!send) {
                        throw IllegalStateException("An invalid data collection token was used.")
                    }
                    (arbiter.dataCollectionTask as TaskCompletionSource).setResult(null)
                    // The returned task finishes only after the task in primary succeeds and the
                    // success step has run.
                    task = (primary as Task).onSuccessTask(controller.worker.executor, SuccessStep(3, this))
                }
                return task
            }
            else -> {
                params as Void?
                val controller = secondary as SettingsController
                // Blocks the calling thread until the settings fetch has run on the executor; a
                // failure there surfaces as ExecutionException, and a null result skips caching
                // and returns a completed task.
                val settingsJson = (primary as CrashWorkersHolder.Type).common.executor
                    .submit(SettingsCallable(1, this)).get() as JSONObject?
                var writer: FileWriter? = null
                if (settingsJson != null) {
                    val parserHelper = controller.parser as SettingsHelper
                    // Version 3 uses the newer parser, and any other value uses the default one;
                    // for example, settings_version 2 selects DefaultSettingsParser. A missing
                    // settings_version throws JSONException.
                    val settingsData = (if (settingsJson.getInt("settings_version") != 3) DefaultSettingsParser(19)
                    else SettingsV3Parser(20))
                        .parse(parserHelper.target as TimeProvider, settingsJson)
                    val cache = controller.cache as SettingsHelper
                    val expMs = settingsData.expiresAtMillis
                    Log.isLoggable("FirebaseCrashlytics", 2)
                    try {
                        // The parsed expiry is written into the JSON before it is cached, so the
                        // cached file carries its own expiry.
                        settingsJson.put("expires_at", expMs)
                        writer = FileWriter(cache.target as File)
                        writer.write(settingsJson.toString())
                        writer.flush()
                    } catch (e: Exception) {
                        // Failures to cache the settings are ignored.
                    } finally {
                        // Runs whether or not writing failed; writer stays null if the FileWriter
                        // could not be opened.
                        CommonUtils.closeQuietly(writer)
                    }
                    settingsJson.toString()
                    Log.isLoggable("FirebaseCrashlytics", 3)

                    // The instance id from the request is saved in shared preferences under a
                    // fixed key after the cache write and before the in-memory settings are
                    // published.
                    val instId = (controller.request as SettingsRequest).instanceId
                    val editor = (controller.context as Context)
                        .getSharedPreferences(
                            "com.google.firebase.crashlytics",
                            Context.MODE_PRIVATE).edit()
                    editor.putString("existing_instance_identifier", instId)
                    editor.apply()

                    (controller.settingsRef as AtomicReference<Any?>).set(settingsData)
                    ((controller.settingsTaskRef as AtomicReference<*>).get() as TaskCompletionSource)
                        .setResult(settingsData)
                }
                return Tasks.forResult(null)
            }
        }
    }

    override fun onPrepareActionMode(actionMode: ActionMode?, menu: Menu?): Boolean {
        val subDecor = (secondary as CompatDelegate).subDecor
        // Insets are requested again before the wrapped callback prepares the mode.
        InsetsCompat.requestApplyInsets(subDecor)
        return (primary as ActionModeCallback).onPrepareActionMode(
            actionMode,
            menu)
    }

    fun handleEvent(innerEvent: UiUtils) {
        val future = secondary as SettableFuture
        (primary as j0_2).g(innerEvent)
        if (innerEvent is OperationSuccess) {
            future.set(innerEvent)
            return
        }
        if (innerEvent is OperationFailure) {
            future.setException(innerEvent.throwable)
        }
    }

    override fun onCreateActionMode(actionMode: ActionMode?, actionModeMenuInflater: Menu?): Boolean {
        // Delegates directly to the wrapped action mode callback in primary.
        return (primary as ActionModeCallback)
            .onCreateActionMode(
                actionMode,
                actionModeMenuInflater)
    }

    /**
     * Reports a failed SPen connection and detaches all extensions.
     * @param result the SPen connection error code
     */
    fun onSPenConnectionResult(result: Int) {
        // Code -2 and any code other than -1 are reported as exceptions, with the unknown code in
        // the message; -1 is only logged.
        when (result) {
            -2 ->
                SupportUtils.reportException(
                    Exception("Failed to connect to the SPen framework"))

            -1 ->
                Logger.DEFAULT.log("The device does not support SPen") // Not a real error just a feature
                        // unsupported

            else -> {
                SupportUtils.reportException(
                    Exception(
                    Strings.concat(
                        "Could not connect to the SPen framework (",
                        result, ")")))
            }
        }

        // Unregister all Extensions
        val group = secondary as ListenerGroup
        // Runs for every result code: each extension's manager is cleared before it is detached.
        for (extension in group.items as Array<SpenExtension>) {
            extension.manager = null
            extension.detach()
        }
    }

    fun logEvent(bundle: Bundle) {
        Objects.toString(bundle)
        Log.isLoggable("FirebaseCrashlytics", 2)

        // A bundle without a name does nothing; inside run, this refers to the name string, so the
        // receiver gets the params and the event name.
        bundle.getString("name")?.run {
            val finalParams = bundle.getBundle("params") ?: Bundle()
            val source = finalParams.getString("_o")

            // Events whose params have origin "clx" go to primary and all others go to secondary;
            // a null receiver drops the event, and missing params are replaced by an empty bundle.
            val receiver: EventReceiver? = if ("clx" == source) primary as ListenerGroup?
            else secondary as EventCallback?
            receiver?.onEvent(finalParams, this)
        }
    }

    /**
     * Posts the result of a font request to the callback on the handler.
     */
    fun onTypefaceRetrieved(result: TypefaceResult) {
        val handler = secondary as Handler
        val callback = primary as EventCallback
        // Code 0 means success and posts the typeface; any other code posts a failure runnable
        // carrying the code. Either way the callback runs on the handler's thread, not the
        // caller's.
        val resultCode = result.resultCode
        if (resultCode == 0) {
            val typeface = result.typeface
            handler.post(CallbackRunnable(callback, 1, typeface))
            return
        }
        handler.post(androidx.emoji2.text.j_2(callback, resultCode, 1))
    }

    fun loadConstraintSet(context: Context, parser: XmlResourceParser) {

        val set = ConstraintSetData()

        // Only the first attribute named id is handled, and the method returns right after storing
        // one set; without an id attribute nothing is stored.
        for (j in 0 until parser.attributeCount) {
            if ("id" == parser.getAttributeName(j)) {
                val idString = parser.getAttributeValue(j)
                // With a '/', the part after the first slash is looked up as an id resource in the
                // app's package; without one, the id starts as -1.
                var id = if (idString.contains("/")) {
                    val x = idString.indexOf('/')
                    context.resources.getIdentifier(idString.substring(x + 1), "id", context.packageName)
                } else {
                    -1
                }
                // Example: "@42" has no '/', so substring(1) gives 42. A one-character value keeps
                // -1, and a non-numeric rest throws NumberFormatException.
                if (id == -1) {
                    if (idString.length > 1) {
                        id = Integer.parseInt(idString.substring(1))
                    }
                }

                try {
                    var eventType = parser.eventType
                    var fill: ConstraintData? = null
                    // Reads events from the parser's current position until the document ends or
                    // the closing ConstraintSet tag is reached.
                    fill@ while (eventType != XmlPullParser.END_DOCUMENT) {
                        val cs: ConstraintData
                        when (eventType) {
                            XmlPullParser.START_DOCUMENT -> {
                                parser.name
                            }
                            // Constraint, Barrier and Guideline each start a fresh data object;
                            // the section tags that follow must come after one of them, otherwise
                            // they throw with the parser's line number.
                            XmlPullParser.START_TAG -> when (parser.name) {
                                "Constraint" -> fill = ConstraintSetData.fillFromAttributes(context, Xml.asAttributeSet(parser))
                                "Barrier" -> {
                                    fill = ConstraintSetData.fillFromAttributes(context, Xml.asAttributeSet(parser))
                                    fill.layout.helperType = 1
                                }
                                "Guideline" -> {
                                    fill = ConstraintSetData.fillFromAttributes(context, Xml.asAttributeSet(parser))
                                    fill.layout.isGuideline = true
                                }
                                "Transform" -> if (fill != null) {
                                    cs = fill
                                    cs.transform.load(context, Xml.asAttributeSet(parser))
                                } else {
                                    throw RuntimeException("XML parser error must be within a Constraint " + parser.lineNumber)
                                }
                                "PropertySet" -> if (fill != null) {
                                    cs = fill
                                    cs.propertySet.load(context, Xml.asAttributeSet(parser))
                                } else {
                                    throw RuntimeException("XML parser error must be within a Constraint " + parser.lineNumber)
                                }
                                "Motion" -> if (fill != null) {
                                    cs = fill
                                    cs.motion.load(context, Xml.asAttributeSet(parser))
                                } else {
                                    throw RuntimeException("XML parser error must be within a Constraint " + parser.lineNumber)
                                }
                                "Layout" -> if (fill != null) {
                                    cs = fill
                                    cs.layout.load(context, Xml.asAttributeSet(parser))
                                } else {
                                    throw RuntimeException("XML parser error must be within a Constraint " + parser.lineNumber)
                                }
                                "CustomAttribute" -> if (fill != null) {
                                    cs = fill
                                    CustomAttributes.parse(context, parser, cs.customAttributes)
                                } else {
                                    throw RuntimeException("XML parser error must be within a Constraint " + parser.lineNumber)
                                }
                            }
                            XmlPullParser.END_TAG -> {
                                val name = parser.name
                                if ("ConstraintSet" == name) {
                                    break@fill
                                }
                                // A closing Constraint, Guideline or Barrier stores the collected data
                                // under its view id and starts fresh.
                                if (name.equals("Constraint", ignoreCase = true) ||
                                    name.equals("Guideline", ignoreCase = true) ||
                                    name.equals("Barrier", ignoreCase = true)) {
                                    // The data is stored under the view id read from its own
                                    // attributes, and clearing it makes a stray section tag
                                    // afterwards throw.
                                    set.constraints[fill!!.viewId] = fill
                                    fill = null
                                }
                            }
                        }

                        eventType = parser.next()
                    }
                } catch (e: XmlPullParserException) {
                    // Parse and IO errors are only printed, and the set is still stored with
                    // whatever was collected up to that point.
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                (secondary as SparseArray<ConstraintSetData>).put(id, set)
                return
            }
        }
    }

    fun translateMatrix(matrix: FloatArray, x: Float, y: Float) {
        // The translation is built in the shared float buffer, which any previous contents are
        // cleared from first; it is then combined into matrix by f1_2.c.
        val temp = secondary as FloatArray
        MatrixOps.reset(temp)
        MatrixOps.translate(temp, x, y)
        f1_2.c(matrix, temp)
    }

    fun resolveAnnotationArgument(
        type: KotlinType,
        value: ArgumentValueProto,
        nameResolver: NameResolver
    ): ConstantValue {
        // The unsigned flag affects only BYTE, SHORT, INT and LONG; every other type ignores it.
        val flag = Flags.IS_UNSIGNED
            .get(value.flags)

        return when (value.type) {
            ValueType.BYTE -> {
                // Values arrive as a long and are narrowed by truncation; for example, intValue
                // 300 becomes the byte 44.
                val x = value.intValue.toInt().toByte()
                if (flag) UnsignedValue(x)
                else ByteValue(x)
            }

            ValueType.CHAR -> CharValue(value.intValue.toInt().toChar())

            ValueType.SHORT -> {
                val x = value.intValue.toInt().toShort()
                if (flag) UnsignedValue(x)
                else ShortValue(x)
            }

            ValueType.INT -> {
                val x = value.intValue.toInt()
                if (flag) UnsignedValue(x)
                else IntValue(x)
            }

            ValueType.LONG -> {
                val x = value.intValue
                if (flag) UnsignedValue(x)
                else LongValue(x)
            }

            ValueType.FLOAT -> PrimitiveValue(value.floatValue)
            ValueType.DOUBLE -> PrimitiveValue(value.doubleValue)
            // Any non-zero intValue is true.
            ValueType.BOOLEAN -> PrimitiveValue(value.intValue != 0L)
            ValueType.STRING -> StringValue(nameResolver.getString(value.stringValue))
            ValueType.CLASS ->
                ClassValue(
                    nameResolver.getClassId(value.classId), value.arrayDimensionCount)

            ValueType.ENUM ->
                EnumValue(
                    nameResolver.getClassId(value.classId),
                    nameResolver.getName(value.enumValueId))

            // Nested annotations go back through createAnnotation, so their own arguments are
            // resolved and validated the same way.
            ValueType.ANNOTATION ->
                AnnotationValue(
                    createAnnotation(value.annotation, nameResolver) as Any)
            ValueType.ARRAY -> {
                // Elements are resolved against the module's Any type, and only the resulting
                // array value carries the declared type; isValidArgument later checks each element
                // against the real element type.
                val list = value.arrayElements.map {
                    resolveAnnotationArgument((primary as ModuleDescriptor).builtIns().anyType(), it, nameResolver)
                }
                TypedArrayValue(list, type)
            }
            else -> throw IllegalStateException(("Unsupported annotation argument type: " +
                    "${value.type} (expected $type)").toString())
        }
    }

    /**
     * Recurses to the topmost View ancestor first, so ancestors' translations are applied before
     * this view's. Each level then adds its negated scroll, its offset, and its own matrix when
     * that is not the identity.
     */
    fun accumulateViewMatrix(view: View, matrix: FloatArray) {

        (view.parent)
            .run {
            if (this is View) {
                //Accumulate the parent of view.
                accumulateViewMatrix(this, matrix)
                //Translate -scrollX and -scrollY.
                translateMatrix(matrix, -view.scrollX.toFloat(), -view.scrollY.toFloat())
                //Translate left and top.
                translateMatrix(matrix, view.left.toFloat(), view.top.toFloat())
            } else {
                // At the top of the View chain, the window location is used instead of left and
                // top; it is written into the int pair held in primary.
                val location = primary as kotlin.IntArray
                view.getLocationInWindow(location)
                //Translate -scrollX and -scrollY.
                translateMatrix(matrix, -view.scrollX.toFloat(), -view.scrollY.toFloat())
                //Translate left and top.
                translateMatrix(matrix, location[0].toFloat(), location[1].toFloat())
            }

            val matrix_: Matrix = view.matrix
            // An identity matrix would change nothing, so it is skipped; here return exits
            // accumulateViewMatrix itself.
            if (matrix_.isIdentity) {
                return
            }
            // The view matrix is copied into the same scratch buffer translateMatrix uses, which
            // is safe only because the translations above have already finished.
            val temp = secondary as FloatArray
            MatrixOps.setFrom(temp, matrix_)
            f1_2.c(matrix, temp)
        }
    }

    /**
     * Splits a qualified name into its package segments, its class segments and whether it is local.
     */
    fun splitQualifiedName(id: Int): Triple<List<String>, List<String>, Boolean> {
        val pathSegments = LinkedList<String>()
        val segments = LinkedList<String>()
        var isLocal = false
        var currentId = id

        // Follows parent links up to -1 and prepends each name, so both lists come out outermost
        // first. For example, Entry(0) to Map(0) to collections(1) to kotlin(1) gives ([kotlin,
        // collections], [Map, Entry], false).
        while (currentId != -1) {
            val record = (secondary as QualifiedNameTable).names[currentId] as QualifiedNameProto
            val qualifiedName = (primary as StringTable).strings[record.shortName] as String
            // A record with a null kind throws NullPointerException, and an ordinal other than 0,
            // 1 or 2 throws.
            when (record.kind!!.ordinal) {
                0 -> segments.addFirst(qualifiedName)
                1 -> pathSegments.addFirst(qualifiedName)
                2 -> {
                    segments.addFirst(qualifiedName)
                    isLocal = true
                }
                else -> throw NoWhenBranchMatchedException()
            }
            currentId = record.parent
        }
        return Triple(pathSegments, segments, isLocal)
    }

    fun createNestedId(name: Name, _nameIndex: String): MethodAnnotationVisitor {
        // The name and the index are joined with no separator, for example "foo" and "0" give
        // "foo0", and the visitor is bound to this instance.
        val nestedClassIdentifier = name.asString().plus(_nameIndex)
        val nestedClassIdentifier2 = MemberSignature(nestedClassIdentifier)
        return MethodAnnotationVisitor(this, nestedClassIdentifier2)
    }

    fun writeFieldsUntil(i: Int, output: CodedOutput) {
        // Writes extension entries in iterator order while their field number is below i. It stops
        // at the first entry whose number is i or more and leaves it in secondary for the next
        // call, so later entries with lower numbers are not written.
        val iter = primary as Iterator<*>
        while (secondary != null &&
            ((secondary as Map.Entry<*, *>).key as FieldDescriptor).number < i) {
            val fd = (secondary as Map.Entry<*, *>).key as FieldDescriptor
            val value = (secondary as Map.Entry<*, *>).value

            val type = fd.type
            val number = fd.number
            // Repeated fields are written one tagged element at a time, not packed.
            if (fd.isRepeated) {
                for (element in value as List<*>) {
                    if (type === FieldType.GROUP) {
                        val messageLite = element as MessageLite
                        // Group fields use the protobuf start-group tag (wire type 3), then the
                        // message, then the end-group tag (wire type 4).
                        output.writeTag(number, 3)
                        messageLite.writeTo(output)
                        output.writeTag(number, 4)
                    } else {
                        output.writeTag(number, type.wireType)
                        FieldSet.writeElementNoTag(output, type, element)
                    }
                }
            } else if (type === FieldType.GROUP) {
                val messageLite = value as MessageLite
                output.writeTag(number, 3)
                messageLite.writeTo(output)
                output.writeTag(number, 4)
            } else {
                output.writeTag(number, type.wireType)
                FieldSet.writeElementNoTag(output, type, value)
            }

            // Advancing the cursor here keeps the invariant that secondary holds the next
            // unwritten entry. Example: with numbers 2, 5 and 9, a call with 6 writes 2 and 5 and
            // stops at 9, and a call with 10 writes 9 and leaves null.
            if (iter.hasNext()) secondary = iter.next() as Map.Entry<*, *>
            else secondary = null
        }
    }

    fun resolveIndex(context: Context, block: ApiClient): Int {
        Preconditions.checkNotNull(context)
        Preconditions.checkNotNull(block)

        // The client's minimum version is the cache key, and -1 in the cache means no result is
        // stored for it yet.
        val key = block.minApkVersion()
        val ordinal = primary as SparseIntArray
        val keysSnapshot = synchronized(ordinal) {
            ordinal.get(key, -1) }
        if (keysSnapshot != -1) {
            return keysSnapshot
        }

        val keysSnapshot2 = primary as SparseIntArray
        // The lock is released between the lookup and this block, so two threads may both compute
        // the same key; the later put wins.
        synchronized(keysSnapshot2) {
            var keyBeforeBlock = 0
            var index = 0
            while (true) {
                if (index >= keysSnapshot2.size()) {
                    keyBeforeBlock = -1
                    break
                }
                val keyAt = keysSnapshot2.keyAt(index)
                // A stored 0 for any larger key is reused as 0 without asking the checker.
                // Example: the cache holds {20:0} and key 15 returns 0; the cache holds {10:0} and
                // key 15 goes to the checker.
                if (keyAt > key && keysSnapshot2.get(keyAt) == 0) {
                    break
                }
                index++
            }

            if (keyBeforeBlock == -1) {
                keyBeforeBlock = (secondary as AvailabilityChecker).availabilityCode(context, key)
            }

            // Every result is cached under the key, including one inferred from a larger key.
            keysSnapshot2.put(key, keyBeforeBlock)
            return keyBeforeBlock
        }
    }
}
