/*
 * Creates ten ComposableLambda wrappers around PreviewComposables instances when the class is
 * initialized and keeps three of them in fields; kinds 5 and 6 of PreviewComposables use
 * doItLambda and doItAltLambda as primary-button content.
 */
package app.dialog;

import app.capi.Await;

import composable.ComposableLambda;

public abstract class ComposableSingletons {
    public static final ComposableLambda cancelLambda;
    public static final ComposableLambda doItAltLambda;
    public static final ComposableLambda doItLambda;

    static {
        Await.composableLambda(PreviewComposables.SomeTitleAlt, -345158086, false);
        Await.composableLambda(PreviewComposables.SomeTitleBar, 268172925, false);
        Await.composableLambda(PreviewComposables.SomeTitle, -219494166, false);
        // doItLambda wraps kind 0 and doItAltLambda below wraps kind 7; both draw "Do it".
        doItLambda = Await.composableLambda(PreviewComposables.DoIt, -1257519483, false);
        Await.composableLambda(PreviewComposables.IconOne, -804265816, false);
        Await.composableLambda(PreviewComposables.SomeTitleCard, 723476539, false);
        doItAltLambda = Await.composableLambda(PreviewComposables.DoItAlt, 2140384128, false);
        Await.composableLambda(PreviewComposables.IconTwo, 1086943037, false);
        Await.composableLambda(PreviewComposables.OkAction, -475296762, false);
        // cancelLambda wraps kind 1, whose text comes from the general_cancel_action string
        // resource.
        cancelLambda = Await.composableLambda(PreviewComposables.CancelAction, -127313162, false);
    }
}
