/*
 * Keeps one logger, obtained from fe.a_2.d(), in a static field for shared use.
 */
package app.registry;

public final class LoggerHolder implements ce.a_2 {
    public static final fe.a_2 logger = fe.a_2.d();
}
