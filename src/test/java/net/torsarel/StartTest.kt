/*
 * Checks where SplashActivity sends the user, first with no login stored and then with one, and
 * that AppModule hands back the application context.
 */
package net.torsarel

import android.os.Looper
import java.time.Duration
import net.torsarel.di.AppModule
import net.torsarel.ui.activity.HomeActivity
import net.torsarel.ui.activity.LoginActivity
import net.torsarel.ui.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * Three seconds of main-looper time let the splash's posted start run, after which the splash
     * must be finishing.
     */
    private fun screenAfterSplash(): String? {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(true, splash.isFinishing)
        return shadowOf(splash).nextStartedActivity.component?.className
    }

    @Test
    fun splashOpensLoginUntilALoginIsStoredThenHome() {
        assertEquals(LoginActivity::class.java.name, screenAfterSplash())
        // Storing a login between the two runs switches the target from login to home.
        signInAsGuard()
        assertEquals(HomeActivity::class.java.name, screenAfterSplash())
    }

    @Test
    fun appModuleProvidesTheApplicationContext() {
        val app = RuntimeEnvironment.getApplication()
        // assertSame requires the very application object, not a wrapper around it.
        assertSame(app, AppModule.getContext(app))
    }
}
