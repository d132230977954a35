/*
 * Function of a Context and an ignored Void input that returns the context's package name.
 */
package app.contract

import android.content.Context
import kotlin.jvm.internal.Lambda

public class PackageNameFunction(arity: Int) : Lambda<String>(arity), (Context, Void?) -> String {
    override fun invoke(context: Context, input: Void?): String {
        return context.packageName
    }
}
