package dates

import android.content.Context
import android.text.format.DateUtils
import java.time.Instant

/** [timestamp] as the device shows a date with its time, e.g. "March 5, 2024, 14:02". */
fun formatTimestamp(timestamp: Instant, context: Context): String =
    DateUtils.formatDateTime(context, timestamp.toEpochMilli(), DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_SHOW_TIME)
