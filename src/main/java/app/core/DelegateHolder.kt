/*
 * Packs many unrelated roles into one class: every constructor sets kind and stores its
 * collaborators in the untyped slots first to fourth, and each instance method casts those slots
 * back to the types its role's constructor put there, so a method only works on an instance built
 * by the matching constructor. Roles include snackbar timeout scheduling behind a lock and a
 * main-looper Handler, centering snap for a RecyclerView, ViewPager2 page changes with their
 * accessibility actions, chained variable scopes for an interpreter, annotation argument
 * collection, class-proto lookup, a Bundle persisted as JSON in SharedPreferences, SystemIdInfo
 * queries, node-tree rendering into a spannable output and segment decryption. Several roles cache
 * derived objects back into free slots, such as the snap helpers in third and fourth or the
 * decoded Bundle in third. Some roles need a set call order, such as initialize before
 * decryptSegment.
 */
package app.core

import accessibility.AccessibilityAction
import actionmode.ActionModeCallback
import actionmode.ActionModeWrapper
import actionmode.SupportActionMode
import actions.MultiAction
import analytics.AnalyticsHost
import analytics.Flags
import app.measurement.PreferenceStore
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Typeface
import android.net.Uri
import android.os.BaseBundle
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.SparseArray
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.Scroller
import androidx.emoji2.text.w_2
import androidx.lifecycle.c1_2
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.g0
import androidx.recyclerview.widget.l0_2
import androidx.recyclerview.widget.m1_2
import androidx.recyclerview.widget.y0_2
import androidx.viewpager2.widget.ViewPager2
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkDatabase_Impl
import annotations.AnnotationArgumentsCollector
import arrays.CompactArray
import arrays.CompactMap
import arrays.SparseContainer
import callbacks.ContextCallback
import checks.Checks
import collections.CollectionsHelper
import collections.IterablesHelper
import collections.MapsHelper
import com.google.android.gms.internal.measurement.UiUtils
import com.google.android.gms.internal.measurement.d1_2
import com.google.android.gms.internal.measurement.d_2
import com.google.android.gms.internal.measurement.f_2
import com.google.android.gms.internal.measurement.ViewGeometry
import com.google.android.gms.internal.measurement.l8_2
import com.google.android.gms.internal.measurement.m_2
import com.google.android.gms.internal.measurement.n_2
import com.google.android.gms.internal.measurement.o_2
import com.google.android.gms.internal.measurement.q9_2
import com.google.android.gms.internal.measurement.r5_2
import com.google.android.gms.internal.measurement.t_2
import com.google.android.gms.internal.measurement.w3_2
import com.google.android.gms.internal.measurement.ResourceUtils
import com.quaranix.postit.R
import com.quaranix.postit.feature.noteeditor.PopupButton
import com.quaranix.postit.feature.widget.note.favorites.NoteWidgetFavoritesPickerFragment
import config.DefaultConfig
import constants.AnnotationValue
import constants.ClassLiteralValue
import constants.ClassLiteralWrapper
import constants.KClassValue
import app.annotations.values.TypedArrayValue
import cursors.CursorIndex
import dbquery.DbQueries
import app.cards.query.ClassData
import deserialization.ClassDataFinder
import deserialization.ClassSourceLookup
import deserialization.DeserializationComponents
import deserialized.DeserializedClass
import descriptors.AnnotationDescriptor
import export.CaptureExportItem
import export.NoteContentExportItem
import exporting.ContentExporter
import factories.SpanFactory
import flatbuffers.MetadataList
import functions.NullaryFunction
import functions.UnaryFunction
import handlers.HolderCallback
import app.constant.AnnotationArgumentVisitor
import app.constant.AnnotationArrayArgumentVisitor
import app.constant.AnnotationVisitor
import app.constant.MemberSignature
import lazyref.LazyRef
import loader.SharedLoader
import lookup.ParameterLookup
import markdown.RenderHooks
import menu.DismissHandler
import menu.MenuAdapter
import menu.MenuItemAdapter
import menu.MenuModel
import menu.MenuPopup
import menuitems.MenuItemContract
import metadata.NameResolver
import model.ClassDescriptor
import model.ScopeOwner
import model.SourceElements
import modifiers.ObservedTarget
import modifiers.ObserverCallbacks
import names.ClassIdentifier
import names.SimpleName
import nodes.Node
import notes.ActionCommand
import notes.NoteRepository
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import parameters.ValueParameterImpl
import popup.MenuCallbackHandler
import proto.ClassProto
import proto.EnumEntryProto
import proto.PackageFragment
import render.NodeHandler
import render.RenderConfig
import render.SpannableOutput
import resolve.NameResolverUtil
import scopes.ScopeChecks
import sink.DataSink
import snackbar.SnackbarCallback
import snackbar.SnackbarDispatcher
import snackbar.SnackbarRecord
import snackbar.TimeoutCallback
import source.SourceElement
import spacing.InsetValues
import statements.StatementConverter
import storage.LazyValue
import streaming.AesGcmHkdfStreaming
import streaming.EngineFactory
import streaming.SegmentDecrypter
import thumbnails.ThumbnailSize
import typeresolve.ResolutionContext
import typeresolve.TypeParameterResolver
import util.ListUtil
import validation.Validation
import versions.BinaryVersion
import viewcompat.OnApplyInsetsListener
import viewcompat.ViewCompatHelper
import viewcompat.WindowInsetsState
import java.io.FileNotFoundException
import java.io.IOException
import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.util.Arrays
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Shared holder whose [kind] selects the role the instance plays; the meaning of
 * [first], [second], [third] and [fourth] depends on that role.
 */
@Suppress("UNCHECKED_CAST")
class DelegateHolder : ClassDataFinder, ActionModeCallback, AnnotationVisitor, AnnotationArgumentVisitor,
    AnnotationArrayArgumentVisitor, OnApplyInsetsListener, SegmentDecrypter {
    /**
     * Holds the primary collaborator of a role, for example the WorkDatabase_Impl for kind 0, the
     * parent scope for kind 8, the lock object for kind 29, the attached RecyclerView for the snap
     * role, or the SecretKeySpec once initialize has run.
     */
    @JvmField
    var first: Any? = null

    /**
     * Examples of its contents: the insert adapter for kind 0, the interpreter for kind 8, the
     * main-looper Handler for kind 29, the scroll listener for the snap role, the fallback empty
     * Bundle for kind 26 and the Cipher after initialize.
     */
    @JvmField
    var second: Any? = null

    /**
     * Often a cache or the current state: the vertical snap helper, the current SnackbarRecord,
     * the decoded persisted Bundle, the local variable map of a scope, the renderer's output, or
     * the 7 bytes read from a stream header.
     */
    @JvmField
    var third: Any? = null

    /**
     * Often the owning object of a role, such as the ViewPager2, PreferenceStore,
     * DeserializedClass or AesGcmHkdfStreaming, but also the horizontal snap helper, the pending
     * SnackbarRecord and the map whose keys block assignment in a scope.
     */
    @JvmField
    var fourth: Any? = null

    /**
     * Set by each constructor; visitEnd branches on it, with 19 and 20 taking their own paths and
     * any other value taking the array-argument path, and the int constructor uses it to pick the
     * initial slot contents.
     */
    @JvmField
    var kind: Int = 0

    companion object {
        /**
         * Backing field for obtain; it stays null until the first obtain call.
         */
        @JvmField
        var sInstance: DelegateHolder? = null

        /**
         * Returns the one kind 29 holder, creating it on first use; later calls get the same
         * instance and so share its lock, Handler and current and pending records.
         */
        @JvmStatic
        fun obtain(): DelegateHolder {
            if (sInstance == null) {
                sInstance = DelegateHolder(29)
            }
            return sInstance!!
        }

        /**
         * Signed offset of the child's midpoint from the helper's midpoint: childCenter is
         * e(child) plus half of c(child), and the reference is k() plus half of l(). For e = 100,
         * c = 50, k = 0 and l = 200 the result is 125 − 100 = 25; a negative result means the
         * child's midpoint lies at a lower coordinate than the reference.
         */
        @JvmStatic
        fun distanceToCenter(child: View, helper: androidx.emoji2.text.g): Int {
            val childStart = helper.e(child)
            val childCenter = helper.c(child) / 2 + childStart
            val startAfterPadding = helper.k()
            return childCenter - (helper.l() / 2 + startAfterPadding)
        }

        /**
         * Scans every child given by v() and u(i), measuring each midpoint against the same center
         * formula as distanceToCenter but in absolute value, and keeps the smallest. The strict
         * comparison means the earlier child wins a tie; with no children the result is null.
         */
        @JvmStatic
        fun findCenterChild(layoutManager: y0_2, helper: androidx.emoji2.text.g): View? {
            val childCount = layoutManager.v()
            var closestChild: View? = null
            if (childCount == 0) {
                return null
            }
            val startAfterPadding = helper.k()
            val center = helper.l() / 2 + startAfterPadding
            var closestDistance = Int.MAX_VALUE
            for (i in 0 until childCount) {
                val child = layoutManager.u(i)
                val childStart = helper.e(child)
                val distance = Math.abs(helper.c(child) / 2 + childStart - center)
                if (distance < closestDistance) {
                    closestChild = child
                    closestDistance = distance
                }
            }
            return closestChild
        }
    }

    /**
     * Stores the five arguments as given without any checks; roles built this way, such as the
     * insets listener or the exporter, depend on the caller putting the right object in each slot.
     */
    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, kind: Int) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
    }

    /**
     * Builds the roles that need only a kind: 6 gets four empty containers, 7 an interpreter with
     * a root scope, 17 nothing, 29 the snackbar lock and Handler, and any other value the snap
     * role with its scroll listener in second.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            6 -> {
                first = CompactArray(0, 0)
                second = SparseArray<Any?>()
                third = SparseContainer()
                fourth = CompactArray(0, 0)
            }
            7 -> {
                val interpreter = t_2(0)
                first = interpreter
                // The root scope has no parent, so a lookup that reaches it and misses makes
                // resolveVariable throw.
                val root = DelegateHolder(null, interpreter)
                third = root
                // second is a child of the root, so new names assigned through it stay local while
                // the root's names, such as require, stay visible through the parent chain.
                second = root.createChild()
                val registry = r5_2(1)
                fourth = registry
                // require is defined in the root, so any scope created below it can resolve the
                // name unless a scope shadows it with setLocal.
                root.assignVariable("require", q9_2(registry))
                (registry.o as HashMap<Any?, Any?>)["internal.platform"] = d1_2.a
                root.assignVariable("runtime.counter", com.google.android.gms.internal.measurement.g(0.0))
            }
            17 -> {
            }
            29 -> {
                // Plain Object that cancelPending and resumeCallback lock on.
                first = Any()
                // Timeout messages carry the SnackbarRecord as obj, so
                // removeCallbacksAndMessages(record) clears one record's timeouts without touching
                // others; TimeoutCallback handles them on the main looper's thread.
                second = Handler(Looper.getMainLooper(), TimeoutCallback(this))
            }
            else -> {
                // Any kind not listed above becomes the snap role; first stays null until
                // attachToRecyclerView is called.
                second = m1_2(this)
            }
        }
    }

    /**
     * Kind 26: key names the SharedPreferences entry and must be non-empty; second holds an empty
     * Bundle used when nothing can be loaded, and third, the cache, starts null.
     */
    constructor(store: PreferenceStore, key: String) {
        kind = 26
        fourth = store
        Validation.checkNotEmpty(key)
        first = key
        second = Bundle()
    }

    /**
     * Kind 8 scope: third maps local names to values, the keys of fourth block assignment in this
     * scope, first is the enclosing scope or null for a root, and second is the interpreter shared
     * with child scopes.
     */
    constructor(parent: DelegateHolder?, interpreter: t_2?) {
        kind = 8
        third = HashMap<Any?, Any?>()
        fourth = HashMap<Any?, Any?>()
        first = parent
        second = interpreter
    }

    /**
     * Kind 28 stores a loader built from owner plus three observer callbacks; observeReads
     * forwards to the loader in first.
     */
    constructor(owner: androidx.compose.ui.platform.q_2) {
        kind = 28
        first = SharedLoader(owner)
        second = ObserverCallbacks.commitObserver
        third = ObserverCallbacks.measureObserver
        fourth = ObserverCallbacks.layoutObserver
    }

    /**
     * Kind 10 indexes the fragment's class protos by class id once, so findClassData is a single
     * map lookup.
     */
    constructor(packageFragment: PackageFragment, nameResolver: StateHolder, version: BinaryVersion, sourceLookup: ClassSourceLookup) {
        this.kind = 10
        first = nameResolver
        second = version
        third = sourceLookup
        val classes = packageFragment.classList
        // Sizes the map for the class count but never below 16, so an empty class list still gets
        // capacity 16.
        val expectedSize = MapsHelper.mapCapacity(IterablesHelper.collectionSizeOrDefault(classes, 10))
        val capacity = if (expectedSize < 16) 16 else expectedSize
        val classesById: MutableMap<Any?, Any?> = LinkedHashMap(capacity)
        for (element in classes) {
            val classProto = element as ClassProto
            // Ids are resolved through the resolver in first; if two protos resolve to the same id
            // the later one replaces the earlier, keeping the position of the first insertion.
            classesById[NameResolverUtil.classIdOf(first as StateHolder, classProto.fqName)] = element
        }
        fourth = classesById
    }

    /**
     * Kind 0 wires the insert adapter and two prepared queries to the same database;
     * getSystemIdInfo and insertSystemIdInfo read first and second.
     */
    constructor(database: WorkDatabase_Impl) {
        kind = 0
        first = database
        second = EntityInsertAdapter(database, false, 2)
        third = PreparedQuery(database, 0)
        fourth = PreparedQuery(database, 1)
    }

    /**
     * Kind 12: handlers is keyed by node class and drives dispatchVisit, while output receives
     * appended text and spans.
     */
    constructor(renderProps: c1_2, config: RenderConfig, output: SpannableOutput, handlers: Map<*, *>, hooks: RenderHooks) {
        kind = 12
        first = renderProps
        second = config
        third = output
        fourth = handlers
    }

    /**
     * Kind 1 reads the flatbuffer metadata list: second receives two chars per entry and third, a
     * w_2 built with 1024, receives every entry through a(metadata, 0, length − 1).
     */
    constructor(typeface: Typeface, metadataList: MetadataList) {
        kind = 1
        fourth = typeface
        first = metadataList
        third = w_2(1024)
        // Flatbuffer vector read: offset(6) gives the field offset, or 0 when the field is absent;
        // otherwise the int at that position is a relative offset to the vector, whose first int
        // is its element count.
        val listOffset = metadataList.offset(6)
        val listLength: Int
        if (listOffset != 0) {
            val position = listOffset + metadataList.position
            val vectorStart = metadataList.buffer.getInt(position) + position
            listLength = metadataList.buffer.getInt(vectorStart)
        } else {
            listLength = 0
        }
        // Two chars per entry leave room for a supplementary code point; the count is read again
        // below by the same steps and gives the same value.
        second = CharArray(listLength * 2)
        val countOffset = metadataList.offset(6)
        val count: Int
        if (countOffset != 0) {
            val position = countOffset + metadataList.position
            val vectorStart = metadataList.buffer.getInt(position) + position
            count = metadataList.buffer.getInt(vectorStart)
        } else {
            count = 0
        }
        for (i in 0 until count) {
            val metadata = androidx.emoji2.text.z_2(this, i)
            val item = metadata.b()
            val idOffset = item.offset(4)
            // Writes the entry's field at offset 4, or 0 when absent, at index i * 2;
            // Character.toChars writes two chars for a supplementary code point and one otherwise,
            // leaving the second slot as it was.
            Character.toChars(if (idOffset != 0) item.buffer.getInt(idOffset + item.position) else 0, second as CharArray, i * 2)
            val codepointsItem = metadata.b()
            val codepointsOffset = codepointsItem.offset(16)
            val codepointsLength: Int
            if (codepointsOffset != 0) {
                val position = codepointsOffset + codepointsItem.position
                val vectorStart = codepointsItem.buffer.getInt(position) + position
                codepointsLength = codepointsItem.buffer.getInt(vectorStart)
            } else {
                codepointsLength = 0
            }
            // An entry whose field-16 vector is empty or absent fails this check before anything
            // is added to third.
            Checks.checkArgument("invalid metadata codepoint length", codepointsLength > 0)
            val root = third as w_2
            val lengthItem = metadata.b()
            val lengthOffset = lengthItem.offset(16)
            val length: Int
            if (lengthOffset != 0) {
                val position = lengthOffset + lengthItem.position
                val vectorStart = lengthItem.buffer.getInt(position) + position
                length = lengthItem.buffer.getInt(vectorStart)
            } else {
                length = 0
            }
            // The vector length checked above becomes the last index, so an entry of length 3
            // covers indices 0 to 2.
            root.a(metadata, 0, length - 1)
        }
    }

    /**
     * Kind 22: menu callbacks and popup dismissal both route back to this holder through the
     * handlers built with this; the popup is anchored to anchor and uses gravity 48.
     */
    constructor(context: Context, anchor: PopupButton) {
        kind = 22
        val menu = MenuModel(context)
        first = menu
        menu.callback = MenuCallbackHandler(4, this)
        val popup = MenuPopup(context, menu, anchor, false, R.attr.popupMenuStyle, 0)
        second = popup
        popup.gravity = 48
        popup.onDismissListener = DismissHandler(1, this)
    }

    /**
     * Kind 19 collects annotations for one member: second receives them, and storage, kept in both
     * third and fourth, receives the list under signature in visitEnd.
     */
    constructor(storage: StateHolder, signature: MemberSignature) {
        kind = 19
        fourth = storage
        kind = 19
        third = storage
        first = signature
        second = ArrayList<Any?>()
    }

    /**
     * Kind 5 builds the ResolverScope over this holder and typeParameterResolver during
     * construction, so fourth is set as soon as the constructor returns.
     */
    constructor(context: ResolutionContext, typeParameterResolver: TypeParameterResolver, lazyValue: LazyRef) {
        kind = 5
        first = context
        second = typeParameterResolver
        third = lazyValue
        fourth = ResolverScope(this, typeParameterResolver)
    }

    /**
     * Kind 3 keeps the application context of context rather than context itself, along with
     * DefaultConfig.DEFAULT.
     */
    constructor(context: Context) {
        kind = 3
        first = context.applicationContext
        second = DefaultConfig.DEFAULT
        third = null
        fourth = g0(true, true, true, 4)
    }

    /**
     * Kind 18 adapts a platform ActionMode.Callback: third caches one ActionModeWrapper per
     * support mode and fourth one MenuAdapter per menu, so repeated callbacks hand the same
     * wrappers to callback.
     */
    constructor(context: Context, callback: ActionMode.Callback) {
        kind = 18
        second = context
        first = callback
        third = ArrayList<Any?>()
        fourth = CompactMap()
    }

    /**
     * Kind 21 gathers the elements of one array argument, named name, into first until visitEnd.
     */
    constructor(loader: SharedLoader, name: SimpleName?, collector: AnnotationArgumentsCollector) {
        kind = 21
        second = loader
        third = name
        fourth = collector
        first = ArrayList<Any?>()
    }

    /**
     * Kind 20 handles an annotation nested in an array: first and second both hold collector so
     * the forwarding visitor methods reach it, parent is the kind 21 holder and annotations
     * receives the result.
     */
    constructor(collector: AnnotationArgumentsCollector, parent: DelegateHolder, annotations: ArrayList<*>) {
        kind = 20
        second = collector
        third = parent
        fourth = annotations
        first = collector
    }

    /**
     * Kind 27 stores only the streaming parameters; the key, Cipher and header bytes are filled in
     * by initialize.
     */
    constructor(streaming: AesGcmHkdfStreaming) {
        kind = 27
        fourth = streaming
    }

    /**
     * Kind 14 maps each enum entry's resolved name to its proto, then builds a memoized function
     * in second and a LazyValue in third from the owner's storage manager.
     */
    constructor(owner: DeserializedClass) {
        this.kind = 14
        fourth = owner
        val entries = owner.classProto.enumEntryList
        val expectedSize = MapsHelper.mapCapacity(IterablesHelper.collectionSizeOrDefault(entries, 10))
        val capacity = if (expectedSize < 16) 16 else expectedSize
        val entriesByName: MutableMap<Any?, Any?> = LinkedHashMap(capacity)
        for (element in entries) {
            val entry = element as EnumEntryProto
            // When two entries resolve to the same name, the last proto wins while keeping the
            // position of the first.
            entriesByName[NameResolverUtil.nameOf(owner.context.nameResolver as NameResolver, entry.name)] = element
        }
        first = entriesByName
        val ownerClass = fourth as DeserializedClass
        second = (ownerClass.context.components as DeserializationComponents).storageManager.createMemoizedFunction(ContextCallback(this, 8, ownerClass))
        val storageManager = ((fourth as DeserializedClass).context.components as DeserializationComponents).storageManager
        val computation = HolderCallback(5, this)
        third = LazyValue(storageManager, computation)
    }

    /**
     * Kind 16: first and second are the commands that updateAccessibilityActions attaches as the
     * forward and back page actions.
     */
    constructor(pager: ViewPager2) {
        kind = 16
        fourth = pager
        first = ActionCommand(20, this)
        second = MultiAction(28, this)
    }

    /**
     * Looks up the SystemIdInfo row for one work id and generation; with no match it returns null,
     * and with several rows only the first is read.
     */
    fun getSystemIdInfo(id: WorkGenerationalId): SystemIdInfo? {
        val workSpecId = id.workSpecId
        val generation = id.generation
        val database: WorkDatabase = first as WorkDatabase_Impl
        val query = SqlQuery.acquire(2, "SELECT * FROM SystemIdInfo WHERE work_spec_id=? AND generation=?")
        // A null workSpecId is bound as SQL NULL, and work_spec_id = NULL matches no row in SQL,
        // so the result is then null.
        if (workSpecId == null) {
            query.bindNull(1)
        } else {
            query.bindString(1, workSpecId)
        }
        query.bindLong(2, generation.toLong())
        database.b()
        val cursor = DbQueries.query(database, query, false)
        val info: SystemIdInfo?
        try {
            val workSpecIdColumn = CursorIndex.columnIndexOrThrow(cursor, "work_spec_id")
            val generationColumn = CursorIndex.columnIndexOrThrow(cursor, "generation")
            val systemIdColumn = CursorIndex.columnIndexOrThrow(cursor, "system_id")
            var result: SystemIdInfo? = null
            if (cursor.moveToFirst()) {
                val storedWorkSpecId = if (!cursor.isNull(workSpecIdColumn)) cursor.getString(workSpecIdColumn) else null
                val storedGeneration = cursor.getInt(generationColumn)
                val systemId = cursor.getInt(systemIdColumn)
                result = SystemIdInfo(storedWorkSpecId, storedGeneration, systemId)
            }
            info = result
        } finally {
            // Runs whether the read succeeds or throws, so the cursor is closed and the query
            // released before any exception leaves the method.
            cursor.close()
            query.release()
        }
        return info
    }

    /**
     * Reuses the l0_2 cached in third while its b is this same layoutManager; a different manager
     * gets a new l0_2 built with 1, which replaces the cache.
     */
    fun getVerticalHelper(layoutManager: y0_2): androidx.emoji2.text.g {
        val helper: androidx.emoji2.text.g? = third as l0_2?
        if (helper == null || helper.b !== layoutManager) {
            third = l0_2(layoutManager, 1)
        }
        return third as l0_2
    }

    /**
     * The insert sits between c() and k(): p() runs only after insert returns normally, and k()
     * sits in finally so it also runs when insert throws.
     */
    fun insertSystemIdInfo(info: SystemIdInfo) {
        val database: WorkDatabase = first as WorkDatabase_Impl
        database.b()
        database.c()
        try {
            (second as EntityInsertAdapter).insert(info)
            database.p()
        } finally {
            database.k()
        }
    }

    /**
     * True only when a current record exists and its callback reference yields this exact callback
     * object; a null callback never matches. cancelPending and resumeCallback call it while
     * holding the monitor of first.
     */
    fun isCurrent(callback: SnackbarCallback?): Boolean {
        val record = third as SnackbarRecord?
        return record != null && callback != null && record.callback.get() === callback
    }

    /**
     * Pads first using the base padding in second combined with insets.impl.getInsets(15), then
     * lets the fragment in fourth adjust the list in third; the insets are returned as received.
     */
    override fun onApplyInsets(view: View, insets: WindowInsetsState): WindowInsetsState {
        val recycler = first as RecyclerView
        val basePadding = second as InsetValues
        val systemInsets = insets.impl.getInsets(15)!!
        ViewGeometry.setPaddingFromInsets(recycler, InsetValues.combine(basePadding, systemInsets), true, false, true, true)
        NoteWidgetFavoritesPickerFragment.applyListInsets(third as RecyclerView, fourth as NoteWidgetFavoritesPickerFragment)
        return insets
    }

    /**
     * Kind 20 forwards this and the other argument-visitor calls unchanged to the collector in
     * first.
     */
    override fun visitNestedAnnotation(classId: ClassIdentifier, name: SimpleName?): AnnotationArgumentVisitor? =
        (first as AnnotationArgumentsCollector).visitNestedAnnotation(classId, name)

    /**
     * True when second equals scope here or in any ancestor reached through first; the walk ends
     * with false at a holder whose first is null.
     */
    fun containsScope(scope: ScopeOwner): Boolean {
        if ((second as ScopeOwner) != scope) {
            val parent = first as DelegateHolder?
            if (if (parent != null) !parent.containsScope(scope) else true) {
                return false
            }
        }
        return true
    }

    fun outputLength(): Int = (third as SpannableOutput).builder.length

    /**
     * Kind 28: passes the arguments straight to the loader in first.
     */
    fun observeReads(target: ObservedTarget, onChanged: UnaryFunction, block: NullaryFunction) {
        (first as SharedLoader).observeReads(target, onChanged, block)
    }

    /**
     * Under the lock in first, pauses the current record: removing its queued timeout stops it
     * from firing until resumeCallback schedules a new one. A callback that is not current, or a
     * record already paused, changes nothing.
     */
    fun cancelPending(callback: SnackbarCallback?) {
        synchronized(first!!) {
            if (isCurrent(callback)) {
                val record = third as SnackbarRecord
                if (!record.paused) {
                    record.paused = true
                    (second as Handler).removeCallbacksAndMessages(record)
                }
            }
        }
    }

    override fun visitClassLiteral(name: SimpleName?, value: ClassLiteralValue) {
        (first as AnnotationArgumentsCollector).visitClassLiteral(name, value)
    }

    /**
     * Under the same lock, unpauses the current record and schedules a full new timeout; the delay
     * restarts from the whole duration rather than from where the pause began.
     */
    fun resumeCallback(callback: SnackbarCallback?) {
        synchronized(first!!) {
            if (isCurrent(callback)) {
                val record = third as SnackbarRecord
                if (record.paused) {
                    record.paused = false
                    scheduleTimeout(record)
                }
            }
        }
    }

    /**
     * Durations: −2 schedules nothing, −1 becomes 1500 ms, any other value ≤ 0 becomes 2750 ms,
     * and positive values are used as given. Earlier messages for the record are removed first, so
     * this method leaves at most one timeout per record queued; for example duration 0 posts
     * message 0 with the record after 2750 ms.
     */
    fun scheduleTimeout(record: SnackbarRecord) {
        val handler = second as Handler
        var duration = record.duration
        if (duration == -2) {
            return
        }
        if (duration <= 0) {
            duration = if (duration == -1) 1500 else 2750
        }
        handler.removeCallbacksAndMessages(record)
        handler.sendMessageDelayed(Message.obtain(handler, 0, record), duration.toLong())
    }

    /**
     * Acts only when pager.C is true. Without an adapter, and with v not −1, the request is stored
     * in v, raised to at least 0. With items, item is clamped to 0..itemCount−1, so item 9 with 5
     * items targets 4. An empty adapter, or an unchanged target, leaves everything as is,
     * returning early when z.state is 0.
     */
    fun setCurrentPage(item: Int) {
        val pager = fourth as ViewPager2
        if (pager.C) {
            val adapter = pager.x.z
            if (adapter == null) {
                if (pager.v != -1) {
                    pager.v = Math.max(item, 0)
                    return
                }
            } else if (adapter.itemCount > 0) {
                val target = Math.min(Math.max(item, 0), adapter.itemCount - 1)
                val current = pager.r
                if (target == current && pager.z.state == 0) {
                    return
                }
                if (target != current) {
                    // previous starts as the old page and, while z.state is not 0, becomes
                    // position plus offset from the tracker's scroll values, so the distance test
                    // below measures from where the pager actually is.
                    var previous = current.toDouble()
                    pager.r = target
                    pager.E.updateAccessibilityActions()
                    val tracker = pager.z
                    if (tracker.state != 0) {
                        tracker.updateScrollValues()
                        val values = tracker.scrollValues
                        previous = values.position.toDouble() + values.offset
                    }
                    val scrollTracker = pager.z
                    scrollTracker.mode = 2
                    // onPageSelected fires only when the tracker's target changes, so repeated
                    // requests for the same target do not notify twice.
                    val hasNewTarget = scrollTracker.target != target
                    scrollTracker.target = target
                    scrollTracker.dispatchStateChanged(2)
                    if (hasNewTarget) {
                        val callback = scrollTracker.callback
                        if (callback != null) {
                            callback.onPageSelected(target)
                        }
                    }
                    val targetPosition = target.toDouble()
                    // Far jumps first snap close to the target, then smooth scroll the rest.
                    if (Math.abs(targetPosition - previous) > 3.0) {
                        // From page 0 to 10 the distance 10 exceeds 3, so b0(7) runs and a j_2 for
                        // 10 is posted; from 10 to 0 b0(3) runs. From 0 to 2 the distance is
                        // within 3 and g0(2) is called instead.
                        pager.x.b0(if (targetPosition > previous) target - 3 else target + 3)
                        val recycler = pager.x
                        recycler.post(androidx.emoji2.text.j_2(target, recycler))
                        return
                    }
                    pager.x.g0(target)
                }
            }
        }
    }

    /**
     * Looks up a SpanFactory by the node's exact class in the payload map of renderProps.s, and
     * does nothing when there is none. Otherwise the span runs from start to the current output
     * length, and only when start lies in 0 until that length, so an empty range adds no span.
     */
    fun applySpanAt(node: Node, start: Int) {
        val nodeClass = node.javaClass
        val renderProps = first as c1_2
        val factory = ((renderProps.s as MultiAction).payload as Map<*, *>)[nodeClass] as SpanFactory?
        if (factory != null) {
            val span = factory.createSpan(renderProps, second as RenderConfig)
            val output = third as SpannableOutput
            val builder = output.builder
            val length = builder.length
            val currentLength = builder.length
            if (length > start && start >= 0 && length <= currentLength) {
                SpannableOutput.setSpans(output, span, start, length)
            }
        }
    }

    /**
     * Promotes the pending record in fourth to current and posts message 0 with the callback's
     * token to SnackbarDispatcher.handler; if the callback is no longer available, the current
     * slot is cleared again, and with no pending record nothing changes.
     */
    fun dispatchPendingCallback() {
        val next = fourth as SnackbarRecord?
        if (next != null) {
            third = next
            fourth = null
            val callback = next.callback.get() as SnackbarCallback?
            if (callback != null) {
                val handler = SnackbarDispatcher.handler
                handler.sendMessage(handler.obtainMessage(0, callback.token))
                return
            }
            third = null
        }
    }

    /**
     * Scrolls the attached recycler by the distance from the snap view to its target through
     * f0(dx, dy, false); it does nothing when no recycler is attached, when A is null, when there
     * is no snap view or when both distances are 0.
     */
    fun computeSpanLayout() {
        val recycler = first as RecyclerView?
        if (recycler != null) {
            val layoutManager = recycler.A
            if (layoutManager != null) {
                val snapView = findSnapView(layoutManager)
                if (snapView != null) {
                    val snapDistance = calculateDistanceToFinalSnap(layoutManager, snapView)
                    val dx = snapDistance[0]
                    if (dx != 0 || snapDistance[1] != 0) {
                        (first as RecyclerView).f0(dx, snapDistance[1], false)
                        return
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the pager's page actions from scratch: all four page action ids are removed first
     * so stale actions do not remain, then forward and back actions are added by orientation and
     * position. With 5 items, page 0 gets only forward, page 4 only back and page 2 both.
     */
    fun updateAccessibilityActions() {
        val pageBackCommand = second as MultiAction
        val pageForwardCommand = first as ActionCommand
        val pager = fourth as ViewPager2
        var backActionId = android.R.id.accessibilityActionPageLeft
        ViewCompatHelper.removeActionWithId(pager, android.R.id.accessibilityActionPageLeft)
        var rightToLeft = false
        ViewCompatHelper.notifyAccessibilityStateChanged(pager, 0)
        ViewCompatHelper.removeActionWithId(pager, android.R.id.accessibilityActionPageRight)
        ViewCompatHelper.notifyAccessibilityStateChanged(pager, 0)
        ViewCompatHelper.removeActionWithId(pager, android.R.id.accessibilityActionPageUp)
        ViewCompatHelper.notifyAccessibilityStateChanged(pager, 0)
        ViewCompatHelper.removeActionWithId(pager, android.R.id.accessibilityActionPageDown)
        ViewCompatHelper.notifyAccessibilityStateChanged(pager, 0)
        val adapter = pager.x.z
        if (adapter != null) {
            val itemCount = adapter.itemCount
            if (itemCount != 0 && pager.C) {
                val layoutManager = pager.u
                // When layoutManager.p is 0 the left and right ids are used, otherwise down and
                // up; when z() returns 1 the left and right ids swap, so forward becomes page
                // left.
                if (layoutManager.p == 0) {
                    if (layoutManager.z() == 1) {
                        rightToLeft = true
                    }
                    val forwardActionId = if (rightToLeft) android.R.id.accessibilityActionPageLeft
                    else android.R.id.accessibilityActionPageRight
                    if (rightToLeft) {
                        backActionId = android.R.id.accessibilityActionPageRight
                    }
                    if (pager.r < itemCount - 1) {
                        ViewCompatHelper.addAccessibilityAction(pager, AccessibilityAction(forwardActionId, null as String?), pageForwardCommand)
                    }
                    if (pager.r > 0) {
                        ViewCompatHelper.addAccessibilityAction(pager, AccessibilityAction(backActionId, null as String?), pageBackCommand)
                        return
                    }
                } else {
                    if (pager.r < itemCount - 1) {
                        ViewCompatHelper.addAccessibilityAction(pager, AccessibilityAction(android.R.id.accessibilityActionPageDown, null as String?), pageForwardCommand)
                    }
                    if (pager.r > 0) {
                        ViewCompatHelper.addAccessibilityAction(pager, AccessibilityAction(android.R.id.accessibilityActionPageUp, null as String?), pageBackCommand)
                    }
                }
            }
        }
    }

    /**
     * Matches the exact class only: a node whose class has no handler, including a subclass of a
     * handled class, falls back to visiting its children.
     */
    fun dispatchVisit(node: Node) {
        val handler = (fourth as Map<*, *>)[node.javaClass] as NodeHandler?
        if (handler != null) {
            handler.visit(this, node)
            return
        }
        visitChildren(node)
    }

    /**
     * Visits children in order through accept; next is read before each accept so the walk
     * continues even if accept detaches or moves the visited child.
     */
    fun visitChildren(parent: Node) {
        var next: Node?
        var child = parent.firstChild as Node?
        while (child != null) {
            next = child.next as Node?
            child.accept(this)
            child = next
        }
    }

    /**
     * Returns a visitor that appends into the list kept for parameter index of this member; the
     * key is the signature followed by "@" and the index, so index 2 of signature S becomes "S@2".
     * The list is created and stored on first use, so it stays in the map even if nothing is
     * added.
     */
    fun visitParameterAnnotation(index: Int, classId: ClassIdentifier, source: SourceElement): AnnotationArgumentsCollector {
        val signature = first as MemberSignature
        val indexedSignature = MemberSignature(signature.signature + "@" + index)
        val storage = fourth as StateHolder
        val annotationsBySignature = storage.second as HashMap<Any?, Any?>
        var annotations = annotationsBySignature[indexedSignature] as MutableList<Any?>?
        if (annotations == null) {
            annotations = ArrayList()
            annotationsBySignature[indexedSignature] = annotations
        }
        return (storage.first as SharedLoader).loadAnnotationVisitor(classId, source, annotations)
    }

    /**
     * Resolves the capture's uri through the repository and passes sink, resolver and uri to
     * ResourceUtils.T; an unknown id raises FileNotFoundException naming the id.
     */
    @Throws(IOException::class)
    suspend fun writeCapture(item: CaptureExportItem, sink: DataSink) {
        val exporter = fourth as ContentExporter
        val resolver = exporter.contentResolver
        val store = exporter.store
        val captureId = item.id
        val uri = (store as NoteRepository).captureUri(captureId) as Uri?
        if (uri == null) {
            throw FileNotFoundException("No capture with UUID " + item.id)
        }
        ResourceUtils.T(sink, resolver, uri)
    }

    /**
     * Same steps as writeCapture, using the note content uri for item.id.
     */
    @Throws(IOException::class)
    suspend fun writeNoteContent(item: NoteContentExportItem, sink: DataSink) {
        val exporter = fourth as ContentExporter
        val resolver = exporter.contentResolver
        val store = exporter.store
        val noteId = item.id
        val size = ThumbnailSize.SIZE_64
        val uri = (store as NoteRepository).noteContentUri(noteId) as Uri?
        if (uri == null) {
            throw FileNotFoundException("No note content with UUID " + item.id)
        }
        ResourceUtils.T(sink, resolver, uri)
    }

    /**
     * Decodes the stored JSON only while the cache in third is null, then reuses it. Each array
     * element holds "n", "t" and "v"; a bad element is logged and dropped while the rest are kept.
     * A copy is returned, so callers can change it without touching the cache.
     */
    fun loadPersistedBundle(): Bundle {
        val store = fourth as PreferenceStore
        if (third as Bundle? == null) {
            val key = first as String
            val preferences: SharedPreferences = store.getPreferences()
            val host = store.host as AnalyticsHost
            val stored = preferences.getString(key, null)
            if (stored != null) {
                try {
                    val bundle = Bundle()
                    val array = JSONArray(stored)
                    for (i in 0 until array.length()) {
                        try {
                            val entry = array.getJSONObject(i)
                            val name = entry.getString("n")
                            val type = entry.getString("t")
                            // "d" parses v as Double, "l" as Long and "s" keeps the string; "ia"
                            // and "la" are read only when ARRAY_VALUES is enabled and are skipped
                            // without a log otherwise. For example {"n":"a","t":"l","v":"5"} puts
                            // a = 5L, while "v":"x" with type "l" throws NumberFormatException and
                            // drops that entry.
                            when (type) {
                                "d" -> bundle.putDouble(name, entry.getString("v").toDouble())
                                "l" -> bundle.putLong(name, entry.getString("v").toLong())
                                "s" -> bundle.putString(name, entry.getString("v"))
                                "ia" -> {
                                    l8_2.a()
                                    if (host.config.isFeatureEnabled(null, Flags.ARRAY_VALUES)) {
                                        val values = JSONArray(entry.getString("v"))
                                        val length = values.length()
                                        val ints = IntArray(length)
                                        for (j in 0 until length) {
                                            // optInt yields 0 for an element that is not a number,
                                            // so a malformed element becomes 0 instead of dropping
                                            // the whole array.
                                            ints[j] = values.optInt(j)
                                        }
                                        bundle.putIntArray(name, ints)
                                    }
                                }
                                "la" -> {
                                    l8_2.a()
                                    if (host.config.isFeatureEnabled(null, Flags.ARRAY_VALUES)) {
                                        val values = JSONArray(entry.getString("v"))
                                        val length = values.length()
                                        val longs = LongArray(length)
                                        for (j in 0 until length) {
                                            longs[j] = values.optLong(j)
                                        }
                                        bundle.putLongArray(name, longs)
                                    }
                                }
                                else -> {
                                    val log = host.log
                                    AnalyticsHost.ensureInitialized(log)
                                    log.error.logValue("Unrecognized persisted bundle type. Type", type)
                                }
                            }
                        } catch (e: JSONException) {
                            val log = host.log
                            AnalyticsHost.ensureInitialized(log)
                            log.error.log("Error reading value from SharedPreferences. Value dropped")
                        } catch (e: NumberFormatException) {
                            val log = host.log
                            AnalyticsHost.ensureInitialized(log)
                            log.error.log("Error reading value from SharedPreferences. Value dropped")
                        }
                    }
                    // Only a parsed array becomes the cache; if the outer parse fails, third stays
                    // null and the fallback below applies.
                    third = bundle
                } catch (e: JSONException) {
                    val log = host.log
                    AnalyticsHost.ensureInitialized(log)
                    log.error.log("Error loading bundle from SharedPreferences. Values will be lost")
                }
            }
            // With no stored string, or one that could not be parsed, the empty Bundle from second
            // becomes the cache, so the caller gets an empty copy.
            if (third as Bundle? == null) {
                third = second as Bundle
            }
        }
        val bundle = third as Bundle?
        Validation.checkNotNull(bundle)
        return Bundle(bundle!!)
    }

    /**
     * Evaluates node through the interpreter in second, passing this holder as the scope.
     */
    fun evaluateNode(node: n_2?): n_2? = (second as t_2).c(this, node)

    /**
     * Kind 18: each click wraps item in a new MenuItemAdapter, while the mode wrapper comes from
     * the getMenuWrapper cache.
     */
    override fun onActionItemClicked(mode: SupportActionMode, item: MenuItem): Boolean =
        (first as ActionMode.Callback).onActionItemClicked(getMenuWrapper(mode), MenuItemAdapter(second as Context, item as MenuItemContract))

    /**
     * Converts each statement in order and passes the result to the interpreter in first only when
     * it is an o_2 or m_2; other converted values pass through unchanged. The last result is
     * returned, or n_2.a when no statements are given.
     */
    fun evaluateStatements(scope: DelegateHolder, vararg statements: w3_2): n_2? {
        var result: n_2? = n_2.a
        for (statement in statements) {
            result = StatementConverter.convert(statement)
            ScopeChecks.ensureScope(third as DelegateHolder)
            if (result is o_2 || result is m_2) {
                result = (first as t_2).c(scope, result)
            }
        }
        return result
    }

    /**
     * Finishes the collection this holder's kind was built for; kinds 19 and 20 have their own
     * branches and any other kind is handled as an array-argument holder.
     */
    override fun visitEnd() {
        when (this.kind) {
            19 -> {
                val collected = second as ArrayList<Any?>
                // An empty list is not stored, so a member with no annotations leaves no entry
                // under its signature.
                if (!collected.isEmpty()) {
                    ((third as StateHolder).second as HashMap<Any?, Any?>)[first as MemberSignature] = collected
                }
            }
            // Closes the nested collector first so its result is in fourth before it is wrapped
            // and added to the parent array's elements.
            20 -> {
                (second as AnnotationArgumentsCollector).visitEnd()
                ((third as DelegateHolder).first as ArrayList<Any?>).add(
                    AnnotationValue(CollectionsHelper.single(fourth as ArrayList<*>) as AnnotationDescriptor)
                )
            }
            else -> {
                val collector = fourth as AnnotationArgumentsCollector
                val name = third as SimpleName?
                val elements = first as ArrayList<Any?>
                // Unnamed arrays are dropped. A name matching a value parameter of the annotation
                // class stores the compacted elements with that parameter's type; otherwise a
                // repeatable container's "value" array is unpacked into the collector's result,
                // and any other name is ignored.
                if (name != null) {
                    val parameter = ParameterLookup.findValueParameter(name, collector.annotationClass as ClassDescriptor)
                    if (parameter != null) {
                        val arguments = collector.arguments as HashMap<Any?, Any?>
                        val values = ListUtil.compact(elements)
                        val type = (parameter as ValueParameterImpl).getType()
                        arguments[name] = TypedArrayValue(values, type)
                    } else if ((collector.loader as SharedLoader).isRepeatableContainer(collector.classId as ClassIdentifier) && name.asString() == "value") {
                        // Repeated annotations are stored inside the container's "value" array.
                        val annotations = ArrayList<Any?>()
                        // Only AnnotationValue elements are taken; other constants in the array
                        // are skipped.
                        for (element in elements) {
                            if (element is AnnotationValue) {
                                annotations.add(element)
                            }
                        }
                        val result = collector.result as MutableList<Any?>
                        for (annotation in annotations as ArrayList<AnnotationValue>) {
                            result.add(annotation.value as AnnotationDescriptor)
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs the statements in the order w() yields their indices, each against this scope, and
     * stops at the first result that is an f_2, returning it; otherwise it returns the last
     * result, or n_2.a for an empty block.
     */
    fun evaluateBlock(block: d_2): n_2? {
        var result: n_2? = n_2.a
        val iterator = block.w()
        while (iterator.hasNext()) {
            val index = iterator.next() as Int
            result = (second as t_2).c(this, block.y(index))
            if (result is f_2) {
                break
            }
        }
        return result
    }

    override fun visit(name: SimpleName?, value: Any?) {
        (first as AnnotationArgumentsCollector).visit(name, value)
    }

    /**
     * Serializes value as a JSON array of objects with "n", "v" and "t" and writes it with
     * apply(); null or empty input removes the key instead. Values of types not handled below are
     * logged and skipped, and a JSONException drops only that entry. The copy is then cached in
     * third, so loadPersistedBundle returns it without reading again.
     */
    fun savePersistedBundle(value: Bundle?) {
        val key = first as String
        val store = fourth as PreferenceStore
        val bundle: BaseBundle = if (value == null) {
            Bundle()
        } else {
            Bundle(value)
        }
        val preferences: SharedPreferences = store.getPreferences()
        val host = store.host as AnalyticsHost
        val editor = preferences.edit()
        if (bundle.size() == 0) {
            editor.remove(key)
        } else {
            val array = JSONArray()
            for (name in bundle.keySet()) {
                val entry = bundle.get(name)
                if (entry != null) {
                    try {
                        val json = JSONObject()
                        json.put("n", name)
                        l8_2.a()
                        // With ARRAY_VALUES enabled, int and long arrays are also written;
                        // Arrays.toString produces text such as "[1, 2]", which the load path
                        // parses back with JSONArray.
                        if (host.config.isFeatureEnabled(null, Flags.ARRAY_VALUES)) {
                            if (entry is String) {
                                json.put("v", entry.toString())
                                json.put("t", "s")
                            } else if (entry is Long) {
                                json.put("v", entry.toString())
                                json.put("t", "l")
                            } else if (entry is IntArray) {
                                json.put("v", Arrays.toString(entry))
                                json.put("t", "ia")
                            } else if (entry is LongArray) {
                                json.put("v", Arrays.toString(entry))
                                json.put("t", "la")
                            } else {
                                if (entry !is Double) {
                                    val log = host.log
                                    AnalyticsHost.ensureInitialized(log)
                                    log.error.logValue("Cannot serialize bundle value to SharedPreferences. Type", entry.javaClass)
                                    continue
                                }
                                json.put("v", entry.toString())
                                json.put("t", "d")
                            }
                        } else {
                            // Without the flag only String, Long and Double are kept, and arrays
                            // reach the log-and-skip branch; any other type, such as Integer, is
                            // skipped in both branches.
                            json.put("v", entry.toString())
                            if (entry is String) {
                                json.put("t", "s")
                            } else if (entry is Long) {
                                json.put("t", "l")
                            } else {
                                if (entry !is Double) {
                                    val log = host.log
                                    AnalyticsHost.ensureInitialized(log)
                                    log.error.logValue("Cannot serialize bundle value to SharedPreferences. Type", entry.javaClass)
                                    continue
                                }
                                json.put("t", "d")
                            }
                        }
                        array.put(json)
                    } catch (e: JSONException) {
                        val log = host.log
                        AnalyticsHost.ensureInitialized(log)
                        log.error.logValue("Cannot serialize bundle value to SharedPreferences", e)
                    }
                }
            }
            editor.putString(key, array.toString())
        }
        // apply() commits asynchronously; the cache update below makes the new values visible to
        // this holder at once.
        editor.apply()
        third = bundle
    }

    override fun visitArray(name: SimpleName?): AnnotationArrayArgumentVisitor? =
        (first as AnnotationArgumentsCollector).visitArray(name)

    /**
     * The child shares this scope's interpreter and sees its names through the parent link in
     * first.
     */
    fun createChild(): DelegateHolder = DelegateHolder(this, second as t_2)

    /**
     * Returns null for ids not in the fragment; otherwise pairs the proto with the resolver, the
     * version and the source element that the lookup in third gives for classId.
     */
    override fun findClassData(classId: ClassIdentifier): ClassData? {
        val classProto = (fourth as LinkedHashMap<Any?, Any?>)[classId] as ClassProto?
        if (classProto == null) {
            return null
        }
        val nameResolver = first as StateHolder
        val version = second as BinaryVersion
        val source = (third as ClassSourceLookup).invoke(classId) as SourceElement
        return ClassData(nameResolver, classProto, version, source)
    }

    /**
     * True when name is local here or in any ancestor; the blocking map in fourth is not
     * consulted.
     */
    fun isDefined(name: String): Boolean {
        if ((third as HashMap<*, *>).containsKey(name)) {
            return true
        }
        val parent = first as DelegateHolder?
        if (parent != null) {
            return parent.isDefined(name)
        }
        return false
    }

    /**
     * Passes the mode's cached wrapper, so the callback sees the same wrapper object it got during
     * creation; the wrapper stays in third afterwards.
     */
    override fun onDestroyActionMode(mode: SupportActionMode) {
        (first as ActionMode.Callback).onDestroyActionMode(getMenuWrapper(mode))
    }

    /**
     * Writes to the nearest scope that already defines name: if it is not local but an ancestor
     * defines it, the ancestor is updated. Otherwise the write lands here unless fourth has the
     * name, in which case it is ignored; null removes the local. If the root defines x = 1,
     * child.assignVariable("x", 2) changes the root's x, while an undefined y becomes local to the
     * child.
     */
    fun assignVariable(name: String, value: n_2?) {
        val localVars = third as HashMap<Any?, Any?>
        if (!localVars.containsKey(name)) {
            val parent = first as DelegateHolder?
            if (parent != null && parent.isDefined(name)) {
                parent.assignVariable(name, value)
                return
            }
        }
        if ((fourth as HashMap<*, *>).containsKey(name)) {
            return
        }
        if (value == null) {
            localVars.remove(name)
            return
        }
        localVars[name] = value
    }

    /**
     * Each plain constant is turned into a constant value by the loader, using this array's name,
     * and appended in visit order.
     */
    override fun visitArrayValue(value: Any?) {
        (first as ArrayList<Any?>).add(SharedLoader.createConstantValue(second as SharedLoader, third as SimpleName?, value))
    }

    /**
     * Like assignVariable but never looks at ancestors, so a name defined higher up is shadowed
     * here; names in fourth are still ignored and null removes the local.
     */
    fun setLocal(name: String, value: n_2?) {
        val localVars = third as HashMap<Any?, Any?>
        if ((fourth as HashMap<*, *>).containsKey(name)) {
            return
        }
        if (value == null) {
            localVars.remove(name)
            return
        }
        localVars[name] = value
    }

    override fun visitArrayEnum(enumClassId: ClassIdentifier, entryName: SimpleName) {
        (first as ArrayList<Any?>).add(constants.EnumValue(enumClassId, entryName))
    }

    /**
     * Walks first toward the root and returns the nearest definition, so a local shadows an
     * ancestor's value; IllegalArgumentException is thrown once the root also misses.
     */
    fun resolveVariable(name: String): n_2? {
        val localVars = third as HashMap<Any?, Any?>
        if (localVars.containsKey(name)) {
            return localVars[name] as n_2?
        }
        val parent = first as DelegateHolder?
        if (parent == null) {
            throw IllegalArgumentException("$name is not defined")
        }
        return parent.resolveVariable(name)
    }

    /**
     * Must run before decryptSegment: it checks the header, reads keySize salt bytes and 7 further
     * bytes into third, derives the AES key into first and creates the AES/GCM Cipher in second. A
     * header whose remaining size differs from headerLength() throws
     * InvalidAlgorithmParameterException, and one whose first byte differs throws
     * GeneralSecurityException.
     */
    @Synchronized
    @Throws(GeneralSecurityException::class)
    override fun initialize(header: ByteBuffer, associatedData: ByteArray) {
        if (header.remaining() != (fourth as AesGcmHkdfStreaming).headerLength()) {
            throw InvalidAlgorithmParameterException("Invalid header length")
        }
        if (header.get().toInt() != (fourth as AesGcmHkdfStreaming).headerLength()) {
            throw GeneralSecurityException("Invalid ciphertext")
        }
        third = ByteArray(7)
        val salt = ByteArray((fourth as AesGcmHkdfStreaming).keySize)
        header.get(salt)
        header.get(third as ByteArray)
        val streaming = fourth as AesGcmHkdfStreaming
        // The key comes from UiUtils.k given the stream's hkdfAlgorithm and keyMaterial, the salt
        // just read, associatedData and keySize.
        val derivedKey = UiUtils.k(streaming.hkdfAlgorithm, streaming.keyMaterial, salt, associatedData, streaming.keySize)
        first = SecretKeySpec(derivedKey, "AES")
        second = EngineFactory.CIPHER.getInstance("AES/GCM/NoPadding") as Cipher
    }

    /**
     * Each annotation element of the array gets its own list and a kind 20 holder; that holder's
     * visitEnd adds the finished annotation to this holder's elements.
     */
    override fun visitArrayAnnotation(classId: ClassIdentifier): AnnotationArgumentVisitor? {
        val annotations = ArrayList<Any?>()
        val collector = (second as SharedLoader).loadNestedAnnotationVisitor(classId, SourceElements.NONE, annotations)
        return DelegateHolder(collector, this, annotations)
    }

    override fun visitArrayClassLiteral(value: ClassLiteralValue) {
        (first as ArrayList<Any?>).add(KClassValue(ClassLiteralWrapper(value)))
    }

    /**
     * Kind 19: annotations on the member are collected into second by the loader in storage.first;
     * visitEnd later stores that list under the signature.
     */
    override fun visitAnnotation(classId: ClassIdentifier, source: SourceElement): AnnotationArgumentVisitor? =
        ((third as StateHolder).first as SharedLoader).loadAnnotationVisitor(classId, source, second as ArrayList<Any?>)

    /**
     * Wraps mode and menu through the caches before calling callback; menu must be a MenuModel,
     * since a new MenuAdapter is built from it the first time it is seen.
     */
    override fun onPrepareActionMode(mode: SupportActionMode, menu: Menu): Boolean {
        val callback = first as ActionMode.Callback
        val wrapper = getMenuWrapper(mode)
        val wrappedMenus = fourth as CompactMap
        var wrappedMenu = wrappedMenus.getOrDefault(menu, null) as Menu?
        if (wrappedMenu == null) {
            wrappedMenu = MenuAdapter(second as Context, menu as MenuModel)
            wrappedMenus.put(menu, wrappedMenu)
        }
        return callback.onPrepareActionMode(wrapper, wrappedMenu)
    }

    /**
     * Reinitializes the shared Cipher for each segment with parameters from the header bytes in
     * third, the segment number and the last-segment flag, then decrypts the whole segment into
     * plaintext. This and initialize are synchronized, so calls on one holder do not interleave on
     * the single Cipher.
     */
    @Synchronized
    @Throws(GeneralSecurityException::class)
    override fun decryptSegment(ciphertext: ByteBuffer, segmentNumber: Int, isLastSegment: Boolean, plaintext: ByteBuffer) {
        val params: GCMParameterSpec = AesGcmHkdfStreaming.paramsForSegment(third as ByteArray, segmentNumber, isLastSegment)
        (second as Cipher).init(2, first as SecretKeySpec, params)
        (second as Cipher).doFinal(ciphertext, plaintext)
    }

    /**
     * Same caching as onPrepareActionMode, then hands the wrappers to the platform callback's
     * onCreateActionMode.
     */
    override fun onCreateActionMode(mode: SupportActionMode, menu: Menu): Boolean {
        val callback = first as ActionMode.Callback
        val wrapper = getMenuWrapper(mode)
        val wrappedMenus = fourth as CompactMap
        var wrappedMenu = wrappedMenus.getOrDefault(menu, null) as Menu?
        if (wrappedMenu == null) {
            wrappedMenu = MenuAdapter(second as Context, menu as MenuModel)
            wrappedMenus.put(menu, wrappedMenu)
        }
        return callback.onCreateActionMode(wrapper, wrappedMenu)
    }

    /**
     * Attaching the recycler that is already attached does nothing. Otherwise the scroll listener
     * and the l0 entry are removed from the old recycler, and a new one gets the listener and this
     * holder in l0, followed by an immediate snap; passing null only detaches. A recycler whose l0
     * is already set is refused with IllegalStateException.
     */
    fun attachToRecyclerView(recycler: RecyclerView?) {
        val scrollListener = second as m1_2
        val currentRecycler = first as RecyclerView?
        if (currentRecycler !== recycler) {
            if (currentRecycler != null) {
                val listeners = currentRecycler.v0
                if (listeners != null) {
                    listeners.remove(scrollListener)
                }
                (first as RecyclerView).l0 = null
            }
            first = recycler
            if (recycler != null) {
                if (recycler.l0 != null) {
                    throw IllegalStateException("An instance of OnFlingListener already set.")
                }
                recycler.h(scrollListener)
                (first as RecyclerView).l0 = this
                Scroller((first as RecyclerView).context, DecelerateInterpolator())
                computeSpanLayout()
                return
            }
        }
    }

    /**
     * Only a node with a following sibling gets a separator: the line is ended if needed, then one
     * more newline leaves an empty line, so "abc" and "abc\n" both become "abc\n\n".
     */
    fun blankLineAfter(node: Node) {
        if (node.next as Node? != null) {
            ensureNewLine()
            (third as SpannableOutput).append('\n')
        }
    }

    /**
     * Index 0 comes from the horizontal helper when d() is true and index 1 from the vertical
     * helper when e() is true; an axis whose check fails gets 0.
     */
    fun calculateDistanceToFinalSnap(layoutManager: y0_2, targetView: View): IntArray {
        val distance = IntArray(2)
        if (layoutManager.d()) {
            distance[0] = distanceToCenter(targetView, getHorizontalHelper(layoutManager))
        } else {
            distance[0] = 0
        }
        if (layoutManager.e()) {
            distance[1] = distanceToCenter(targetView, getVerticalHelper(layoutManager))
            return distance
        }
        distance[1] = 0
        return distance
    }

    /**
     * Removes the record's queued timeout and posts message 1 with event as arg1 and the callback
     * token; returns false without doing anything when the callback is no longer available.
     */
    fun cancelRecord(record: SnackbarRecord, event: Int): Boolean {
        val callback = record.callback.get() as SnackbarCallback?
        if (callback != null) {
            (second as Handler).removeCallbacksAndMessages(record)
            val handler = SnackbarDispatcher.handler
            handler.sendMessage(handler.obtainMessage(1, event, 0, callback.token))
            return true
        }
        return false
    }

    /**
     * Ends the current line only when there is text that does not already end in a newline, so
     * this call never adds a leading or doubled newline.
     */
    fun ensureNewLine() {
        val output = third as SpannableOutput
        val builder = output.builder
        if (builder.length > 0 && '\n' != builder[builder.length - 1]) {
            output.append('\n')
        }
    }

    /**
     * The vertical check e() wins when both axes apply; the result is the child nearest the center
     * along that axis, or null when neither check holds or there are no children.
     */
    fun findSnapView(layoutManager: y0_2): View? {
        if (layoutManager.e()) {
            return findCenterChild(layoutManager, getVerticalHelper(layoutManager))
        }
        if (layoutManager.d()) {
            return findCenterChild(layoutManager, getHorizontalHelper(layoutManager))
        }
        return null
    }

    /**
     * Linear search by identity of the wrapped mode, so each support mode gets one wrapper reused
     * across callbacks; a mode seen for the first time gets a new wrapper appended to the list.
     */
    fun getMenuWrapper(mode: SupportActionMode): ActionModeWrapper {
        val wrappers = third as ArrayList<Any?>
        val size = wrappers.size
        for (i in 0 until size) {
            val wrapper = wrappers[i] as ActionModeWrapper?
            if (wrapper != null && wrapper.wrappedMode === mode) {
                return wrapper
            }
        }
        val wrapper = ActionModeWrapper(second as Context, mode)
        wrappers.add(wrapper)
        return wrapper
    }

    override fun visitEnum(name: SimpleName?, enumClassId: ClassIdentifier, entryName: SimpleName) {
        (first as AnnotationArgumentsCollector).visitEnum(name, enumClassId, entryName)
    }

    /**
     * Mirror of getVerticalHelper: caches in fourth and builds the new l0_2 with 0.
     */
    fun getHorizontalHelper(layoutManager: y0_2): androidx.emoji2.text.g {
        val helper: androidx.emoji2.text.g? = fourth as l0_2?
        if (helper == null || helper.b !== layoutManager) {
            fourth = l0_2(layoutManager, 0)
        }
        return fourth as l0_2
    }
}
