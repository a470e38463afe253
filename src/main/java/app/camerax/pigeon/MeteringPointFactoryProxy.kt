/*
 * Creates CameraX metering-point factories for the device's default display, looking the display
 * up through the registrar's Android context on each call.
 */
package app.camerax.pigeon

import android.content.Context
import android.hardware.display.DisplayManager
import android.view.Display
import androidx.camera.core.CameraInfo
import androidx.camera.core.DisplayOrientedMeteringPointFactory

/** MeteringPointFactoryApi on CameraX's factory for the default display. */
class MeteringPointFactoryProxy(pigeonRegistrar: PigeonRegistrar) :
    MeteringPointFactoryApi(pigeonRegistrar) {
  /**
   * Width and height arrive as Double and are narrowed to Float; the test sends 0.5 and 0.25 and
   * reads back 0.5f and 0.25f.
   */
  override fun createMeteringPointFactory(cameraInfo: CameraInfo, width: Double, height: Double) =
      DisplayOrientedMeteringPointFactory(
          (proxyRegistrar.context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager)
              .getDisplay(Display.DEFAULT_DISPLAY),
          cameraInfo,
          width.toFloat(),
          height.toFloat())
}
