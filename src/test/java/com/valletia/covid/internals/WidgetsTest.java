/*
 * Exercises AppCompat, ConstraintLayout and dialog-fragment helper classes under Robolectric,
 * building each widget in a context themed with Theme_AppCompat_Light so that style attributes
 * resolve. Several tests idle the main looper before asserting, since click handling, dialog
 * dismissal and cancel callbacks are posted there. The menu tests check that the wrappers write
 * through to the support menu objects they wrap. The fragment tests show a plain Dialog through
 * each fragment and check that cancelling it reaches the listener given to newInstance.
 */
package com.valletia.covid.internals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.view.menu.SubMenuBuilder;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.internal.view.SupportMenuItem;
import androidx.core.internal.view.SupportSubMenu;
import androidx.core.widget.PopupWindowCompat;
import androidx.fragment.app.FragmentActivity;

import com.valletia.covid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import test.andrew.wow.DialogFragmentWrapper;
import test.andrew.wow.ElapsedRealtimeClock;
import test.andrew.wow.MenuDialogHelper;
import test.andrew.wow.MenuWrappers;
import test.andrew.wow.OverlapPopupWindow;
import test.andrew.wow.PlaceholderView;
import test.andrew.wow.ProgressDrawableTiler;
import test.andrew.wow.ProxyDialogFragment;
import test.andrew.wow.ResourcesWrapper;
import test.andrew.wow.ThemeOverlayContextWrapper;

/** The AppCompat, ConstraintLayout and dialog-fragment copies, each through the call a widget makes of it. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * Style attributes such as actionOverflowMenuStyle and popupMenuStyle are resolved from this
     * theme.
     */
    private static Context themed() {
        return new ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat_Light);
    }

    /** A support submenu, as a support-menu host hands one out. */
    static class SupportSub extends SubMenuBuilder implements SupportSubMenu {
        /**
         * Pairs SubMenuBuilder with the SupportSubMenu interface so wrapSubMenu accepts it; parent
         * and item tie it to the menu and to the item that opens it.
         */
        SupportSub(Context context, MenuBuilder parent, MenuItemImpl item) {
            super(context, parent, item);
        }
    }

    @Test
    public void menuWrappersShowSupportMenusAsFrameworkMenus() {
        Context context = themed();
        MenuBuilder support = new MenuBuilder(context);
        // Items added through the wrapper land in the support menu, which is why getItem(0) finds
        // "One".
        Menu menu = MenuWrappers.wrapMenu(context, support);
        menu.add("One");
        // The cast holds because MenuBuilder creates MenuItemImpl items, which implement
        // SupportMenuItem.
        MenuItem item = MenuWrappers.wrapMenuItem(context, (SupportMenuItem) support.getItem(0));
        item.setTitle("Uno");
        // Setting the title through the wrapper changed the wrapped item itself.
        assertEquals("Uno", support.getItem(0).getTitle().toString());
        SupportSub inner = new SupportSub(context, support, (MenuItemImpl) support.add("More"));
        SubMenu sub = MenuWrappers.wrapSubMenu(context, inner);
        sub.add("Inner");
        sub.setHeaderTitle("Head");
        assertEquals("Inner", inner.getItem(0).getTitle().toString());
        assertEquals("Head", inner.getHeaderTitle().toString());
        // sub.getItem() returns the item that opens the submenu, so its title is "More".
        assertEquals("More", sub.getItem().getTitle().toString());
    }

    @Test
    public void menuDialogHelperListsTheMenuRunsTheChosenItemAndClosesTheMenu() {
        MenuBuilder menu = new MenuBuilder(themed());
        boolean[] clicked = {false};
        // The assignment evaluates to true, which marks the click as handled.
        menu.add("Share").setOnMenuItemClickListener(i -> clicked[0] = true);
        menu.add("Delete");
        boolean[] allClosed = {false};
        MenuDialogHelper helper = new MenuDialogHelper(menu);
        helper.setCallback(new MenuPresenter.Callback() {
            @Override
            public void onCloseMenu(MenuBuilder m, boolean allMenusAreClosing) {
                allClosed[0] = allMenusAreClosing;
            }

            @Override
            public boolean onOpenSubMenu(MenuBuilder subMenu) {
                return false;
            }
        });
        helper.show(null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        // Index 0 is "Share"; its click runs and the dialog closes only once the main looper is
        // idled.
        helper.onClick(dialog, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(clicked[0]);
        assertFalse(dialog.isShowing());
        // onCloseMenu is told that all menus are closing, not only this one.
        assertTrue(allClosed[0]);
    }

    @Test
    public void overlapPopupWindowTakesOverlapAnchorFromItsStyle() {
        Context context = themed();
        // Under actionOverflowMenuStyle the window overlaps its anchor and gets a background;
        // under popupMenuStyle it does not overlap.
        OverlapPopupWindow overflow = new OverlapPopupWindow(context, null, androidx.appcompat.R.attr.actionOverflowMenuStyle);
        assertTrue(PopupWindowCompat.getOverlapAnchor(overflow));
        assertNotNull(overflow.getBackground());
        assertFalse(PopupWindowCompat.getOverlapAnchor(new OverlapPopupWindow(context, null, androidx.appcompat.R.attr.popupMenuStyle)));
    }

    @Test
    public void progressDrawableTilerTilesTheBitmapsOfTheStyledDrawables() {
        Context context = themed();
        ProgressBar bar = new ProgressBar(context);
        ProgressDrawableTiler tiler = new ProgressDrawableTiler(bar);
        // The attribute set names the platform's horizontal indeterminate animation and the app's
        // homeuser drawable, as the styled attributes a progress bar would receive.
        tiler.applyStyle(Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.indeterminateDrawable, "@android:drawable/progress_indeterminate_horizontal")
                .addAttribute(android.R.attr.progressDrawable, "@drawable/homeuser").build(), 0);
        AnimationDrawable frames = (AnimationDrawable) bar.getIndeterminateDrawable();
        // The indeterminate animation keeps more than one frame, each now a ClipDrawable, and the
        // progress drawable becomes a ShapeDrawable; a non-null tile bitmap shows that a bitmap
        // was taken from the drawables.
        assertTrue(frames.getNumberOfFrames() > 1 && frames.getFrame(0) instanceof ClipDrawable);
        assertTrue(bar.getProgressDrawable() instanceof ShapeDrawable);
        assertNotNull(tiler.getTileBitmap());
    }

    @Test
    public void placeholderViewTakesThePlaceAndSizeOfItsContent() {
        Context context = themed();
        ConstraintLayout layout = new ConstraintLayout(context);
        View content = new View(context);
        content.setId(View.generateViewId());
        layout.addView(content, new ConstraintLayout.LayoutParams(40, 20));
        PlaceholderView placeholder = new PlaceholderView(context);
        layout.addView(placeholder, new ConstraintLayout.LayoutParams(0, 0));
        // The layout is measured at 200 by 200 before binding, so the content's widget carries its
        // 40 by 20 size.
        layout.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        // With no content id set there is nothing to show, so the placeholder makes itself
        // INVISIBLE.
        placeholder.bindContent(layout);
        assertEquals(View.INVISIBLE, placeholder.getVisibility());

        // Setting the id hides the content at once (GONE); the next bindContent finds it in the
        // layout and makes both views visible.
        placeholder.setContentId(content.getId());
        assertEquals(View.GONE, content.getVisibility());
        placeholder.bindContent(layout);
        assertSame(content, placeholder.getContent());
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        // applyToContent gives the placeholder's own widget the content's size, 40 by 20, and
        // marks the content's widget GONE, so only the placeholder occupies that space.
        placeholder.applyToContent(layout);
        ConstraintLayout.LayoutParams own = (ConstraintLayout.LayoutParams) placeholder.getLayoutParams();
        assertEquals(40, own.getConstraintWidget().getWidth());
        assertEquals(20, own.getConstraintWidget().getHeight());
        assertEquals(View.GONE, ((ConstraintLayout.LayoutParams) content.getLayoutParams()).getConstraintWidget().getVisibility());
    }

    @Test
    public void themeOverlayContextWrapperGivesWrappedResourcesOfTheBase() {
        Context base = RuntimeEnvironment.getApplication();
        // from API 21 on only vector-enabled tint resources (API 20 and below) call for wrapping
        assertSame(base, ThemeOverlayContextWrapper.wrap(base));
        // Built directly, the wrapper serves ResourcesWrapper resources that still resolve the
        // base's strings.
        ThemeOverlayContextWrapper wrapper = new ThemeOverlayContextWrapper(base);
        assertTrue(wrapper.getResources() instanceof ResourcesWrapper);
        assertEquals(base.getString(R.string.app_name), wrapper.getString(R.string.app_name));
        // Wrapping an existing wrapper returns it as is, so it is not wrapped twice.
        assertSame(wrapper, ThemeOverlayContextWrapper.wrap(wrapper));
    }

    @Test
    public void dialogFragmentWrapperShowsTheDialogAndPassesItsCancelOn() {
        // setup() takes the activity through create, start and resume, so its fragment manager can
        // commit the show transaction.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Dialog dialog = new Dialog(activity);
        boolean[] cancelled = {false};
        DialogFragmentWrapper.newInstance(dialog, d -> cancelled[0] = true).show(activity.getSupportFragmentManager(), "error");
        // Runs the show commit now instead of on a later looper pass, so the dialog is already
        // showing at the next line.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(dialog.isShowing());
        dialog.cancel();
        // The cancel callback is posted, so it runs only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled[0]);
    }

    @Test
    @SuppressWarnings("deprecation")
    public void proxyDialogFragmentShowsTheDialogAndPassesItsCancelOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = new Dialog(activity);
        boolean[] cancelled = {false};
        ProxyDialogFragment.newInstance(dialog, d -> cancelled[0] = true).show(activity.getFragmentManager(), "error");
        activity.getFragmentManager().executePendingTransactions();
        assertTrue(dialog.isShowing());
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled[0]);
    }

    @Test
    public void elapsedRealtimeClockCountsMillisecondsSinceBoot() {
        ElapsedRealtimeClock clock = new ElapsedRealtimeClock();
        long start = clock.getTime();
        // Idling for five seconds advances Robolectric's clock, so the reading grows by exactly
        // 5000; for example a start of 100 gives 5100.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(start + 5000, clock.getTime());
    }
}
