package test.andrew.wow

import android.util.Log

/**
 * Hands a picker result to the image-result listener, then logs its path and URI. Serves both the
 * profile dialog and the CNIC claim form.
 */
class ImagePickCallback constructor(private val onImageResultListener: ImagePickerDialog.OnImageResultListener) :
    ImagePickListener {
    override fun onPickResult(pickerResult: PictureResult) {
        // Forwards the result first, so listener work runs before the logging lines.
        onImageResultListener.onImageResult(pickerResult)
        Log.e("picture path", pickerResult.path)
        Log.e("picture uri", "" + pickerResult.uri.toString())
    }
}
