package app.util

import androidx.work.Data
import app.geo.FolderId

/** Names the capture a placemark worker works on ("captureUuid", as the workers read it). */
fun Data.Builder.putCaptureUuid(captureUuid: FolderId): Data.Builder = putString("captureUuid", captureUuid.toString())
