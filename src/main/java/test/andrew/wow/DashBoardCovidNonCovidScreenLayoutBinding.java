/*
 * Inflates or binds the COVID choice dashboard layout and exposes its five views with ids as
 * fields. The inflate overloads go through DataBindingUtil, and bind checks the root tag before
 * calling the public constructor. The constructor maps the view tree once into an array and copies
 * each slot into its field. invalidateAll then schedules a rebind, which executeBindings only
 * clears.
 */
package test.andrew.wow;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.valletia.covid.R;

/**
 * Home screen of the tiger role: user name and picture, the COVID / non-COVID choice and logout.
 * Binding of layout/dash_board_covid_non_covid_screen_layout.xml as the data-binding compiler generates it: each view with an id
 * the code uses is a final field, found by id in the inflated tree (the layout's root carries the
 * tag "layout/dash_board_covid_non_covid_screen_layout_0" that the mapper checks). The layout declares no variables, so there is
 * nothing to execute when bindings run.
 */
public class DashBoardCovidNonCovidScreenLayoutBinding extends ViewDataBinding {

    /**
     * No include tags are mapped, so mapBindings receives null for included layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        // Maps each view id to its slot in the array that mapBindings returns. Slot 0 is the root,
        // so these start at 1, and the constructor casts bindings[1] to bindings[5] using the same
        // numbers; the two must change together.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.tvUserName, 1);
        sViewsWithIds.put(R.id.userImage, 2);
        sViewsWithIds.put(R.id.btnCovid, 3);
        sViewsWithIds.put(R.id.btnNonCovid, 4);
        sViewsWithIds.put(R.id.btnLogout, 5);
    }

    @NonNull
    public final TextView tvUserName;
    @NonNull
    public final ImageView userImage;
    @NonNull
    public final Button btnCovid;
    @NonNull
    public final Button btnNonCovid;
    @NonNull
    public final Button btnLogout;
    @NonNull
    private final LinearLayout mboundView0;

    /**
     * -1 sets every bit, so the binding counts as pending from creation; invalidateAll later
     * narrows it to the single bit 0x1.
     */
    private long mDirtyFlags = -1;

    public DashBoardCovidNonCovidScreenLayoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 is the array size: the root in slot 0 plus the five views in sViewsWithIds. It must
        // grow with any added id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private DashBoardCovidNonCovidScreenLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.tvUserName = (TextView) bindings[1];
        this.userImage = (ImageView) bindings[2];
        this.btnCovid = (Button) bindings[3];
        this.btnNonCovid = (Button) bindings[4];
        this.btnLogout = (Button) bindings[5];
        // The root's tag is cleared once mapping is done, and setRootTag then stores this binding
        // on the root view.
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // mDirtyFlags is read and written only inside synchronized(this): here, in
        // hasPendingBindings and in executeBindings.
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        // requestRebind schedules the pass rather than running it now.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // With no layout variables, every id is refused, and false tells the caller nothing was
        // set.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so no change marks the binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clearing the flags is the whole pass. hasPendingBindings then returns false until
        // invalidateAll runs again.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static DashBoardCovidNonCovidScreenLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DashBoardCovidNonCovidScreenLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<DashBoardCovidNonCovidScreenLayoutBinding>inflate(inflater, R.layout.dash_board_covid_non_covid_screen_layout, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static DashBoardCovidNonCovidScreenLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent with attachToRoot false gives a root not yet attached to any parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DashBoardCovidNonCovidScreenLayoutBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DashBoardCovidNonCovidScreenLayoutBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects any view not inflated from this layout. For example, a root from
        // dash_board_screen_layout carries "layout/dash_board_screen_layout_0" and throws here.
        if (!"layout/dash_board_covid_non_covid_screen_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DashBoardCovidNonCovidScreenLayoutBinding(bindingComponent, view);
    }
}
