// Stand-in for CameraX's CameraInfo: what the host knows of one camera.
package androidx.camera.core

interface CameraInfo {
  val lensFacing: Int
}
