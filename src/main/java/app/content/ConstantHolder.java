/*
 * Interface exposing one string through getConstant, which implementers supply.
 */
package app.content;

public interface ConstantHolder {
    String getConstant();
}
