// The members of the BoardSource helper bag but hasCameraPermission (in BoardSource.kt): library internals
// (Compose, appcompat, kotlin-reflect, exif) and helpers no built caller names in these forms.
package app.ui2

import alignment.CrossAlignment
import android.graphics.BitmapFactory
import android.util.Size
import androidx.activity.OnBackPressedCallback
import androidx.activity.a0_2
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.cards.query.CaptureRestartBlock
import app.cards.query.ListQueryApi
import app.capi.Await
import app.compose.ComposeScopeUtils
import app.compose.SettingsStateUpdater
import app.compose.util.TitledContent
import app.contract.ContractLauncher
import app.contract.LazyActivityContract
import app.core.MultiRoleHolder
import app.enhance.data.WidgetUpdater
import app.geo.ImageOrientation
import app.geo.SyncId
import app.insets.PanelRestartBlock
import app.insets.TextStyles
import app.insets.ThemeWrapper
import app.notewidget.NoteWidgetUpdater
import app.platform.BuildSdk
import app.reflect.ThrowableMethods
import app.scope.ComponentOwner
import app.scope.SavedStateBuilder
import app.scope.SavedStateHolder
import app.shape.GeometryUtilKt
import app.support.AppUtils
import app.util3.packFloatPair
import app.util3.Permissions
import args.LayoutArgs
import collections.CollectionBuilder
import com.melsanor.apputils.appcompat.ui.d_2
import com.melsanor.apputils.appcompat.ui.o_2
import com.melsanor.apputils.fragment.contract.`FragmentContractListenerImplKt$FragmentContractListener$creator$1`
import com.quaranix.postit.common.ui.BaseFragment
import corners.CornerPercent
import corners.RoundedCorners
import geometry.LongValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import lambdas.ComposableBlock
import layout.LinearMeasurePolicy
import layout.LinearParentData
import lookup.ConfigLookup
import material.DismissContent
import material.DismissRestartBlock
import material.DismissThresholds
import material.SwipeDirection
import material.SwipeState
import material.ThemeShapes
import measure.IntrinsicNode
import runtime.ExportTarget
import semantics.AccessibilityNode
import semantics.NodeProperties
import text.TextOptions
import app.ui4.EmptyModifierChain
import app.ui4.ModifierChain
import java.io.File
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import java.lang.annotation.Annotation
import java.util.Collections
import kotlin.NoWhenBranchMatchedException
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.reflect.KClass

/**
 * Only write is abstract; every helper lives in the companion object and is called without an
 * instance.
 */
abstract class BoardSourceRest {
    @Throws(IOException::class)
    abstract fun write(buffer: ByteArray?, offset: Int, count: Int)

    companion object {
        // Mutable, nullable and shared by every caller; it starts null and nothing in this class
        // assigns it.
        var sharedInstance: MultiRoleHolder? = null

        fun <T> toSingletonList(`object`: T): List<T> {
            // Collections.singletonList gives an immutable one-element list, so add, remove or set
            // on the result throw UnsupportedOperationException.
            return Collections.singletonList(`object`)
        }

        fun navigateUpOrFinish(fragment: Fragment) {
            AppUtils.assertMainThread()
            // Three steps run in order: pop the parent manager's back stack synchronously, then
            // ask the activity to navigate up, and only when that returns false finish it.
            // popBackStackImmediate executes pending transactions at once, which is why the
            // main-thread assertion comes first. With no activity attached nothing further
            // happens.
            if (!fragment.getParentFragmentManager().popBackStackImmediate()) {
                val activity = fragment.getActivity()
                if (activity != null && !activity.onNavigateUp()) {
                    // The activity is read again just before finishing; finishAfterTransition lets
                    // a shared-element return transition play before the activity closes.
                    val activity_ = fragment.getActivity()
                    activity_?.finishAfterTransition()
                }
            }
        }

        fun addFilters(updater: WidgetUpdater, vararg ids: SyncId) {
            // toSet drops duplicate ids, and an empty vararg passes an empty set; the cast throws
            // ClassCastException for any WidgetUpdater that is not a NoteWidgetUpdater.
            val idSet = ids.toSet()
            (updater as NoteWidgetUpdater).updateNotes(idSet)
        }

        fun <I, O> registerForResult(
            fragment: Fragment,
            contract: () -> ActivityResultContract<I, O>,
            callback: ActivityResultCallback<O>
        ): ActivityResultLauncher<I> {
            // The contract factory is handed to LazyActivityContract uncalled.
            // Fragment.registerForActivityResult must run before the fragment is created, for
            // example from a field initializer; later calls throw IllegalStateException.
            val activityResultLauncher = fragment.registerForActivityResult(LazyActivityContract(contract), callback)
            return activityResultLauncher
        }

        fun <I, O> createContractLauncher(
            fragment: BaseFragment,
            contract: () -> ActivityResultContract<I, O>
        ): ContractLauncher {
            val lazyActivityContract = LazyActivityContract(contract)
            // Unlike registerForResult, this method does not call registerForActivityResult; it
            // only builds a ContractLauncher around the fragment and the wrapped contract.
            return ContractLauncher(
                fragment,
                1,
                lazyActivityContract
            )
        }

        fun calculateBottomShift(
            navBarInset: Float,
            bottomInset: Int,
            arrangement: Function5<*, *, *, *, *, *>,
            alignment: CrossAlignment
        ): LinearMeasurePolicy {
            // The four arguments go to LinearMeasurePolicy in the same order; no shift is computed
            // in this method.
            return LinearMeasurePolicy(navBarInset, bottomInset, arrangement, alignment)
        }

        fun createFlowLayout(args: LayoutArgs): o_2 {
            return o_2(2, d_2(0, 3))
        }

        fun stackTraceToString(e: Exception): String {
            val stringWriter = StringWriter()
            val printWriter = PrintWriter(stringWriter)
            // printStackTrace writes the exception line, its frames and any cause and suppressed
            // sections; flush ensures nothing stays in the PrintWriter before the StringWriter is
            // read.
            e.printStackTrace(printWriter)
            printWriter.flush()
            val stringWriterString = stringWriter.toString()
            return stringWriterString
        }

        fun saveRestoreState(
            owner: ComponentOwner,
            configure: (SavedStateBuilder) -> Unit
        ) {
            val builder = SavedStateBuilder()
            configure(builder)
            // configure must set both saveState and restoreState; when both are missing, the
            // saveState error is thrown. The pair is registered under a fixed key string, the same
            // for every owner.
            val saveState = builder.saveState ?: throw IllegalArgumentException("You must call saveState")
            val restoreState =
                builder.restoreState ?: throw IllegalArgumentException("You must call restoreState")
            Await.registerSavedState(owner, SavedStateHolder("com.melsanor.apputils.common.mvp.SavedState", saveState, restoreState))
        }

        fun loadClassOrNull(classLoader: ClassLoader?, fqName: String): Class<*>? {
            return try {
                // Passing false for initialize loads the class without running its static
                // initializers, and a null loader means the bootstrap loader. Only
                // ClassNotFoundException becomes null; linkage errors propagate.
                Class.forName(fqName, false, classLoader)
            } catch (e: ClassNotFoundException) {
                null
            }
        }

        fun createContractListener(
            contractFactory: () -> Any?,
            fragmentManager: () -> Any?,
            callback: (Any?) -> Any?,
            lifecycle: Lifecycle,
            requestKey: String,
            tag: String
        ): `FragmentContractListenerImplKt$FragmentContractListener$creator$1` {
            // The constructor takes the manager supplier before the contract factory, the reverse
            // of this method's parameter order.
            val listener = `FragmentContractListenerImplKt$FragmentContractListener$creator$1`(
                fragmentManager,
                contractFactory,
                callback,
                lifecycle,
                requestKey,
                tag
            )
            // A LifecycleRegistry replays events up to the current state to a newly added
            // observer, so a late addition still brings the listener up to date.
            lifecycle.addObserver(listener)
            return listener
        }

        fun hasSpecialPlacement(node: AccessibilityNode): Boolean {
            // True when the node's config holds a collection key or a group key; the second lookup
            // runs only when the first finds nothing.
            return ConfigLookup.getOrNull(node.config(), NodeProperties.collectionKey) != null ||
                ConfigLookup.getOrNull(node.config(), NodeProperties.groupKey) != null
        }

        fun hasTextOptions(options: TextOptions): Boolean {
            return options.primary != null || options.secondary != null || options.tertiary != null
        }

        fun rootFragment(fragment: Fragment): Fragment {
            // Recursion climbs parent links, so only the topmost ancestor's isAdded is checked:
            // for child C inside added top-level T, T is returned whatever C's own state is.
            fragment.getParentFragment()?.let { parent ->
                return rootFragment(parent)
            }
            if (fragment.isAdded) {
                return fragment
            } else {
                throw IllegalStateException("You cannot get the root fragment for a detached fragment")
            }
        }

        fun readImageSize(file: File): Size {
            // ExifInterface and BitmapFactory both read the file, so this must run off the main
            // thread; ExifInterface(file) can throw IOException.
            AppUtils.assertNotMainThread()
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            // With inJustDecodeBounds, decodeFile returns no bitmap and only fills outWidth and
            // outHeight, which stay -1 when the file cannot be decoded.
            BitmapFactory.decodeFile(file.path, options)
            // A missing tag reads as the default 0 and, like 1 or any value outside 2 to 8, maps
            // to UP.
            val orientation = when (ExifInterface(file).getAttributeInt("Orientation", 0)) {
                2 -> ImageOrientation.DOWN_MIRRORED
                3 -> ImageOrientation.DOWN
                4 -> ImageOrientation.UP_MIRRORED
                5 -> ImageOrientation.LEFT_MIRRORED
                6 -> ImageOrientation.RIGHT
                7 -> ImageOrientation.RIGHT_MIRRORED
                8 -> ImageOrientation.LEFT
                else -> ImageOrientation.UP
            }
            // The first four orientations keep the decoded width and height, the others swap them.
            return when (orientation.ordinal) {
                // The split switches on ordinal, so it follows the declaration order of
                // ImageOrientation's constants, not the EXIF numbers above.
                0, 1, 2, 3 -> Size(options.outWidth, options.outHeight)

                4, 5, 6, 7 -> Size(options.outHeight, options.outWidth)

                else -> throw NoWhenBranchMatchedException()
            }
        }

        fun <T> forEachIndexed(
            list: List<T>,
            action: (Int, T) -> Any?
        ) {
            // size is read once, so elements added by action are not visited, and removing
            // elements during the loop makes list[index] throw IndexOutOfBoundsException.
            val size = list.size
            for (index in 0 until size) {
                action(index, list[index])
            }
        }

        // Returns true when a dialog fragment is shown anywhere in the fragment hierarchy.
        fun hasNonDialogFragment(fragmentManager: FragmentManager): Boolean {
            // Depth-first: each fragment's child manager is searched before the next sibling, and
            // the first hit returns true; a manager with no fragments gives false.
            val fragments = fragmentManager.fragments
            if (fragments.isNotEmpty()) {
                for (fragment in fragments) {
                    if (fragment !is DialogFragment && !hasNonDialogFragment(fragment.getChildFragmentManager())) {
                        continue
                    }
                    return true
                }
            }
            return false
        }

        /**
         * Creates an instance of Back Pressed Callback.
         *
         * @param onBackPressed called when the back button is pressed.
         * @param enabled a Boolean that enables or disables the call to onBackPressed callback
         * @return Back Pressed Callback Instance
         */
        @JvmOverloads
        fun createBackPressedCallback(
            fragment: Fragment,
            onBackPressed: (OnBackPressedCallback) -> Unit,
            enabled: Boolean = true
        ): a0_2 {
            // The fragment serves as both host and lifecycle owner, so the dispatcher drops the
            // callback when the fragment is destroyed.
            val callBack = a0_2(1, onBackPressed, enabled)
            addBackPressedCallback(callBack, fragment, fragment)
            return callBack
        }

        fun addBackPressedCallback(
            onBackPressedCallback: OnBackPressedCallback,
            fragment: Fragment,
            lifecycleOwner: LifecycleOwner
        ) {
            // compareTo >= 0 is the isAtLeast(CREATED) test: a created fragment registers at once,
            // an earlier one defers to an observer. requireActivity throws IllegalStateException
            // when no activity is attached.
            if (fragment.lifecycle.currentState.compareTo(Lifecycle.State.CREATED) >= 0) {
                fragment.requireActivity().getOnBackPressedDispatcher().addCallback(lifecycleOwner, onBackPressedCallback)
            } else {
                // Registers the callback once the fragment has been created.
                fragment.lifecycle.addObserver(object : DefaultLifecycleObserver {
                    // The observer is never removed after this call.
                    override fun onCreate(owner: LifecycleOwner) {
                        fragment.requireActivity().getOnBackPressedDispatcher()
                            .addCallback(lifecycleOwner, onBackPressedCallback)
                    }
                })
            }
        }

        @Suppress("UNCHECKED_CAST")
        suspend fun awaitFragmentResult(fragment: Fragment) {
            // Main.immediate runs the block without a redispatch when the caller is already on the
            // main thread; the cast to a suspend lambda is unchecked.
            withContext(
                Dispatchers.Main.immediate,
                FragmentMainBlock(fragment, null, 0) as suspend CoroutineScope.() -> Unit
            )
        }

        fun renderCaptureSection(
            displayDarker: Int,
            blurBackground: ExportTarget,
            backgroundURL: Boolean
        ) {
            // Restartable
            blurBackground.startRestartGroup(-783690502)
            // The bit for backgroundURL is 4 when it differs from the last composition and 2 when
            // equal, merged with the caller's displayDarker flags.
            val composerRestartableChangedParam =
                (if (blurBackground.changed(backgroundURL)) 4 else 2) or displayDarker
            // Skips only when the low two bits equal 2 and the composer allows skipping: unchanged
            // with displayDarker 0 gives 2 and 3 = 2, changed gives 4 and 3 = 0, and displayDarker
            // 1 gives 3, which never skips.
            if ((composerRestartableChangedParam and 3) == 2 && blurBackground.isSkipping()) {
                blurBackground.skipToGroupEnd()
            } else {
                val theme = blurBackground.consume(ComposeScopeUtils.localDefault) as SettingsStateUpdater
                TitledContent(
                    "Capture",
                    null,
                    null,
                    Await.composableLambda(
                        blurBackground,
                        251632556,
                        ListQueryApi(backgroundURL, theme)
                    ),
                    blurBackground,
                    3078,
                    6
                )
            }
            // endRestartGroup returns null when nothing needs restarting; otherwise the block
            // keeps displayDarker and backgroundURL so this section can be composed again with
            // them.
            blurBackground.endRestartGroup()?.block =
                CaptureRestartBlock(displayDarker, 1, backgroundURL)
        }

        fun showLgPanel(
            backgroundURL: Boolean,
            blurBackground: ComposableBlock,
            displayDarker: ExportTarget,
            darkTheme: Int
        ) {
            // RestartableGroup
            displayDarker.startRestartGroup(125715059)
            var syncChangedParams = darkTheme
            // changed is queried only when the caller's bits under mask 6 are clear; otherwise
            // darkTheme already carries the answer. Mask 48 works the same for blurBackground,
            // adding 32 when changed and 16 when not.
            if ((darkTheme and 6) == 0) {
                syncChangedParams =
                    (if (displayDarker.changed(backgroundURL)) 4 else 2) or darkTheme
            }
            if ((darkTheme and 48) == 0) {
                syncChangedParams = syncChangedParams or
                    if (displayDarker.changed(blurBackground)) 32 else 16
            }
            // Mask 19 covers both parameters' low bits plus bit 0: with darkTheme 0 and both
            // parameters unchanged, 2 or 16 gives 18, so the body is skipped when the composer
            // allows it.
            if ((syncChangedParams and 19) == 18 && displayDarker.isSkipping()) {
                displayDarker.skipToGroupEnd()
            } else {
                displayDarker.startDefaults()
                if ((darkTheme and 1) != 0 && !displayDarker.isDefaultsInvalid()) {
                    displayDarker.skipToGroupEnd()
                }
                displayDarker.endDefaults()
                // A true backgroundURL selects the dark palette, false the light one.
                val colors = if (backgroundURL) ThemeWrapper.darkColors else ThemeWrapper.lightColors
                val cornerSize = CornerPercent(50)
                val shape = RoundedCorners(cornerSize, cornerSize, cornerSize, cornerSize)
                // The last argument shifts the blurBackground flags from the mask-48 field up by 6
                // into 0x1c00 and adds 0x30: for syncChangedParams 32, 32 shl 6 is 0x800, which
                // survives the mask, giving 0x830.
                GeometryUtilKt.applyTheme(
                    colors,
                    TextStyles.typography,
                    ThemeShapes(shape, 6),
                    blurBackground,
                    displayDarker,
                    ((syncChangedParams shl 6) and 0x1c00) or 0x30
                )
            }
            // The restart block stores the caller's original darkTheme rather than the merged
            // syncChangedParams.
            displayDarker.endRestartGroup()?.block =
                PanelRestartBlock(backgroundURL, blurBackground, darkTheme)
        }

        fun joinLocation(
            localityName: String?,
            countryName: String?,
            countryISO: String?,
            adminAreaName: String?
        ): String? {
            // Returns null when either the locality or the country is missing; the ISO code and
            // admin area are optional.
            if (localityName == null || countryName == null) return null

            // The admin area is appended after the country, only for an exact, case-sensitive "US"
            // code. For Austin, United States, US, Texas the capacity is 6 + 13 + 2 + 5 + 2 = 28,
            // the exact length of "Austin, United States, Texas", so the builder never grows.
            val reversed = countryISO == "US" && adminAreaName != null
            val size = localityName.length + countryName.length + 2 +
                (if (reversed) adminAreaName!!.length + 2 else 0)
            return buildString(size) {
                append(localityName)
                append(", ")
                append(countryName)
                if (reversed) {
                    append(", ")
                    append(adminAreaName)
                }
            }
        }

        fun addSuppressedCompat(t: Throwable, other: Throwable) {
            // Throwable.addSuppressed throws IllegalArgumentException when given the throwable
            // itself, so self-suppression is skipped. A null SDK version takes the direct call;
            // below 19 the reflective method is used, and when it is null the safe call drops the
            // suppressed throwable.
            if (t !== other) {
                val sdkVersion = BuildSdk.sdkVersion
                if (sdkVersion != null && sdkVersion < 19) {
                    ThrowableMethods.addSuppressed?.invoke(t, other)
                } else {
                    t.addSuppressed(other)
                }
            }
        }

        fun <T> setTerminal(builder: CollectionBuilder<T>): CollectionBuilder<T> {
            builder.checkIsMutable()
            builder.isReadOnly = true
            // Callers must keep the returned value: an empty builder is replaced by the shared
            // CollectionBuilder.EMPTY, while a non-empty one is returned itself, now read-only.
            return if (builder.length > 0) builder else CollectionBuilder.EMPTY
        }

        fun <T> newDefaultBuffer(): CollectionBuilder<T> {
            return CollectionBuilder(10)
        }

        // Returns true when the nodes are spread more horizontally than vertically.
        fun hasCloseConsecutivePoints(list: ArrayList<AccessibilityNode>): Boolean {
            // Fewer than two nodes count as true. Otherwise consecutive center distances are
            // summed per axis: centers (0,0), (10,2), (20,1) give deltas (10,2) and (10,1), total
            // (20,3), and 3 < 20 returns true.
            if (list.size < 2) return true
            val deltas = list.zipWithNext { previous, next ->
                val start = previous.bounds().center()
                val end = next.bounds().center()
                // Absolute values keep backward steps from cancelling forward ones in the sum.
                val dx = abs(LongValue.getX(start) - LongValue.getX(end))
                val dy = abs(LongValue.getY(start) - LongValue.getY(end))
                LongValue(dx.packFloatPair(dy))
            }
            // A single delta is used as is; reduce runs only for two or more, so it never sees an
            // empty list.
            val total = if (deltas.size == 1) {
                deltas.first().packedValue
            } else {
                deltas.reduce { sum, delta ->
                    LongValue(LongValue.plus(sum.packedValue, delta.packedValue))
                }.packedValue
            }
            return LongValue.getY(total) < LongValue.getX(total)
        }

        fun wrapperToPrimitiveClass(kClass: KClass<*>): Class<*>? {
            // javaPrimitiveType is null for types with no primitive form: Int::class gives int,
            // String::class gives null.
            return kClass.javaPrimitiveType
        }

        fun toJavaObjectType(kClass: KClass<*>): Class<*> {
            // javaObjectType maps primitives to their wrappers, so Int::class gives
            // java.lang.Integer.
            return kClass.javaObjectType
        }

        fun toJavaClass(kClass: KClass<*>): Class<*> {
            return kClass.java
        }

        fun toKotlinClass(c: Class<*>): KClass<*> {
            return c.kotlin
        }

        fun annotationKotlinClass(annotation: Annotation): KClass<*> {
            // annotationType returns the annotation interface, not the runtime proxy class of the
            // instance.
            val c = annotation.annotationType()
            return toKotlinClass(c)
        }

        fun showBackgroundLayout(
            state: SwipeState,
            modifier: ModifierChain,
            directions: Set<SwipeDirection>,
            content: Function1<*, *>,
            background: Function3<*, *, *, *>,
            darkTheme: ComposableBlock,
            displayBehindNavigation: ExportTarget,
            showBoards: Int
        ) {
            // BackgroundLayout
            displayBehindNavigation.startRestartGroup(634380143)
            // showBoards carries the caller's flags; state adds 4 when changed and 2 when not, and
            // 0xcb0 is always merged in.
            val backgroundLayoutChangedParams1 = showBoards or
                (if (displayBehindNavigation.changed(state)) 4 else 2) or 0xcb0
            val modifierOrDefault: ModifierChain
            val directionsOrDefault: Set<SwipeDirection>
            val contentOrDefault: Function1<*, *>
            // With showBoards 0 and state unchanged the flags are 0xcb2, which masks to 0x492, not
            // 74898 (0x12492), so the body runs; skipping needs showBoards to supply the 0x12000
            // bits.
            if ((0x5b6db and backgroundLayoutChangedParams1) == 74898 && displayBehindNavigation.isSkipping()) {
                displayBehindNavigation.skipToGroupEnd()
                modifierOrDefault = modifier
                directionsOrDefault = directions
                contentOrDefault = content
            } else {
                displayBehindNavigation.startDefaults()
                val dirty: Int
                if ((showBoards and 1) != 0 && !displayBehindNavigation.isDefaultsInvalid()) {
                    displayBehindNavigation.skipToGroupEnd()
                    // Both branches clear the 0x380 field before dirty is handed to
                    // DismissContent.
                    dirty = backgroundLayoutChangedParams1 and 0x380.inv()
                    modifierOrDefault = modifier
                    directionsOrDefault = directions
                    contentOrDefault = content
                } else {
                    // No default mask is passed, so the caller's modifier, directions and content
                    // are used as given.
                    directionsOrDefault = directions
                    dirty = backgroundLayoutChangedParams1 and 0x380.inv()
                    contentOrDefault = content
                    modifierOrDefault = modifier
                }
                displayBehindNavigation.endDefaults()
                // Only the resolved modifier goes to AlignedContent directly; directions, content,
                // dirty, state, background and darkTheme reach the body through DismissContent.
                GeometryUtilKt.AlignedContent(
                    modifierOrDefault,
                    null,
                    Await.composableLambda(
                        displayBehindNavigation,
                        338007641,
                        DismissContent(directionsOrDefault, contentOrDefault, dirty, state, background, darkTheme)
                    ),
                    displayBehindNavigation,
                    3078
                )
            }
            // The restart block receives the resolved modifier, directions and content plus the
            // original showBoards rather than the merged flags.
            displayBehindNavigation.endRestartGroup()?.block = DismissRestartBlock(
                state,
                modifierOrDefault,
                directionsOrDefault,
                contentOrDefault,
                background,
                darkTheme,
                showBoards
            )
        }

        // Intrinsic size of a row or column whose children may carry weights.
        fun measureFlowChildren(
            measurables: List<IntrinsicNode>,
            intrinsicMainSize: (IntrinsicNode, Int) -> Int,
            intrinsicCrossSize: (IntrinsicNode, Int) -> Int,
            mainAxisAvailable: Int,
            mainAxisSpacing: Int,
            crossAxisSpacing: Int,
            orientation: Int
        ): Int {
            // Two strategies, chosen by comparing crossAxisSpacing with orientation. In the first,
            // each weighted child needs main / weight per unit of weight, the largest is scaled by
            // the total weight, and fixed sizes and gaps are added: fixed 30, weight 1 size 20,
            // weight 2 size 50, spacing 4 give max(20, 25) * 3 + 30 + 2 * 4 = 113.
            if (crossAxisSpacing == orientation) {
                var weightSum = 0f
                var maxFillCross = 0
                var fixedMainTotal = 0
                for (index in measurables.indices) {
                    val measurable = measurables[index]
                    val weight = weightOf(measurable.parentData() as? LinearParentData)
                    val main = intrinsicMainSize(measurable, mainAxisAvailable)
                    // Children with a negative weight match neither branch and are left out of
                    // both sums.
                    if (weight == 0f) {
                        fixedMainTotal += main
                    } else if (weight > 0f) {
                        weightSum += weight
                        maxFillCross = max(maxFillCross, (main / weight).roundToInt())
                    }
                }
                return (measurables.size - 1) * mainAxisSpacing +
                    ((maxFillCross * weightSum).roundToInt() + fixedMainTotal)
            }
            // Gaps are reserved first, capped at the available space, and each fixed child then
            // gets at most what is left, so fixedMain never passes mainAxisAvailable.
            var fixedMain = minOf(mainAxisSpacing * (measurables.size - 1), mainAxisAvailable)
            var weightSum = 0f
            var maxFixedCross = 0
            for (index in measurables.indices) {
                val measurable = measurables[index]
                val weight = weightOf(measurable.parentData() as? LinearParentData)
                if (weight == 0f) {
                    // Each fixed child is asked for its size with no limit, granted the smaller of
                    // that and the remaining space, then measured on the other axis at the granted
                    // size.
                    val mainToTry = intrinsicCrossSize(measurable, Int.MAX_VALUE)
                    val mainAllocated = minOf(mainToTry, mainAxisAvailable - fixedMain)
                    fixedMain += mainAllocated
                    maxFixedCross = max(maxFixedCross, intrinsicMainSize(measurable, mainAllocated))
                } else if (weight > 0f) {
                    weightSum += weight
                }
            }
            // Space left after fixed children is shared per unit of weight: available 100,
            // fixedMain 40, weightSum 3 gives 20, so a weight-2 child is measured at 40. Unbounded
            // space stays Int.MAX_VALUE, and no weights give 0.
            val flexibleMainSpacePerWeightLength: Int = when {
                weightSum == 0f -> 0
                mainAxisAvailable == Int.MAX_VALUE -> Int.MAX_VALUE
                else -> (maxOf(mainAxisAvailable - fixedMain, 0) / weightSum).roundToInt()
            }

            var maxCrossCandidate = maxFixedCross
            for (index in measurables.indices) {
                val measurable = measurables[index]
                val weight = weightOf(measurable.parentData() as? LinearParentData)
                if (weight > 0f) {
                    // Passing Int.MAX_VALUE directly keeps the unbounded case unbounded; scaling
                    // it by a weight below 1 would shrink it.
                    val crossAxisSize: Int = if (flexibleMainSpacePerWeightLength != Int.MAX_VALUE) {
                        (flexibleMainSpacePerWeightLength * weight).roundToInt()
                    } else {
                        Int.MAX_VALUE
                    }
                    val crossSize = intrinsicMainSize(measurable, crossAxisSize)
                    maxCrossCandidate = max(maxCrossCandidate, crossSize)
                }
            }
            // The result is the largest measured size of any child, fixed or weighted; with no
            // children it is 0.
            return maxCrossCandidate
        }

        // A null parent data gives weight 0, so such a child is treated as fixed.
        fun weightOf(fillSpec: LinearParentData?): Float = fillSpec?.weight ?: 0f
    }
}
