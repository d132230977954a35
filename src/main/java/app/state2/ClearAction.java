/*
 * Field-less Action; kind 1 of ListCollector adds it to its list.
 */
package app.state2;

public final class ClearAction implements Action {
}
