/*
 * Builds ComposableLambda wrappers once, during class initialization, each by passing a shared
 * part and a fixed integer key to Await.composableLambda with false as the last argument; twelve
 * of the results are kept in fields. PreviewComposables reads these fields inside invoke, not in
 * its own static block, so loading either class first does not leave a field null when a part
 * renders.
 */
package app.dialog;

import app.capi.Await;

import composable.ComposableLambda;

public abstract class ComposableLambdaCache {
    public static final ComposableLambda boxLambda;
    public static final ComposableLambda buttonRowLambda;
    public static final ComposableLambda cancelLabelLambda;
    public static final ComposableLambda defaultLambda;
    public static final ComposableLambda hostAltLambda;
    public static final ComposableLambda hostLambda;
    public static final ComposableLambda listLambda;
    public static final ComposableLambda loremLambda;
    public static final ComposableLambda neutralLabelLambda;
    public static final ComposableLambda okLabelLambda;
    public static final ComposableLambda sliderLambda;
    public static final ComposableLambda someTitleLambda;

    static {
        // The two host wrappers take AnimatedVisibilityContent parts; every other entry wraps a
        // PreviewComposables instance, whose kind decides what it draws.
        hostLambda = Await.composableLambda(AnimatedVisibilityContent.contentDefault, -1852830683, false);
        hostAltLambda = Await.composableLambda(AnimatedVisibilityContent.contentAlt, 1779948878, false);
        boxLambda = Await.composableLambda(PreviewComposables.BoxPreview, -429426896, false);
        someTitleLambda = Await.composableLambda(PreviewComposables.SomeTitleLower, 1779697585, false);
        // loremLambda, someTitleLambda, boxLambda and buttonRowLambda are the slots of the kind 10
        // dialog in PreviewComposables.
        loremLambda = Await.composableLambda(PreviewComposables.LoremText, -306145230, false);
        okLabelLambda = Await.composableLambda(PreviewComposables.OkLabel, 1406743713, false);
        defaultLambda = Await.composableLambda(PreviewComposables.DefaultPreview, 673556702, false);
        cancelLabelLambda = Await.composableLambda(PreviewComposables.CancelLabel, -917139216, false);
        sliderLambda = Await.composableLambda(PreviewComposables.SliderPreview, -1673680161, false);
        neutralLabelLambda = Await.composableLambda(PreviewComposables.NeutralLabel, 1030591217, false);
        listLambda = Await.composableLambda(PreviewComposables.ListPreview, 274050272, false);
        buttonRowLambda = Await.composableLambda(PreviewComposables.ButtonRowPreview, -182863564, false);
        Await.composableLambda(PreviewComposables.TextFieldPreview, -1446390654, false);
    }
}
