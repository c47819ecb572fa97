/*
 * Runs the app's start inside a Robolectric test and reports what the screen shows. It sets up the
 * local novel server and launches LaunchActivity, then optionally a second activity built from the
 * activity and extras system properties. Next it replays the taps listed in clicks and follows one
 * activity those taps started. Last it prints the visible texts of the top window and saves that
 * window as a PNG. Every launch and every tap is followed by idle(), so server replies have
 * reached the main thread before the next step reads the screen.
 */
import account.UserManager
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.MotionEvent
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
import org.robolectric.shadows.ShadowToast
import stubs.server.NovelServer
import java.io.File

/**
 * The app's start under Robolectric, its host: starts the stand-in server, points the app at it,
 * launches LaunchActivity (and then the activity named by -Dactivity with -Dextras=k=v,...),
 * taps the views named by -Dclicks=id,..., follows an activity that this started, prints the
 * window's texts and writes -Dshot (a PNG).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        // The server has to be running before any activity starts, because LaunchActivity sends
        // requests as soon as it is set up.
        val server = NovelServer.start()
        // This must be assigned before the first launch, or the first requests would go to the
        // default base URL.
        ApiFactory.baseUrl = server.url
        var activity: Activity = launch(Intent(org.robolectric.RuntimeEnvironment.getApplication(), LaunchActivity::class.java))
        // Prints the id that the launch stored through UserManager; a guest with no stored session
        // prints an empty id.
        println("session user: ${UserManager.getUserId()}")
        // An empty -Dactivity counts as absent, so only LaunchActivity is shown.
        System.getProperty("activity")?.takeIf { it.isNotEmpty() }?.let { name ->
            val intent = Intent(activity, Class.forName(name))
            // Extras are comma-separated k=v pairs; any entry without '=' is dropped, and limit 2
            // keeps later '=' in the value, so "url=a=b" puts "a=b" under url.
            System.getProperty("extras", "").split(",").filter { it.contains("=") }.forEach {
                val (key, value) = it.split("=", limit = 2)
                when {
                    // The value's type is picked by its text: "3" and "-5" become Int, "true"
                    // becomes Boolean, and "3.5" or "99999999999" (beyond Int) stay String.
                    value.toIntOrNull() != null -> intent.putExtra(key, value.toInt())
                    value == "true" || value == "false" -> intent.putExtra(key, value.toBoolean())
                    else -> intent.putExtra(key, value)
                }
            }
            activity = launch(intent)
        }
        // Taps run in the listed order, and each is followed by idle(), so a tap can reach a view
        // or dialog that the previous tap brought up.
        System.getProperty("clicks", "").split(",").filter { it.isNotEmpty() }.forEach { click ->
            // "name" clicks the view; "name@0.9" touches it at 90% of its width, half its height.
            val name = click.substringBefore("@")
            // getIdentifier returns 0 for a name with no such id, and the lookup then finds no
            // view.
            val id = activity.resources.getIdentifier(name, "id", activity.packageName)
            // A dialog that is showing is searched first, so its buttons can be tapped; otherwise
            // the activity's own views are searched.
            val view = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<View>(id)
                ?: activity.findViewById<View>(id)
            if (view == null) println("no view $name")
            else if (!click.contains("@")) view.performClick()
            else listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
                view.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, view.width * click.substringAfter("@").toFloat(), view.height / 2f, 0))
            }
            idle()
        }
        ShadowToast.getTextOfLatestToast()?.let { println("toast: $it") }
        // Robolectric records a started activity without running it, so the first one is built and
        // launched here, and only that one.
        shadowOf(activity).nextStartedActivity?.let {
            println("started: ${it.component?.className} ${it.extras}")
            activity = launch(it)
        }
        // A dialog that is showing is printed and drawn in place of the activity.
        val root = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView ?: activity.window.decorView
        println("window of ${activity.javaClass.simpleName}:")
        texts(root)
        // Width and height are raised to at least 1, because createBitmap rejects a zero size,
        // which an unlaid-out window would give.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The file defaults to target/screenshot.png; PNG is lossless, so the quality value 100
        // has no effect.
        File(System.getProperty("shot", "target/screenshot.png")).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        server.stop()
    }

    private fun launch(intent: Intent): Activity {
        // The intent has to name a component, since the activity class is loaded by that name;
        // setup() takes the activity through create, start and resume.
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        idle()
        return activity
    }

    /** Lets the server's replies reach the main thread. */
    private fun idle() {
        // Runs 20 rounds of a 50 ms sleep, about one second in all: the sleep lets background
        // calls finish and post their results, and idle() then runs what they posted.
        repeat(20) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun texts(view: View) {
        // An invisible or gone view is skipped along with all its children.
        if (view.visibility != View.VISIBLE) return
        // Blank texts are left out, so the list holds only what a reader would see.
        if (view is TextView && view.text.isNotBlank()) println("  ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i))
    }
}
