package app.velnevik.listener

/**
 * Sensor samples taken at one time; read by app.parcel2.ParcelCreator(3).
 */
class TimedSamples {
    var timestamp = 0L
    var samples = FloatArray(0)
}
