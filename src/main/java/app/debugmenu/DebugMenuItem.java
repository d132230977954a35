/*
 * Supplies the composable body for each debug menu entry, chosen by the index given to the
 * constructor; the thirty shared instances cover indices 0 to 29. Most indices render one
 * debugItem with a fixed label. Index 7 instead renders three clickable widget rows, and index 18
 * draws a refresh icon that is built once and cached. DebugFlagsHolder, DebugItemHolder and
 * DebugSettingsHolder wrap some of these instances into composable lambdas. Every branch returns
 * Unit.INSTANCE and follows the same skip rule on the changed flags.
 */
package app.debugmenu;

import android.content.Context;

import app.compose.lambda.ComposableLambda;
import app.content.ErrorReporter;
import app.graphics.Colors;
import app.graphics.SolidBrush;
import app.icons.ArcRadiusOp;
import app.icons.IconConstants;
import app.icons.ImageVector;
import app.icons.ImageVectorBuilder;
import app.lang.Unit;
import app.runtime.ExportTarget;
import app.sync.DispatchWrapper;
import app.capture2.ContentViewFactory;
import app.collections.ListCopy;
import app.functions.Action0;
import app.functions.Function2;
import com.quaranix.postit.feature.widget.common.WidgetServicesProvider;
import ui.layout.DebugItemComposable;
import ui.layout.IconComposables;

import java.util.ArrayList;

// Composable content pieces of the debug menu; the index selects which one is rendered.
public final class DebugMenuItem implements Function2 {
    /**
     * Indices follow field order from 0 to 29, and invoke maps each one to the switch case with
     * the same number. This one is wrapped by DebugSettingsHolder.analyticsEventsComposable.
     */
    public static final DebugMenuItem showAnalyticsEvents = new DebugMenuItem(0);
    /**
     * Wrapped by DebugFlagsHolder.displayNoteInfoComposable.
     */
    public static final DebugMenuItem displayNoteInfo = new DebugMenuItem(1);
    /**
     * Wrapped by DebugFlagsHolder.noteSizeOverlayComposable.
     */
    public static final DebugMenuItem noteSizeOverlay = new DebugMenuItem(2);
    /**
     * Wrapped by DebugItemHolder.isoValueComposable.
     */
    public static final DebugMenuItem isoValue = new DebugMenuItem(3);
    public static final DebugMenuItem triggerCrash = new DebugMenuItem(4);
    public static final DebugMenuItem triggerCaughtException = new DebugMenuItem(5);
    public static final DebugMenuItem triggerNativeCrash = new DebugMenuItem(6);
    /**
     * Index 7 is the only entry that emits clickable rows instead of a text item.
     */
    public static final DebugMenuItem widgetSettings = new DebugMenuItem(7);
    public static final DebugMenuItem enableLogsCollectionForSupport = new DebugMenuItem(8);
    public static final DebugMenuItem enableLogsCollection = new DebugMenuItem(9);
    public static final DebugMenuItem enableDebugLogging = new DebugMenuItem(10);
    public static final DebugMenuItem sendCrashlyticsReport = new DebugMenuItem(11);
    public static final DebugMenuItem sendLogsByEmail = new DebugMenuItem(12);
    public static final DebugMenuItem enableDetailedLogging = new DebugMenuItem(13);
    /**
     * Index 14 is the text label; index 18, refreshRemoteConfigItem, draws an icon with the same
     * description.
     */
    public static final DebugMenuItem refreshRemoteConfig = new DebugMenuItem(14);
    public static final DebugMenuItem showFeatureFlags = new DebugMenuItem(15);
    public static final DebugMenuItem surveys = new DebugMenuItem(16);
    public static final DebugMenuItem surveyResults = new DebugMenuItem(17);
    /**
     * The only entry that renders an icon rather than text.
     */
    public static final DebugMenuItem refreshRemoteConfigItem = new DebugMenuItem(18);
    public static final DebugMenuItem cleanupUnusedImages = new DebugMenuItem(19);
    public static final DebugMenuItem cleanupOcrRequests = new DebugMenuItem(20);
    public static final DebugMenuItem rebuildBoardThumbnails = new DebugMenuItem(21);
    public static final DebugMenuItem showNoteImageSize = new DebugMenuItem(22);
    public static final DebugMenuItem enableHeapDumps = new DebugMenuItem(23);
    public static final DebugMenuItem showLeakCanary = new DebugMenuItem(24);
    public static final DebugMenuItem dumpHeapNow = new DebugMenuItem(25);
    public static final DebugMenuItem drawingTechnique = new DebugMenuItem(26);
    public static final DebugMenuItem textSize = new DebugMenuItem(27);
    public static final DebugMenuItem showTextBounds = new DebugMenuItem(28);
    /**
     * Index 29 has no case of its own and is served by the default branch.
     */
    public static final DebugMenuItem removeAllOcrText = new DebugMenuItem(29);

    /**
     * Fixed per instance; invoke reads it once to pick its branch.
     */
    public final int index;

    /**
     * Any int is accepted; a value that matches no case, for example 30 or -1, renders the "Remove
     * all OCR text" label.
     */
    public DebugMenuItem(int i) {
        this.index = i;
    }

    // Each branch skips to the group end when the changed flags say 2 and the composer is skipping.
    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        // Read once; each branch returns unit itself, so no branch falls through into the next.
        int itemIndex = index;
        Unit unit = Unit.INSTANCE;
        // Cases cover 0 to 28; every other value, including 29, negatives and anything larger,
        // takes default.
        switch (itemIndex) {
            case 0:
                ExportTarget composer = (ExportTarget) composerArg;
                // With changedArg 2 or 6 the masked value is 2, so a skipping composer jumps past
                // the item; low bits of 0, 1 or 3 always redraw it.
                if ((((Number) changedArg).intValue() & 3) != 2 || !composer.isSkipping()) {
                    // Only the label and composer differ between the text branches; all other
                    // arguments are null, zero or false, and every one passes the same trailing 6,
                    // 0 and 65534.
                    DebugItemComposable.debugItem("Show analytics events", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer, 6, 0, 65534);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            case 1:
                ExportTarget composer2 = (ExportTarget) composerArg;
                if ((((Number) changedArg).intValue() & 3) != 2 || !composer2.isSkipping()) {
                    // Draws only the label; DebugFlagsHolder holds the wrapped form of this
                    // instance.
                    DebugItemComposable.debugItem("Display Note Info", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer2, 6, 0, 65534);
                } else {
                    composer2.skipToGroupEnd();
                }
                return unit;
            case 2:
                ExportTarget composer3 = (ExportTarget) composerArg;
                if ((((Number) changedArg).intValue() & 3) != 2 || !composer3.isSkipping()) {
                    // Unlike its neighbours, this label is a full descriptive sentence rather than
                    // a short title.
                    DebugItemComposable.debugItem("When enabled the note size and type is displayed in capture preview", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer3, 6, 0, 65534);
                } else {
                    composer3.skipToGroupEnd();
                }
                return unit;
            case 3:
                ExportTarget composer4 = (ExportTarget) composerArg;
                if ((((Number) changedArg).intValue() & 3) != 2 || !composer4.isSkipping()) {
                    // Draws only the label; DebugItemHolder holds the wrapped form of this
                    // instance.
                    DebugItemComposable.debugItem("ISO Value", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer4, 6, 0, 65534);
                } else {
                    composer4.skipToGroupEnd();
                }
                return unit;
            case 4:
                ExportTarget composer5 = (ExportTarget) composerArg;
                if ((((Number) changedArg).intValue() & 3) != 2 || !composer5.isSkipping()) {
                    // Draws the label only; nothing in this branch crashes or throws.
                    DebugItemComposable.debugItem("Trigger Crash", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer5, 6, 0, 65534);
                } else {
                    composer5.skipToGroupEnd();
                }
                return unit;
            case 5:
                ExportTarget composer6 = (ExportTarget) composerArg;
                if ((((Number) changedArg).intValue() & 3) != 2 || !composer6.isSkipping()) {
                    // Draws the label only; no exception is raised or caught here.
                    DebugItemComposable.debugItem("Trigger Caught Exception", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer6, 6, 0, 65534);
                } else {
                    composer6.skipToGroupEnd();
                }
                return unit;
            case 6:
                ExportTarget composer7 = (ExportTarget) composerArg;
                if ((((Number) changedArg).intValue() & 3) != 2 || !composer7.isSkipping()) {
                    // Draws the label only; no native code is called from this branch.
                    DebugItemComposable.debugItem("Trigger Native Crash", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer7, 6, 0, 65534);
                } else {
                    composer7.skipToGroupEnd();
                }
                return unit;
            case 7:
                // Widget section: three clickable rows with remembered click actions.
                ExportTarget composer8 = (ExportTarget) composerArg;
                if ((((Number) changedArg).intValue() & 3) != 2 || !composer8.isSkipping()) {
                    // The Context is read before any group is opened and serves as a key for the
                    // third row only.
                    Context context = (Context) composer8.consume(androidx.compose.ui.platform.k0_2.b);
                    ComposableLambda content = ComposableSlotsA.firstContent;
                    composer8.startReplaceGroup(1849434622);
                    Object irpView = composer8.rememberedValue();
                    Object empty = i0.i_2.a;
                    // The first row's action has no key: a ContentViewFactory built with 7 is
                    // created on the first pass, when the slot equals empty, and reused on every
                    // later pass.
                    if (irpView == empty) {
                        irpView = new ContentViewFactory(7);
                        composer8.updateRememberedValue(irpView);
                    }
                    Action0 onRefreshEachWidgetClick = (Action0) irpView;
                    composer8.endGroup(false);
                    // Passes 3078 where the keyed third row passes 6; all three rows pass 6 as the
                    // last argument.
                    ListCopy.clickableRow(content, null, onRefreshEachWidgetClick, composer8, 3078, 6);
                    ComposableLambda content2 = ComposableSlotsA.secondContent;
                    composer8.startReplaceGroup(1849434622);
                    Object mailAddressProvider = composer8.rememberedValue();
                    // Same unkeyed pattern as the first row, with a ContentViewFactory built with
                    // 8, compared against the empty value read above.
                    if (mailAddressProvider == empty) {
                        mailAddressProvider = new ContentViewFactory(8);
                        composer8.updateRememberedValue(mailAddressProvider);
                    }
                    Action0 onForceUpdateWidgetClick = (Action0) mailAddressProvider;
                    composer8.endGroup(false);
                    ListCopy.clickableRow(content2, null, onForceUpdateWidgetClick, composer8, 3078, 6);
                    ComposableLambda content3 = ComposableSlotsA.thirdContent;
                    composer8.startReplaceGroup(5004770);
                    // Only the third row depends on context, so a new Context rebuilds its
                    // WidgetServicesProvider action while the first two rows keep theirs.
                    boolean contextChanged = composer8.changed(context);
                    Object irpView2 = composer8.rememberedValue();
                    if (contextChanged || irpView2 == empty) {
                        irpView2 = new WidgetServicesProvider(context, 4);
                        composer8.updateRememberedValue(irpView2);
                    }
                    Action0 onDeleteAllWidgetsClick = (Action0) irpView2;
                    composer8.endGroup(false);
                    ListCopy.clickableRow(content3, null, onDeleteAllWidgetsClick, composer8, 6, 6);
                } else {
                    // Skipping leaves all three rows and their remembered actions untouched.
                    composer8.skipToGroupEnd();
                }
                return unit;
            case 8:
                ExportTarget composer9 = (ExportTarget) composerArg;
                if ((((Number) changedArg).intValue() & 3) != 2 || !composer9.isSkipping()) {
                    // Draws the label only; this branch does not change whether logs are
                    // collected.
                    DebugItemComposable.debugItem("Enable logs collection for support purposes", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer9, 6, 0, 65534);
                } else {
                    composer9.skipToGroupEnd();
                }
                return unit;
            case 9:
                ExportTarget composer10 = (ExportTarget) composerArg;
                if ((((Number) changedArg).intValue() & 3) != 2 || !composer10.isSkipping()) {
                    // Draws the label only.
                    DebugItemComposable.debugItem("Enable logs collection", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer10, 6, 0, 65534);
                } else {
                    composer10.skipToGroupEnd();
                }
                return unit;
            case 10:
                ExportTarget composer11 = (ExportTarget) composerArg;
                if ((((Number) changedArg).intValue() & 3) != 2 || !composer11.isSkipping()) {
                    // Draws the label only; the logging level is not touched here.
                    DebugItemComposable.debugItem("Enable debug logging", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer11, 6, 0, 65534);
                } else {
                    composer11.skipToGroupEnd();
                }
                return unit;
            case 11:
                ExportTarget composer12 = (ExportTarget) composerArg;
                if ((((Number) changedArg).intValue() & 3) != 2 || !composer12.isSkipping()) {
                    // Draws the label only; no report is sent from this branch.
                    DebugItemComposable.debugItem("Send automatic crashlytics report", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer12, 6, 0, 65534);
                } else {
                    composer12.skipToGroupEnd();
                }
                return unit;
            case 12:
                ExportTarget composer13 = (ExportTarget) composerArg;
                if ((((Number) changedArg).intValue() & 3) != 2 || !composer13.isSkipping()) {
                    // Draws the label only; no email is composed here.
                    DebugItemComposable.debugItem("Send logs by email", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer13, 6, 0, 65534);
                } else {
                    composer13.skipToGroupEnd();
                }
                return unit;
            case 13:
                ExportTarget composer14 = (ExportTarget) composerArg;
                if ((((Number) changedArg).intValue() & 3) != 2 || !composer14.isSkipping()) {
                    // Draws the label only.
                    DebugItemComposable.debugItem("Enable detailed logging for debugging purposes", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer14, 6, 0, 65534);
                } else {
                    composer14.skipToGroupEnd();
                }
                return unit;
            case 14:
                ExportTarget composer15 = (ExportTarget) composerArg;
                if ((((Number) changedArg).intValue() & 3) != 2 || !composer15.isSkipping()) {
                    // Text form of the Refresh Remote Config entry; index 18 shows the icon with
                    // the same description.
                    DebugItemComposable.debugItem("Refresh Remote Config", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer15, 6, 0, 65534);
                } else {
                    composer15.skipToGroupEnd();
                }
                return unit;
            case 15:
                ExportTarget composer16 = (ExportTarget) composerArg;
                if ((((Number) changedArg).intValue() & 3) != 2 || !composer16.isSkipping()) {
                    // Draws the label only; no flags are read here.
                    DebugItemComposable.debugItem("Show Feature Flags", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer16, 6, 0, 65534);
                } else {
                    composer16.skipToGroupEnd();
                }
                return unit;
            case 16:
                ExportTarget composer17 = (ExportTarget) composerArg;
                if ((((Number) changedArg).intValue() & 3) != 2 || !composer17.isSkipping()) {
                    // Draws the label only.
                    DebugItemComposable.debugItem("Surveys", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer17, 6, 0, 65534);
                } else {
                    composer17.skipToGroupEnd();
                }
                return unit;
            case 17:
                ExportTarget composer18 = (ExportTarget) composerArg;
                if ((((Number) changedArg).intValue() & 3) != 2 || !composer18.isSkipping()) {
                    // Draws the label only.
                    DebugItemComposable.debugItem("Survey Results", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer18, 6, 0, 65534);
                } else {
                    composer18.skipToGroupEnd();
                }
                return unit;
            case 18:
                // Builds the "Filled.Refresh" icon on first use and caches it in ErrorReporter.refreshIcon.
                ExportTarget composer19 = (ExportTarget) composerArg;
                // Same skip rule as the text branches; when it skips, neither the cache nor the
                // icon is touched.
                if ((((Number) changedArg).intValue() & 3) != 2 || !composer19.isSkipping()) {
                    // ErrorReporter.refreshIcon is a static cache: the first pass that finds it
                    // null builds the vector, and later passes of any instance reuse it.
                    ImageVector imageVector = ErrorReporter.refreshIcon;
                    if (imageVector == null) {
                        // Named "Filled.Refresh" and filled with a solid black brush.
                        ImageVectorBuilder builder = new ImageVectorBuilder("Filled.Refresh");
                        int fillType = IconConstants.defaultFillType;
                        SolidBrush solid = new SolidBrush(Colors.black);
                        // The ops below are added in order and make up a single path; reordering
                        // or dropping one changes the drawn shape.
                        DispatchWrapper pathBuilder = new DispatchWrapper(5);
                        pathBuilder.addSkewOp(17.65f, 6.35f);
                        pathBuilder.addMatrixOp(16.2f, 4.9f, 14.21f, 4.0f, 12.0f, 4.0f);
                        pathBuilder.addConcatOp(-4.42f, 0.0f, -7.99f, 3.58f, -7.99f, 8.0f);
                        pathBuilder.addRectOp(3.57f, 8.0f, 7.99f, 8.0f);
                        pathBuilder.addConcatOp(3.73f, 0.0f, 6.84f, -2.55f, 7.73f, -6.0f);
                        pathBuilder.addScaleOp(-2.08f);
                        pathBuilder.addConcatOp(-0.82f, 2.33f, -3.04f, 4.0f, -5.65f, 4.0f);
                        pathBuilder.addConcatOp(-3.31f, 0.0f, -6.0f, -2.69f, -6.0f, -6.0f);
                        pathBuilder.addRectOp(2.69f, -6.0f, 6.0f, -6.0f);
                        pathBuilder.addConcatOp(1.66f, 0.0f, 3.14f, 0.69f, 4.22f, 1.78f);
                        pathBuilder.addTranslateOp(13.0f, 11.0f);
                        pathBuilder.addScaleOp(7.0f);
                        pathBuilder.addOp(new ArcRadiusOp(4.0f));
                        pathBuilder.addPivotOp(-2.35f, 2.35f);
                        pathBuilder.addResetOp();
                        // The ops collected in pathBuilder.target become one path painted with the
                        // black brush, and only after that is the vector built.
                        ImageVectorBuilder.addPath(builder, (ArrayList) pathBuilder.target, solid);
                        imageVector = builder.build();
                        // Stored only after build returns, so if build throws the cache stays null
                        // and the next pass tries again.
                        ErrorReporter.refreshIcon = imageVector;
                    }
                    // The content description matches the text label of index 14.
                    IconComposables.icon(imageVector, "Refresh Remote Config", 0L, composer19, 12);
                } else {
                    composer19.skipToGroupEnd();
                }
                return unit;
            case 19:
                ExportTarget composer20 = (ExportTarget) composerArg;
                if ((((Number) changedArg).intValue() & 3) != 2 || !composer20.isSkipping()) {
                    // Draws the label only; no images are removed from this branch.
                    DebugItemComposable.debugItem("Cleanup Unused Images", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer20, 6, 0, 65534);
                } else {
                    composer20.skipToGroupEnd();
                }
                return unit;
            case 20:
                ExportTarget composer21 = (ExportTarget) composerArg;
                if ((((Number) changedArg).intValue() & 3) != 2 || !composer21.isSkipping()) {
                    // Draws the label only; no cleanup runs here.
                    DebugItemComposable.debugItem("Cleanup OCR Requests", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer21, 6, 0, 65534);
                } else {
                    composer21.skipToGroupEnd();
                }
                return unit;
            case 21:
                ExportTarget composer22 = (ExportTarget) composerArg;
                if ((((Number) changedArg).intValue() & 3) != 2 || !composer22.isSkipping()) {
                    // Draws the label only; no thumbnails are rebuilt here.
                    DebugItemComposable.debugItem("Rebuild Board Thumbnails", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer22, 6, 0, 65534);
                } else {
                    composer22.skipToGroupEnd();
                }
                return unit;
            case 22:
                ExportTarget composer23 = (ExportTarget) composerArg;
                if ((((Number) changedArg).intValue() & 3) != 2 || !composer23.isSkipping()) {
                    // Draws the label only; the note image size setting is not read here.
                    DebugItemComposable.debugItem("Show Note Image Size", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer23, 6, 0, 65534);
                } else {
                    composer23.skipToGroupEnd();
                }
                return unit;
            case 23:
                ExportTarget composer24 = (ExportTarget) composerArg;
                if ((((Number) changedArg).intValue() & 3) != 2 || !composer24.isSkipping()) {
                    // Draws the label only; the heap dump setting is not changed here.
                    DebugItemComposable.debugItem("Enable Heap Dumps", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer24, 6, 0, 65534);
                } else {
                    composer24.skipToGroupEnd();
                }
                return unit;
            case 24:
                ExportTarget composer25 = (ExportTarget) composerArg;
                if ((((Number) changedArg).intValue() & 3) != 2 || !composer25.isSkipping()) {
                    // Draws the label only.
                    DebugItemComposable.debugItem("Show Leak Canary", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer25, 6, 0, 65534);
                } else {
                    composer25.skipToGroupEnd();
                }
                return unit;
            case 25:
                ExportTarget composer26 = (ExportTarget) composerArg;
                if ((((Number) changedArg).intValue() & 3) != 2 || !composer26.isSkipping()) {
                    // Draws the label only; no heap dump is taken from this branch.
                    DebugItemComposable.debugItem("Dump Heap Now", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer26, 6, 0, 65534);
                } else {
                    composer26.skipToGroupEnd();
                }
                return unit;
            case 26:
                ExportTarget composer27 = (ExportTarget) composerArg;
                if ((((Number) changedArg).intValue() & 3) != 2 || !composer27.isSkipping()) {
                    // Draws the label only.
                    DebugItemComposable.debugItem("Drawing Technique", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer27, 6, 0, 65534);
                } else {
                    composer27.skipToGroupEnd();
                }
                return unit;
            case 27:
                ExportTarget composer28 = (ExportTarget) composerArg;
                if ((((Number) changedArg).intValue() & 3) != 2 || !composer28.isSkipping()) {
                    // Draws the label only.
                    DebugItemComposable.debugItem("Text Size", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer28, 6, 0, 65534);
                } else {
                    composer28.skipToGroupEnd();
                }
                return unit;
            case 28:
                ExportTarget composer29 = (ExportTarget) composerArg;
                if ((((Number) changedArg).intValue() & 3) != 2 || !composer29.isSkipping()) {
                    // Draws the label only.
                    DebugItemComposable.debugItem("Show Text Bounds", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer29, 6, 0, 65534);
                } else {
                    composer29.skipToGroupEnd();
                }
                return unit;
            default:
                ExportTarget composer30 = (ExportTarget) composerArg;
                if ((((Number) changedArg).intValue() & 3) != 2 || !composer30.isSkipping()) {
                    // Reached by index 29 and by any index that matches no case, so an
                    // out-of-range constructor value still shows this label.
                    DebugItemComposable.debugItem("Remove all OCR text", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer30, 6, 0, 65534);
                } else {
                    composer30.skipToGroupEnd();
                }
                return unit;
        }
    }
}
