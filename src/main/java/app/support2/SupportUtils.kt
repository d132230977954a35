/*
 * Stateless inline helpers: a size-unit table, hash-combining steps, SqlCursor reads that throw
 * NullPointerException on a null column, Compose composer steps, StringBuilder chains and
 * ordinal-to-name tables. Each hash helper computes (hash + value.hashCode()) * multiplier.
 * Starting from hash 0 with multiplier 31, a value hashing to 2 gives 62, and chained calls fold
 * several fields into one Int, with overflow wrapping.
 */
package app.support2

import androidx.compose.runtime.Composer
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.Updater
import androidx.compose.ui.platform.ViewConfiguration
import app.cash.sqldelight.ColumnAdapter
import app.cash.sqldelight.db.SqlCursor
import app.geo.ItemId
import kotlin.jvm.internal.Intrinsics
import kotlin.jvm.internal.PropertyReference1Impl
import kotlin.jvm.internal.ReflectionFactory
import kotlin.reflect.KProperty1
import java.time.Instant
import java.util.UUID

object SupportUtils {
    /**
     * 根据单位索引获取对应的大小
     * @param index 单位索引
     * @return 单位大小
     */
    fun unitSize(index: Int): Long = when (index) {
        // Each step down from index 5 multiplies by 1024, so index 3 gives 1024 * 1024 = 1_048_576
        // and index 1 gives 1024^4. Any index outside 1..5, 0 included, throws
        // NullPointerException.
        5 -> 1
        4 -> 1_024
        3 -> 1_048_576
        2 -> 1_073_741_824
        // This value is beyond Int range, so the Long result type is required to hold it.
        1 -> 1_099_511_627_776
        else -> throw NullPointerException()
    }

    /**
     * 计算 (a - b) * c + d
     */
    inline fun lerp(a: Float, b: Float, c: Float, d: Float): Float = (a - b) * c + d

    /**
     * 浮点数哈希计算
     */
    inline fun hashFloat(value: Float, hash: Int, multiplier: Int): Int =
        (hash + value.hashCode()) * multiplier

    /**
     * 字符串哈希计算
     */
    inline fun hashString(value: String, hash: Int, multiplier: Int): Int =
        (hash + value.hashCode()) * multiplier

    /**
     * Instant 哈希计算
     */
    inline fun hashInstant(value: Instant, hash: Int, multiplier: Int): Int =
        (hash + value.hashCode()) * multiplier

    /**
     * UUID 哈希计算
     */
    inline fun hashUuid(value: UUID, hash: Int, multiplier: Int): Int =
        (hash + value.hashCode()) * multiplier

    /**
     * 从 Cursor 中安全读取可空 Long 值，如果为 null 则抛出异常
     */
    inline fun readLong(cursor: SqlCursor, columnIndex: Int): Long =
        cursor.getLong(columnIndex)?.toLong() ?: throw NullPointerException()

    /**
     * 通过工厂创建新的引用
     */
    inline fun wrapReference(
        parent: Class<*>,
        name: String,
        property: String,
        index: Int,
        factory: ReflectionFactory
    ): KProperty1<*, *> = factory.property1(PropertyReference1Impl(parent, name, property, index))

    /**
     * 更新节点后结束节点，并返回包装 composer 的状态
     */
    inline fun <T> rememberState(
        parent: Composer,
        count: ViewConfiguration,
        noinline block: T.(ViewConfiguration) -> Unit,
        composer: Composer
    ): SkippableUpdater<T> {
        // The update is applied to parent before endNode closes its node, and the returned updater
        // wraps the separate composer argument, not parent.
        Updater<T>(parent).set(count, block)
        parent.endNode()
        return SkippableUpdater(composer)
    }

    /**
     * 依次记录两个键后返回当前值
     */
    inline fun keyedValue(
        callIndex: Int,
        argIndex: Int,
        composer: Composer
    ): Any? {
        // Both groups are left open, so the caller must end each with endReplaceableGroup, inner
        // one first, or the composer's group structure becomes unbalanced.
        composer.startReplaceableGroup(callIndex)
        composer.startReplaceableGroup(argIndex)
        // When nothing has been remembered yet, Compose returns its Composer.Empty marker rather
        // than null.
        return composer.rememberedValue()
    }

    /**
     * 读取字符串列并用适配器解码，如果为 null 则抛出异常
     */
    inline fun resolveName(
        extensions: SqlCursor,
        columnIndex: Int,
        decoder: ColumnAdapter<*, String>
    ): Any? {
        // A null column fails here, so decoder.decode only ever receives a non-null string.
        val value = extensions.getString(columnIndex) ?: throw NullPointerException()
        return decoder.decode(value)
    }

    /**
     * 构建字符串 - 指定初始容量
     */
    inline fun buildString(number: Int, string: String): String =
        StringBuilder(number).append(string).toString()

    /**
     * 构建字符串 - 后置值
     */
    inline fun appendPair(number: Int, string: String, builder: StringBuilder): String {
        // The string goes before the number: appendPair(5, "x=", builder) adds "x=5", and the
        // returned text includes anything already in builder.
        builder.append(string)
        builder.append(number)
        return builder.toString()
    }

    /**
     * 构建字符串 - Long 类型
     */
    inline fun concatLong(value: Long, prefix: String): String =
        StringBuilder(prefix).append(value).toString()

    /**
     * 构建字符串 - 拼接两个字符串
     */
    inline fun concat(s1: String, s2: String): String =
        StringBuilder(s1).append(s2).toString()

    /**
     * 构建字符串 - 拼接三个字符串
     */
    inline fun concat3(s1: String, s2: String, s3: String): String =
        StringBuilder(s1).append(s2).append(s3).toString()

    /**
     * 浮点数和字符构建
     */
    inline fun appendFloatChar(builder: StringBuilder, float: Float, char: Char): String {
        // With 1.5f and 'x' this appends "1.5x", and the builder stays changed after the call.
        builder.append(float)
        builder.append(char)
        return builder.toString()
    }

    /**
     * 三字符串构建
     */
    inline fun appendThree(builder: StringBuilder, str1: String, str2: String, str3: String): String {
        // The result is the builder's whole content, not only the three appended parts.
        builder.append(str1)
        builder.append(str2)
        builder.append(str3)
        return builder.toString()
    }

    /**
     * 五字符串拼接
     */
    inline fun concat5(
        s1: String, s2: String, s3: String, s4: String, s5: String
    ): StringBuilder = StringBuilder(s1)
        .append(s2)
        .append(s3)
        .append(s4)
        .append(s5)

    /**
     * 对象和多字符串拼接
     */
    inline fun concatObject(
        prefix: String, item: ItemId, s1: String, s2: String, s3: String
    ): StringBuilder = StringBuilder(prefix)
        .append(item)
        .append(s1)
        .append(s2)
        .append(s3)

    /**
     * 检查 action 非空后，依次以三个字符串调用它
     */
    inline fun invokeEach(
        noinline action: (String) -> Unit, paramName: String, s1: String, s2: String, s3: String
    ) {
        // Throws NullPointerException naming paramName when action is null, before any of the
        // three calls run.
        Intrinsics.checkNotNullParameter(action, paramName)
        action(s1)
        action(s2)
        action(s3)
    }

    /**
     * 多字符串并列构建
     */
    inline fun appendAll(builder: StringBuilder, str1: String, str2: String, str3: String, str4: String) {
        // Nothing is returned, so the caller reads the text from its own builder.
        builder.append(str1)
        builder.append(str2)
        builder.append(str3)
        builder.append(str4)
    }

    /**
     * 布局状态名称获取
     */
    inline fun layoutStateName(ordinal: Int): String = when (ordinal) {
        // Any other ordinal, 0 included, yields the four-letter string "null", not a null
        // reference.
        3 -> "Idle"
        2 -> "LayingOut"
        1 -> "Measuring"
        else -> "null"
    }

    /**
     * 可调用类型名称获取
     */
    inline fun callableKindName(kind: Int): String = when (kind) {
        // Likewise, kinds outside 1..4 give the string "null".
        4 -> "SYNTHESIZED"
        3 -> "DELEGATION"
        2 -> "FAKE_OVERRIDE"
        1 -> "DECLARATION"
        else -> "null"
    }
}
