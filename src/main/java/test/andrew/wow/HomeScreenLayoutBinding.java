/*
 * A binding is made either by inflate, which goes through DataBindingUtil with the layout id, or
 * by bind on an existing view, which first checks the root tag. The constructor gets its views
 * from mapBindings as an array indexed by the slots in sViewsWithIds, then marks itself dirty and
 * asks for a rebind. Its only state is mDirtyFlags, read and written under this object's lock.
 */
package test.andrew.wow;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.valletia.covid.R;

/**
 * Plain home screen with its title.
 * Binding of layout/home_screen_layout.xml as the data-binding compiler generates it: each view with an id
 * the code uses is a final field, found by id in the inflated tree (the layout's root carries the
 * tag "layout/home_screen_layout_0" that the mapper checks). The layout declares no variables, so there is
 * nothing to execute when bindings run.
 */
public class HomeScreenLayoutBinding extends ViewDataBinding {

    /**
     * No included layouts, so mapBindings gets null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        // The title view goes to slot 1 of the bindings array; slot 0 is the root.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.tvHomeTitle, 1);
    }

    @NonNull
    public final TextView tvHomeTitle;
    @NonNull
    private final LinearLayout mboundView0;

    /**
     * -1 marks every bit dirty until the constructor's invalidateAll sets the single bit 0x1.
     */
    private long mDirtyFlags = -1;

    public HomeScreenLayoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 2 is the array length: the root in slot 0, the title in slot 1.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private HomeScreenLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 observed fields, which is why onFieldChange has nothing to react to.
        super(bindingComponent, root, 0);
        this.tvHomeTitle = (TextView) bindings[1];
        this.mboundView0 = (LinearLayout) bindings[0];
        // The layout tag has served its purpose once mapping is done; setRootTag then ties this
        // binding to the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The same lock guards the flag in hasPendingBindings and executeBindings.
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction until the first executeBindings clears the flag.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // With no layout variables, every id is refused with false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Only clears the flag; there are no view values to write.
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static HomeScreenLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static HomeScreenLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<HomeScreenLayoutBinding>inflate(inflater, R.layout.home_screen_layout, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static HomeScreenLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static HomeScreenLayoutBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static HomeScreenLayoutBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A view not inflated from this layout lacks the tag and is refused before any field is
        // filled.
        if (!"layout/home_screen_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new HomeScreenLayoutBinding(bindingComponent, view);
    }
}
