/*
 * Single-method callback interface; onPage receives a Supplier whose get yields the value.
 */
package app.callback3;

public interface PageCallback {
    void onPage(Supplier info);
}
