package app.capture2

import android.os.Parcelable

// The capture demo dialog's result: try the demo from a given spot (DemoAnimationState) or
// DemoNavigationIds.
sealed class DemoStateBase : Parcelable
