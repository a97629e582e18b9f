/*
 * Runs the side drawer of the main screen: the logout entry and the two language buttons. The host
 * activity hears of them through NavigationCallbacks, held only while attached and only if the
 * activity implements it, so each call checks for null. setUp must run before the drawer can open,
 * close or report its state; until then those calls do nothing or return false.
 */
package com.valletia.covid.fragments.support;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.valletia.covid.R;

import java.util.ArrayList;

import test.andrew.wow.AlertListener;
import test.andrew.wow.AppUtils;
import test.andrew.wow.ConfirmDialog;
import test.andrew.wow.LocaleUtils;
import test.andrew.wow.NavigationCallbacks;

/**
 * The navigation drawer of the main screen. Logout asks first, clears the stored session and tells
 * the activity (button 0). The language buttons store the language and recreate the screen in it.
 */
public class NavigationDrawerFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "NavigationDrawer";

    private NavigationCallbacks callbacks;
    private DrawerLayout drawerLayout;
    private View containerView;
    private ActionBarDrawerToggle drawerToggle;
    private Button englishButton, arabicButton;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof NavigationCallbacks) {
            // An activity that does not implement NavigationCallbacks leaves callbacks null;
            // logout and language changes still work, but nothing is reported.
            callbacks = (NavigationCallbacks) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the detached fragment from calling into its former
        // activity.
        callbacks = null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        view.findViewById(R.id.tvMenuLogout).setOnClickListener(this);
        englishButton = view.findViewById(R.id.btnMenuEnglish);
        arabicButton = view.findViewById(R.id.btnMenuArabic);
        englishButton.setOnClickListener(this);
        arabicButton.setOnClickListener(this);
        // The buttons are found first because refresh returns early while englishButton is null.
        refresh();
        return view;
    }

    /**
     * Binds the drawer to its DrawerLayout. With a toolbar, its navigation icon also opens and
     * closes the drawer.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        this.drawerLayout = drawerLayout;
        // When fragmentId is not found in the activity the fragment's own view is used; if that is
        // null too, open and close fall back to the START edge.
        this.containerView = requireActivity().findViewById(fragmentId);
        if (containerView == null) containerView = getView();
        if (toolbar != null && drawerLayout != null) {
            drawerToggle = new ActionBarDrawerToggle(requireActivity(), drawerLayout, toolbar,
                    R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawerLayout.addDrawerListener(drawerToggle);
            // syncState makes the toolbar icon match whether the drawer is open right now.
            drawerToggle.syncState();
        }
    }

    public boolean isDrawerOpen() {
        // False before setUp or when neither drawer view was found.
        return drawerLayout != null && containerView != null && drawerLayout.isDrawerOpen(containerView);
    }

    public void openDrawer() {
        if (drawerLayout != null) {
            if (containerView != null) drawerLayout.openDrawer(containerView);
            else drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    public void closeDrawer() {
        if (drawerLayout != null) {
            if (containerView != null) drawerLayout.closeDrawer(containerView);
            else drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /** Marks the language in use: its button is disabled. */
    public void refresh() {
        if (englishButton == null || getContext() == null) return;
        String language = LocaleUtils.getLanguage(getContext());
        // With Arabic stored, the Arabic button is disabled and English enabled; any other stored
        // value, English or none, disables English and enables Arabic.
        arabicButton.setEnabled(!LocaleUtils.ARABIC.equals(language));
        englishButton.setEnabled(LocaleUtils.ARABIC.equals(language));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvMenuLogout) {
            closeDrawer();
            confirmLogout();
        } else if (id == R.id.btnMenuEnglish) {
            changeLanguage(LocaleUtils.ENGLISH);
        } else if (id == R.id.btnMenuArabic) {
            changeLanguage(LocaleUtils.ARABIC);
        }
    }

    private void changeLanguage(String language) {
        boolean changed = LocaleUtils.setLanguage(requireContext(), language);
        closeDrawer();
        // The activity is told before recreate, also when nothing changed, with changed false
        // then.
        if (callbacks != null) callbacks.onLocaleChanged(changed);
        if (changed) requireActivity().recreate();
    }

    private void confirmLogout() {
        ConfirmDialog dialog = new ConfirmDialog(getString(R.string.app_name), getString(R.string.are_you_sure_to_logout),
                getString(R.string.yes), getString(R.string.no), 0, new AlertListener() {
            @Override
            public void onDialogOk(int requestCode) {
                Context context = requireContext();
                // User info and last refresh time become "", the id list becomes the JSON text
                // "[]" and the synced flag false; only after that is button 0 reported, so the
                // activity finds the store already cleared.
                AppUtils.storeUserInfo("", context);
                AppUtils.saveIdList(new ArrayList<Integer>(), context);
                AppUtils.setSynced(false, context);
                AppUtils.setLastRefreshTime(context, "");
                if (callbacks != null) callbacks.onDialogButtonClicked(0);
            }

            @Override
            public void onDialogCancel(int requestCode) {
                // Declining only logs; the stored session stays as it was.
                Log.i(TAG, "logout declined");
            }
        }, true);
        dialog.show(getParentFragmentManager(), "Logout");
    }
}
