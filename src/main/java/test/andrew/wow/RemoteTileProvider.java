/*
 * Serves map tiles by forwarding each request to a delegate obtained from the given
 * TileOverlayOptions through ModelAccess.
 */
package test.andrew.wow;

import android.os.RemoteException;

import com.google.android.gms.internal.maps.zzaf;
import com.google.android.gms.maps.model.ModelAccess;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;

public final class RemoteTileProvider implements TileProvider {
    public final TileOverlayOptions tileOverlayOptions;
    public final zzaf tileDelegate;

    public RemoteTileProvider(TileOverlayOptions tileOverlayOptions) {
        this.tileOverlayOptions = tileOverlayOptions;
        // The delegate is obtained once here, so every getTile call reuses it.
        this.tileDelegate = ModelAccess.tileDelegate(this.tileOverlayOptions);
    }

    @Override
    public final Tile getTile(int x, int y, int zoom) {
        try {
            return this.tileDelegate.getTile(x, y, zoom);
        } catch (RemoteException e) {
            return null;
        }
    }
}
