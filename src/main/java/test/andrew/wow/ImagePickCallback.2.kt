package test.andrew.wow

import android.util.Log

/**
 * Forwards each picker result to the listener, then logs its path and URI.
 */
class ImagePickCallback(private val listener: OnImageResultListener) :
    q62 {
    override fun a(r: h62) {
        listener.onImageResult(r)
        Log.e("picture path", r.c())
        Log.e("picture uri", r.e().toString())
    }
}
