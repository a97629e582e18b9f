package test.andrew.wow;

import android.view.View;

/**
 * Tap on a service tile of the tiger dashboard; type is the tile's service name.
 */
public interface ServiceItemListener {

    void onItemClick(View view, int pos, String type);
}
