/*
 * Resolves layout resource IDs and view tags to binding objects for three screen layouts.
 * getDataBinder first maps a layout ID to a local number through layoutIdMap. It then checks the
 * root view's tag against the expected "layout/<name>_0" string before building the matching
 * binding class. getLayoutId goes the other way, from tag to layout ID, through
 * InnerLayoutIdLookup. All the tables are filled once when the class loads, and the methods here
 * only read them.
 */
package test.andrew.wow;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.library.baseAdapters.DataBinderMapperImpl;

import com.valletia.covid.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LayoutDataBinderMapper extends DataBinderMapper {

    public static final int LAYOUT_DASH_BOARD_COVID_NON_COVID_SCREEN = 1;

    public static final int LAYOUT_DASH_BOARD_SCREEN = 2;

    public static final int LAYOUT_HOME_SCREEN = 3;

    /**
     * SparseIntArray.get returns 0 for a key it does not hold, and local numbers start at 1, so 0
     * means the layout is not one of these three.
     */
    public static final SparseIntArray layoutIdMap = new SparseIntArray(3);

    static {
        layoutIdMap.put(R.layout.dash_board_covid_non_covid_screen_layout, LAYOUT_DASH_BOARD_COVID_NON_COVID_SCREEN);
        layoutIdMap.put(R.layout.dash_board_screen_layout, LAYOUT_DASH_BOARD_SCREEN);
        layoutIdMap.put(R.layout.home_screen_layout, LAYOUT_HOME_SCREEN);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        // The one dependency added is the mapper from the data-binding base adapters library.
        result.add(new DataBinderMapperImpl());
        return result;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // SparseArray.get returns null for ids that were never stored; only 0 to 3 are present, so
        // an id of 4 gives null.
        return BrIdNames.brIdNames.get(localId);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        int localizedLayoutId = layoutIdMap.get(layoutId);
        // An unknown layout ID skips the tag check entirely and falls through to return null.
        if(localizedLayoutId > 0) {
            Object tag = view.getTag();
            if(tag == null) {
                throw new java.lang.RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  LAYOUT_DASH_BOARD_COVID_NON_COVID_SCREEN: {
                    // The tag must match exactly, including the _0 suffix; any other tag throws
                    // IllegalArgumentException.
                    if ("layout/dash_board_covid_non_covid_screen_layout_0".equals(tag)) {
                        return new DashBoardCovidNonCovidScreenLayoutBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dash_board_covid_non_covid_screen_layout is invalid. Received: " + tag);
                }
                case  LAYOUT_DASH_BOARD_SCREEN: {
                    if ("layout/dash_board_screen_layout_0".equals(tag)) {
                        return new DashBoardScreenLayoutBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dash_board_screen_layout is invalid. Received: " + tag);
                }
                case  LAYOUT_HOME_SCREEN: {
                    if ("layout/home_screen_layout_0".equals(tag)) {
                        return new HomeScreenLayoutBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for home_screen_layout is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // Either way the result here is null. The only other outcome is the exception thrown when
        // a known layout's first view has no tag.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIdMap.get(layoutId);
        if(localizedLayoutId > 0) {
            Object tag = views[0].getTag();
            if(tag == null) {
                throw new java.lang.RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        // A tag that is not in sKeys gives 0, the same value as a null tag. Otherwise the Integer
        // is auto-unboxed.
        return tmpVal == null ? 0 : tmpVal;
    }

    public static class BrIdNames {
        /**
         * The capacity of 5 only sizes the array; four entries are stored.
         */
        public static final SparseArray<String> brIdNames = new SparseArray<String>(5);

        static {
            brIdNames.put(0, "_all");
            brIdNames.put(1, "dashboardCovid");
            brIdNames.put(2, "Home");
            brIdNames.put(3, "dashboard");
        }
    }

    public static class InnerLayoutIdLookup {
        public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(3);

        static {
            // These keys must match the tag strings that getDataBinder compares against, or a tag
            // resolved here would be rejected there.
            sKeys.put("layout/dash_board_covid_non_covid_screen_layout_0", R.layout.dash_board_covid_non_covid_screen_layout);
            sKeys.put("layout/dash_board_screen_layout_0", R.layout.dash_board_screen_layout);
            sKeys.put("layout/home_screen_layout_0", R.layout.home_screen_layout);
        }
    }
}
