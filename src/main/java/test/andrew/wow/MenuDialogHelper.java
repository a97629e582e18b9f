/*
 * Shows a MenuBuilder as a list in an AlertDialog and keeps the dialog and the menu closing
 * together. show builds a ListMenuPresenter registered with the menu, uses its adapter as the
 * dialog list, and wires this object in as key, click, dismiss and presenter callback. onClick,
 * onDismiss and onKey read mPresenter and mDialog, so show must run first. Close and submenu
 * events also go on to the optional callback.
 */
package test.andrew.wow;

import android.content.DialogInterface;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.R;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.ListMenuPresenter;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuPresenter;

public class MenuDialogHelper implements DialogInterface.OnKeyListener, DialogInterface.OnClickListener, DialogInterface.OnDismissListener, MenuPresenter.Callback {

    public MenuBuilder mMenu;
    public AlertDialog mDialog;
    public ListMenuPresenter mPresenter;
    /**
     * Optional receiver of close and submenu events; every use checks it for null.
     */
    public MenuPresenter.Callback mPresenterCallback;

    public MenuDialogHelper(MenuBuilder menu) {
        mMenu = menu;
    }

    public void dismiss() {
        // Does nothing before show has created the dialog.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    public void show(IBinder windowToken) {
        // Many references to mMenu, create local reference
        final MenuBuilder menu = mMenu;

        // Get a builder for the dialog
        final AlertDialog.Builder builder = new AlertDialog.Builder(menu.getContext());

        // Implement the MenuPresenter callbacks
        mPresenter = new ListMenuPresenter(builder.getContext(), R.layout.abc_list_menu_item_layout);
        // Presenter events such as closing come back to onCloseMenu and onOpenSubMenu here.
        mPresenter.setCallback(this);
        mMenu.addMenuPresenter(mPresenter);

        // Set the ListAdapter
        builder.setAdapter(mPresenter.getAdapter(), this);

        // Set the title
        final View customTitleView = menu.getHeaderView();
        // A header view replaces both the icon and the title.
        if (customTitleView != null) {
            // Using custom title, pass it along
            builder.setCustomTitle(customTitleView);
        } else {
            builder.setIcon(menu.getHeaderIcon()).setTitle(menu.getHeaderTitle());
        }

        // Set the key listener
        builder.setOnKeyListener(this);

        // Show the menu
        mDialog = builder.create();
        mDialog.setOnDismissListener(this);

        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        // Uses the attached-dialog window type; the token is set only when one is passed, so a
        // null token keeps the dialog's own.
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        if (windowToken != null) {
            lp.token = windowToken;
        }
        lp.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        mDialog.show();
    }

    public void setCallback(MenuPresenter.Callback cb) {
        mPresenterCallback = cb;
    }

    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
        // The dialog is dismissed when this menu or all menus close; a closing submenu is only
        // forwarded.
        if (allMenusAreClosing || menu == mMenu) {
            dismiss();
        }
        if (mPresenterCallback != null) {
            mPresenterCallback.onCloseMenu(menu, allMenusAreClosing);
        }
    }

    @Override
    public boolean onOpenSubMenu(MenuBuilder subMenu) {
        // Without a callback the submenu is reported as not handled.
        return mPresenterCallback != null ?
                mPresenterCallback.onOpenSubMenu(subMenu) : false;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the clicked list position, mapped back to its menu item through the same
        // adapter that fills the list.
        mMenu.performItemAction((MenuItemImpl) mPresenter.getAdapter().getItem(which), 0);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Any dismissal, including the one in onKey, is reported to the presenter as every menu
        // closing.
        mPresenter.onCloseMenu(mMenu, true);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // MENU and BACK act only on a full press: a first down event (repeat count 0) starts
        // tracking, and the up event closes the menu only if it is still tracked and not canceled,
        // so an up without its tracked down does nothing.
        if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                final Window window = mDialog.getWindow();
                if (window != null) {
                    final View decor = window.getDecorView();
                    if (decor != null) {
                        final KeyEvent.DispatcherState ds = decor.getKeyDispatcherState();
                        if (ds != null) {
                            ds.startTracking(event, this);
                            return true;
                        }
                    }
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                final Window window = mDialog.getWindow();
                if (window != null) {
                    final View decor = window.getDecorView();
                    if (decor != null) {
                        final KeyEvent.DispatcherState ds = decor.getKeyDispatcherState();
                        if (ds != null && ds.isTracking(event)) {
                            // Closes every open menu, then dismisses the dialog.
                            mMenu.close(true);
                            dialog.dismiss();
                            return true;
                        }
                    }
                }
            }
        }

        // Menu shortcut matching
        return mMenu.performShortcut(keyCode, event, 0);
    }
}
