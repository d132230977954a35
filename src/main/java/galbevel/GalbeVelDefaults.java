/*
 * Stateless class exposing one shared INSTANCE and no other members.
 */
package galbevel;

public final class GalbeVelDefaults {
    public static final GalbeVelDefaults INSTANCE = new GalbeVelDefaults();
}
