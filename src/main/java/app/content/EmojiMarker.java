/*
 * Empty marker interface with no methods; implementing it adds no behaviour.
 */
package app.content;

public interface EmojiMarker {
}
