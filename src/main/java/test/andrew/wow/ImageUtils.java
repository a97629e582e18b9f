/*
 * Static helpers that load, scale, rotate, watermark, encode and store Android bitmaps, and that
 * resolve picked video URIs to file paths. Decoding runs in two passes. A bounds-only decode fills
 * BitmapFactory.Options, calculateSampleSize turns those dimensions into an inSampleSize, and a
 * second decode loads the reduced bitmap. The EXIF orientation tag then chooses a 90, 180 or 270
 * degree rotation. The video helpers take persistable URI permissions on KitKat and later, then
 * look up the _data column through getRealPathFromUri, while the instance members createImageFile,
 * saveBitmapToFile and the savedFile field write into an app folder on external storage.
 */
package test.andrew.wow;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ImageUtils {
    /**
     * Compute the sample size for a bitmap given maximum desired width and
     * height. Make sure to set inJustDecodeBounds to true before calling this
     * method.
     *
     * @param options   options containing image size
     * @param reqWidth  maximum required bitmap width
     * @param reqHeight maximum required bitmap height
     * @return sample size
     */
    public static int calculateSampleSize(BitmapFactory.Options options,
                                          int reqWidth, int reqHeight) {
        // An image no larger than the request in both dimensions keeps a sample size of 1.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int sampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // Keeping the smaller of the two rounded ratios leaves the decoded image at least
            // about the requested size along one axis. Example: 4000 by 3000 against a 1024 by
            // 1024 request gives round(2.93)=3 for height and round(3.91)=4 for width, so 3 is
            // kept.
            sampleSize = Math.round((float) height / (float) reqHeight);
            final int widthSample = Math.round((float) width / (float) reqWidth);
            if (sampleSize > widthSample) {
                sampleSize = widthSample;
            }
            // The loop raises the sample size until total pixels divided by its square is at most
            // twice the requested area. In the example, 12,000,000 / 9 = 1,333,333 is under
            // 2,097,152, so 3 is returned.
            final float totalPixels = width * height;
            final float maxTotalPixels = reqWidth * reqHeight * 2;
            while (totalPixels / (sampleSize * sampleSize) > maxTotalPixels) {
                sampleSize++;
            }
        }
        return sampleSize;
    }

    /**
     * @return rotation value in degree
     */
    public static int getExifRotation(File file) {
        int degree = 0;
        ExifInterface exif;
        try {
            if (file.exists()) {
                exif = new ExifInterface(file.getAbsolutePath());
                // Returns 0 in several cases: the file does not exist, the tag is missing
                // (parseInt on the null attribute throws and the catch swallows it), or the value
                // is anything other than the three rotations, flipped values included.
                int orientation = Integer.parseInt(exif.getAttribute(ExifInterface.TAG_ORIENTATION));
                degree = 0;
                switch (orientation) {
                    case ExifInterface.ORIENTATION_NORMAL:
                        degree = 0;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                    default:
                        degree = 0;
                }}
        } catch (Exception e) {
            e.printStackTrace();
        }
        return degree;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static Intent createVideoPickIntent() {
        Intent intent;
        // Before KitKat a plain GET_CONTENT chooser is used. From KitKat the document picker with
        // CATEGORY_OPENABLE limits results to URIs that can be opened as streams.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent();
            intent.setType("video/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
        } else {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("video/*");
        }
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        return intent;
    }

    public static Bitmap decodeRotatedBitmap(Context context, Uri imagePath) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the dimensions; no pixel memory is allocated and decodeStream
        // returns null.
        options.inJustDecodeBounds = true;
        InputStream inputStream = context.getContentResolver().openInputStream(imagePath);
        BitmapFactory.decodeStream(inputStream, null, options);
        inputStream.close();
        int maxWidth = 1024;
        int maxHeight = 1024;
        // For a 4000 by 3000 photo this yields 3, and BitmapFactory rounds inSampleSize down to a
        // power of two, so the image decodes at 2000 by 1500.
        options.inSampleSize = ImageUtils.calculateSampleSize(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        // The stream is opened again because the bounds pass consumed and closed the first one.
        InputStream inputStreamBitmap = context.getContentResolver().openInputStream(imagePath);
        Bitmap scaledBitmap = BitmapFactory.decodeStream(inputStreamBitmap, null, options);
        inputStreamBitmap.close();
        // rotateBitmapByExif opens the URI a third time for the orientation tag. When a rotation
        // applies, scaledBitmap is recycled and a new bitmap is returned.
        return ImageUtils.rotateBitmapByExif(context, scaledBitmap, imagePath);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int rotateAngle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotateAngle);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The rotated copy is built before the source is recycled, so callers must drop the bitmap
        // they passed in and use only the return value.
        bitmap.recycle();
        return rotatedBitmap;
    }

    public static Bitmap rotateBitmapByExif(Context context, Bitmap bitmap, Uri imagePath) throws IOException {
        // The tags are read through the content resolver, so content URIs from a picker work too.
        InputStream exifStream = context.getContentResolver().openInputStream(imagePath);
        androidx.exifinterface.media.ExifInterface exifInterface = new androidx.exifinterface.media.ExifInterface(exifStream);
        exifStream.close();
        // A missing tag falls back to NORMAL, which, like any unlisted value, returns the input
        // bitmap untouched. Only the three rotation cases allocate a new bitmap.
        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateBitmap(bitmap, 90);

            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateBitmap(bitmap, 180);

            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateBitmap(bitmap, 270);

            case ExifInterface.ORIENTATION_NORMAL:
            default:
                return bitmap;
        }
    }

    public static Uri saveImageToMediaStore(Context context, Bitmap bmpImage) {

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bmpImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // insertImage stores the bitmap in the shared Images collection, titled "Title" plus the
        // AppUtils suffix, and returns the new item's URI as a string, which is parsed for the
        // caller.
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bmpImage, "Title" + AppUtils.getTitleSuffix(), null);
        return Uri.parse(path);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static ImageView showVideoThumbnail(Intent data, ImageView imageView, String mCurrentPhotoPath, Context context) {
        Uri uri;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            uri = data.getData();
        } else {
            uri = data.getData();
            // From KitKat the read and write grants carried by the result intent are made
            // persistable, so the picked URI stays accessible after the picking activity finishes.
            int takeFlags = data.getFlags()
                    & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            context.getContentResolver().takePersistableUriPermission(uri,
                    takeFlags);
        }

        // The thumbnail is built from a file path, so it depends on getRealPathFromUri finding a
        // _data value for the URI; FULL_SCREEN_KIND requests the larger thumbnail size.
        Bitmap bMap = ThumbnailUtils.createVideoThumbnail(ImageUtils.getRealPathFromUri(uri, context), MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
        // FIT_XY with zero padding stretches the thumbnail over the whole view regardless of its
        // aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setPadding(0, 0, 0, 0);
        imageView.setImageBitmap(bMap);
        ImageUtils.getRealPathFromUri(uri, context);

        return imageView;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getVideoPathFromResult(int requestCode, int resultCode, Intent data, ImageView imageView, String mCurrentPhotoPath, Context context) {

        Uri uri;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            uri = data.getData();

        } else {
            uri = data.getData();
            // Same permission step as showVideoThumbnail; here the resolved _data path is what the
            // caller receives.
            int takeFlags = data.getFlags()
                    & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            context.getContentResolver().takePersistableUriPermission(uri,
                    takeFlags);
        }

        ThumbnailUtils.createVideoThumbnail(ImageUtils.getRealPathFromUri(uri, context), MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
        return ImageUtils.getRealPathFromUri(uri, context);
    }

    /**
     * Get a file path from a Uri by querying its _data column.
     *
     * @param uri     The Uri to query.
     */
    public static String getRealPathFromUri(Uri uri, Context context) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            // Only the _data column is queried, and it is read from the first row. The finally
            // block closes the cursor even when getColumnIndexOrThrow throws because the provider
            // lacks that column.
            cursor = context.getContentResolver().query(uri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    //Image encoding/decoding
    public static String encodeBase64(byte[] imageData) {
        String imageDataString = "";
        // Null or empty input yields an empty string rather than null. Base64.DEFAULT output
        // contains line breaks, which decodeBase64 with the same flag accepts.
        if (imageData != null && imageData.length != 0)   {
            imageDataString= Base64.encodeToString(imageData, Base64.DEFAULT);
        }

        return imageDataString;
    }
    /**
     * Holds the file last chosen by saveBitmapToFile, or null when createImageFile could not
     * create the folder. It belongs to the instance, not the class.
     */
    public File savedFile = null;

    private void saveBitmapToFile(Bitmap bitmap, Context context) {
        // createImageFile returns null when the storage folder cannot be created, which is the
        // case this log message reports.
        savedFile = createImageFile(context);
        if (savedFile == null){
            Log.d("permission issue", "Error creating media file, check storage permissions: ");
            return;
        }
        try {
            FileOutputStream fos = new FileOutputStream(savedFile);
            // PNG is lossless, so the quality value 90 has no effect on the written bytes.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            Log.d("file not found", "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d("error access", "Error accessing file: " + e.getMessage());
        }
    }

    public static byte[] drawFileDateWatermark(Bitmap bitmap, String filePath){
        File file = new File(filePath);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yy  HH:mm", Locale.ENGLISH);
        // The stamp is the file's last-modified time. File.lastModified returns 0 for a missing
        // file, so the epoch is drawn in that case.
        String dateString = simpleDateFormat.format(file.lastModified());
        // The Canvas draws straight onto the passed bitmap, so the bitmap must be mutable and the
        // caller's copy is changed too.
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setTextSize(27);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
        // The text baseline sits 10 px above the bottom and starts 200 px left of the right edge.
        // On a bitmap narrower than 200 px, x is negative and the start of the text is clipped.
        canvas.drawText(dateString, bitmap.getWidth()-200, bitmap.getHeight()-10, paint);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

        return stream.toByteArray();
    }
    public static byte[] decodeBase64(String imageDataString) {
        byte[] decodedBytes = null;
        // Null or empty input returns null, unlike encodeBase64, which returns an empty string.
        // Malformed Base64 makes Base64.decode throw IllegalArgumentException.
        if (imageDataString != null && imageDataString.length() != 0)   {


            decodedBytes = Base64.decode(imageDataString, Base64.DEFAULT);

        }
        return decodedBytes;
    }

    public static Bitmap loadScaledBitmap(String path) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight; newBitmap
        // stays null until the second decode.
        Bitmap newBitmap = BitmapFactory.decodeFile(path, options);

        final int height = options.outHeight;
        final int width = options.outWidth;
        // d is the 4:3 aspect of the 1024 by 768 target box. Comparing the image ratio with it
        // decides which side gets clamped.
        final float d = 1024 / (float) 768;

        float maxHeight = height;
        float maxWidth = width;

        float imgRatio = (float) width / (float) height;

        // Portrait 3000 by 4000 has ratio 0.75, below d, so height becomes 768 and width
        // (768/4000)*3000 = 576. A 4000 by 2000 image has ratio 2, so width becomes 1024 and
        // height 512. Anything within 1024 by 768 keeps its own size.
        if (height > 768 || width > 1024) {
            // Height is major
            if (imgRatio < d) {
                // reduce the height to 768 and the width proportionately
                maxWidth = (int) ((768 / (float) height) * width);
                maxHeight = 768;

                // Width is Major
            } else if (imgRatio > d) {

                // reduce the width to 1024
                maxHeight = (int) ((1024 / (float) width) * height);
                maxWidth = 1024;

            } else {
                maxHeight = 768;
                maxWidth = 1024;
            }
        }
        Bitmap scaledBitmap = null;

        // For 576 by 768 both ratios round to 5, and 12,000,000/25 = 480,000 stays under 884,736,
        // so the sample size is 5. The decoder rounds that down to 4, giving a 750 by 1000 bitmap.
        options.inSampleSize = ImageUtils.calculateSampleSize(options,
                (int) maxWidth, (int) maxHeight);

        // inJustDecodeBounds set to false to load the actual bitmap
        options.inJustDecodeBounds = false;
        options.inDither = false;

        // this options allow android to claim the bitmap memory if it runs low
        // on memory
        options.inPurgeable = true;
        options.inInputShareable = true;
        // inTempStorage gives the decoder a 16 KB scratch buffer. The platform ignores inPurgeable
        // and inInputShareable from Lollipop on.
        options.inTempStorage = new byte[16 * 1024];

        try {
            // load the bitmap from its path
            newBitmap = BitmapFactory.decodeFile(path, options);


        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();

        }
        try {
            // The target bitmap has the exact computed size; the decoded bitmap is only an
            // approximate power-of-two reduction, and it is stretched into the target below.
            scaledBitmap = Bitmap.createBitmap((int) maxWidth, (int) maxHeight,
                    Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();

        }

        // After the full decode, outWidth and outHeight hold the decoded size, so in the example
        // ratioX = 576/750 = 0.768 and ratioY = 768/1000 = 0.768.
        float ratioX = maxWidth / (float) options.outWidth;
        float ratioY = maxHeight / (float) options.outHeight;
        float middleX = maxWidth / 2.0f;
        float middleY = maxHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        // Scaling about the target centre, while drawing the source with its centre on that point,
        // makes the scaled source cover the target exactly.
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(newBitmap, middleX - newBitmap.getWidth() / 2,
                middleY - newBitmap.getHeight() / 2, new Paint(
                        Paint.FILTER_BITMAP_FLAG));

        // Check for the rotation of the image and display it properly
        ExifInterface exif;
        try {
            exif = new ExifInterface(path);

            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Matrix matrix = new Matrix();
            // Codes 6, 3 and 8 pick rotations of 90, 180 and 270 degrees. Any other value,
            // including the default 0 for an absent tag, leaves an identity matrix, so
            // createBitmap keeps the orientation.
            if (orientation == 6) {
                matrix.postRotate(90);

            } else if (orientation == 3) {
                matrix.postRotate(180);

            } else if (orientation == 8) {
                matrix.postRotate(270);

            }

            // For 90 and 270 degrees width and height swap, so 576 by 768 becomes 768 by 576.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
                    scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix,
                    true); // rotating bitmap
        } catch (IOException e) {
            e.printStackTrace();
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The result is compressed to JPEG at quality 100 and decoded back. The returned bitmap is
        // therefore a fresh, fully opaque decode, and the intermediate bitmaps are left to the
        // garbage collector.
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] byteArray = stream.toByteArray();

        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
    }

    public static Bitmap bytesToBitmap(byte[] bytes)	{
        // Returns null when the bytes are not a decodable image.
        return  BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

    }
    public static byte[] bitmapToBytes(Bitmap bitmap)	{
        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        // JPEG at quality 100 drops any transparency; bytesToBitmap reverses this encoding.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, blob);
        return blob.toByteArray();
    }

    public byte[] scaleAndWatermarkDate(Bitmap capturedBitmap) {
        // Both dimensions are doubled with filtering, so 640 by 480 becomes 1280 by 960. The
        // current time is then stamped in the same red 27 px style and position as
        // drawFileDateWatermark.
        Bitmap bitmap = Bitmap.createScaledBitmap(capturedBitmap, capturedBitmap.getWidth()*2, capturedBitmap.getHeight()*2, true);

        String modDate = String.valueOf(new SimpleDateFormat("dd-MM-yy  HH:mm", Locale.ENGLISH).format(Calendar.getInstance().getTime()));
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setTextSize(27);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(modDate, bitmap.getWidth()-200, bitmap.getHeight()-10, paint);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();


    }
    public File createImageFile(Context context) {
        // The folder is the external storage root plus Android/data, the package name and Files.
        // mkdirs also creates missing parents, and a failure returns null, so callers must check.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() +
                "/Android/data/"
                + context.getPackageName()
                + "/Files");

        if (!mediaStorageDir.exists()){
            if (!mediaStorageDir.mkdirs()){
                return null;
            }
        }
        // The file name has minute resolution, so two calls within the same minute return the same
        // path and the later write replaces the earlier file. The pattern uses the default locale.
        String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmm").format(new Date());
        return new File(mediaStorageDir.getPath() + File.separator
                +"MI_"+timeStamp+".jpg");
    }

}
