/*
 * Re-styles a ProgressBar so that bitmap images in its style's drawables are drawn as horizontally
 * repeating tiles inside a rounded rectangle. applyStyle reads the two style attributes. It passes
 * the indeterminate drawable through tileAnimation, which rebuilds each AnimationDrawable frame
 * through tileDrawable with clipping, and it passes the progress drawable straight to tileDrawable
 * without a clip at the top level. tileDrawable recurses through wrapped and layered drawables and
 * clips only the progress and secondaryProgress layers. The first bitmap it meets on this instance
 * is kept in tileBitmap, which getTileBitmap returns.
 */
package test.andrew.wow;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;

import androidx.appcompat.widget.TintTypedArray;
import androidx.core.graphics.drawable.WrappedDrawable;

public class ProgressDrawableTiler {
    /**
     * The order matters: applyStyle reads index 0 as the indeterminate drawable and index 1 as the
     * progress drawable.
     */
    public static final int[] INDETERMINATE_PROGRESS_ATTRS = new int[] {
            android.R.attr.indeterminateDrawable, android.R.attr.progressDrawable };
    public final ProgressBar progressBar;
    /**
     * Set only while still null, so it keeps the first bitmap any tileDrawable call meets, and
     * stays null if no BitmapDrawable is found.
     */
    public Bitmap tileBitmap;

    public ProgressDrawableTiler(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    /**
     * Only an AnimationDrawable is rebuilt; any other drawable, even a plain bitmap, is returned
     * untiled.
     */
    private Drawable tileAnimation(final Drawable drawable) {
        if (drawable instanceof AnimationDrawable) {
            final AnimationDrawable ad = (AnimationDrawable) drawable;
            final int count = ad.getNumberOfFrames();
            final AnimationDrawable tiled = new AnimationDrawable();
            tiled.setOneShot(ad.isOneShot());

            for (int i = 0; i < count; i++) {
                Drawable frame = tileDrawable(ad.getFrame(i), true);
                // Each frame is clipped, and 10000 is ClipDrawable's maximum level, so the frame
                // shows its full width; at level 0 it would draw nothing.
                frame.setLevel(10000);
                tiled.addFrame(frame, ad.getDuration(i));
            }
            // One-shot setting and per-frame durations are copied from the source, so timing is
            // unchanged.
            tiled.setLevel(10000);
            return tiled;
        }
        return drawable;
    }

    /**
     * With clip set, the tiled shape is wrapped in a left-anchored horizontal ClipDrawable, so the
     * drawable's level decides how much of its width shows.
     */
    private Drawable tileDrawable(final Drawable drawable, final boolean clip) {
        if (drawable instanceof WrappedDrawable) {
            final WrappedDrawable wrapper = (WrappedDrawable) drawable;
            final Drawable dr = wrapper.getWrappedDrawable();
            if (dr != null) {
                // The wrapper is changed in place and the same wrapper object is returned at the
                // end.
                wrapper.setWrappedDrawable(tileDrawable(dr, clip));
            }
        } else if (drawable instanceof LayerDrawable) {
            final LayerDrawable ld = (LayerDrawable) drawable;
            final int n = ld.getNumberOfLayers();
            final Drawable[] outDrawables = new Drawable[n];
            for (int i = 0; i < n; i++) {
                final int id = ld.getId(i);
                // Only the progress and secondaryProgress layers are clipped; a background layer,
                // for example, is tiled at full width.
                outDrawables[i] = tileDrawable(ld.getDrawable(i),
                        (id == android.R.id.progress || id == android.R.id.secondaryProgress));
            }
            final LayerDrawable tmp = new LayerDrawable(outDrawables);
            for (int i = 0; i < n; i++) {
                // Ids are copied onto the new layers so ProgressBar can still find its progress
                // layers by id.
                tmp.setId(i, ld.getId(i));
            }
            return tmp;
        } else if (drawable instanceof BitmapDrawable) {
            final BitmapDrawable bitmap = (BitmapDrawable) drawable;
            final Bitmap tileBitmap = bitmap.getBitmap();
            if (this.tileBitmap == null) {
                this.tileBitmap = tileBitmap;
            }
            final ShapeDrawable shapeDrawable = new ShapeDrawable(createTileShape());
            // REPEAT across the width and CLAMP down the height, so the bitmap repeats sideways
            // and its edge row fills any extra height.
            final BitmapShader bitmapShader = new BitmapShader(tileBitmap,
                    Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
            shapeDrawable.getPaint().setShader(bitmapShader);
            // The source bitmap's color filter is carried over, so any tint on it still applies to
            // the tiles.
            shapeDrawable.getPaint().setColorFilter(bitmap.getPaint().getColorFilter());
            return clip ? new ClipDrawable(shapeDrawable, Gravity.LEFT,
                    ClipDrawable.HORIZONTAL) : shapeDrawable;
        }
        return drawable;
    }

    private Shape createTileShape() {
        final float r = 5.0f;
        // Eight values give an x and y radius for each of the four corners, all 5 pixels; the null
        // arguments mean no inner cut-out.
        final float[] outerR = new float[] { r, r, r, r, r, r, r, r };
        return new RoundRectShape(outerR, null, null);
    }

    public Bitmap getTileBitmap() {
        return tileBitmap;
    }

    public void applyStyle(final AttributeSet attrs, final int defStyle) {
        final TintTypedArray a = TintTypedArray
                .obtainStyledAttributes(progressBar.getContext(), attrs, INDETERMINATE_PROGRESS_ATTRS, defStyle, 0);
        final Drawable indeterminate = a.getDrawable(0);
        if (indeterminate != null) {
            progressBar.setIndeterminateDrawable(tileAnimation(indeterminate));
        }
        final Drawable progress = a.getDrawable(1);
        if (progress != null) {
            progressBar.setProgressDrawable(tileDrawable(progress, false));
        }
        // Released only after both drawables have been read.
        a.recycle();
    }
}
