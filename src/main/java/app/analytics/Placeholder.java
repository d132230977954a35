package app.analytics;

/**
 * Final and without members, so it only serves as a type.
 */
public final class Placeholder {
}
