/*
 * Hosts two bottom-navigation tabs as fragments that are added once and afterwards only hidden and
 * shown, and calls M3u8Server.execute when created. lastFragmentIndex records the visible tab. It
 * is saved to the bundle and read back, so a recreated activity shows the same tab, and
 * initFragment reuses fragments the fragment manager already restored, finding them by tag. A
 * second back press within two seconds finishes the activity.
 */
package com.brisarex.vod

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.garvefen.base.ext.toast
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.brisarex.vod.m3u8server.M3u8Server
import com.brisarex.vod.ui.home.HomeFragment
import com.brisarex.vod.ui.profile.ProfileFragment
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(AppCompatActivity::class)
class MainActivity : Hilt_MainActivity() {

    /**
     * Starting at 0 means the first back press always differs by at least 2000 ms, so it only
     * shows the toast.
     */
    private var lastBackPressTime: Long = 0
    private val fragmentList = mutableListOf<Fragment>()
    /**
     * A value of -1 means no tab has been shown yet, and showFragment treats any out-of-range
     * value as nothing to hide.
     */
    private var lastFragmentIndex = -1

    companion object {
        private const val LAST_FRAGMENT_INDEX = "LAST_FRAGMENT_INDEX"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        M3u8Server.execute()
        // On first launch the bundle is null, giving -1, which makes initFragment select the home
        // tab.
        lastFragmentIndex = savedInstanceState?.getInt(LAST_FRAGMENT_INDEX, -1) ?: -1
        // The listener must be set before initFragment, because selecting the home item there runs
        // this listener to show the first fragment.
        initListener()

        initObserver()

        initFragment()
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(LAST_FRAGMENT_INDEX, lastFragmentIndex)
    }


    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // getInt without a default gives 0 if the key is absent. Here lastFragmentIndex already
        // equals the index shown, so the transaction hides and then shows the same fragment.
        lastFragmentIndex = savedInstanceState.getInt(LAST_FRAGMENT_INDEX)
        showFragment(lastFragmentIndex)
    }


    private fun initListener() {
        findViewById<BottomNavigationView>(R.id.navView).setOnNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.navigation_home -> {
                    // Indices 0 and 1 follow the order in which initFragment adds Home and Profile
                    // to fragmentList.
                    showFragment(0)
                }

                R.id.navigation_community -> {
                    showFragment(1)
                }
            }
            // Returning true makes the navigation view mark the tapped item as selected.
            true
        }
    }


    private fun initObserver() {

    }


    private fun initFragment() {
        // The tag is the class name, the same tag showFragment adds with, so a fragment the
        // manager restored is reused, not created again.
        fragmentList.add(supportFragmentManager.findFragmentByTag(HomeFragment::class.java.name) ?: HomeFragment())
        fragmentList.add(supportFragmentManager.findFragmentByTag(ProfileFragment::class.java.name) ?: ProfileFragment())

        if (lastFragmentIndex == -1) {
            // Setting selectedItemId runs the listener from initListener, which calls
            // showFragment(0).
            findViewById<BottomNavigationView>(R.id.navView).selectedItemId = R.id.navigation_home
        }
    }


    private fun showFragment(index: Int) {
        // An index outside fragmentList is ignored and leaves lastFragmentIndex unchanged.
        if (index in fragmentList.indices) {
            val ft = supportFragmentManager.beginTransaction()
            if (lastFragmentIndex in fragmentList.indices)
                ft.hide(fragmentList[lastFragmentIndex])
            val fragment = fragmentList[index]
            // The fragment is added only on its first showing, tagged with its class name so
            // initFragment can find it after recreation.
            if (!fragment.isAdded) {
                ft.add(R.id.container, fragment, fragment.javaClass.name)
            }
            ft.show(fragment)
            ft.commit()
            lastFragmentIndex = index
        }
    }


    override fun onBackPressed() {
        val currentTime = System.currentTimeMillis()
        // For example, presses at 10000 ms and 11500 ms differ by 1500, which is under 2000, so
        // the second press finishes the activity.
        if (currentTime - lastBackPressTime >= 2000) {
            "再按一次退出应用".toast()
            lastBackPressTime = currentTime
        } else {
            super.finishAfterTransition()
        }
    }
}
