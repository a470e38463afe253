package app.camerax.pigeon

import android.content.Context
import android.hardware.display.DisplayManager
import android.view.Display
import androidx.camera.core.CameraInfo
import androidx.camera.core.DisplayOrientedMeteringPointFactory

/** MeteringPointFactoryApi on CameraX's factory for the default display. */
class MeteringPointFactoryProxy(pigeonRegistrar: PigeonRegistrar) :
    MeteringPointFactoryApi(pigeonRegistrar) {
  override fun createMeteringPoint(cameraInfo: CameraInfo, x: Double, y: Double) =
      DisplayOrientedMeteringPointFactory(
          (proxy.context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager)
              .getDisplay(Display.DEFAULT_DISPLAY),
          cameraInfo,
          x.toFloat(),
          y.toFloat())
}
