/*
 * Walks the plugin through a session the way Flutter would and prints each step instead of
 * asserting. It attaches the plugin to the stub messenger, registers Dart-made objects, calls each
 * host API method, and announces host-made objects to a fake Dart. It then detaches and shows that
 * calls and announcements stop. Every object argument must be in the registrar's instance manager
 * before it is sent, because the codec sends objects only as identifiers.
 */
package io.flutter.plugins.camerax

import android.util.Range
import android.view.Surface
import androidx.camera.core.CameraSelector
import androidx.camera.core.DisplayOrientedMeteringPointFactory
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.video.VideoRecordEvent
import app.camerax.pigeon.LensFacing
import app.camerax.pigeon.VideoRecordEventApi
import io.flutter.embedding.engine.dart.DartMessenger
import io.flutter.embedding.engine.plugins.FlutterPlugin
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The start: plays Flutter's part. Attaches the plugin, sends a message on each host API channel as
 * Dart does, answers pigeon_newInstance as Dart does, then detaches.
 * `mvn -B test -Dtest=HostExample`
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {
  @Test
  fun run() {
    val messenger = DartMessenger()
    val binding = FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger)
    val plugin = CameraXPlugin()
    plugin.onAttachedToEngine(binding)
    val registrar = plugin.registrar
    val instances = registrar.instanceManager
    val dart = DartSide(registrar)
    // Prints the method, its arguments and the decoded reply, [null] on success.
    fun call(name: String, vararg args: Any?) =
        println("$name ${args.toList()} -> ${dart.call(name, *args)}")

    // Objects that Dart's other APIs made, under Dart identifiers.
    val back = Camera("back camera", CameraSelector.LENS_FACING_BACK)
    val front = Camera("front camera", CameraSelector.LENS_FACING_FRONT)
    val cameras = listOf(back, front)
    val resolutionSelector = ResolutionSelector()
    val analyzer = object : ImageAnalysis.Analyzer {}
    val range = Range(480, 1080)
    // Identifiers follow list order: back 1, front 2, resolutionSelector 3, analyzer 4, range 5.
    // Calls below use 10 and above.
    listOf(back, front, resolutionSelector, analyzer, range).forEachIndexed { i, it ->
      instances.addDartCreatedInstance(it, i + 1L)
    }

    // Both the BACK requirement and the back-camera filter hold for back, so selector 10 keeps
    // only back camera.
    call("CameraSelector.pigeon_defaultConstructor", 10L, LensFacing.BACK, back)
    println("  selector 10 keeps ${instances.getInstance<CameraSelector>(10)!!.filter(cameras)}")
    call("CameraSelector.defaultBackCamera", 11L)
    call("CameraSelector.defaultFrontCamera", 12L)
    // Selector 12 is DEFAULT_FRONT_CAMERA, so the reply wraps [front camera].
    call("CameraSelector.filter", instances.getInstance<CameraSelector>(12), cameras)

    call(
        "ImageAnalysis.pigeon_defaultConstructor",
        20L,
        resolutionSelector,
        Surface.ROTATION_90.toLong(),
        range,
        4L)
    val analysis = instances.getInstance<ImageAnalysis>(20)!!
    println(
        "  analysis 20: selector ${analysis.getResolutionSelector()}, rotation " +
            "${analysis.getTargetRotation()}, resolution ${analysis.targetResolution}, " +
            "flags ${analysis.targetFlags}")
    // The analyzer crosses as identifier 4, and the analysis as 20.
    call("ImageAnalysis.setAnalyzer", analysis, analyzer)
    println("  analyzer ${analysis.analyzer} on ${analysis.executor}")
    // After clearing, analyzer and executor both read null.
    call("ImageAnalysis.clearAnalyzer", analysis)
    println("  analyzer ${analysis.analyzer}")
    // After this call, the rotation prints as ROTATION_270's value.
    call("ImageAnalysis.setTargetRotation", analysis, Surface.ROTATION_270.toLong())
    println("  rotation ${analysis.getTargetRotation()}")

    // Identifier 30 holds the factory for the default display, with back camera and the sizes as
    // Floats.
    call("DisplayOrientedMeteringPointFactory.pigeon_defaultConstructor", 30L, back, 0.5, 0.25)
    val factory = instances.getInstance<DisplayOrientedMeteringPointFactory>(30)!!
    println(
        "  factory 30: display ${factory.display.displayId}, ${factory.cameraInfo}, " +
            "${factory.width} x ${factory.height}")

    val received = mutableListOf<Any?>()
    // From here Dart answers every announcement with success and records what it gets.
    listOf(
            "CameraSelector", "ImageAnalysis", "DisplayOrientedMeteringPointFactory", "VideoRecordEvent")
        .forEach { dart.answer(it, listOf(null), received) }
    val announced = { result: Result<Unit> -> println("createNewInstance -> $result") }
    val factoryApi = registrar.meteringPointFactoryApi
    // These objects are new to the manager, so each is announced under a fresh host identifier.
    registrar.cameraSelectorApi.createNewInstance(CameraSelector.Builder().build(), announced)
    registrar.getImageAnalysisProxy()
        .createNewInstance(
            ImageAnalysis.Builder().setResolutionSelector(resolutionSelector).build(), announced)
    // Made directly through the proxy, not over a channel, so the manager does not know it until
    // it is announced.
    factoryApi.createNewInstance(factoryApi.createMeteringPointFactory(front, 1.0, 1.0), announced)
    VideoRecordEventApi(registrar).createNewInstance(VideoRecordEvent(), announced)
    // Four messages, and the analysis's message also carries resolutionSelector.
    println("Dart got $received")

    plugin.onDetachedFromEngine(binding)
    println("detached")
    // With the handlers cleared, this prints null.
    call("CameraSelector.defaultBackCamera", 13L)
    // With ignoreCallsToDart set, the test expects this to fail with ignore-calls-error.
    VideoRecordEventApi(registrar).createNewInstance(VideoRecordEvent(), announced)
  }
}
