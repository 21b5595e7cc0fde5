/*
 * Entry screen that goes straight to GalderexHostActivity2 when a session token is stored.
 * Otherwise it shows three AppIntro2 slides and sends the user to sign-in when they finish.
 */
package com.galderex.android.belladelegator.ui.activities

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment

import com.galderex.android.belladelegator.R
import com.galderex.android.belladelegator.storage.TokenSharedPreferences
import com.galderex.android.belladelegator.ui.fragment.GalderexSlideIntro
import com.github.paolorotolo.appintro.AppIntro2

/**
 * Dashboard splash pages section
 *
 * if user already register, so navigate straightly to the main page
 */
class GalderexSplashPages: AppIntro2() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An empty token means there is no session. GalderexSignInActivity stores the token in
        // onAuthorize.
        if (TokenSharedPreferences.fetch(this).isNotEmpty()) {
            startActivity(Intent(this, GalderexHostActivity2::class.java))
            finishAffinity()
        } else {
            addSlide(GalderexSlideIntro.newInstance(R.layout.first_splash_page_galderex))
            addSlide(GalderexSlideIntro.newInstance(R.layout.second_splash_page_galderex))
            addSlide(GalderexSlideIntro.newInstance(R.layout.third_splash_page_galderex))

            setDepthAnimation()
            // With Skip hidden, the user must page through to Done to leave the slides.
            showSkipButton(false)
        }
    }

    override fun onDonePressed(currentFragment: Fragment?) {
        super.onDonePressed(currentFragment)
        val i = Intent(this, GalderexSignInActivity::class.java)
        startActivity(i)
        // finishAffinity clears the slides, so Back from sign-in does not return to them.
        finishAffinity()
    }
}
