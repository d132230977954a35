package galbevel;

/**
 * Carries no data. Only its type matters, as in the cast in GalbeVelCollector.
 */
public final class LucidLinkError {
}
