/*
 * Serves several roles from one mutable minHeight field. It is the base height for window-inset
 * padding, the index for a delegated property, and the colour-stop count for gradient parsing.
 * parseGradient reads a flat float list: groups of position, red, green, blue in 0..1, then
 * optional position/opacity pairs that set each stop's alpha by linear interpolation. When
 * minHeight is -1, parsing overwrites it with the derived stop count. Later inset, getValue and
 * getMinHeight calls then see that count.
 */
package app.ui.gradient

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import app.auth.AuthError
import app.json.ValueReader
import app.model.GradientStops
import app.values.ValueHolder
import java.util.ArrayList
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class GradientTransformer(
   @JvmField var minHeight: Int = 0
) : OnApplyWindowInsetsListener, ValueSource, AuthError,
    ReadOnlyProperty<Any?, Any?> {

    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // The bottom system-bar inset is added to the base. A base of 48 with a 24 inset gives 72.
        // The insets are returned unchanged.
        v.minimumHeight = this.minHeight +
                insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
        return insets
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>) =
        (thisRef as ValueHolder).items[this.minHeight]

    /**
     * Returns 0 for every context, mode and flag.
     */
    override fun resolveMode(
        context: Context,
        mode: String,
        creates: Boolean
    ) = 0

    override fun parseGradient(
        reader: ValueReader,
        fractionLeft: Float
    ): Any {
        val data = ArrayList<Float>()
        // Accepts either a bare sequence of numbers or one wrapped in an array.
        val isList = reader.peek() == ValueReader.Token.BEGIN_ARRAY
        if (isList) reader.beginArray()
        while (reader.hasNext()) data.add(reader.nextDouble().toFloat())
        if (isList) reader.endArray()
        // Integer division derives the count. Ten values give 2 stops, and the two values left
        // over become one alpha pair.
        if (minHeight == -1) minHeight = data.size / 4
        val positions = FloatArray(minHeight)
        val colors = IntArray(minHeight)
        // The data must hold at least minHeight * 4 values, or data[i] throws.
        val end = minHeight * 4
        var r = 0
        var g = 0
        for (i in 0 until end) {
            val index = i / 4
            val type = data[i].toDouble()
            when (i % 4) {
                0 -> positions[index] = type.toFloat()
                // Channels are scaled from 0..1 to 0..255 and truncated, so 0.5 becomes 127.
                1 -> r = (255 * type).toInt()
                2 -> g = (255 * type).toInt()
                3 -> {
                    val b = (255 * type).toInt()
                    colors[index] = Color.argb(255, r, g, b)
                }
            }
        }
        val gradient = GradientStops(positions, colors)
        // Any values after the color stops are (position, opacity) pairs
        if (data.size > end) {
            // Integer division drops an odd trailing value.
            val alphaSize = (data.size - end) / 2
            val alphaPositions = DoubleArray(alphaSize)
            val alphas = DoubleArray(alphaSize)
            var a = 0
            for (i in end until end + alphaSize * 2) {
                if (i % 2 == 0) alphaPositions[a] = data[i].toDouble()
                else alphas[a++] = data[i].toDouble()
            }
            for (i in 0 until minHeight) {
                val color1 = colors[i]
                val position1 = gradient.positions[i].toDouble()
                // This alpha stays for a stop whose position lies beyond every alpha position, and
                // for every stop when there is only one pair.
                var alpha = alphas[alphaSize - 1] * 255.0
                for (index in 1 until alphaSize) {
                    val previous = alphaPositions[index - 1]
                    val position2 = alphaPositions[index]
                    if (position2 >= position1) {
                        val alpha1 = alphas[index - 1]
                        val alpha2 = alphas[index]
                        // With pairs (0, 1) and (1, 0) and a stop at 0.25, distance is 0.25 and
                        // alpha is (0 - 1) * 0.25 + 1 = 0.75, giving 191. The clamp gives stops
                        // before the first alpha position the first opacity.
                        val distance = ((position1 - previous) / (position2 - previous))
                            .coerceIn(0.0, 1.0)
                        alpha = ((alpha2 - alpha1) * distance + alpha1) * 255.0
                        break
                    }
                }
                // Only the alpha changes; red, green and blue come from the earlier colour.
                colors[i] = Color.argb(
                    alpha.toInt(),
                    Color.red(color1),
                    Color.green(color1),
                    Color.blue(color1)
                )
            }
        }
        return gradient
    }

    /**
     * Returns the current value, which may be the stop count derived during parsing.
     */
    override fun getMinHeight(
        context: Context,
        mode: String
    ) = minHeight
}
