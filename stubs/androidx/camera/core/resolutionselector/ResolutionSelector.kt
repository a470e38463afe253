// Stand-in for CameraX's ResolutionSelector, which an ImageAnalysis is built with.
package androidx.camera.core.resolutionselector

class ResolutionSelector
