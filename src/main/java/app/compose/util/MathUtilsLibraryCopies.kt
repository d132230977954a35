/*
 * Gathers static helpers that build page transitions, reshape geometry, pack floats into a Long,
 * offset a pointer event, and map metadata enums, plus Compose-style composable functions driven
 * by a composer. Each transition factory passes a source, an orientation, a scale and a
 * CameraEvent to PageStage.parse and wraps the result. The composables share one protocol: open a
 * restart group, fold per-parameter changed bits into a dirty mask, skip when every input is
 * unchanged, otherwise emit nodes inside balanced start and end groups, and finally register a
 * restart block that re-invokes the function with the same arguments. TitledContent resolves its
 * defaults and renders through ContentWithTitle, which emits a column with an optional styled
 * title and description ahead of the caller's content.
 */
package app.compose.util

import app.support.Saveables
import app.callbacks.SwitchedCallback
import an.Action0
import an.Function1
import an.Function2
import an.Function3
import android.content.Context
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import androidx.compose.ui.platform.a1_2
import androidx.compose.ui.platform.k0_2
import androidx.compose.ui.platform.z0_2
import androidx.compose.ui.platform.z1_2
import app.ui.gradient.CameraEvent
import app.ui.gradient.PageStage
import c7.BaseActivity
import c7.ReaderSource
import cc.CompactSet
import cc.ImmutableCollectionBase
import app.compose.ContentWithTitleRestart
import app.compose.SlotContent
import app.compose.TextContentLambda
import app.compose.TitledContentRestart
import d7.TextTool
import app.content.Typefaces
import app.shape.Checks
import importresult.GroupHelpers
import ui.layout.ContainerRestart
import ui.layout.ProvidedLocals
import app.di.AppComponent
import g2.AltPairSpec
import app.support.AppUtils
import g2.ConstraintBits
import g2.Direction
import g2.PairSpec
import app.capi.CommonUtils
import i0.ComposeEffects
import i0.ExportTarget
import i0.ProvidedLocal
import i0.RememberSentinel
import i2.BoxPolicy
import i2.DialogContent
import i2.DialogIdInit
import i2.DialogUpdate
import i2.ItemFrame
import i2.ResolutionInfo
import app.work.tasks.PointerEventWrapper
import java.util.UUID
import ko.DeclarationModality
import ko.ProtoVisibility
import app.support2.MiscHelpers
import o1.NodeSetters
import p0.ExportTarget_ui
import pn.MemberVisibilities
import pn.MemberVisibility
import po.QualifiedName
import po.SimpleName
import app.core.InputEventHolder
import r6.ImageOrientation
import t0.Alignments
import t0.ComposedModifier
import t0.EmptyModifier
import t0.UiModifier
import app.util5.LayoutHelpers
import app.board.work.Orientation
import x.Arrangements
import x.ColumnPolicies
import x0.PackedOffset
import x6.FadeTransition
import x6.ScaleTransition
import xl.ContextFixEntryPoint
import app.content.ItemRegistry
import app.content.RegistryItem

// Members of the MathUtils helper bag (MathUtils.kt) that copy library internals nothing in the
// app calls (Compose runtime/ui/foundation in decompiled form, kotlin-metadata, Hilt, camera
// transitions) or are decompiled Compose (TitledContent, ContentWithTitle, ContentContainer,
// DialogHost). Left out of the build; they belong in MathUtils's companion if brought back.
object MathUtilsLibraryCopies {

        /**
         * The integer 0 goes first to the same FadeTransition constructor that the slide helpers
         * call with 2 and 3; the stage is parsed at scale 1.0f.
         */
        @JvmStatic
        fun createFadeTransition(source: ReaderSource, orientation: ImageOrientation): FadeTransition {
            return FadeTransition(
                0,
                PageStage.parse(
                    source,
                    orientation,
                    1.0f,
                    CameraEvent.FADE
                )
            )
        }

        /**
         * The stage scale comes from TextTool.scaleFactor() only when scaled is true and is 1.0f
         * otherwise; this factory takes a BaseActivity where the others take a ReaderSource.
         */
        @JvmStatic
        fun createScaleTransition(
            activity: BaseActivity,
            orientation: ImageOrientation,
            scaled: Boolean
        ): ScaleTransition {
            return ScaleTransition(
                PageStage.parse(
                    activity,
                    orientation,
                    if (scaled) TextTool.scaleFactor() else 1.0f,
                    CameraEvent.SCALE
                )
            )
        }

        /**
         * Like createFadeTransition, but passes 2 and CameraEvent.SLIDE_IN, with the stage kept at
         * scale 1.0f.
         */
        @JvmStatic
        fun createSlideInTransition(source: ReaderSource, orientation: ImageOrientation): FadeTransition {
            return FadeTransition(
                2,
                PageStage.parse(
                    source,
                    orientation,
                    1.0f,
                    CameraEvent.SLIDE_IN
                )
            )
        }

        /**
         * Unlike slide-in, this always parses the stage at TextTool.scaleFactor(), whatever the
         * current scale.
         */
        @JvmStatic
        fun createSlideOutTransition(source: ReaderSource, orientation: ImageOrientation): FadeTransition {
            return FadeTransition(
                3,
                PageStage.parse(
                    source,
                    orientation,
                    TextTool.scaleFactor(),
                    CameraEvent.SLIDE_OUT
                )
            )
        }

        /**
         * Scales every edge of [rect] about the pivot ([pivotX], [pivotY]).
         */
        @JvmStatic
        fun scaleRectF(rect: RectF, scaleX: Float, scaleY: Float, pivotX: Float, pivotY: Float) {
            // The rect is changed in place and nothing is returned; left and right use the X pivot
            // and scale, and top and bottom use the Y ones.
            rect.left = MiscHelpers.scaleAbout(rect.left, pivotX, scaleX, pivotX)
            rect.top = MiscHelpers.scaleAbout(rect.top, pivotY, scaleY, pivotY)
            rect.right = MiscHelpers.scaleAbout(rect.right, pivotX, scaleX, pivotX)
            rect.bottom = MiscHelpers.scaleAbout(rect.bottom, pivotY, scaleY, pivotY)
        }

        /**
         * Moves the underlying MotionEvent by the packed offset [scale], passes it to [execute]
         * and restores its location and action afterwards. With [consumed] the event is
         * handed over as a cancel.
         */
        @JvmStatic
        fun dispatchPointerEvent(
            event: PointerEventWrapper,
            scale: Long,
            execute: Function1,
            consumed: Boolean
        ) {
            // The MotionEvent is reached through source.q, which is cast to InputEventHolder; a
            // null source or a null event throws IllegalArgumentException before anything is
            // changed.
            val source = event.source
            val motionEvent = (if (source != null) (source.q as InputEventHolder).event as MotionEvent? else null)
                ?: throw IllegalArgumentException("The PointerEvent receiver cannot have a null MotionEvent.")

            // The action is saved before the cancel override so that the shared event can be put
            // back exactly as it was found.
            val initialAction = motionEvent.action
            if (consumed) {
                // 3 is MotionEvent.ACTION_CANCEL
                motionEvent.action = 3
            }

            // The packed offset is subtracted, so execute sees coordinates relative to it; for an
            // offset of (10, 20), a touch at (15, 25) is seen as (5, 5), and adding the offset
            // back afterwards returns it to (15, 25).
            motionEvent.offsetLocation(-PackedOffset.xOf(scale), -PackedOffset.yOf(scale))

            // Run execute while the MotionEvent has a new translated location
            execute.invoke(motionEvent)

            // Revert to the initial location and action
            motionEvent.offsetLocation(PackedOffset.xOf(scale), PackedOffset.yOf(scale))
            // The location is restored before the action, and both must be restored because the
            // same MotionEvent object stays with its owner after this call.
            motionEvent.action = initialAction
        }

        /**
         * Each parameter owns a three-bit slot in changed: mask 14 with values 4 (changed) or 2
         * (same), then 112 with 32 or 16, then 896 with 256 or 128. The composer is only asked
         * about a parameter when the caller left its slot empty. The skip test (skipFlags and 731)
         * == 146 holds only when bit 0 is clear and all three slots carry the same bit without the
         * changed bit.
         */
        @JvmStatic
        fun DialogHost(
            onDismissRequest: Action0,
            lambda: ItemFrame,
            properties: ExportTarget_ui,
            composer: ExportTarget,
            changed: Int
        ) {
            composer.startRestartGroup(-2032877254)
            var dirty = changed
            if (changed and 14 == 0) {
                dirty = dirty or if (composer.changed(onDismissRequest)) 4 else 2
            }
            if (changed and 112 == 0) {
                dirty = dirty or if (composer.changed(lambda)) 32 else 16
            }
            val skipFlags = if (changed and 896 == 0) dirty or (if (composer.changed(properties)) 256 else 128) else dirty
            if (skipFlags and 731 == 146 && composer.isSkipping()) {
                composer.skipToGroupEnd()
            } else {
                composer.startDefaults()
                if (changed and 1 != 0 && !composer.isDefaultsInvalid()) {
                    composer.skipToGroupEnd()
                }
                composer.endDefaults()
                // The view and the density are keys for the remembered dialog below; the layout
                // direction is not a key and reaches the dialog through DialogUpdate instead.
                val view = composer.consume(k0_2.f) as View
                val density = composer.consume(a1_2.e) as AppUtils
                val layoutDirection = composer.consume(a1_2.k) as Direction
                val parentContext = ComposeEffects.rememberParentContext(composer)
                val currentProperties = ComposeEffects.rememberUpdated(properties, composer)
                // With an empty key array and DialogIdInit as the initializer, the UUID is created
                // once and then kept across recompositions.
                val uuid = Saveables.rememberValue(
                    arrayOfNulls<Any>(0),
                    null,
                    DialogIdInit.INSTANCE,
                    composer,
                    6
                ) as UUID

                composer.startReplaceableGroup(511388516)
                val invalid = composer.changed(view) or composer.changed(density)
                var remembered = composer.rememberedValue()
                // A new ResolutionInfo is built only when the view or the density changed, or on
                // the first pass, when the slot still holds RememberSentinel.EMPTY.
                if (invalid || remembered === RememberSentinel.EMPTY) {
                    val dialog = ResolutionInfo(
                        onDismissRequest,
                        lambda,
                        view,
                        layoutDirection,
                        density,
                        uuid
                    )
                    remembered = dialog
                    // The content lambda captures currentProperties, the remembered-updated
                    // holder, so the dialog body can read newer properties without the dialog
                    // being rebuilt.
                    val dialogContent = CommonUtils.lambdaInstance(
                        DialogContent(
                            currentProperties,
                            1
                        ), 488261145, true
                    )
                    val layout = dialog.layout
                    // The parent context must be set before createComposition; the check right
                    // after it throws if that context is still null and the layout is not attached
                    // to a window.
                    layout.setParentContext(parentContext)
                    layout.content.value = dialogContent
                    layout.shouldCreateComposition = true
                    if (layout.parentContext == null && !layout.isAttachedToWindow) {
                        throw IllegalStateException("createComposition requires either a parent reference or the View to be attachedto a window. Attach the View or call setParentCompositionReference.")
                    }
                    layout.createComposition()
                    // The slot is updated only in this branch, so later passes reuse the same
                    // dialog until a key changes.
                    composer.updateRememberedValue(remembered)
                }
                composer.end(false)
                val dialog = remembered as ResolutionInfo

                // The effect is keyed on the dialog, so it is disposed and started again whenever
                // a new ResolutionInfo replaces the old one.
                ComposeEffects.disposableEffect(dialog, SwitchedCallback(17, dialog), composer)

                // The side effect runs after each applied composition, pushing the latest dismiss
                // callback, content and layout direction into the existing dialog.
                ComposeEffects.sideEffect(
                    DialogUpdate(
                        dialog,
                        onDismissRequest,
                        lambda,
                        layoutDirection
                    ), composer
                )
            }
            // When the composer returns no scope, no restart block is set; otherwise the block
            // holds the original arguments and the caller's changed value, not the computed dirty
            // bits.
            val endRestartGroup = composer.endRestartGroup() ?: return

            endRestartGroup.block =
                z0_2(
                    onDismissRequest,
                    lambda,
                    properties,
                    changed,
                    5
                )
        }

        /**
         * fst's raw bits fill the high 32 bits and snd's the low 32. Masking v2 stops sign
         * extension: snd = -1.0f has bits 0xBF800000, which toLong widens to 0xFFFFFFFFBF800000,
         * and the mask trims it back. With fst = 1.0f the result is 0x3F800000BF800000.
         */
        @JvmStatic
        fun packFloatPair(fst: Float, snd: Float): Long {
            val v1 = java.lang.Float.floatToIntBits(fst).toLong() shl 32
            val v2 = java.lang.Float.floatToIntBits(snd).toLong()
            val marker = PairSpec.marker
            return v1 or (v2 and 0xFFFF_FFFFL)
        }

        /**
         * Produces the same bit layout as packFloatPair; the only difference is that AltPairSpec
         * is read instead of PairSpec.
         */
        @JvmStatic
        fun packFloatPairAlt(fst: Float, snd: Float): Long {
            val v1 = java.lang.Float.floatToIntBits(fst).toLong() shl 32
            val v2 = java.lang.Float.floatToIntBits(snd).toLong()
            val marker = AltPairSpec.marker
            return v1 or (v2 and 0xFFFF_FFFFL)
        }

        /**
         * In defaults, bit 2 marks an omitted modifier and bit 4 an omitted description. An
         * omitted parameter has both bits of its slot set (48 or 384), so the composer is never
         * asked about it. The title slot is never queried, so only the caller's bits count for it.
         * The skip test (dirty and 1171) == 1170 needs bit 0 clear and the low bit of all four
         * slots set.
         */
        @JvmStatic
        fun TitledContent(
            title: String,
            modifier: UiModifier,
            description: String?,
            content: Function2,
            composer: ExportTarget,
            changed: Int,
            defaults: Int
        ) {
            composer.startRestartGroup(-546896303)
            val modifierDefault = defaults and 2
            var dirty = if (modifierDefault != 0) {
                changed or 48
            } else {
                (if (composer.changed(modifier)) 32 else 16) or changed
            }
            val descriptionDefault = defaults and 4
            if (descriptionDefault != 0) {
                dirty = dirty or 384
            } else if (changed and 384 == 0) {
                dirty = dirty or if (composer.changed(description)) 256 else 128
            }
            val resolvedModifier: UiModifier
            val resolvedDescription: String?
            if (dirty and 1171 == 1170 && composer.isSkipping()) {
                composer.skipToGroupEnd()
                resolvedModifier = modifier
                resolvedDescription = description
            } else {
                // An omitted modifier becomes EmptyModifier.INSTANCE and an omitted description
                // becomes null.
                resolvedModifier = if (modifierDefault != 0) EmptyModifier.INSTANCE else modifier
                resolvedDescription = if (descriptionDefault != 0) null else description
                // A description lambda is built only for a non-null description; because a title
                // lambda is always passed, ContentWithTitle's title-less description error cannot
                // arise from here. The flag shr 3 and 14 moves the modifier slot down to slot 0
                // (32 becomes 4), and 3120 fills the title and content slots so that
                // ContentWithTitle does not query them.
                ContentWithTitle(
                    resolvedModifier,
                    CommonUtils.rememberLambda(
                        composer,
                        -1708665855,
                        TextContentLambda(title, 3)
                    ),
                    if (resolvedDescription != null) CommonUtils.rememberLambda(
                        composer,
                        -1871281609,
                        TextContentLambda(resolvedDescription, 4)
                    ) else null,
                    content,
                    composer,
                    dirty shr 3 and 14 or 3120
                )
            }
            // The restart block holds the resolved modifier and description, so a restart passes
            // the applied defaults in explicitly.
            val endRestartGroup = composer.endRestartGroup() ?: return
            endRestartGroup.block =
                TitledContentRestart(
                    title,
                    resolvedModifier,
                    resolvedDescription,
                    content,
                    changed,
                    defaults
                )
        }

        /**
         * Four slots are read: 6, 48, 384 and 3072, each filled with the changed or same bit only
         * when the caller left it empty. Rendering is an outer column holding an optional inner
         * padded column (title, then description) and then the content.
         */
        @JvmStatic
        fun ContentWithTitle(
            modifier: UiModifier,
            title: Function2?,
            description: Function2?,
            content: Function2,
            composer: ExportTarget,
            changed: Int
        ) {
            composer.startRestartGroup(564003515)
            var dirty = changed
            if (changed and 6 == 0) {
                dirty = dirty or
                        if (composer.changed(modifier)) 4 else 2
            }

            if (changed and 48 == 0) {
                dirty = dirty or
                        if (composer.changed(title)) 32 else 16
            }

            if (changed and 384 == 0) {
                dirty = dirty or
                        if (composer.changed(description)) 256 else 128
            }

            if (changed and 3072 == 0) {
                dirty =
                    dirty or if (composer.changed(content)) 2048 else 1024
            }

            if (dirty and 1171 == 1170 && composer.isSkipping()) {
                composer.skipToGroupEnd()
            } else {
                composer.startReplaceableGroup(-483455358)

                val arrangement = Arrangements.DEFAULT
                val alignment = Alignments.START

                // The outer column's measure policy is built from Alignments.START.
                val columnMeasurePolicy =
                    ColumnPolicies.measurePolicy(alignment, composer)

                composer.startReplaceableGroup(-1323940314)

                val densityLocal = a1_2.e
                val density = composer.consume(densityLocal) as AppUtils

                val layoutDirectionLocal = a1_2.k
                val layoutDirection =
                    composer.consume(layoutDirectionLocal) as Direction

                val viewConfigurationLocal = a1_2.o
                val viewConfiguration =
                    composer.consume(viewConfigurationLocal) as z1_2

                val constructor = NodeSetters.CONSTRUCTOR
                val materializedModifier = LayoutHelpers.materializerOf(modifier)

                // When the composer is inserting, a node is created with the constructor;
                // otherwise the existing node is reused. The node then gets its measure policy,
                // density and layout direction, and the materialized modifier receives an updater
                // for the view configuration.
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(constructor)
                } else {
                    composer.useNode()
                }
                composer.reusing = false

                val setMeasurePolicy = NodeSetters.SET_MEASURE_POLICY
                ComposeEffects.update(
                    setMeasurePolicy,
                    composer,
                    columnMeasurePolicy
                )

                val setDensity = NodeSetters.SET_DENSITY
                ComposeEffects.update(
                    setDensity,
                    composer,
                    density
                )

                val setLayoutDirection = NodeSetters.SET_LAYOUT_DIRECTION
                ComposeEffects.update(
                    setLayoutDirection,
                    composer,
                    layoutDirection
                )

                val setViewConfiguration = NodeSetters.SET_VIEW_CONFIGURATION
                materializedModifier.invoke(
                    MiscHelpers.skippableUpdater(
                        composer,
                        viewConfiguration,
                        setViewConfiguration,
                        composer
                    ), composer, 0
                )

                // Every start opened from here on is matched by an end in reverse order further
                // down; end(true) is the call that closes the node opened by startReusableNode.
                GroupHelpers.startGroups(composer, 2058660585, -1163856341, 2007300671)
                if (title != null) {
                    val padding = 16f
                    // The title column is padded with 16 for three of the paddingDefault
                    // arguments, with 8 as the final argument.
                    val modifier2 = CommonUtils.paddingDefault(EmptyModifier.INSTANCE, padding, padding, padding, 8)
                    composer.startReplaceableGroup(-483455358)
                    val columnPolicy2 =
                        ColumnPolicies.measurePolicy(alignment, composer)
                    composer.startReplaceableGroup(-1323940314)
                    val density2 = composer.consume(densityLocal) as AppUtils
                    val layoutDirection2 =
                        composer.consume(layoutDirectionLocal) as Direction
                    val viewConfiguration2 =
                        composer.consume(viewConfigurationLocal) as z1_2
                    val materializedModifier2 =
                        LayoutHelpers.materializerOf(modifier2)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    composer.reusing = false
                    ComposeEffects.update(
                        setMeasurePolicy,
                        composer,
                        columnPolicy2
                    )
                    ComposeEffects.update(
                        setDensity,
                        composer,
                        density2
                    )
                    ComposeEffects.update(
                        setLayoutDirection,
                        composer,
                        layoutDirection2
                    )
                    materializedModifier2.invoke(
                        MiscHelpers.skippableUpdater(
                            composer,
                            viewConfiguration2,
                            setViewConfiguration,
                            composer
                        ), composer, 0
                    )

                    composer.startReplaceableGroup(2058660585)
                    composer.startReplaceableGroup(-1163856341)
                    // The title slot runs with Typefaces.titleStyle provided through
                    // ProvidedLocals.CURRENT; the description, when present, gets bodyStyle
                    // through the same local.
                    val providedValues = arrayOfNulls<ProvidedLocal>(1)
                    val styleLocal = ProvidedLocals.CURRENT
                    providedValues[0] = styleLocal.provides(
                        Typefaces.titleStyle(
                            0,
                            composer
                        )
                    )

                    ComposeEffects.provide(
                        providedValues,
                        CommonUtils.rememberLambda(
                            composer,
                            139977684,
                            SlotContent(title, 0)
                        ),
                        composer,
                        48
                    )
                    composer.startReplaceableGroup(1048700427)
                    if (description != null) {
                        ComposeEffects.provide(
                            arrayOf(
                                styleLocal.provides(
                                    Typefaces.bodyStyle(
                                        0,
                                        composer
                                    )
                                )
                            ),
                            CommonUtils.rememberLambda(
                                composer,
                                -1812358439,
                                SlotContent(description, 1)
                            ),
                            composer,
                            48
                        )
                    }
                    GroupHelpers.endGroups(composer, false, false, false, true)
                    composer.end(false)
                    composer.end(false)
                } else if (description != null) {
                    // A description without a title is rejected with IllegalArgumentException
                    // rather than rendered alone.
                    throw IllegalArgumentException("You cannot provide a description without a title")
                }
                composer.end(false)
                // The shift shr 9 and 14 moves the content slot (bits 10 to 12) down to slot 0, so
                // a changed content (2048) is passed on as 4.
                content.invoke(
                    composer, dirty shr 9 and 14
                )

                composer.end(false)
                composer.end(false)
                composer.end(true)
                composer.end(false)
                composer.end(false)
            }
            val endRestartGroup = composer.endRestartGroup() ?: return

            endRestartGroup.block = ContentWithTitleRestart(
                modifier,
                title,
                description,
                content,
                changed,
                1
            )
        }

        /**
         * The modifier uses slot 14 (4 or 2) and the content uses slot 112 (32 or 16). The skip
         * test (dirty and 91) == 18 holds only when bit 0 is clear and both slots hold only the
         * same bit.
         */
        @JvmStatic
        fun ContentContainer(
            modifier: UiModifier,
            content: ExportTarget_ui,
            composer: ExportTarget,
            changed: Int
        ) {
            composer.startRestartGroup(-1177876616)
            var dirty = changed
            if (changed and 14 == 0) {
                dirty = dirty or if (composer.changed(modifier)) 4 else 2
            }
            if (changed and 112 == 0) {
                dirty = dirty or if (composer.changed(content)) 32 else 16
            }
            if (dirty and 91 == 18 && composer.isSkipping()) {
                composer.skipToGroupEnd()
            } else {
                val outerBoxMeasurePolicy = BoxPolicy.INSTANCE
                composer.startReplaceableGroup(-1323940314)
                val density = composer.consume(a1_2.e) as AppUtils
                val layoutDirection = composer.consume(a1_2.k) as Direction
                val viewConfiguration = composer.consume(a1_2.o) as z1_2
                val constructor = NodeSetters.CONSTRUCTOR

                val materializedModifier = LayoutHelpers.materializerOf(modifier)
                // Only the content slot survives this: A = (dirty shl 3 and 112) and B = (dirty
                // shr 3 and 14); after shl 9, the mask 0x1c00 keeps B alone, and shr 9 and 14 at
                // the content call recovers B. For example, a changed content (32) reaches content
                // as 4.
                val contentFlags = ((dirty shl 3 and 112) or (dirty shr 3 and 14)) shl 9 and 0x1c00 or 6
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(constructor)
                } else {
                    composer.useNode()
                }

                composer.reusing = false
                // The box node is measured with BoxPolicy.INSTANCE and then given the density and
                // layout direction read above.
                ComposeEffects.update(NodeSetters.SET_MEASURE_POLICY, composer, outerBoxMeasurePolicy)
                ComposeEffects.update(NodeSetters.SET_DENSITY, composer, density)
                ComposeEffects.update(NodeSetters.SET_LAYOUT_DIRECTION, composer, layoutDirection)
                materializedModifier.invoke(
                    MiscHelpers.skippableUpdater(composer, viewConfiguration, NodeSetters.SET_VIEW_CONFIGURATION, composer),
                    composer,
                    0
                )
                composer.startReplaceableGroup(2058660585)
                content.invoke(composer, contentFlags shr 9 and 14)
                composer.end(false)
                // end(true) closes the node, and the surrounding end(false) calls close the
                // replaceable groups opened before and after it.
                composer.end(true)
                composer.end(false)
            }
            val endRestartGroup = composer.endRestartGroup() ?: return
            // The restart block uses the caller's changed value together with the modifier and
            // content.
            endRestartGroup.block = ContainerRestart(modifier, content, changed, 6)
        }

        @JvmStatic
        fun resolveChildId(parentId: String, parentDocId: QualifiedName): QualifiedName {
            // The string argument becomes a single SimpleName that is appended as a child segment
            // of parentDocId.
            return parentDocId.child(SimpleName.of(parentId))
        }

        @JvmStatic
        fun checkScrollConstraints(
            constraints: Long,
            orientation: Orientation
        ) {
            // Integer.MAX_VALUE in the max constraint counts as unbounded. Vertical checks the max
            // height, and every other orientation checks the max width; each case throws
            // IllegalStateException.
            if (orientation == Orientation.Vertical) {
                if (ConstraintBits.maxHeight(constraints) == Integer.MAX_VALUE) {
                    throw IllegalStateException("Vertically scrollable component was measured with an infinity maximum " +
                            "height constraints, which is disallowed. One of the common reasons is nesting layouts " +
                            "like LazyColumn and Column(Modifier.verticalScroll()). If you want to add a " +
                            "header before the list of items please add a header as a separate item() before the" +
                            " main items() inside the LazyColumn scope. There are could be other reasons for " +
                            "this to happen: your ComposeView was added into a LinearLayout with some weight, " +
                            "you applied Modifier.wrapContentSize(unbounded = true) or wrote a custom layout. " +
                            "Please try to remove the source of infinite constraints in the hierarchy above the" +
                            " scrolling container.")
                }
            } else if (ConstraintBits.maxWidth(constraints) == Integer.MAX_VALUE) {
                throw IllegalStateException("Horizontally scrollable component was measured with an infinity maximum " +
                        "width constraints, which is disallowed. One of the common reasons is nesting layouts " +
                        "like LazyRow and Row(Modifier.horizontalScroll()). If you want to add a header before " +
                        "the list of items please add a header as a separate item() before the main items() " +
                        "inside the LazyRow scope. There are could be other reasons for this to happen: your " +
                        "ComposeView was added into a LinearLayout with some weight, you applied " +
                        "Modifier.wrapContentSize(unbounded = true) or wrote a custom layout. Please try to " +
                        "remove the source of infinite constraints in the hierarchy above the scrolling container.")
            }
        }

        @JvmStatic
        fun clickableModifier(modifier: UiModifier, factory: Function3): UiModifier {
            // The factory is wrapped in a ComposedModifier, which is chained after the existing
            // elements of modifier through then.
            return modifier.then(ComposedModifier(factory))
        }

        @JvmStatic
        fun mapVisibility(visibility: ProtoVisibility?): MemberVisibility {
            // A null or unlisted visibility falls back to PRIVATE.
            return when (visibility) {
                ProtoVisibility.INTERNAL -> MemberVisibilities.INTERNAL
                ProtoVisibility.PRIVATE -> MemberVisibilities.PRIVATE
                ProtoVisibility.PRIVATE_TO_THIS -> MemberVisibilities.PRIVATE_TO_THIS
                ProtoVisibility.PROTECTED -> MemberVisibilities.PROTECTED
                ProtoVisibility.PUBLIC -> MemberVisibilities.PUBLIC
                ProtoVisibility.LOCAL -> MemberVisibilities.LOCAL
                else -> MemberVisibilities.PRIVATE
            }
        }

        @JvmStatic
        fun findOrFallback(registry: ItemRegistry, id: String): RegistryItem {
            val item = registry.find(id)
            if (item == null) {
                // When find returns null, the registry's fallback item is returned in its place.
                return registry.fallback()
            }
            return item
        }

        @JvmStatic
        fun isFragmentContextFixDisabled(context: Context): Boolean {
            // The entry point is cast to ContextFixEntryPoint and then to AppComponent and
            // discarded, so a component of another type fails here with ClassCastException.
            CommonUtils.entryPoint(context, ContextFixEntryPoint::class.java) as ContextFixEntryPoint as AppComponent
            val marker = ImmutableCollectionBase.marker
            val flags = CompactSet.EMPTY
            // At most one binding of the flag is allowed; an empty set yields true, and otherwise
            // the single element is cast to Boolean.
            Checks.checkState(flags.count <= 1, "Cannot bind the flag @DisableFragmentGetContextFix more than once.")
            if (flags.isEmpty()) {
                return true
            }
            return flags.iterator().next() as Boolean
        }

        @JvmStatic
        fun rememberModifierOrDefault(composer: ExportTarget, modifier: UiModifier): UiModifier {
            // A resolved modifier is returned as is, without opening a group; otherwise the fold
            // starts from EmptyModifier.INSTANCE inside its own replaceable group.
            if (modifier.isResolved()) return modifier
            composer.startReplaceableGroup(1219399079)
            val result = modifier.foldWith(androidx.compose.ui.platform.a_2(11, composer), EmptyModifier.INSTANCE) as UiModifier
            composer.end(false)
            return result
        }

        @JvmStatic
        fun mapPriority(modality: DeclarationModality?): Int {
            // Null and unlisted modalities map to 1, the same value as FINAL.
            return when (modality) {
                DeclarationModality.FINAL -> 1
                DeclarationModality.OPEN -> 2
                DeclarationModality.ABSTRACT -> 3
                DeclarationModality.SEALED -> 4
                else -> 1
            }
        }
}
