/*
 * Combines the latest accelerometer and magnetometer values into a rotation matrix and writes
 * pitch and roll to the VideoPlayerManager.
 */
package selsano.view.util.manager

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

/**
 * Keeps the last accelerometer and magnetometer readings and gives the manager the device's
 * pitch and roll in degrees (two decimals) once both are known.
 */
class VideoPlayerSensorListener(
    private var gravity: FloatArray,
    private var geomagnetic: FloatArray,
    private val videoPlayerManager: VideoPlayerManager
) : SensorEventListener {

    override fun onSensorChanged(event: SensorEvent) {
        when (event.sensor.type) {
            // Cloned because the framework may reuse the event's values array.
            Sensor.TYPE_ACCELEROMETER -> gravity = event.values.clone()
            Sensor.TYPE_MAGNETIC_FIELD -> geomagnetic = event.values.clone()
        }
        // An array shorter than three means that sensor hasn't reported yet.
        if (gravity.size < 3 || geomagnetic.size < 3) return
        val rotation = FloatArray(9)
        // getRotationMatrix fails, for example in free fall, leaving the last pitch and roll in
        // place.
        if (!SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) return
        val orientation = SensorManager.getOrientation(rotation, FloatArray(3))
        with(videoPlayerManager) {
            // Index 1 is pitch and index 2 is roll, both in radians: 0.5 rad is about 28.65
            // degrees.
            pitch = Math.toDegrees(orientation[1].toDouble()).round(2)
            roll = Math.toDegrees(orientation[2].toDouble()).round(2)
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
