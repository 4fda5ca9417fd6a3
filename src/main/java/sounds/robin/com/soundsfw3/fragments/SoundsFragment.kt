/*
 * Shows a grid of sounds, plays one on tap, and on long press offers to set it as the ringtone or
 * notification sound or to save it to the shared audio store. A tap plays the raw resource through
 * the media player and drives one shared ValueAnimator that fills the tapped item's progress from
 * 0 to 1 over the sound's duration. The player's completion listener replays the last sound when
 * the hosting MainActivity reports looping. The long-press dialog runs the activity's permission
 * prompts before calling setRingTone, setNotification or saveSound. Each of these branches on API
 * level: up to 28 it copies the resource into the app's ringtones folder and inserts a MediaStore
 * row by file path; from 29 it inserts a row first and streams the resource into it.
 */
package sounds.robin.com.soundsfw3.fragments

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.media.AudioManager
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.AdapterView

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ShareCompat

import com.google.android.material.snackbar.Snackbar
import com.shroomycorp.android.core.bindable.BindableViewAdapter
import com.shroomycorp.android.core.media.MediaPlayer

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.util.Locale
import java.util.Random

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job

import sounds.robin.com.soundsfw3.MainActivity
import sounds.robin.com.soundsfw3.R
import sounds.robin.com.soundsfw3.databinding.SoundsFragmentBinding
import sounds.robin.com.soundsfw3.manager.SoundManager
import sounds.robin.com.soundsfw3.model.Sound
import sounds.robin.com.soundsfw3.views.SoundsListitemView

class SoundsFragment : DashboardFragment() {
    private lateinit var binding: SoundsFragmentBinding
    /**
     * Together with mPreviousSoundsListitemView, this remembers what was played last, so
     * tryLoopSound can replay it and playSound can tell when the looping sound is tapped again.
     */
    private var lastPlayedSound: Sound? = null
    private var mAdapter: BindableViewAdapter<Sound>? = null
    private lateinit var mMediaPlayer: MediaPlayer
    /**
     * The item whose progress is showing; its progress is cleared when a different play starts.
     */
    private var mPreviousSoundsListitemView: SoundsListitemView? = null
    /**
     * A single animator for all plays, running 0f to 1f. stopProgress strips its listeners so that
     * only the current item receives updates.
     */
    private val mProgressAnimator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f)

    private val job: CompletableJob = Job()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The player is built in onAttach, which runs before onCreateView, so the lateinit field
        // is set before any click handler or onPause can reach it.
        mMediaPlayer = MediaPlayer.Builder.create(context).build()
        mMediaPlayer.setCompletedListener(object : MediaPlayer.CompletedListener {
            override fun onCompleted() {
                onSoundCompleted()
            }
        })

        val sounds = SoundManager.getInstance(context).sounds
        // The adapter is built here from SoundManager's list and attached to the grid in
        // onViewCreated once the binding exists.
        mAdapter = BindableViewAdapter<Sound>(context, R.layout.sound_listitemview, sounds)
    }

    override fun onPause() {
        super.onPause()

        // Playback stops on pause unless the activity set requestBackground, and
        // stopPlaying(false) also leaves a looping sound running. Any exception, such as the cast
        // failing when the context is not a MainActivity, is caught and ignored.
        try {
            if (!(context as MainActivity).requestBackground)
                stopPlaying(false)
        } catch (ex: Exception) {

        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val root = inflater.inflate(R.layout.sounds_fragment, container, false)
        binding = SoundsFragmentBinding.bind(root)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.grdSounds.adapter = mAdapter
        binding.grdSounds.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                val sound = mAdapter!!.getItem(position)
                // The cast assumes each grid cell comes from the adapter's sound_listitemview
                // layout, since playSound drives progress on that view type.
                playSound(sound, view as SoundsListitemView)
            }

        binding.grdSounds.onItemLongClickListener =
            AdapterView.OnItemLongClickListener { parent, view, position, id ->
                val sound = mAdapter!!.getItem(position)
                showSetSoundDialog(sound)
                // Returning true consumes the long press, so the item click listener does not also
                // play the sound.
                true
            }

        binding.grdSounds.setDrawSelectorOnTop(false)

    }

    private fun showSetSoundDialog(sound: Sound) {
        val activity = activity
        // The permission helpers and ads live on MainActivity, so without it no dialog is shown.
        if (activity == null || activity !is MainActivity)
            return

        val builder = AlertDialog.Builder(activity)

        // Bolds the whole title, so the span survives when it is substituted into the body text
        // below.
        val spannableSoundTitle = SpannableString(sound.title)
        spannableSoundTitle.setSpan(
            StyleSpan(Typeface.BOLD), 0, spannableSoundTitle.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Substitutes the bold title for the {soundname} placeholder in the localized body,
        // keeping its styling.
        val body = TextUtils.replace(
            activity.getString(R.string.set_sound_dialog_body),
            arrayOf("{soundname}"),
            arrayOf(spannableSoundTitle)
        )

        // The dialog is built only while the fragment has a view, because every Snackbar below
        // anchors on this captured view.
        view?.let { view ->
            val dialog = builder
                .setTitle(activity.getString(R.string.set_sound_dialog_title))
                .setMessage(body)
                .setPositiveButton(
                    activity.getString(R.string.set_sound_dialog_ringtone),
                    object : DialogInterface.OnClickListener {
                        // Setting the ringtone runs inside the listener given to
                        // askForSettingsPermission, which is itself passed to
                        // askForWritePermission, so it happens only when both helpers invoke their
                        // listeners.
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            activity.askForWritePermission(object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                    activity.askForSettingsPermission(object : DialogInterface.OnClickListener {
                                        override fun onClick(dialog: DialogInterface?, which: Int) {
                                            if (setRingTone(sound)) {
                                                Snackbar.make(
                                                    view,
                                                    R.string.set_sound_ringtone_success,
                                                    Snackbar.LENGTH_SHORT
                                                )
                                                    .show()
                                                // An ad is attempted only after a successful change,
                                                // never after a failure.
                                                tryShowAd()
                                            } else {
                                                Snackbar.make(
                                                    view,
                                                    R.string.set_sound_ringtone_failed,
                                                    Snackbar.LENGTH_SHORT
                                                ).show()
                                            }

                                        }
                                    })

                                }
                            })

                        }
                    })
                .setNeutralButton(
                    activity.getString(R.string.set_sound_dialog_notification),
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            activity.askForWritePermission(object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                    activity.askForSettingsPermission(object : DialogInterface.OnClickListener {
                                        override fun onClick(dialog: DialogInterface?, which: Int) {
                                            // Compared with true because setNotification returns
                                            // Boolean?, so only an explicit success counts.
                                            if (setNotification(sound) == true) {
                                                Snackbar.make(
                                                    view,
                                                    R.string.set_sound_notification_success,
                                                    Snackbar.LENGTH_SHORT
                                                ).show()
                                                tryShowAd()
                                            } else {
                                                Snackbar.make(
                                                    view,
                                                    R.string.set_sound_notification_failed,
                                                    Snackbar.LENGTH_SHORT
                                                ).show()
                                            }
                                        }
                                    })
                                }
                            })
                        }
                    })
                .setNegativeButton(activity.getString(R.string.set_sound_dialog_save),
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            activity.askForWritePermission(object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                    // Saving changes no system setting, so only the
                                    // write-permission prompt runs before it.
                                    val uri = saveSound(sound)
                                    if (uri == null) {
                                        Snackbar.make(
                                            view,
                                            R.string.set_sound_dialog_save_failed,
                                            Snackbar.LENGTH_SHORT
                                        ).show()
                                    } else {
                                        Snackbar.make(
                                            view,
                                            view.context.getString(R.string.set_sound_dialog_saved),
                                            Snackbar.LENGTH_LONG
                                        )
                                            .setAction(
                                                view.context.getString(R.string.set_sound_dialog_saved_open),
                                                object : View.OnClickListener {
                                                    override fun onClick(v: View?) {
                                                        // Opens the content Uri returned by saveSound, which
                                                        // the lambda captured when the Snackbar was built.
                                                        openFile(uri)
                                                    }
                                                }).show()
                                        tryShowAd()
                                    }
                                }
                            })

                        }
                    })
                .create()

            dialog.show()
        }
    }

    internal fun setRingTone(sound: Sound): Boolean {
        // API 28 and lower take the file-path route through writeSoundToUriPre29.
        if (Build.VERSION.SDK_INT <= 28) {
            return setRingTonePre29(sound)
        }

        try {
            val values = createAudioContentValues(sound)
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true)

            val contentResolver = requireContext().contentResolver
            val uri = contentResolver.insert(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                values
            )

            // The !! (a failed insert, null Uri) and check (a failed copy) throw, so the catch
            // reports false instead of setting a null or empty default ringtone.
            check(writeSoundToUri(uri!!, sound))

            // Writes the system default ringtone. This is a system-settings write, which is why
            // the settings permission is requested before setRingTone runs.
            RingtoneManager.setActualDefaultRingtoneUri(
                context,
                RingtoneManager.TYPE_RINGTONE,
                uri
            )

            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    @Suppress("DEPRECATION")
    private fun setRingTonePre29(sound: Sound): Boolean {
        try {
            // Any failure while copying or inserting throws inside the helper and ends in the
            // catch, so this returns false.
            val uri = writeSoundToUriPre29(sound, { values ->
                values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true)
            })
            RingtoneManager.setActualDefaultRingtoneUri(
                context,
                RingtoneManager.TYPE_RINGTONE,
                uri
            )
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Returns true on success; a failure gives null on API 29 and later and false before, so
     * callers test against true.
     */
    internal fun setNotification(sound: Sound): Boolean? {
        // As with ringtones, API 28 and lower use the file-path route.
        if (Build.VERSION.SDK_INT <= 28) {
            return setNotificationPre29(sound)
        }

        try {
            val values = createAudioContentValues(sound)
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true)

            val resolver = requireContext().contentResolver
            val uri = resolver.insert(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                values
            )

            // A null insert result or a failed copy throws here and ends in the catch, which makes
            // this return null rather than false.
            check(writeSoundToUri(uri!!, sound))

            // Same steps as setRingTone, except the Uri becomes the default notification sound.
            RingtoneManager.setActualDefaultRingtoneUri(
                context,
                RingtoneManager.TYPE_NOTIFICATION,
                uri
            )

            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    @Suppress("DEPRECATION")
    private fun setNotificationPre29(sound: Sound): Boolean {
        try {
            // The lambda runs after the helper's base columns are filled, so the notification flag
            // is added to the same row.
            val uri = writeSoundToUriPre29(sound, { values ->
                values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true)
            })
            RingtoneManager.setActualDefaultRingtoneUri(
                context,
                RingtoneManager.TYPE_NOTIFICATION,
                uri
            )

            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    internal fun saveSound(sound: Sound): Uri? {
        if (Build.VERSION.SDK_INT <= 28) {
            // As in the later branch, a failure is caught and gives null.
            try {
                // The older branch also flags the saved row with IS_RINGTONE, matching the flag
                // set in the branch below.
                return writeSoundToUriPre29(sound, { values ->
                    values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true)
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        try {
            val values = createAudioContentValues(sound)
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true)

            val resolver = requireContext().contentResolver
            val uri = resolver.insert(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                values
            )

            check(writeSoundToUri(uri!!, sound))
            // The content Uri is returned so the Snackbar action can open the saved copy.
            return uri
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    @Suppress("DEPRECATION")
    private fun writeSoundToUriPre29(
        sound: Sound,
        withContentValues: (ContentValues) -> Unit
    ): Uri? {
        // The copy goes to the app-specific external Ringtones directory.
        val sd =
            requireContext().getExternalFilesDir(Environment.DIRECTORY_RINGTONES)
        // The file name comes from the title, so "Big Laugh" becomes "big_laugh.mp3". Saving the
        // same sound again overwrites that file, because FileOutputStream truncates it.
        var fileName = sound.title.lowercase(Locale.getDefault())
        fileName = fileName.replace(" ", "_") + ".mp3"

        val file = File(sd, fileName)

        val input = requireContext().resources.openRawResource(sound.resourceId)
        input.use {
            // use closes the raw input and the FileOutputStream.
            FileOutputStream(file).use { output -> it.copyTo(output) }
        }

        val values = ContentValues()
        // The DATA path ties the new MediaStore row to the file just written.
        values.put(MediaStore.MediaColumns.DATA, file.absolutePath)
        values.put(MediaStore.MediaColumns.TITLE, sound.title)
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3")
        values.put(MediaStore.Audio.AudioColumns.DURATION, sound.durationMS)

        withContentValues(values)

        // Picks the audio table, internal or external, that matches where the file lives.
        val uri = MediaStore.Audio.Media.getContentUriForPath(file.absolutePath)
        return requireContext().contentResolver.insert(
            uri!!,
            values
        )
    }

    /**
     * Used only from API 29 on. No file path is given, so the provider chooses where the file is
     * stored, and writeSoundToUri fills it afterwards.
     */
    private fun createAudioContentValues(sound: Sound): ContentValues {
        return ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, sound.title)
            put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg")
            put(MediaStore.Audio.AudioColumns.DURATION, sound.durationMS)
        }
    }

    /**
     * Callers check the result, so a copy of zero bytes or a failure inside is reported as a
     * failure. Both streams are closed here.
     */
    private fun writeSoundToUri(uri: Uri, sound: Sound): Boolean {
        try {
            // Mode "w" opens the inserted row's file for writing. A null stream makes the !! below
            // throw, which the catch turns into false.
            val outputStream = requireContext().contentResolver.openOutputStream(
                uri, "w"
            )
            val inputStream = requireContext().resources.openRawResource(sound.resourceId)

            // copyTo returns the number of bytes copied, so a sound file of 2048 bytes yields 2048
            // and true.
            return inputStream.use { input -> outputStream!!.use { input.copyTo(it) } } > 0

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    internal fun openFile(uri: Uri) {
        // ShareCompat only supplies a base intent. It is turned into ACTION_VIEW with an audio
        // type, and the read grant lets the chosen app read the content Uri.
        val shareIntent = ShareCompat.IntentBuilder.from(requireActivity())
            .intent
            .setAction(Intent.ACTION_VIEW)
            .setDataAndType(
                uri,
                "audio/mpeg"
            )
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        try {
            // The catch covers the case where no app can handle the intent, so the action fails
            // without crashing.
            startActivity(
                Intent.createChooser(
                    shareIntent,
                    requireContext().getString(R.string.set_sound_dialog_saved_share)
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    internal fun tryShowAd() {
        // Without a MainActivity there is nowhere to show an ad, so this does nothing.
        if (activity == null || activity !is MainActivity)
            return
        (activity as MainActivity).tryShowAd()
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onDestroyView() {
        // The job is cancelled before super so it ends while the view still exists.
        this.job.cancel()
        super.onDestroyView()
    }

    /**
     * When force is false, a looping sound is left playing, as onPause needs. When force is true,
     * as from playSound, it stops regardless.
     */
    private fun stopPlaying(force: Boolean) {
        if (this.mMediaPlayer != null) {
            if (isLooping() && !force)
                return
            mMediaPlayer.stopPlaying()
            stopProgress()
        }
    }

    private fun playSound(sound: Sound, av: SoundsListitemView) {

        // Tapping the sound that is currently looping stops it instead of restarting it. The
        // comparison uses resourceId, so the same sound matches even if it is a different object.
        if (isLooping() && this.mMediaPlayer.isPlaying && lastPlayedSound != null && lastPlayedSound!!.resourceId == sound.resourceId) {
            stopPlaying(true)
            return
        }

        // Clears the old item's progress bar before the new item becomes the current one.
        if (mPreviousSoundsListitemView != null) {
            mPreviousSoundsListitemView!!.clearProgress()
        }

        mPreviousSoundsListitemView = av
        lastPlayedSound = sound

        // Listeners are stripped before startProgress adds new ones. Without this, the old item
        // would keep receiving updates alongside the new one.
        stopProgress()
        mMediaPlayer.playRawResource(sound.resourceId, null)
        startProgress(sound, av)
        // The volume check runs on every play, including loop replays started from the completion
        // listener.
        checkVolume()
    }

    private fun checkVolume() {
        val am = requireContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The value read is the music stream's volume index, which the check below compares
        // against 5.
        val volume = am.getStreamVolume(AudioManager.STREAM_MUSIC)

        // Volume is the raw STREAM_MUSIC index, whose maximum varies by device; below 5 shows a
        // hint, unless a looping sound replays after the view is gone.
        if (volume < 5) {
            view?.let { Snackbar.make(it, R.string.play_sound_low_volume, Snackbar.LENGTH_LONG).show() }
        }
    }

    private fun stopProgress() {
        // Listeners are removed before cancel, so cancel notifies no stale listener.
        mProgressAnimator.removeAllUpdateListeners()
        mProgressAnimator.removeAllListeners()
        mProgressAnimator.cancel()
    }

    private fun isAdShown(): Boolean {
        // Reports false when the host is not a MainActivity; otherwise the answer comes from the
        // activity.
        return if (activity == null || activity !is MainActivity)
            false
        else {
            (activity as MainActivity).isAdShown()
        }
    }

    private fun setAdShown() {
        // The shown flag is stored on the activity, so it outlives this fragment.
        if (activity == null || activity !is MainActivity)
            return
        else {
            (activity as MainActivity).setAdShown(true)
        }
    }

    /**
     * The animator is shared across plays; each call adds another empty AnimatorListener, which
     * stopProgress removes with the update listener.
     */
    fun startProgress(sound: Sound, av: SoundsListitemView) {
        // A zero or negative duration becomes 1 ms, because ValueAnimator rejects negative
        // durations. For example, durationMS 2500 fills the bar over 2.5 seconds.
        val dur = if (sound.durationMS <= 0) 1 else sound.durationMS
        mProgressAnimator.setDuration(dur.toLong())
        // A linear interpolator makes the fraction track elapsed time evenly, so halfway through
        // the sound the value is 0.5.
        mProgressAnimator.interpolator = LinearInterpolator()
        mProgressAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                // The animated value runs from 0f to 1f and is passed to the item as the fraction
                // to draw.
                val progress = valueAnimator.animatedValue as Float
                av.setPercentage(progress, sound)
            }
        })
        mProgressAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }
        })
        // The animator was cancelled by stopProgress in playSound, so start begins again from 0.
        mProgressAnimator.start()
    }

    private fun onSoundCompleted() {
        // Called through the listener set in onAttach each time the player finishes a sound.
        tryLoopSound()
    }

    private fun tryLoopSound() {
        if (activity == null || activity !is MainActivity)
            return

        // The loop decision is read from the activity at every completion, so turning looping off
        // takes effect once the current play ends.
        if (!(activity as MainActivity).isLooping())
            return

        if (lastPlayedSound != null && mPreviousSoundsListitemView != null)
            // The replay goes through playSound, which also restarts the progress and checks the
            // volume again.
            playSound(lastPlayedSound!!, mPreviousSoundsListitemView!!)
    }

    private fun isLooping(): Boolean {
        if (activity == null || activity !is MainActivity)
            return false

        return (activity as MainActivity).isLooping()
    }

    companion object {
        /**
         * Both bounds are inclusive: with min 1 and max 3, nextInt(3) gives 0 to 2, and adding 1
         * gives 1 to 3.
         */
        fun getRandomInt(min: Int, max: Int): Int {
            val r = Random()
            return r.nextInt((max - min) + 1) + min
        }

        /**
         * Copies in 1 KB chunks until read returns 0 or less, then closes both the source and the
         * file in finally, even if a read or write throws.
         */
        private fun copyFileUsingFileStreams(source: InputStream, dest: File) {
            var os: OutputStream? = null
            try {
                os = FileOutputStream(dest)
                val buffer = ByteArray(1024)
                var length: Int
                while (source.read(buffer).also { length = it } > 0) {
                    os.write(buffer, 0, length)
                }
            } finally {
                source.close()
                os?.close()
            }
        }
    }
}
