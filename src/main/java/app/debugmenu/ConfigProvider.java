/*
 * Empty interface with no methods; implementers only share the type.
 */
package app.debugmenu;

public interface ConfigProvider {
}
