/*
 * Lays out an alert dialog's interior by emitting UI nodes directly through the composer. It
 * builds an outer node sized to a share of the screen width, then an optional header, a padded
 * bold title, a scrolling area holding the text and custom content, and optional buttons. Each
 * node is built by the same sequence: read density, layout direction and view configuration;
 * create or reuse the node; set its measure policy and inputs; then run its materializer. Groups
 * are opened and closed in nested order, and when the changed flags allow skipping, the whole body
 * is skipped.
 */
package app.dialog;

import android.content.res.Configuration;

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;
import androidx.compose.ui.platform.CompositionLocalsKt;
import androidx.compose.ui.platform.ViewConfiguration;

import animation.Fades;
import animation.Visibility;

import base.Unit;

import com.google.android.gms.internal.measurement.ViewGeometry;

import concurrent.MissingFieldsUtil;

import app.compose.DialogButtonContent;

import font.FontWeight;

import foundation.Arrangements;
import foundation.BoxChildData;
import foundation.Boxes;
import foundation.Columns;
import foundation.PaddingValues;
import foundation.Sizes;
import foundation.VerticalArrangement;

import functions.Function2;

import groups.ComposerGroups;

import lambdas.ComposableLambda;

import layout.MeasurePolicy;

import layouts.Materializer;

import material.ContentAlphaLocals;
import material.TextStyles;
import material.Typography;
import material.TypographyLocals;

import modifiers.LayoutIds;

import node.UiNodeCompanion;

import runtime.Applier;
import runtime.ComposeRuntime;
import runtime.ExportTarget;
import runtime.SliderMode;

import scroll.ScrollState;

import style.TextAlign;

import text.TextStyle;

import ui.Alignment;
import ui.Alignments;
import ui.Modifier;
import ui.Modifiers;

import units.Density;
import units.LayoutDirection;

import util.ComposeUtils;

import utils.FragmentUtils;

/**
 * Stores five optional composable slots. Any of them may be null, and a null slot emits nothing
 * beyond its own empty group.
 */
public final class DialogContentLambda implements Function2 {
    public final Function2 header;
    public final Function2 title;
    public final Function2 text;
    public final Function2 content;
    public final Function2 buttons;

    public DialogContentLambda(Function2 header, Function2 title, Function2 text, Function2 content, Function2 buttons) {
        this.header = header;
        this.title = title;
        this.text = text;
        this.content = content;
        this.buttons = buttons;
    }

    @Override // functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        ExportTarget composer = (ExportTarget) obj;
        int changed = ((Number) obj2).intValue();
        Alignment topStart = Alignments.TopStart;
        // Passed as the changed flags to every child composable and materializer called below.
        Integer noChanges = 0;
        // Starts as 1 and is cleared only for landscape, so any other orientation, including
        // undefined, counts as portrait.
        int portrait = 1;
        // Same skip rule as the other lambdas here: the body is skipped only when changed & 3
        // equals 2 and the composer allows skipping.
        if ((changed & 3) != 2 || !composer.getSkipping()) {
            Applier applier = composer.applier;
            composer.startReplaceableGroup(-1595893079);
            Configuration configuration = (Configuration) composer.consume(AndroidCompositionLocals_androidKt.LocalConfiguration);
            // Android reports landscape as orientation 2.
            if (configuration.orientation == 2) {
                portrait = 0;
            }
            // Share of the screen width taken by the dialog, by screen size and orientation.
            float widthFraction = configuration.isLayoutSizeAtLeast(4) ? portrait != 0 ? 0.72f : 0.45f : configuration.isLayoutSizeAtLeast(3) ? portrait != 0 ? 0.8f : 0.55f : portrait != 0 ? 0.95f : 0.65f;
            composer.end(false);
            Modifier modifier = Modifiers.Empty;
            // The width is screenWidthDp scaled by widthFraction, where screen layout sizes 4 and
            // 3 are Android's xlarge and large buckets. For example, a 600 dp wide large-layout
            // screen in portrait gets 600 * 0.8 = 480, and the same width in landscape gets 600 *
            // 0.55 = 330.
            Modifier dialogModifier = Sizes.width(modifier, configuration.screenWidthDp * widthFraction);
            // Density, layout direction and view configuration are read from composition locals
            // before the node is started, since they are pushed onto the node right after it is
            // created or reused.
            composer.startReplaceableGroup(-1323940314);
            Density density = (Density) composer.consume(CompositionLocalsKt.LocalDensity);
            LayoutDirection layoutDirection = (LayoutDirection) composer.consume(CompositionLocalsKt.LocalLayoutDirection);
            ViewConfiguration viewConfiguration = (ViewConfiguration) composer.consume(CompositionLocalsKt.LocalViewConfiguration);
            ComposableLambda dialogBox = Materializer.materializerOf(dialogModifier);
            composer.startReusableNode();
            // While the composer is inserting, a new UI node is constructed. Otherwise the
            // existing node at this position is reused, and the setters below update it instead of
            // building another.
            if (composer.inserting) {
                composer.createNode(UiNodeCompanion.Constructor);
            } else {
                composer.useNode();
            }
            composer.reusing = false;
            // The outer node uses the single DialogMeasurePolicy.INSTANCE, while each child box
            // gets a policy remembered through the composer.
            ComposeRuntime.set(UiNodeCompanion.SetMeasurePolicy, composer, DialogMeasurePolicy.INSTANCE);
            ComposeRuntime.set(UiNodeCompanion.SetDensity, composer, density);
            ComposeRuntime.set(UiNodeCompanion.SetLayoutDirection, composer, layoutDirection);
            // The view configuration is applied through ComposerGroups, and the result is passed
            // to the width modifier's materializer along with the composer and zero change flags.
            dialogBox.invoke(ComposerGroups.setViewConfiguration(composer, viewConfiguration, UiNodeCompanion.SetViewConfiguration, composer, composer), composer, noChanges);
            composer.startReplaceableGroup(2058660585);
            composer.startReplaceableGroup(1249874923);
            Function2 header = this.header;
            // The header, when present, is wrapped by AlertDialogs.ButtonLabel with the tag
            // "Header". Building it and invoking it sit in two separate groups, so a null header
            // still leaves both groups opened and closed.
            ComposableLambda headerContent = header == null ? null : AlertDialogs.ButtonLabel(header, "Header", composer);
            composer.end(false);
            composer.startReplaceableGroup(1249875677);
            if (headerContent != null) {
                headerContent.invoke(composer, noChanges);
            }
            composer.end(false);
            composer.startReplaceableGroup(1249877070);
            Function2 title = this.title;
            if (title != null) {
                // The title box is padded by TitlePadding, tagged with layout id "Title" and
                // aligned top-start, with its own freshly read density, layout direction and view
                // configuration.
                Modifier titleModifier = LayoutIds.layoutId(ComposeUtils.padding(modifier, AlertDialogs.TitlePadding), "Title");
                composer.startReplaceableGroup(733328855);
                MeasurePolicy titlePolicy = Boxes.rememberBoxMeasurePolicy(topStart, false, composer);
                composer.startReplaceableGroup(-1323940314);
                Density titleDensity = (Density) composer.consume(CompositionLocalsKt.LocalDensity);
                LayoutDirection titleLayoutDirection = (LayoutDirection) composer.consume(CompositionLocalsKt.LocalLayoutDirection);
                ViewConfiguration titleViewConfiguration = (ViewConfiguration) composer.consume(CompositionLocalsKt.LocalViewConfiguration);
                ComposableLambda titleBox = Materializer.materializerOf(titleModifier);
                composer.startReusableNode();
                if (composer.inserting) {
                    composer.createNode(UiNodeCompanion.Constructor);
                } else {
                    composer.useNode();
                }
                composer.reusing = false;
                ComposeRuntime.set(UiNodeCompanion.SetMeasurePolicy, composer, titlePolicy);
                ComposeRuntime.set(UiNodeCompanion.SetDensity, composer, titleDensity);
                ComposeRuntime.set(UiNodeCompanion.SetLayoutDirection, composer, titleLayoutDirection);
                titleBox.invoke(ComposerGroups.setViewConfiguration(composer, titleViewConfiguration, UiNodeCompanion.SetViewConfiguration, composer, composer), composer, noChanges);
                composer.startReplaceableGroup(2058660585);
                composer.startReplaceableGroup(-2137368960);
                // The title slot is composed inside a copy of the theme's title style with bold
                // weight and a TextAlign built from 3, wrapped in DialogButtonContent under a
                // fixed group key.
                TextStyles.ProvideTextStyle(TextStyle.copy(((Typography) composer.consume(TypographyLocals.LocalTypography)).titleStyle, 0L, FontWeight.Bold, null, new TextAlign(3), 0L, 245755), ComposeUtils.composableLambda(composer, 1043808707, new DialogButtonContent(title, 5)), composer, 48);
                // Closes the groups opened inside the title box; the following end closes the box
                // group opened with key 733328855.
                ComposerGroups.endGroups(composer, false, false, true, false);
                composer.end(false);
            }
            composer.end(false);
            composer.startReplaceableGroup(1249898929);
            Function2 text = this.text;
            Function2 content = this.content;
            // The content area is built if either text or custom content is set. With both null,
            // this section emits only its empty replaceable group.
            if (text != null || content != null) {
                Modifier contentModifier = LayoutIds.layoutId(modifier, "Content");
                composer.startReplaceableGroup(733328855);
                Alignment topCenter = Alignments.TopCenter;
                // The content box uses TopCenter as its default alignment.
                MeasurePolicy contentPolicy = Boxes.rememberBoxMeasurePolicy(topCenter, false, composer);
                composer.startReplaceableGroup(-1323940314);
                Density contentDensity = (Density) composer.consume(CompositionLocalsKt.LocalDensity);
                LayoutDirection contentLayoutDirection = (LayoutDirection) composer.consume(CompositionLocalsKt.LocalLayoutDirection);
                ViewConfiguration contentViewConfiguration = (ViewConfiguration) composer.consume(CompositionLocalsKt.LocalViewConfiguration);
                ComposableLambda contentBox = Materializer.materializerOf(contentModifier);
                composer.startReusableNode();
                if (composer.inserting) {
                    composer.createNode(UiNodeCompanion.Constructor);
                } else {
                    composer.useNode();
                }
                composer.reusing = false;
                ComposeRuntime.set(UiNodeCompanion.SetMeasurePolicy, composer, contentPolicy);
                ComposeRuntime.set(UiNodeCompanion.SetDensity, composer, contentDensity);
                ComposeRuntime.set(UiNodeCompanion.SetLayoutDirection, composer, contentLayoutDirection);
                contentBox.invoke(ComposerGroups.setViewConfiguration(composer, contentViewConfiguration, UiNodeCompanion.SetViewConfiguration, composer, composer), composer, noChanges);
                composer.startReplaceableGroup(2058660585);
                composer.startReplaceableGroup(-2137368960);
                // One ScrollState drives the column's verticalScroll and is read again after the
                // column to decide which scroll indicators show.
                ScrollState scrollState = ViewGeometry.rememberScrollState(composer);
                // The column scrolls vertically, is aligned top-start within the box and wraps its
                // height to its content.
                Modifier columnModifier = Sizes.wrapContentHeight(ViewGeometry.verticalScroll(scrollState).then(new BoxChildData(topStart, false)), 48);
                composer.startReplaceableGroup(-483455358);
                VerticalArrangement top = Arrangements.Top;
                MeasurePolicy columnPolicy = Columns.columnMeasurePolicy(Alignments.Start, composer);
                composer.startReplaceableGroup(-1323940314);
                Density columnDensity = (Density) composer.consume(CompositionLocalsKt.LocalDensity);
                LayoutDirection columnLayoutDirection = (LayoutDirection) composer.consume(CompositionLocalsKt.LocalLayoutDirection);
                ViewConfiguration columnViewConfiguration = (ViewConfiguration) composer.consume(CompositionLocalsKt.LocalViewConfiguration);
                ComposableLambda column = Materializer.materializerOf(columnModifier);
                composer.startReusableNode();
                if (composer.inserting) {
                    composer.createNode(UiNodeCompanion.Constructor);
                } else {
                    composer.useNode();
                }
                composer.reusing = false;
                ComposeRuntime.set(UiNodeCompanion.SetMeasurePolicy, composer, columnPolicy);
                ComposeRuntime.set(UiNodeCompanion.SetDensity, composer, columnDensity);
                ComposeRuntime.set(UiNodeCompanion.SetLayoutDirection, composer, columnLayoutDirection);
                column.invoke(ComposerGroups.setViewConfiguration(composer, columnViewConfiguration, UiNodeCompanion.SetViewConfiguration, composer, composer), composer, noChanges);
                ComposerGroups.startGroups(composer, 2058660585, -1163856341, 735297594);
                if (text != null) {
                    composer.startReplaceableGroup(735303223);
                    // Without a title the text gets extra top padding.
                    PaddingValues textPadding = title == null ? FragmentUtils.addPadding(AlertDialogs.TextPadding, ComposeUtils.paddingValues(0.0f, 18, 0.0f, 0.0f, 13), composer) : AlertDialogs.TextPadding;
                    composer.end(false);
                    Modifier textModifier = ComposeUtils.padding(modifier, textPadding);
                    composer.startReplaceableGroup(733328855);
                    MeasurePolicy textPolicy = Boxes.rememberBoxMeasurePolicy(topStart, false, composer);
                    composer.startReplaceableGroup(-1323940314);
                    Density textDensity = (Density) composer.consume(CompositionLocalsKt.LocalDensity);
                    LayoutDirection textLayoutDirection = (LayoutDirection) composer.consume(CompositionLocalsKt.LocalLayoutDirection);
                    ViewConfiguration textViewConfiguration = (ViewConfiguration) composer.consume(CompositionLocalsKt.LocalViewConfiguration);
                    ComposableLambda textBox = Materializer.materializerOf(textModifier);
                    composer.startReusableNode();
                    if (composer.inserting) {
                        composer.createNode(UiNodeCompanion.Constructor);
                    } else {
                        composer.useNode();
                    }
                    composer.reusing = false;
                    ComposeRuntime.set(UiNodeCompanion.SetMeasurePolicy, composer, textPolicy);
                    ComposeRuntime.set(UiNodeCompanion.SetDensity, composer, textDensity);
                    ComposeRuntime.set(UiNodeCompanion.SetLayoutDirection, composer, textLayoutDirection);
                    textBox.invoke(ComposerGroups.setViewConfiguration(composer, textViewConfiguration, UiNodeCompanion.SetViewConfiguration, composer, composer), composer, noChanges);
                    composer.startReplaceableGroup(2058660585);
                    composer.startReplaceableGroup(-2137368960);
                    // The text slot is composed with LocalContentAlpha provided as the medium
                    // alpha from MissingFieldsUtil.
                    ComposeRuntime.CompositionLocalProvider(new SliderMode[]{ContentAlphaLocals.LocalContentAlpha.provides(MissingFieldsUtil.mediumAlpha(0, composer))}, ComposeUtils.composableLambda(composer, 666102214, new DialogButtonContent(text, 6)), composer, 48);
                    ComposerGroups.endGroups(composer, false, false, true, false);
                    composer.end(false);
                }
                composer.end(false);
                composer.startReplaceableGroup(735337893);
                // Custom content follows the text inside the same scrolling column, so both scroll
                // together.
                if (content != null) {
                    content.invoke(composer, noChanges);
                }
                ComposerGroups.endGroups(composer, false, false, false, true);
                composer.end(false);
                composer.end(false);
                // Scroll indicators at the top and bottom edges of the content.
                boolean canScrollUp = scrollState.getMaxValue() != Integer.MAX_VALUE && scrollState.getValue() > 0;
                BoxChildData topAlignment = new BoxChildData(topCenter, false);
                modifier.then(topAlignment);
                // The top indicator shows once the offset is above 0 and the maximum is not
                // Integer.MAX_VALUE. It fades in and out and is aligned top-center.
                Visibility.AnimatedVisibility(canScrollUp, topAlignment, Fades.fadeIn(), Fades.fadeOut(), null, ComposableSingletons.topIndicator, composer, 200064);
                // With a maximum of 300: offset 0 shows only the bottom indicator, offset 120
                // shows both, and offset 300 shows only the top one. A maximum of
                // Integer.MAX_VALUE hides both.
                boolean canScrollDown = scrollState.getMaxValue() != Integer.MAX_VALUE && scrollState.getValue() < scrollState.getMaxValue();
                Alignment bottomCenter = Alignments.BottomCenter;
                BoxChildData bottomAlignment = new BoxChildData(bottomCenter, false);
                modifier.then(bottomAlignment);
                // The bottom indicator uses the same fades, aligned bottom-center.
                Visibility.AnimatedVisibility(canScrollDown, bottomAlignment, Fades.fadeIn(), Fades.fadeOut(), null, ComposableSingletons.bottomIndicator, composer, 200064);
                ComposerGroups.endGroups(composer, false, false, true, false);
                composer.end(false);
            }
            composer.end(false);
            composer.startReplaceableGroup(1249982028);
            Function2 buttons = this.buttons;
            // Buttons are wrapped the same way as the header, tagged "Buttons", and invoked in a
            // separate group only when present.
            ComposableLambda buttonsContent = buttons == null ? null : AlertDialogs.ButtonLabel(buttons, "Buttons", composer);
            composer.end(false);
            composer.startReplaceableGroup(1249982813);
            if (buttonsContent != null) {
                buttonsContent.invoke(composer, noChanges);
            }
            ComposerGroups.endGroups(composer, false, false, true, false);
        } else {
            // Moves to the end of the current group without running any of the layout code above.
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
