package test.andrew.wow;

import android.view.View;

/**
 * Tap on a service tile of the resolver dashboard; type is the tile's service name.
 */
public interface ResolverItemListener {

    void onItemClick(View view, int pos, String type);
}
