/*
 * CancellationException subtype that adds no fields or behaviour.
 */
package app.content;

import java.util.concurrent.CancellationException;

public final class EmojiLoadCancelledException extends CancellationException {
}
