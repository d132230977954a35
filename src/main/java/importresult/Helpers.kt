/*
 * Top-level functions with no shared state, so they can be called in any order. They build strings
 * with StringBuilder, mix hash values, and map small integer codes to names or booleans. They also
 * pass their arguments, in the order given, to methods of the objects they receive.
 */
package importresult

import androidx.compose.ui.platform.z1_2
import app.di.AppComponent
import app.di.SwitchingProvider2
import app.geo.ItemId
import i0.q1_2
import i0.y_2
import i0.z_2
import kotlin.jvm.internal.a0_2
import o1.a_2

fun checkFlags(flags: Int, s5: Int, s6: Int, s7: Int, s8: Int) {
  ea.f_2.b(flags)
  ea.f_2.b(s5)
  ea.f_2.b(s6)
  ea.f_2.b(s7)
  ea.f_2.b(s8)
}

fun writeInts(target: y_2, flags: Int, s5: Int, s6: Int) {
  target.R(flags)
  target.R(s5)
  target.R(s6)
}

fun writeBooleans(target: y_2, flags: Boolean, s5: Boolean, s6: Boolean, s7: Boolean) {
  target.p(flags)
  target.p(s5)
  target.p(s6)
  target.p(s7)
}

fun dispatchResult(resultWrapper: me.j_2, receiver: ge.e_2, next: ge.e_2) {
  receiver.i(resultWrapper.b())
  ie.g.c(next)
}

fun concat(s5: String, s6: String): String{
  return s5 + s6;
}

fun concatWithUuid(s5: String, s6: String, uuid: ItemId): String {
  return StringBuilder(s5).append(uuid).append(s6).toString()
}

/**
 * Output order is s5, s7, s6, s8, so ("a", "b", 1, 2) gives "a1b2".
 */
fun concatWithInts(s5: String, s6: String, s7: Int, s8: Int): String {
  return StringBuilder(s5).append(s7).append(s6).append(s8).toString()
}

fun concatWithInt(s5: Int, s6: String): String {
  return StringBuilder(s6).append(s5).toString()
}

/**
 * Appends to the caller's builder, so the returned text also holds whatever the builder already
 * contained.
 */
fun appendIntAndString(s5: Int, s6: String, stringBuilder: StringBuilder): String {
  stringBuilder.append(s5)
  stringBuilder.append(s6)
  return stringBuilder.toString()
}

fun concatStringIntString(s5: String, s6: Int, s7: String): String {
  return StringBuilder(s5).append(s6).append(s7).toString()
}

fun appendStringAndChar(stringBuilder: StringBuilder, s6: String, s7: Char): String {
  stringBuilder.append(s6)
  stringBuilder.append(s7)
  return stringBuilder.toString()
}

fun appendClassName(factory: a0_2, cls: Class<*>, stringBuilder: StringBuilder): String {
  stringBuilder.append(factory.b(cls))
  return stringBuilder.toString()
}

fun appendAll(stringBuilder: StringBuilder, s5: Int, s6: String, s7: Int, s8: String) {
  stringBuilder.append(s5)
  stringBuilder.append(s6)
  stringBuilder.append(s7)
  stringBuilder.append(s8)
}

fun newBuilder(s5: String): StringBuilder{
  return StringBuilder().append(s5)
}

/**
 * Long.hashCode xors the high and low 32 bits, and Int overflow wraps; hash 5, i 1, j 31 gives (5
 * + 1) * 31 = 186.
 */
fun combineLongHash(hash: Long, i: Int, j: Int): Int {
  return (hash.hashCode() + i) * j
}

fun combineHash(hash: Int, i: Int, j: Int): Int {
  return (t.f_2.c(hash) + i) * j
}

// Any non-null value is rejected with a ClassCastException.
fun throwIfNotNull(definition: Any?) {
  if (definition != null) {
    throw ClassCastException()
  }
}

/**
 * Codes 1 to 6 map to names; any other code, such as 7, returns the text "null" because toString
 * is called on a null result.
 */
fun networkTypeName(value: Int): String {
  return value.let {
    when (it) {
      1 -> "NOT_REQUIRED"
      2 -> "CONNECTED"
      3 -> "UNMETERED"
      4 -> "NOT_ROAMING"
      5 -> "METERED"
      6 -> "TEMPORARILY_UNMETERED"
      else -> null
    }
  }.toString()
}

/**
 * Codes 1 and 2 give true, 3 and 4 give false; any other code throws NullPointerException.
 */
fun isConnectedType(type: Int): Boolean {
  return when (type) {
    1 -> true
    2 -> true
    3 -> false
    4 -> false
    else -> throw NullPointerException()
  }
}

/**
 * Codes 1 and 3 give true, 2 and 4 give false; any other code throws NullPointerException.
 */
fun isUnmeteredType(type: Int): Boolean {
  return when (type) {
    1 -> true
    2 -> false
    3 -> true
    4 -> false
    else -> throw NullPointerException()
  }
}

/**
 * Both flow factories wrap a SwitchingProvider2 built from the component and index and differ only
 * in the cm factory called.
 */
fun createColdFlow(component: AppComponent, s6: Int): cm.e_2 {
  return cm.b_2.b(SwitchingProvider2(component, s6))
}

fun createHotFlow(component: AppComponent, s6: Int): cm.e_2 {
  return cm.f_2.a(SwitchingProvider2(component, s6))
}

/**
 * Unlike networkTypeName, a key outside 1 to 9 throws NullPointerException rather than returning
 * text.
 */
fun alignmentName(key: Int): String {
  return key.let {
    when (it) {
      1 -> "NONE"
      2 -> "LEFT"
      3 -> "TOP"
      4 -> "RIGHT"
      5 -> "BOTTOM"
      6 -> "BASELINE"
      7 -> "CENTER"
      8 -> "CENTER_X"
      9 -> "CENTER_Y"
      else -> null
    }
  }?.toString()?: throw NullPointerException()
}

/**
 * z_2.J runs first with the slot, the target and the platform value, then o() runs on the second
 * target, and the third target is wrapped.
 */
fun createWrapper(exportTarget: y_2, platformValue: z1_2, composeSlot: a_2, exportTarget1: y_2, exportTarget2: y_2): q1_2 {
  z_2.J(composeSlot, exportTarget, platformValue)
  exportTarget1.o()
  return q1_2(exportTarget2)
}
