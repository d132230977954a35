/*
 * Exposes module data created through ByteArrayUtils.lazySoftValue from a SwitchProvider built on
 * the given renderer.
 */
package reflect

import app.library.SwitchProvider
import app.util3.ByteArrayUtils

abstract class ReflectPackageData(canvasRenderer: CanvasRenderer) {
    val moduleData: LazyModuleData =
        ByteArrayUtils.lazySoftValue(null, SwitchProvider(16, canvasRenderer));
}
