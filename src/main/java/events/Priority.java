/*
 * Three priority levels, whose declaration order fixes each constant's ordinal.
 */
package events;

public enum Priority {
    DEFAULT,
    VERY_LOW,
    HIGHEST,
}
