package sensor

import android.os.Parcel
import app.measurement.ParcelCreators

/**
 * One sensor sample; ParcelCreators(9) fills the fields from the parcel after construction.
 */
class SensorReading(parcel: Parcel) {
    var value = 0f
    var accuracy = 0f
    var ready: ArrayList<Float> = arrayListOf()
    var bias = 0f
    var enabled = false
}

/**
 * Samples read from the parcel as a count followed by that many readings in the
 * ParcelCreators(9) layout.
 */
class SensorBatch(parcel: Parcel) {
    val readings: List<SensorReading> = List(parcel.readInt()) { ParcelCreators(9).createFromParcel(parcel) as SensorReading }
}
