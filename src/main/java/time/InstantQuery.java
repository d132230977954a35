/*
 * TemporalQuery that turns any temporal into an Instant via Instant.from, which throws
 * DateTimeException when the temporal lacks the needed fields.
 */
package time;

import java.time.Instant;
import java.time.temporal.TemporalAccessor;
import java.time.temporal.TemporalQuery;

public final class InstantQuery implements TemporalQuery {
    @Override
    public final Object queryFrom(TemporalAccessor temporalAccessor) {
        return Instant.from(temporalAccessor);
    }
}
