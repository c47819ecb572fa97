import account.UserManager
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tortetia.novel.ui.launch.LaunchActivity
import network.ApiFactory
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stubs.server.NovelServer
import java.io.File

/**
 * The app's start under Robolectric, its host: starts the stand-in server, points the app at it,
 * launches LaunchActivity (and then the activity named by -Dactivity with -Dextras=k=v,...),
 * taps the views named by -Dclicks=id,..., prints the window's texts and writes -Dshot (a PNG).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val server = NovelServer.start()
        ApiFactory.baseUrl = server.url
        var activity: Activity = launch(Intent(org.robolectric.RuntimeEnvironment.getApplication(), LaunchActivity::class.java))
        println("session user: ${UserManager.getUserId()}")
        System.getProperty("activity")?.takeIf { it.isNotEmpty() }?.let { name ->
            val intent = Intent(activity, Class.forName(name))
            System.getProperty("extras", "").split(",").filter { it.contains("=") }.forEach {
                val (key, value) = it.split("=", limit = 2)
                when {
                    value.toIntOrNull() != null -> intent.putExtra(key, value.toInt())
                    value == "true" || value == "false" -> intent.putExtra(key, value.toBoolean())
                    else -> intent.putExtra(key, value)
                }
            }
            activity = launch(intent)
        }
        System.getProperty("clicks", "").split(",").filter { it.isNotEmpty() }.forEach { name ->
            val id = activity.resources.getIdentifier(name, "id", activity.packageName)
            (ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<View>(id)
                ?: activity.findViewById<View>(id))?.performClick() ?: println("no view $name")
            idle()
        }
        val root = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView ?: activity.window.decorView
        println("window of ${activity.javaClass.simpleName}:")
        texts(root)
        shadowOf(activity).nextStartedActivity?.let { println("started: ${it.component?.className} ${it.extras}") }
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File(System.getProperty("shot", "target/screenshot.png")).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        server.stop()
    }

    private fun launch(intent: Intent): Activity {
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        idle()
        return activity
    }

    /** Lets the server's replies reach the main thread. */
    private fun idle() {
        repeat(20) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun texts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("  ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i))
    }
}
