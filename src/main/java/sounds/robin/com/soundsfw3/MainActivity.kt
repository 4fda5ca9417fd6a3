/*
 * Hosts the app's screens in android.R.id.content. A fresh start shows SoundsFragment, may offer
 * the rating prompt and records the open, and the store menu item stacks StoreFragment over it.
 * Public members carry the loop flag, whether the interstitial was shown, and requestBackground.
 * The permission helpers run the given listener, with a null dialog and 0, once writing is
 * allowed; the storage helper may do so later, from onRequestPermissionsResult.
 */
package sounds.robin.com.soundsfw3

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

import sounds.robin.com.soundsfw3.fragments.SoundsFragment
import sounds.robin.com.soundsfw3.fragments.StoreFragment
import sounds.robin.com.soundsfw3.manager.AdvertisementManager

class MainActivity : AppCompatActivity() {

    /**
     * True while this activity has sent the user to another screen, so the sound keeps playing.
     */
    var requestBackground = false

    /**
     * Changed only by the loop menu item; onCreateOptionsMenu copies it to the check mark whenever
     * the menu is built.
     */
    private var mLooping = false
    /**
     * Once true, tryShowAd does nothing more, so this instance shows the interstitial at most
     * once.
     */
    private var mAdShown = false
    /**
     * Listener parked between requestPermissions and onRequestPermissionsResult, which runs it on
     * a grant and clears it either way.
     */
    private var mWritePermissionListener: DialogInterface.OnClickListener? = null
    private lateinit var mInterstitialAd: InterstitialAd

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loading starts at creation so the ad may be ready by the time tryShowAd checks isLoaded.
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.loadAd(AdRequest.Builder().build())

        // Only a first creation counts as an open; after recreation the fragment manager restores
        // the shown fragment and no prompt repeats.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, SoundsFragment())
                .commit()

            val advertisementManager = AdvertisementManager.getInstance(applicationContext)
            // The check comes before onAppOpened records this open; RatingTest expects the prompt
            // on the third start only.
            if (advertisementManager.shouldShowRating())
                showRating()
            advertisementManager.onAppOpened()
        }
    }

    override fun onResume() {
        super.onResume()
        // Cleared on every return, so it covers one trip away; SoundsTest sees a sound keep
        // playing over a pause only while it is true.
        requestBackground = false
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        menu.findItem(R.id.action_loop).isChecked = mLooping
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_loop -> {
                // The check mark does not flip by itself, so it is set from the new value.
                mLooping = !mLooping
                item.isChecked = mLooping
            }
            // Added to the back stack, so Back pops the store and the sounds grid shows again.
            R.id.action_store -> supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, StoreFragment())
                .addToBackStack(null)
                .commit()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun showRating() {
        AlertDialog.Builder(this)
            .setMessage(R.string.rating_message)
            .setPositiveButton(R.string.rating_rate) { dialog, which ->
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
            }
            .setNegativeButton(R.string.rating_later, null)
            .show()
    }

    fun isLooping(): Boolean {
        return mLooping
    }

    /**
     * Calls listener once the app may write the sound: at once from API 29 on, where MediaStore
     * needs no permission, else when WRITE_EXTERNAL_STORAGE is granted.
     */
    fun askForWritePermission(listener: DialogInterface.OnClickListener) {
        val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
        if (Build.VERSION.SDK_INT >= 29 ||
            ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
        ) {
            // The dialog argument is null, so listeners must not use it.
            listener.onClick(null, 0)
        } else {
            mWritePermissionListener = listener
            ActivityCompat.requestPermissions(this, arrayOf(permission), 0)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result, as from a cancelled request, gives null here and counts as a denial.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED)
            mWritePermissionListener?.onClick(null, 0)
        mWritePermissionListener = null
    }

    /**
     * Calls listener when the app may write system settings; otherwise offers the screen that
     * grants it, and the user tries again from there.
     */
    fun askForSettingsPermission(listener: DialogInterface.OnClickListener) {
        if (Settings.System.canWrite(this)) {
            listener.onClick(null, 0)
            return
        }
        AlertDialog.Builder(this)
            .setMessage(R.string.settings_permission_message)
            .setPositiveButton(R.string.settings_permission_open) { dialog, which ->
                requestBackground = true
                startActivity(Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:$packageName")))
            }
            .show()
    }

    /**
     * When the ad is not loaded yet, nothing changes and a later call can still show it.
     */
    fun tryShowAd() {
        if (!isAdShown() && mInterstitialAd.isLoaded) {
            mInterstitialAd.show()
            setAdShown(true)
        }
    }

    fun isAdShown(): Boolean {
        return mAdShown
    }

    fun setAdShown(shown: Boolean) {
        mAdShown = shown
    }
}
