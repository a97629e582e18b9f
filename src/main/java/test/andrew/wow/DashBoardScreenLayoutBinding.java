/*
 * Inflates or binds the service dashboard layout and exposes its six views with ids as final
 * fields. Both inflate paths end in DataBindingUtil, and bind checks the root tag before
 * constructing. Construction maps the tree once, copies the slots into fields and schedules a
 * rebind. The rebind has nothing to apply, so it only clears the dirty flags.
 */
package test.andrew.wow;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.valletia.covid.R;

/**
 * Service-tile dashboard: user header, the grid of services, change password and logout.
 * Binding of layout/dash_board_screen_layout.xml as the data-binding compiler generates it: each view with an id
 * the code uses is a final field, found by id in the inflated tree (the layout's root carries the
 * tag "layout/dash_board_screen_layout_0" that the mapper checks). The layout declares no variables, so there is
 * nothing to execute when bindings run.
 */
public class DashBoardScreenLayoutBinding extends ViewDataBinding {

    /**
     * No included layouts, so mapBindings gets null here.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        // Slot numbers index the array from mapBindings; slot 0 is reserved for the root. The
        // constructor reads the same numbers, so reordering here means reordering the casts there.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.btnLogout, 1);
        sViewsWithIds.put(R.id.btnChangePassword, 2);
        sViewsWithIds.put(R.id.rvDashboard, 3);
        sViewsWithIds.put(R.id.tvUserName, 4);
        sViewsWithIds.put(R.id.ivProfile, 5);
        sViewsWithIds.put(R.id.tvTigerId, 6);
    }

    /**
     * Field names differ from the layout ids: btnLogout becomes logoutButton, btnChangePassword
     * changePasswordButton, rvDashboard dashboardRecycler, tvUserName userNameView, ivProfile
     * profileImage and tvTigerId tigerIdView.
     */
    @NonNull
    public final Button logoutButton;
    @NonNull
    public final Button changePasswordButton;
    @NonNull
    public final RecyclerView dashboardRecycler;
    @NonNull
    public final TextView userNameView;
    @NonNull
    public final ImageView profileImage;
    @NonNull
    public final TextView tigerIdView;
    @NonNull
    private final LinearLayout mboundView0;

    /**
     * -1 marks every bit dirty, so a new binding reports pending bindings until its first pass.
     */
    private long mDirtyFlags = -1;

    public DashBoardScreenLayoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 is the root plus the six ids in sViewsWithIds; an added id needs a larger count and a
        // new slot.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private DashBoardScreenLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.logoutButton = (Button) bindings[1];
        this.changePasswordButton = (Button) bindings[2];
        this.dashboardRecycler = (RecyclerView) bindings[3];
        this.userNameView = (TextView) bindings[4];
        this.profileImage = (ImageView) bindings[5];
        this.tigerIdView = (TextView) bindings[6];
        // The root is taken from slot 0 and its tag cleared, and setRootTag then stores this
        // binding on the root view.
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Sets one dirty bit under the lock, then requestRebind schedules the pass.
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any non-zero flag means a pass is still due; executeBindings is what brings it back
            // to 0.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variables exist, so every id is refused with false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // The pass only resets the flags, because no expression reads data into the views.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static DashBoardScreenLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DashBoardScreenLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<DashBoardScreenLayoutBinding>inflate(inflater, R.layout.dash_board_screen_layout, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static DashBoardScreenLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent with attachToRoot false, so the root is returned without a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DashBoardScreenLayoutBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DashBoardScreenLayoutBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root tagged "layout/dash_board_screen_layout_0" passes. A view from
        // dash_board_covid_non_covid_screen_layout has a different tag and throws.
        if (!"layout/dash_board_screen_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DashBoardScreenLayoutBinding(bindingComponent, view);
    }
}
