package sytelio

import android.os.Parcelable

/**
 * What a canvas keeps of its child's view across a size change or a restore: its centre and scale
 * (KeepCenterState) or a visible rectangle (KeepVisibleState).
 */
abstract class BaseKeepState : Parcelable
