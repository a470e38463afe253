// Stand-in for CameraX's DisplayOrientedMeteringPointFactory: keeps the display, camera and the
// width and height that its metering points are taken against.
package androidx.camera.core

import android.view.Display

class DisplayOrientedMeteringPointFactory(
    val display: Display,
    val cameraInfo: CameraInfo,
    val width: Float,
    val height: Float
)
