/*
 * A ConstraintLayout placeholder that stands in for another child named by contentId: the target
 * is hidden with GONE and this view takes over its size. Each constructor runs readAttributes to
 * pick up the content id and empty visibility from XML. bindContent must run before
 * applyToContent, since it resolves the id against the layout and sets content; applyToContent
 * then copies the target widget's width and height onto this view's widget. setContentId releases
 * the old target and hides the new one, and onDraw paints a grey question mark only in the layout
 * editor.
 */
package test.andrew.wow;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.LayoutParamsAccess;
import androidx.constraintlayout.widget.R;

public class PlaceholderView extends View {
    /**
     * -1 means no content. bindContent's findViewById then returns null, because -1 is View.NO_ID.
     */
    public int contentId = -1;
    /**
     * Set only by bindContent and cleared by setContentId; applyToContent does nothing while it is
     * null.
     */
    public View content = null;
    /**
     * Visibility used when no content id is set; it comes from XML or from setEmptyVisibility.
     */
    public int emptyVisibility = View.INVISIBLE;

    public PlaceholderView(Context context) {
        super(context);
        readAttributes(null);
    }

    public PlaceholderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public PlaceholderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    public PlaceholderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }


    private void readAttributes(AttributeSet attrs) {
        // The current emptyVisibility is applied before the attributes are read, so an XML value
        // takes effect only when bindContent runs without a content id.
        super.setVisibility(emptyVisibility);
        contentId = -1;
        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ConstraintLayout_placeholder);
            // getIndexCount covers only attributes actually present, so absent ones keep their
            // defaults; the TypedArray is recycled after the loop.
            final int N = array.getIndexCount();
            for (int i = 0; i < N; i++) {
                int attr = array.getIndex(i);
                if (attr == R.styleable.ConstraintLayout_placeholder_content) {
                    contentId = array.getResourceId(attr, contentId);
                } else if (attr == R.styleable.ConstraintLayout_placeholder_placeholder_emptyVisibility) {
                    emptyVisibility = array.getInt(attr, emptyVisibility);
                }
            }
            array.recycle();
        }
    }

    public void applyToContent(ConstraintLayout layout) {
        if (content == null) {
            return;
        }
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.getLayoutParams();
        ConstraintLayout.LayoutParams contentParams = (ConstraintLayout.LayoutParams) content.getLayoutParams();
        // The content widget is made VISIBLE while its size is read, because a ConstraintWidget
        // reports zero width and height while GONE. It is then set back to GONE so the content
        // itself takes no space.
        contentParams.getConstraintWidget().setVisibility(View.VISIBLE);
        layoutParams.getConstraintWidget().setWidth(contentParams.getConstraintWidget().getWidth());
        layoutParams.getConstraintWidget().setHeight(contentParams.getConstraintWidget().getHeight());
        contentParams.getConstraintWidget().setVisibility(View.GONE);
    }

    /**
     * Looks up the content view in the layout and shows it together with this placeholder.
     */
    public void bindContent(ConstraintLayout layout) {
        // With no content id and outside the editor, the view falls back to emptyVisibility;
        // otherwise its visibility is left as it is.
        if (contentId != -1 || isInEditMode()) {
        } else {
            setVisibility(emptyVisibility);
        }
        content = layout.findViewById(contentId);
        if (content != null) {
            // Found content is flagged through LayoutParamsAccess.setInPlaceholder, and then both
            // views are made VISIBLE.
            LayoutParamsAccess.setInPlaceholder((ConstraintLayout.LayoutParams) content.getLayoutParams(), true);
            content.setVisibility(VISIBLE);
            setVisibility(VISIBLE);
        }
    }

    public View getContent() {
        return content;
    }

    public int getEmptyVisibility() {
        return emptyVisibility;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            canvas.drawRGB(223, 223, 223);
            Paint paint = new Paint();
            paint.setARGB(255, 210, 210, 210);
            paint.setTextAlign(Paint.Align.CENTER);

            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            Rect r = new Rect();
            canvas.getClipBounds(r);
            // Text size equals the clip height, and the glyph bounds centre the mark. x is half
            // the width minus half the glyph width minus its left offset; y is half the height
            // plus half the glyph height minus its bottom offset.
            paint.setTextSize(r.height());
            int cHeight = r.height();
            int cWidth = r.width();
            paint.setTextAlign(Paint.Align.LEFT);
            paint.getTextBounds("?", 0, 1, r);
            float x = cWidth / 2f - r.width() / 2f - r.left;
            float y = cHeight / 2f + r.height() / 2f - r.bottom;
            canvas.drawText("?", x, y, paint);
        }
    }

    public void setContentId(int id) {
        // An unchanged id returns early, so setting it again does not hide the target a second
        // time.
        if (contentId == id) {
            return;
        }
        // The previous content is shown again and unflagged before the id changes.
        if (content != null) {
            content.setVisibility(VISIBLE);
            LayoutParamsAccess.setInPlaceholder((ConstraintLayout.LayoutParams) content.getLayoutParams(), false);
            content = null;
        }
        contentId = id;
        if (contentId != -1) {
            // This requires a parent view to search. content stays null until bindContent runs, so
            // only the target's visibility changes here.
            View v = ((View) getParent()).findViewById(id);
            if (v != null) {
                v.setVisibility(GONE);
            }
        }
    }

    public void setEmptyVisibility(int vis) {
        // The value is only stored; it is applied when bindContent runs with no content id.
        emptyVisibility = vis;
    }

}
