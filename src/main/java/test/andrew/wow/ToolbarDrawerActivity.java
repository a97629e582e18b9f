/*
 * An abstract base activity that adds a navigation drawer and back handling on top of
 * ToolbarActivity. setupToolbar finds the drawer fragment, wires it to the drawer view, and
 * records the language buttons and the current language. Back presses first make a hidden toolbar
 * visible again. They then close the drawer if it is open, or else pass the press to a registered
 * callback. Failing both, the activity finishes from a dashboard with an empty back stack and pops
 * the back stack in all other cases.
 */
package test.andrew.wow;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.valletia.covid.R;
import com.valletia.covid.activities.LoginActivity;
import com.valletia.covid.fragments.support.NavigationDrawerFragment;

public abstract class ToolbarDrawerActivity extends ToolbarActivity
        implements NavigationCallbacks,
        DialogInterface.OnDismissListener
{
    public LocalDatabaseManager databaseManager;
    public static final String TAG2 = "ToolbarDrawerActivity";
    public NavigationDrawerFragment drawerFragment;
    public Button arabicButton,englishButton;
    public String currentLanguage;
    /**
     * A screen can register one of these to take over back presses whenever the drawer is closed.
     */
    public interface BackPressCallback {
        void handleBack();
    }

    /**
     * Values for navigationState, which stays NONE until goBack or setStateUp is called.
     */
    private static final int FRAGMENT_STATE_NONE = -1;
    private static final int FRAGMENT_STATE_UP = 1;
    private static final int FRAGMENT_STATE_BACK = 2;

    /**
     * Only one callback is kept; setting a new one replaces the old, and setting null restores the
     * default handling.
     */
    public BackPressCallback backPressCallback;
    public boolean hasPendingAction = false;
    public int navigationState = FRAGMENT_STATE_NONE;

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        // The layout must contain a NavigationDrawerFragment with this id, because it is used
        // right away without a null check.
        drawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragment_drawer);


        drawerFragment.setUp(
                R.id.fragment_drawer,
                findViewById(R.id.drawer),
                null);
        
        arabicButton=findViewById(R.id.btnMenuArabic);
        
        englishButton=findViewById(R.id.btnMenuEnglish);
        
        // The language is read from the base context once here and not read again by the shown
        // code.
        currentLanguage=LocaleUtils.getLanguage(getBaseContext());
    }


    @Override
    public int getTitleResId() {
        return 0;
    }

    @Override
    public int getContentResId() {
        return 0;
    }

    @Override
    public int getMenuResId() {
        return 0;
    }

    @Override
    public void onSyncStart() {
    }

    @Override
    public void invokeBackPress() {
        // Here the back action opens or closes the drawer instead of navigating.
        toggleDrawer();
    }

    public void goBack() {
        this.navigationState = FRAGMENT_STATE_BACK;
    }

    public void setStateUp() {
        this.navigationState = FRAGMENT_STATE_UP;
    }


    public void toggleDrawer() {
        getSupportFragmentManager().findFragmentById(R.id.container);

        // drawerFragment must already be set by setupToolbar, or this throws.
        if(drawerFragment.isDrawerOpen())
            drawerFragment.closeDrawer();
        else
            drawerFragment.openDrawer();
    }

    public void refreshDrawer() {
        drawerFragment.refresh();
    }

    public void setBackPressCallback(BackPressCallback callback) {
        this.backPressCallback = callback;
    }

    @Override
    public void onLocaleChanged(boolean languageChanged) {

        LocaleUtils.getLanguage(this);

    }

    @Override
    public void onDialogButtonClicked(int index) {
        // Only index 0 moves to the login screen, and finish() keeps this activity off the back
        // stack; other indexes do nothing.
        if(index == 0) {
            startActivity(new Intent(ToolbarDrawerActivity.this, LoginActivity.class));
            finish();
        }
    }


    @Override
    public void onBackPressed() {

        // The toolbar is made visible whether it was GONE or INVISIBLE, and this runs before any
        // of the back handling below.
        if (toolbar != null && (toolbar.getVisibility() == View.GONE)) {
            toolbar.setVisibility(View.VISIBLE);
        } else if(toolbar != null && toolbar.getVisibility() ==  View.INVISIBLE) {
            toolbar.setVisibility(View.VISIBLE);
        }

        // Precedence is an open drawer first, then the registered callback, then default
        // navigation; each press takes only one of these.
        if(drawerFragment != null && drawerFragment.isDrawerOpen()) {
            drawerFragment.closeDrawer();
        } else if( backPressCallback != null ) {
            backPressCallback.handleBack();
        } else {

            // Default back handling runs only when the back stack is empty and the container holds a
            // dashboard fragment. Every other case falls through to popBackStack().
            if(getSupportFragmentManager().getBackStackEntryCount() == 0) {
                Fragment contentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
                if(contentFragment != null) {
                    if (contentFragment instanceof ServicesDashboardFragment || contentFragment instanceof DashboardFragment) {
                        // super.onBackPressed leaves the activity, so the return skips the
                        // popBackStack call below.
                        super.onBackPressed();
                        return;
                    }
                }
            }

            // Reached when the back stack has entries, or when it is empty and the container holds
            // no dashboard fragment; in the empty case the pop does nothing.
            getSupportFragmentManager().popBackStack();
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
    }
}
