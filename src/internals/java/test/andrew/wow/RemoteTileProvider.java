package test.andrew.wow;

import android.os.RemoteException;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlayOptions;

public final class RemoteTileProvider implements TileProvider {
    public final TileOverlayOptions tileOverlayOptions;
    public final ITileOverlayDelegate tileDelegate;

    public RemoteTileProvider(TileOverlayOptions tileOverlayOptions) {
        this.tileOverlayOptions = tileOverlayOptions;
        this.tileDelegate = TileOverlayOptions.a(this.tileOverlayOptions);
    }

    @Override
    public final Tile getTile(int x, int y, int zoom) {
        // A failed remote call gives null instead of a tile, so callers must accept a missing
        // tile.
        try {
            return this.tileDelegate.getTile(x, y, zoom);
        } catch (RemoteException e) {
            return null;
        }
    }
}
