package test.andrew.wow

import android.util.Log

class ImagePickCallback constructor(private val onImageResultCalBack: ImagePickerDialog.OnImageResultListener) :
    ImagePickListener {
    override fun onImagePicked(pickerResult: PictureResult) {
        // Forwards the result first, so listener work runs before the logging lines.
        onImageResultCalBack.onImageResult(pickerResult)
        Log.e("picture path", pickerResult.path)
        Log.e("picture uri", "" + pickerResult.uri.toString())
    }
}
