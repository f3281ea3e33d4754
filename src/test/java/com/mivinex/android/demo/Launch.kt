/*
 * Runs the program from the command line rather than from the test runner. main starts a
 * DownloadServer over stubs/data and puts its baseUrl() in the download.server system property
 * before JUnitCore runs start, so the property is set by the time the activity is built. Failures
 * are printed and the server is stopped before the process exits with 0 on success and 1
 * otherwise.
 */
package com.mivinex.android.demo

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import downloadserver.DownloadServer
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.io.File
import kotlin.system.exitProcess

/**
 * The start command (`mvn -q test-compile exec:java`): starts the download server's replacement, then
 * the launcher activity under Robolectric, and prints what its screen shows. Not a test (no `Test` in
 * its name), so Surefire leaves it alone.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {

    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        // The activity comes from the package's launch intent, not a named class, so this follows
        // whichever activity the manifest declares as launcher. Both !! calls fail if there is
        // none.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<android.app.Activity>
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        // The main looper is idled once after setup so that work posted during startup has run
        // before the screen is printed.
        ShadowLooper.idleMainLooper()
        println("${activity.javaClass.simpleName}: ${activity.title}")
        print(activity.window.decorView, 1)
    }

    private fun print(view: View, depth: Int) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so only what is
        // on screen is printed. Each level is indented by two more spaces, and TextViews add their
        // text in quotes.
        if (view.visibility != View.VISIBLE) return
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        println("  ".repeat(depth) + view.javaClass.simpleName + text)
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), depth + 1)
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val server = DownloadServer.start(0, File("stubs/data"))
            // The property is set before runClasses, so it is already in place when the app inside
            // this JVM starts.
            System.setProperty("download.server", server.baseUrl())
            val result = JUnitCore.runClasses(Launch::class.java)
            result.failures.forEach { println(it.trace) }
            // The server is stopped before exitProcess, because exitProcess does not return and
            // any later cleanup would not run.
            server.stop()
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
