package com.valletia.covid.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valletia.covid.AppHost;
import com.valletia.covid.Phone;
import com.valletia.covid.R;

import java.util.ArrayList;
import java.util.List;

/** The main screen of a logged-in user (a complete profile), started as the app starts it, and what it shows. */
final class Home extends Phone {

    Home(String username, Intent intent) throws Exception {
        super(signIn(username, true), intent);
    }

    Home(String username) throws Exception {
        this(username, null);
    }

    /** Lets the drawer's slide run to its end (it moves as the screen is drawn). */
    boolean drawerOpen(boolean open) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40 && main.drawerFragment.isDrawerOpen() != open; i++) {
            AppHost.idleFor(50);
            main.getWindow().getDecorView().draw(canvas);
        }
        return main.drawerFragment.isDrawerOpen() == open;
    }

    /** The tile names of the dashboard's grid, once it has tiles. */
    List<String> tiles() {
        RecyclerView grid = view(R.id.rvDashboard);
        AppHost.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        Phone.layout(grid);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.tvServiceName)).getText().toString());
        }
        return names;
    }
}
