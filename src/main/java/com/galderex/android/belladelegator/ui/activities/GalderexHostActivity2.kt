/*
 * Runs the delegator's main screen: a drawer whose menu swaps fragments into flContent, a header
 * filled from stored delegator data, logout, and opening chats from intent extras. onCreate calls
 * initAllComponent, which wires the drawer and shows host orders, and menu picks then go through
 * changeFragment. Logout is a request whose onSuccess clears the token and goes to sign-in.
 * onStart and onNewIntent pull a user id and channel id from the extras and open the chat through
 * navigateToChatBy.
 */
package com.galderex.android.belladelegator.ui.activities

import android.os.Bundle
import android.content.Intent
import android.support.design.widget.NavigationView
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import com.galderex.android.belladelegator.BaseActivity
import com.galderex.android.belladelegator.R
import com.galderex.android.belladelegator.callbacks.MainResponse
import com.galderex.android.belladelegator.model.Channel
import com.galderex.android.belladelegator.model.User
import com.galderex.android.belladelegator.requests.GalderexRequestLogout
import com.galderex.android.belladelegator.storage.DelegatorSharedPreferences
import com.galderex.android.belladelegator.storage.TokenSharedPreferences
import com.galderex.android.belladelegator.storage.UserSharedPreferences
import com.galderex.android.belladelegator.ui.dialogs.LocationDialog
import com.galderex.android.belladelegator.ui.fragment.GalderexAboutUsFragment
import com.galderex.android.belladelegator.ui.fragment.GalderexArchivedOrdersFragment
import com.galderex.android.belladelegator.ui.fragment.GalderexHostOrdersFragment
import com.galderex.android.belladelegator.ui.fragment.GalderexStatisticsFragment
import com.galderex.android.belladelegator.ui.fragment.orders.GalderexOrdersListFragment
import com.galderex.android.belladelegator.utils.NetworkConnection
import com.galderex.android.belladelegator.utils.Tools
import com.galderex.android.belladelegator.widgets.GalderexTextView

import java.io.File

import org.apache.commons.io.FileUtils

/**
 * Each fragment is taken once from its class's instance, so every switch shows the same object
 * again; the isAdded checks make picking the fragment already shown do nothing.
 */
class GalderexHostActivity2 : BaseActivity(), MainResponse, NavigationView.OnNavigationItemSelectedListener {
    private var time: Long = 0
    var user: User? = null
    var drawerLayout: DrawerLayout? = null
    private val aboutUs = GalderexAboutUsFragment.instance
    private val hostOrdersFragment = GalderexHostOrdersFragment.instance
    private val statisticsFragment = GalderexStatisticsFragment.instance
    private val archivedOrdersFragment = GalderexArchivedOrdersFragment.instance
    private val locationDialog = LocationDialog.instance

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_galderex_host2)

        initAllComponent()
    }

    override fun onBackPressed() {
        // Back order: an open drawer closes first, then any other fragment returns to host orders,
        // and only on host orders can the activity finish. drawerLayout is set only in
        // initAllComponent.
        if (drawerLayout!!.isDrawerOpen(GravityCompat.START))
            drawerLayout!!.closeDrawer(GravityCompat.START)
        else {
            if (!hostOrdersFragment.isAdded)
                changeFragment(hostOrdersFragment)
            else {
                // Exits only if the last press was under 2000 ms ago: time 10000 and now 11500
                // gives 12000 > 11500, so it finishes; at 12500 the toast shows instead.
                if (time + 2000 > System.currentTimeMillis())
                    finish()
                else
                    Toast.makeText(this, "للخروج اضغط مره اخرى", Toast.LENGTH_SHORT).show()
            }
            // Stamped on every non-drawer press, including the one that switched to host orders,
            // so a second press within two seconds of that switch exits.
            time = System.currentTimeMillis()
        }
    }

    fun OpenSideMenu(view: View) {
        drawerLayout!!.openDrawer(GravityCompat.START)
    }

    fun Refresh(view: View) {
        GalderexOrdersListFragment.instance.getLocation()
    }

    private fun initAllComponent() {
        // All setup is skipped when host orders is already added, so a rerun from onStart rebuilds
        // nothing unless that fragment is gone.
        if (!hostOrdersFragment.isAdded) {
            user = UserSharedPreferences.fetch(this@GalderexHostActivity2)
            drawerLayout = findViewById(R.id.drawer_layout)
            val toggle = ActionBarDrawerToggle(this, drawerLayout, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
            drawerLayout!!.setDrawerListener(toggle)
            toggle.syncState()

            val navigationView = findViewById<NavigationView>(R.id.nav_view)
            navigationView.setNavigationItemSelectedListener(this)

            // The stored record gives first as the id, second as the full name and third as the
            // active flag; a false flag shows not active, in red.
            val delegatorInformation = DelegatorSharedPreferences.fetch(this)

            var active = getString(R.string.active)
            if (!delegatorInformation.third)
                active = getString(R.string.not_active)

            val headerView = navigationView.getHeaderView(0)

            val tvStatus = headerView.findViewById<GalderexTextView>(R.id.tvDelegatorStatus)

            tvStatus.text = active
            if (!delegatorInformation.third)
                tvStatus.setTextColor(ContextCompat.getColor(this, R.color.red))
            headerView.findViewById<GalderexTextView>(R.id.tvDelegatorId).text = delegatorInformation.first
            headerView.findViewById<GalderexTextView>(R.id.tvDelegatorFullName).text = delegatorInformation.second
            headerView.findViewById<GalderexTextView>(R.id.tvDelegatorMobile).text = UserSharedPreferences.fetch(this).mobile

            changeFragment(hostOrdersFragment)
        }
    }

    /**
     * Logout only starts the request, and leaving this screen happens later in onSuccess. Fragment
     * items switch only when their fragment is not already added.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == R.id.nearest_orders) {
            if (!hostOrdersFragment.isAdded)
                changeFragment(hostOrdersFragment)
        } else if (id == R.id.archive_orders) {
            if (!archivedOrdersFragment.isAdded)
                changeFragment(archivedOrdersFragment)
        } else if (id == R.id.collection_and_statistics) {
            if (!statisticsFragment.isAdded)
                changeFragment(statisticsFragment)
        } else if (id == R.id.about_us) {
            if (!aboutUs.isAdded)
                changeFragment(aboutUs)
        } else if (id == R.id.logout) {
            requestLogout(TokenSharedPreferences.fetch(this@GalderexHostActivity2))
        } else if (id == R.id.deleteAllFile) {
            // delete all files in the audios folder
            FileUtils.deleteDirectory(File(Tools.AUDIOS_PATH))
            // deleteDirectory removes the audios folder itself along with its files; if it throws,
            // this toast and the drawer close below are skipped.
            showLongToast("تم مسح جميع الملفات")
        }

        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Each switch replaces whatever is in flContent and is pushed on the back stack, which the
     * back button never pops because onBackPressed does not call super.
     */
    private fun changeFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.flContent, fragment).addToBackStack(null).commit()
    }

    private fun requestLogout(token: String) {
        // Offline, only a toast is shown. Online, progress shows, this activity becomes the
        // request's MainResponse so onSuccess below gets the result, and the request is kept in
        // activityStop before it starts.
        if (NetworkConnection.isOnline(this@GalderexHostActivity2)) {
            activeProgress()
            val requestLogout = GalderexRequestLogout(this@GalderexHostActivity2, token)
            requestLogout.mainResponse = this@GalderexHostActivity2
            activityStop = requestLogout
            requestLogout.start()
        } else
            showLongToast(intMsg = R.string.connection_network_fail)
    }

    /**
     * The token is removed before sign-in opens, and finishAffinity closes this activity and those
     * below it in the task, so back from sign-in does not return here.
     */
    override fun onSuccess(message: String) {
        super.onSuccess(message)
        TokenSharedPreferences.remove(this@GalderexHostActivity2)
        startActivity(Intent(this, GalderexSignInActivity::class.java))
        finishAffinity()
    }

    /**
     * With NEW_NOTIFICATIONS set, userId is read as a long extra; otherwise every extra is read as
     * a string, so userId "42" with channelId "abc" opens the chat for 42, while a zero id or an
     * empty channel opens nothing. The new intent is not passed to setIntent, so onStart still
     * reads the earlier one.
     */
    override fun onNewIntent(intent: Intent?) {
        if (intent!!.getBooleanExtra("NEW_NOTIFICATIONS", false)) {
            val userId = intent.getLongExtra("userId", 0)
            val channelId = intent.getStringExtra("channelId")

            navigateToChatBy(userId, channelId)

        } else {
            if (intent.extras != null) {
                var userId: Long = 0
                var channelId = ""

                for (key in intent.extras!!.keySet()) {
                    val value = intent.extras!!.getString(key)
                    Log.d(toString(), "Key: $key Value: $value")
                    if (key == "userId") {
                        userId = java.lang.Long.valueOf(value)
                    } else if (key == "channelId") {
                        channelId = value
                    }
                }

                if (userId != 0L && channelId.isNotEmpty()) {
                    navigateToChatBy(userId, channelId)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // String extras are scanned only while isInitAllComponent is false; when it is true, the
        // flag is cleared and initAllComponent reruns, and the scan is skipped for that start.
        if (intent.extras != null && !isInitAllComponent) {
            var userId: Long = 0
            var channelId = ""

            for (key in intent.extras!!.keySet()) {
                val value = intent.extras!!.getString(key)
                Log.d(toString(), "Key: $key Value: $value")
                if (key == "userId" && value != null) {
                    userId = java.lang.Long.valueOf(value)
                } else if (key == "channelId") {
                    channelId = value
                }
            }

            if (userId != 0L && channelId.isNotEmpty()) {
                navigateToChatBy(userId, channelId)
                // Consumed, so coming back from the chat does not open it again.
                intent.replaceExtras(Bundle())
                return
            }
        } else if (isInitAllComponent) {
            Log.e(this.toString(), "on start init")
            isInitAllComponent = false
            initAllComponent()
        }

        // Reached when the scan opened nothing or the init branch ran; here userId is a long
        // extra, 0 when absent.
        if (intent.getBooleanExtra("NEW_NOTIFICATIONS", false)) {
            val userId = intent.getLongExtra("userId", 0)
            val channelId = intent.getStringExtra("channelId")

            navigateToChatBy(userId, channelId)
            // Consumed, so coming back from the chat does not open it again.
            intent.replaceExtras(Bundle())
        }
    }

    /**
     * The chat screen reads the extra as a Channel. The second Channel field is left empty.
     */
    private fun navigateToChatBy(userId: Long, channelId: String) {
        val i = Intent(this, GalderexChatActivity::class.java)
        i.putExtra("channel", Channel(channelId, ""))
        i.putExtra("user_id", userId)
        startActivity(i)
    }

    companion object {
        var IS_IN_CHAT = false
        /**
         * Kept in the companion, so it is shared by all instances; onStart resets it to false
         * before rerunning initAllComponent.
         */
        var isInitAllComponent = false
    }
}
