// Stand-in for CameraX's VideoRecordEvent: an event of a video recording.
package androidx.camera.video

open class VideoRecordEvent
