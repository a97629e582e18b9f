/*
 * Picks the first fragment for the drawer activity. A launch intent flagged newNotification opens
 * notifications. Otherwise the stored user info is parsed, and a role name matching resolver_1
 * (ignoring case) opens the services dashboard, while any other role opens the general dashboard.
 * The database manager, layout and data are set up before this choice.
 */
package com.valletia.covid.activities;

import android.os.Bundle;

import com.valletia.covid.R;

import test.andrew.wow.BaseFragment;
import test.andrew.wow.NotificationsFragment;
import test.andrew.wow.DashboardFragment;
import test.andrew.wow.ServicesDashboardFragment;
import com.google.gson.Gson;
import test.andrew.wow.LocalDatabaseManager;
import test.andrew.wow.ToolbarDrawerActivity;
import test.andrew.wow.UserMainObject;
import test.andrew.wow.AppUtils;

/**
 * Main activity with toolbar and drawer navigation.
 * Hosts dashboard fragments based on user role.
 */
public class MainActivity extends ToolbarDrawerActivity {
    public static final String API_KEY = "YOUR_API_KEY";

    @Override
    public int getContentResId() {
        // The screen layout comes from getLayoutId; no separate content resource is given.
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_drawer;
    }

    @Override
    public int getTitleResId() {
        return R.string.response_tigers;
    }

    @Override
    public void initViews() {
        super.initViews();
    }

    @Override
    public void initState() {
        databaseManager = LocalDatabaseManager.getInstance(this);
        BaseFragment targetFragment;

        setupLayout();
        setupData();

        String userInfo = AppUtils.getUserData(this);
        Gson jsonParser = new Gson();
        UserMainObject userModel = jsonParser.fromJson(userInfo, UserMainObject.class);

        // The notification flag wins even when no user is stored, since userModel is only checked
        // in the other branch.
        if (getIntent().getBooleanExtra("newNotification", false)) {
            Bundle extras = new Bundle();
            extras.putBoolean("newNotification", true);
            targetFragment = NotificationsFragment.Factory.newInstance(extras, "", -1);
        } else {
            // Gson returns null for empty stored user info, so with no user and no flag initState
            // returns without adding a fragment.
            if (userModel == null) {
                return;
            }

            // A non-null userModel must also have non-null data and a role name, or this line
            // throws NullPointerException.
            if (userModel.getData().getRoleName().equalsIgnoreCase(getString(R.string.resolver_1))) {
                Bundle resolverExtras = new Bundle();
                resolverExtras.putString("TYPE", "");
                targetFragment = ServicesDashboardFragment.Factory.newInstance(resolverExtras, "", -1);
            } else {
                targetFragment = DashboardFragment.Factory.newInstance(new Bundle(), "", -1);
            }
        }

        // The chosen fragment supplies its own title for the toolbar.
        this.replaceFragment(targetFragment, true, false, false, targetFragment.getFragmentTitle());
    }

    @Override
    public void setListeners() {}
}
