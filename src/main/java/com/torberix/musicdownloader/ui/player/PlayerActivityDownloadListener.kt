/*
 * Drives the player's download dialog from FileDownloader callbacks. Pending and connected events
 * set the status text, and each progress event resizes the progress bar and the MB label. On
 * completion a five-second countdown runs; when it ends, the file at path is registered with
 * MediaStore if videoFromSearch is non-null and the file exists. A success message then shows and
 * the dialog closes. An error shows an error message and closes the dialog, while paused and warn
 * do nothing.
 */
package com.torberix.musicdownloader.ui.player

import android.content.ContentValues
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.CountDownTimer
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.torberix.musicdownloader.R
import com.torberix.musicdownloader.model.AudioExtract
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadSampleListener
import java.io.File
import java.util.Date

class PlayerActivityDownloadListener (private val activity: PlayerActivity,
                                      private val tvContent: TextView,
                                      private val progressDownload: RoundCornerProgressBar,
                                      private val tvProgress: TextView,
                                      private val videoFromSearch:AudioExtract?,
                                      private val path: String,
                                      private val fileNameSave: String
): FileDownloadSampleListener(){
    override fun completed(task: BaseDownloadTask) {
        // Reuses the bar's max, which progress() last set to the total byte count, so both numbers
        // are the total in whole MB; for example, 5,242,880 bytes gives "5 / 5MB".
        tvProgress.text = "${(progressDownload.max / 1024 / 1024).toInt()} " +
                "/ ${(progressDownload.max / 1024 / 1024).toInt()}MB"

        progressDownload.progress = progressDownload.max

        // Ticks once a second for 5000 ms, counting down in the status text; the MediaStore insert
        // and the dialog close wait until onFinish.
        object : CountDownTimer(5000, 1000) {
            override fun onFinish() {
                if (videoFromSearch != null) {
                    var exists = File(path).exists()

                    if (exists) {
                        val contentValues = ContentValues()
                        contentValues.put(MediaStore.MediaColumns.TITLE, fileNameSave)
                        contentValues.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true)
                        // DATE_ADDED is stored as seconds since the epoch, written as a string.
                        contentValues.put(MediaStore.MediaColumns.DATE_ADDED, (Date().time / 1000).toString())
                        contentValues.put(MediaStore.MediaColumns.DATA, path)

                        val file = File(path)
                        // stays at the default when the duration can't be read from the file
                        var duration: String? = "600000"

                        if (file.exists()) {
                            val uri = Uri.fromFile(file)
                            val absolutePath = uri.path
                            if (!TextUtils.isEmpty(absolutePath)) {
                                val mmr = MediaMetadataRetriever()
                                try {
                                    mmr.setDataSource(absolutePath)
                                    // The duration comes back as a millisecond string; if it is
                                    // null, the `!!` throws, the outer catch releases the
                                    // retriever, and duration keeps its default.
                                    duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!
                                    try {
                                        mmr.release()
                                    }catch (e: Exception) {
                                    }
                                }catch (e: Exception) {
                                    try {
                                        mmr.release()
                                    }catch (e: Exception) {
                                    }
                                }
                            }
                        }

                        // The duration string is parsed into an Integer of milliseconds for the
                        // DURATION column.
                        contentValues.put(
                            MediaStore.Audio.AudioColumns.DURATION,
                            Integer.valueOf(duration)
                        )
                        // Any insert failure is swallowed, so the success message still shows.
                        try {
                            activity.contentResolver.insert(
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                contentValues
                            )
                        }catch (e: Exception){}
                    }
                }

                // Runs whether or not the MediaStore row was added, including when videoFromSearch
                // is null.
                activity.showMessage(activity.getString(R.string.download_success))
                activity.dialogDownload?.dismiss()
            }

            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates the seconds left; for example, 4,300 ms remaining
                // shows as 4.
                tvContent.text = "${activity.getString( R.string.downloadding_song_finish_when)} ${millisUntilFinished / 1000} ${activity.getString( R.string.seconds)}"
            }
        }.start()
    }

    override fun connected(
        task: BaseDownloadTask?,
        etag: String?,
        isContinue: Boolean,
        soFarBytes: Int,
        totalBytes: Int
    ) {
        tvContent.text = "${activity.getString(R.string.downloadding_song)}:\n${videoFromSearch?.title}"
    }

    override fun error(task: BaseDownloadTask, e: Throwable) {
        activity.showMessage(activity.getString(R.string.error))
        activity.dialogDownload?.dismiss()
    }

    override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
    }

    override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
        tvContent.text = activity.getString(R.string.pending)
    }

    override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
        // The max is reset on every event from totalBytes, and the MB text truncates; for example,
        // 3,500,000 of 7,340,032 bytes shows "3 / 7MB".
        progressDownload.max = totalBytes.toFloat()
        progressDownload.progress = soFarBytes.toFloat()
        tvProgress.visibility = View.VISIBLE
        tvProgress.text = "${(soFarBytes / 1024 / 1024)} " +
                "/ ${(totalBytes / 1024 / 1024)}MB"
    }

    override fun warn(task: BaseDownloadTask) {
    }

}
