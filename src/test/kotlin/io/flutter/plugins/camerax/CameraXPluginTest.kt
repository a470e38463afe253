/*
 * Tests the plugin end to end under Robolectric by playing Dart's side. DartSide encodes each call
 * with the registrar's own codec and sends it through the stub messenger, so an object argument
 * must first be registered in the same instance manager. Each test gets a freshly attached plugin,
 * with three cameras registered under Dart identifiers 1 to 3. The announce helper drives
 * createNewInstance on four APIs and collects the results that their callbacks pass.
 */
package io.flutter.plugins.camerax

import android.util.Range
import android.view.Display
import android.view.Surface
import androidx.camera.core.CameraSelector
import androidx.camera.core.DisplayOrientedMeteringPointFactory
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.video.VideoRecordEvent
import app.camerax.pigeon.InstanceManager
import app.camerax.pigeon.LensFacing
import app.camerax.pigeon.VideoRecordEventApi
import io.flutter.embedding.engine.dart.DartMessenger
import io.flutter.embedding.engine.plugins.FlutterPlugin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CameraXPluginTest {
  private val messenger = DartMessenger()
  private val binding =
      FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger)
  private val plugin = CameraXPlugin().apply { onAttachedToEngine(binding) }
  private val registrar = plugin.registrar
  private val instances = registrar.instanceManager
  private val dart = DartSide(registrar)
  private val back = Camera("back", CameraSelector.LENS_FACING_BACK)
  private val otherBack = Camera("other back", CameraSelector.LENS_FACING_BACK)
  private val front = Camera("front", CameraSelector.LENS_FACING_FRONT)
  private val cameras = listOf(back, otherBack, front)

  init {
    // back, otherBack and front get identifiers 1, 2 and 3; tests use 10 and above for new
    // objects, except where a collision is the point.
    cameras.forEachIndexed { i, camera -> instances.addDartCreatedInstance(camera, i + 1L) }
  }

  @Test
  fun detachClearsEveryApisChannelsAndIgnoresCallsToDart() {
    // A successful call replies with a one-element list holding null; this first call shows the
    // channel is live before detaching.
    assertEquals(listOf(null), dart.call("CameraSelector.defaultBackCamera", 10L))
    plugin.onDetachedFromEngine(binding)
    // With no handler set, the stub messenger replies with no bytes, which decode to null.
    assertNull(dart.call("CameraSelector.defaultFrontCamera", 11L))
    assertNull(dart.call("ImageAnalysis.pigeon_defaultConstructor", 12L, null, null, null, null))
    assertNull(dart.call("$FACTORY.pigeon_defaultConstructor", 13L, back, 1.0, 1.0))
    val objects = newObjects()
    // One new object per API, and each announcement fails with ignore-calls-error.
    val codes = announce(objects).map { (it.exceptionOrNull() as CameraXError).code }
    assertEquals(List(4) { "ignore-calls-error" }, codes)
    assertFalse(objects.any { instances.containsInstance(it) })
  }

  @Test
  fun createSelectorRequiresTheLensFacingOrKeepsTheCameraInfo() {
    // FRONT crosses under the codec's LensFacing tag as its ordinal.
    val reply = dart.call("CameraSelector.pigeon_defaultConstructor", 10L, LensFacing.FRONT, null)
    assertEquals(listOf(null), reply)
    // otherBack is sent as identifier 2 and decodes to the same object, so selector 11 keeps it
    // and not back, though both face back.
    dart.call("CameraSelector.pigeon_defaultConstructor", 11L, null, otherBack)
    assertEquals(listOf(front), instances.getInstance<CameraSelector>(10)!!.filter(cameras))
    assertEquals(listOf(otherBack), instances.getInstance<CameraSelector>(11)!!.filter(cameras))
  }

  @Test
  fun defaultCamerasAreStoredUnderDartsIdentifiers() {
    dart.call("CameraSelector.defaultBackCamera", 10L)
    dart.call("CameraSelector.defaultFrontCamera", 11L)
    // assertSame: the getters store CameraX's shared constants themselves under 10 and 11.
    assertSame(CameraSelector.DEFAULT_BACK_CAMERA, instances.getInstance(10))
    assertSame(CameraSelector.DEFAULT_FRONT_CAMERA, instances.getInstance(11))
  }

  @Test
  fun filterRepliesWithTheCameraInfosThatTheSelectorKeeps() {
    // Registered first because the codec sends a selector only by identifier; an unregistered one
    // would hit Unsupported value.
    instances.addDartCreatedInstance(CameraSelector.DEFAULT_BACK_CAMERA, 10L)
    val reply = dart.call("CameraSelector.filter", CameraSelector.DEFAULT_BACK_CAMERA, cameras)
    // The success list wraps the kept cameras, back and otherBack, in input order.
    assertEquals(listOf(listOf(back, otherBack)), reply)
  }

  @Test
  fun createImageAnalysisTakesTheGivenOptionsAndLeavesTheOthersAtTheirDefaults() {
    val selector = ResolutionSelector()
    val range = Range(480, 1080)
    instances.addDartCreatedInstance(selector, 10L)
    instances.addDartCreatedInstance(range, 11L)
    val rotation = Surface.ROTATION_90
    dart.call(
        "ImageAnalysis.pigeon_defaultConstructor", 20L, selector, rotation.toLong(), range, 4L)
    dart.call("ImageAnalysis.pigeon_defaultConstructor", 21L, null, null, null, null)
    val given = instances.getInstance<ImageAnalysis>(20)!!
    val defaults = instances.getInstance<ImageAnalysis>(21)!!
    assertEquals(listOf(selector, rotation, range, 4L), optionsOf(given))
    // Null arguments leave the builder's defaults: no selector, ROTATION_0, and no range or flags.
    assertEquals(listOf(null, Surface.ROTATION_0, null, null), optionsOf(defaults))
  }

  @Test
  fun setAnalyzerRunsItOnTheMainExecutorAndClearAnalyzerRemovesIt() {
    val analysis = ImageAnalysis.Builder().build()
    val analyzer = object : ImageAnalysis.Analyzer {}
    instances.addDartCreatedInstance(analysis, 10L)
    instances.addDartCreatedInstance(analyzer, 11L)
    dart.call("ImageAnalysis.setAnalyzer", analysis, analyzer)
    assertSame(analyzer, analysis.analyzer)
    // The proxy passes the application context's main executor.
    assertSame(registrar.context.mainExecutor, analysis.executor)
    dart.call("ImageAnalysis.clearAnalyzer", analysis)
    assertNull(analysis.analyzer)
  }

  @Test
  fun setTargetRotationRotatesTheAnalysis() {
    val analysis = ImageAnalysis.Builder().build()
    instances.addDartCreatedInstance(analysis, 10L)
    dart.call("ImageAnalysis.setTargetRotation", analysis, Surface.ROTATION_270.toLong())
    // The Long sent from Dart comes back as the Int Surface.ROTATION_270.
    assertEquals(Surface.ROTATION_270, analysis.getTargetRotation())
  }

  @Test
  fun createMeteringPointFactoryTakesTheDefaultDisplay() {
    // back crosses as identifier 1, and the sizes cross as Doubles.
    dart.call("$FACTORY.pigeon_defaultConstructor", 10L, back, 0.5, 0.25)
    val factory = instances.getInstance<DisplayOrientedMeteringPointFactory>(10)!!
    assertEquals(
        listOf(Display.DEFAULT_DISPLAY, back, 0.5f, 0.25f),
        listOf(factory.display.displayId, factory.cameraInfo, factory.width, factory.height))
  }

  @Test
  fun aDartIdentifierAlreadyInUseIsAnErrorReply() {
    // Identifier 1 already holds back, so the reply is an error list whose first element is the
    // exception's class name, the form wrapError gives any Throwable that is not a CameraXError.
    val reply = dart.call("CameraSelector.defaultBackCamera", 1L) as List<*>
    assertEquals("IllegalArgumentException", reply[0])
    // The failed call leaves back under identifier 1.
    assertSame(back, instances.getInstance(1))
  }

  @Test
  fun createNewInstanceAnnouncesEachHostObjectOnceWithItsIdentifier() {
    val received = mutableListOf<Any?>()
    // Each pigeon_newInstance channel gets a Dart handler that records the message and replies
    // with success.
    APIS.forEach { dart.answer(it, listOf(null), received) }
    val selector = ResolutionSelector()
    instances.addDartCreatedInstance(selector, 10L)
    // The analysis carries a registered selector, so its announcement should include that
    // selector.
    val objects = newObjects(ImageAnalysis.Builder().setResolutionSelector(selector).build())
    // Two rounds give eight successes, yet the received list below shows that Dart got each object
    // only once.
    assertEquals(List(8) { Result.success(Unit) }, announce(objects) + announce(objects))
    val ids = objects.map { instances.getIdentifierForStrongReference(it)!! }
    // Each message is the new host identifier, and the analysis's message also carries its
    // selector, which decodes back to the same object.
    val sent = listOf(listOf(ids[0]), listOf(ids[1], selector), listOf(ids[2]), listOf(ids[3]))
    assertEquals(sent, received)
    // Host identifiers start at MIN_HOST_CREATED_IDENTIFIER, clear of Dart's small ones.
    assertFalse(ids.any { it < InstanceManager.MIN_HOST_CREATED_IDENTIFIER })
  }

  @Test
  fun createNewInstanceFailsWithDartsErrorOrWhenDartDoesNotAnswer() {
    val errorReply = listOf("dart-error", "Dart failed.", "details")
    APIS.forEach { dart.answer(it, errorReply, mutableListOf()) }
    val errors = announce(newObjects()).map { it.exceptionOrNull() as CameraXError }
    // Dart's code, message and details come through unchanged.
    assertEquals(List(4) { errorReply }, errors.map { listOf(it.code, it.message, it.details) })
    // With the handlers removed, the stub messenger replies null, and each API reports a
    // connection error that names its channel.
    APIS.forEach { messenger.setMessageHandler("$PREFIX$it.pigeon_newInstance", null) }
    assertEquals(
        APIS.map { "Unable to establish connection on channel: '$PREFIX$it.pigeon_newInstance'." },
        announce(newObjects()).map { (it.exceptionOrNull() as CameraXError).message })
  }

  private fun optionsOf(analysis: ImageAnalysis) =
      with(analysis) {
        listOf(getResolutionSelector(), getTargetRotation(), targetResolution, targetFlags)
      }

  /** A new host object for each API of [APIS]. */
  private fun newObjects(analysis: ImageAnalysis = ImageAnalysis.Builder().build()) =
      listOf(
          CameraSelector.Builder().build(),
          analysis,
          registrar.meteringPointFactoryApi.createMeteringPointFactory(back, 1.0, 1.0),
          VideoRecordEvent())

  /** Announces [objects], made by [newObjects], through each API's createNewInstance. */
  private fun announce(objects: List<Any>): List<Result<Unit>> {
    // The checks rely on each callback having run before this returns, which holds because the
    // stub messenger replies inside send.
    val results = mutableListOf<Result<Unit>>()
    registrar.cameraSelectorApi.createNewInstance(objects[0] as CameraSelector) { results += it }
    val analysisApi = registrar.getImageAnalysisProxy()
    analysisApi.createNewInstance(objects[1] as ImageAnalysis) { results += it }
    val factory = objects[2] as DisplayOrientedMeteringPointFactory
    registrar.meteringPointFactoryApi.createNewInstance(factory) { results += it }
    val event = objects[3] as VideoRecordEvent
    // This API is built here from the registrar rather than taken from it.
    VideoRecordEventApi(registrar).createNewInstance(event) { results += it }
    return results
  }

  private companion object {
    const val PREFIX = "dev.flutter.pigeon.camera_android_camerax."
    const val FACTORY = "DisplayOrientedMeteringPointFactory"
    /**
     * Same order as newObjects and announce, so index i names the same API in all three.
     */
    val APIS = listOf("CameraSelector", "ImageAnalysis", FACTORY, "VideoRecordEvent")
  }
}
