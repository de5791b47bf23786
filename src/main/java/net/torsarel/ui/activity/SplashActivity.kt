package net.torsarel.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.WindowManager

import dagger.hilt.android.AndroidEntryPoint
import androidx.appcompat.app.AppCompatActivity

import net.torsarel.R
import net.torsarel.utils.CommonUtils

@AndroidEntryPoint(AppCompatActivity::class)
class SplashActivity : Hilt_SplashActivity() {
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)
        supportActionBar?.hide()
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // After 3000 ms, a missing or empty "loginData" preference leads to LoginActivity, and any
        // stored value leads to HomeActivity. finish() keeps the splash off the back stack;
        // leaving before then cancels it.
        handler.postDelayed({
            startActivity(
                if (TextUtils.isEmpty(
                        CommonUtils.getPreference(
                            this,
                            "loginData"
                        )
                    )
                ) {
                    Intent(this, LoginActivity::class.java)
                } else {
                    Intent(this, HomeActivity::class.java)
                }
            )

            finish()
        }, 3000)
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }
}
