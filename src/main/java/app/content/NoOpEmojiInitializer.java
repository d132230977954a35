/*
 * Implements EmojiInitializer by inheriting its do-nothing default, so initialize has no effect.
 */
package app.content;

public final class NoOpEmojiInitializer implements EmojiInitializer {
}
