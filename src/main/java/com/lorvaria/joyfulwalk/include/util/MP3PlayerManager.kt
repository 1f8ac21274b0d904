/*
 * Plays an audio URL through MediaPlayer and reports success or failure to a callback; the player
 * is torn down after completion or any error.
 */
package com.lorvaria.joyfulwalk.include.util

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri

/**
 * Holds at most one player shared by all callers; playAudio releases any earlier one before it
 * plays the new URL.
 */
object MP3PlayerManager {

    private var mediaPlayer: MediaPlayer? = null

    abstract class OnCompleteListener {
        abstract fun onComplete(isSuccess: Boolean)
    }

    /**
     * Errors from reset or release are only logged; if one throws, the field stays set.
     */
    fun killMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer!!.reset()
                mediaPlayer!!.release()
                mediaPlayer = null
            } catch (e: Exception) {
              e.printStackTrace()
            }
        }
    }

    fun playAudio(context: Context, url: String, listener: OnCompleteListener) {
        try {
            killMediaPlayer()
            if (mediaPlayer == null) {
                // MediaPlayer.create returns null when preparation fails; the following !! then
                // throws into the catch, which reports false.
                mediaPlayer = MediaPlayer.create(context, Uri.parse(url))
            }
            // The player is released before the listener runs, so the listener may start another
            // clip.
            mediaPlayer!!.setOnCompletionListener {
                killMediaPlayer()
                listener.onComplete(true)
            }
            mediaPlayer!!.start()
        } catch (e: Exception) {
            e.printStackTrace()
            listener.onComplete(false)
            killMediaPlayer()
        }
    }
}
