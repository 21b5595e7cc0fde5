package com.galderex.android.belladelegator

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.Uri
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.view.MenuItem
import android.view.View
import android.widget.ListView
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.amazonaws.services.s3.AmazonS3Client
import com.facebook.internal.FacebookInitProvider
import com.galderex.android.belladelegator.storage.DelegatorSharedPreferences
import com.galderex.android.belladelegator.storage.TokenSharedPreferences
import com.galderex.android.belladelegator.storage.UserSharedPreferences
import com.galderex.android.belladelegator.model.User
import com.galderex.android.belladelegator.utils.ServiceGenerator
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import server.BackendServer
import java.io.File
import java.time.Duration

/**
 * The host's part for every test: the backend stand-in on a free loopback port with the app's
 * address settings pointed at it, Retrofit answering on the main thread as on a device, and
 * Facebook's init provider started as Android would.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var backend: BackendServer
    val app: android.app.Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startHost() {
        System.setProperty("java.vm.name", "Dalvik")
        backend = BackendServer(0).start()
        ServiceGenerator.BASE_URL = backend.url
        ServiceGenerator.FCM_URL = backend.url
        AmazonS3Client.ENDPOINT = backend.url + "s3/"
        Robolectric.setupContentProvider(FacebookInitProvider::class.java, "com.galderex.android.belladelegator.FacebookInitProvider")
    }

    private val launched = ArrayList<ActivityController<*>>()

    /** Starts the activity as Android would; it is destroyed when the test ends. */
    fun <T : Activity> launch(type: Class<T>, intent: Intent = Intent(app, type)): T {
        val controller = Robolectric.buildActivity(type, intent)
        launched.add(controller)
        return controller.setup().get()
    }

    @After
    fun stopHost() {
        launched.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        shadowOf(Looper.getMainLooper()).idle()
        backend.stop()
    }

    /** The device's last known location, and the permission to read it. */
    fun deviceAt(lat: Double, lng: Double) {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        val location = Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng; time = System.currentTimeMillis() }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
    }

    /** A stored session of the seed user, as sign-in leaves it. */
    fun signedIn(userId: Long = 1, active: Boolean = true) {
        val user = backend.seed.users.first { it.id == userId }
        TokenSharedPreferences.store(app, backend.tokenFor(userId))
        UserSharedPreferences.store(app, User(user.id, user.name, user.mobile).apply { email = user.email; password = user.password })
        DelegatorSharedPreferences.store(app, user.delegator?.id_number ?: "", user.delegator?.name_as_delegator ?: "", active)
    }

    /** Runs the main looper, its clock too, until the condition holds, while network threads answer. */
    fun waitUntil(what: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    /** The next activity the given one starts, waiting for it; permission requests are passed over. */
    fun started(activity: Activity): Intent {
        var intent: Intent? = null
        waitUntil("an activity started by ${activity.javaClass.simpleName}") {
            intent = shadowOf(activity).nextStartedActivity
            while (intent?.action == "android.content.pm.action.REQUEST_PERMISSIONS") intent = shadowOf(activity).nextStartedActivity
            intent != null
        }
        return intent!!
    }

    /** The first view in the tree that matches. */
    fun findView(view: View, match: (View) -> Boolean): View? = if (match(view)) view
            else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { findView(group.getChildAt(it), match) } }

    /** The device without a network. */
    fun offline() = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)

    /** Taps the item in the popup menu (android.widget.PopupMenu) shown last. */
    fun choose(item: Int) {
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(item))
    }

    /** A PNG picture on the device. */
    fun picture(name: String, width: Int, height: Int): File = File(app.cacheDir, name).also { file ->
        file.outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Chooses the gallery in the media menu and picks the picture there; returns the pick intent. */
    fun pickFromGallery(activity: Activity, picture: File): Intent {
        choose(R.id.gallery)
        val pick = shadowOf(activity).peekNextStartedActivityForResult().intent
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        return pick
    }

    /** Taps the item with the title in the popup menu shown last. */
    fun pickMenuItem(title: String) {
        shadowOf(Looper.getMainLooper()).idle()
        val list = findView(shadowOf(app).latestPopupWindow.contentView) { it is ListView } as ListView
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).title == title }
        list.performItemClick(list.adapter.getView(position, null, list), position, 0)
    }

    /** The fragment under the tag in this manager or in any fragment's child manager. */
    fun dialog(manager: FragmentManager, tag: String): Fragment? = manager.findFragmentByTag(tag)
            ?: manager.fragments.filter { it.isAdded }.firstNotNullOfOrNull { dialog(it.childFragmentManager, tag) }

    /** The message of the alert dialog the activity shows under the tag, and its OK button. */
    fun alert(activity: FragmentActivity, tag: String = "message_alert"): Pair<String, View>? {
        val view = (dialog(activity.supportFragmentManager, tag) as DialogFragment?)?.view ?: return null
        return Pair(view.findViewById<TextView>(R.id.tvShowMsg).text.toString(), view.findViewById(R.id.btnSubmit))
    }

    /** The texts of the visible text views in the tree. */
    fun texts(view: View): List<String> = if (view.visibility != View.VISIBLE) listOf() else when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }

    fun texts(activity: Activity) = texts(activity.window.decorView)
}
