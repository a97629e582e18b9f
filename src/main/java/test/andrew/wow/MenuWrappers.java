/*
 * Static factories that wrap the support menu types with a Context, so each comes back as the
 * matching framework type: Menu, MenuItem or SubMenu. Each call builds a new wrapper object.
 */
package test.andrew.wow;

import android.content.Context;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.appcompat.view.menu.MenuItemWrapperICS;
import androidx.appcompat.view.menu.MenuWrapperICS;
import androidx.core.internal.view.SupportMenu;
import androidx.core.internal.view.SupportMenuItem;
import androidx.core.internal.view.SupportSubMenu;

public final class MenuWrappers {

    public static Menu wrapMenu(Context context, SupportMenu menu) {
        return new MenuWrapperICS(context, menu);
    }

    public static MenuItem wrapMenuItem(Context context, SupportMenuItem supportMenuItem) {
        // The choice depends on the device API level at call time. Every level gets
        // MenuItemWrapperICS.
        if (Build.VERSION.SDK_INT >= 16) {
            return new MenuItemWrapperICS(context, supportMenuItem);
        }
        return new MenuItemWrapperICS(context, supportMenuItem);
    }

    public static SubMenu wrapSubMenu(Context context, SupportSubMenu supportSubMenu) {
        return new SubMenuWrapper(context, supportSubMenu);
    }
}
