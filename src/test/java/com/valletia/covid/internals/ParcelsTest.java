/*
 * Checks the parcel creators and a Binder proxy against the real library classes: values the
 * library writes are read back by the creator under test, and a local Binder stands in for the
 * remote service. written serializes any Parcelable and rewinds it, since reading starts at the
 * current data position. SafeParcelWriter builds hand-made parcels with field ids the test
 * chooses, to cover unknown fields and binder fields. The Service binder logs each transaction in
 * the order it reads the arguments, so a proxy that wrote them in another order would produce a
 * different log string.
 */
package com.valletia.covid.internals;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.cloudmessaging.CloudMessage;
import com.google.android.gms.cloudmessaging.zza;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.maps.model.Cap;
import com.google.android.gms.maps.model.RoundCap;
import com.google.android.gms.maps.model.SquareCap;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.measurement.internal.zzaq;
import com.google.android.gms.measurement.internal.zzku;
import com.google.android.gms.measurement.internal.zzn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import test.andrew.wow.CapCreator;
import test.andrew.wow.CloudMessageCreator;
import test.andrew.wow.MessengerCompatCreator;
import test.andrew.wow.MeasurementServiceProxy;
import test.andrew.wow.RemoteTileProvider;

/** The parcel creators and Binder proxies, against what the libraries write and a local service. */
@RunWith(RobolectricTestRunner.class)
public class ParcelsTest {

    /**
     * Rewinding to zero is needed because writeToParcel leaves the position at the end, where
     * createFromParcel would find nothing left to read.
     */
    private static Parcel written(android.os.Parcelable value) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void capCreatorReadsTheLibrarysCapsAndSkipsUnknownFields() {
        assertEquals(new SquareCap(), new CapCreator().createFromParcel(written(new SquareCap())));
        Parcel parcel = Parcel.obtain();
        // beginObjectHeader reserves a header and returns its position; finishObjectHeader fills
        // in the length once the fields are written, which tells the reader where the object ends.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        // Field 9 is one the creator does not know, so it must be skipped by its length; the
        // remaining field 2, holding 2, must yield a RoundCap, as the assertion shows.
        SafeParcelWriter.writeInt(parcel, 9, 42);
        SafeParcelWriter.writeInt(parcel, 2, 2);
        SafeParcelWriter.finishObjectHeader(parcel, header);
        parcel.setDataPosition(0);
        assertEquals(new RoundCap(), new CapCreator().createFromParcel(parcel));
        // newArray only sizes the array; its elements stay null.
        assertEquals(3, new CapCreator().newArray(3).length);
    }

    @Test
    public void cloudMessageCreatorsReadBackTheMessageAndTheMessenger() {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "sender");
        // A CloudMessage written by the library is read back with its action and its "from" extra
        // intact.
        CloudMessage message = (CloudMessage) new CloudMessageCreator().createFromParcel(written(new CloudMessage(intent)));
        assertEquals("com.google.android.c2dm.intent.RECEIVE", message.getIntent().getAction());
        assertEquals("sender", message.getFrom());

        // The binder comes from a local Messenger; the read-back object must equal the one
        // written.
        zza messenger = new zza(new Messenger(new Handler(Looper.getMainLooper())).getBinder());
        assertEquals(messenger, new MessengerCompatCreator().createFromParcel(written(messenger)));
        assertEquals(2, new MessengerCompatCreator().newArray(2).length);
    }

    @Test
    public void remoteTileProviderAsksTheOptionsDelegateAndGivesNullWhenItFails() {
        Tile tile = new Tile(1, 1, new byte[] {7});
        // The local provider answers only tile (1, 2, 3), so a match proves that
        // RemoteTileProvider passed the coordinates through unchanged.
        TileOverlayOptions local = new TileOverlayOptions().tileProvider((x, y, zoom) -> x == 1 && y == 2 && zoom == 3 ? tile : null);
        assertSame(tile, new RemoteTileProvider(local).getTile(1, 2, 3));

        // Every transaction on this binder throws RemoteException, standing in for a remote
        // provider that has gone.
        Binder gone = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                throw new RemoteException("gone");
            }
        };
        Parcel parcel = Parcel.obtain();
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        // With the options built from this hand-made parcel, getTile must return null instead of
        // passing on the failure.
        SafeParcelWriter.writeIBinder(parcel, 2, gone, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
        parcel.setDataPosition(0);
        assertNull(new RemoteTileProvider(TileOverlayOptions.CREATOR.createFromParcel(parcel)).getTile(1, 2, 3));
    }

    /** A measurement service that records what each call sends, in the order it reads it. */
    static class Service extends Binder {
        /**
         * Each entry is the transaction code, a space, then the arguments joined in the order they
         * were read.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // enforceInterface throws SecurityException if the interface token the proxy wrote
            // first differs from this descriptor.
            data.enforceInterface("com.google.android.gms.measurement.internal.IMeasurementService");
            switch (code) {
                case 1:
                    // For code 1 the read order is int, string, the bundle's "v" long, int,
                    // string; for example "1 1purchase5 1com.valletia.covid".
                    calls.add("1 " + data.readInt() + data.readString() + data.readBundle().getLong("v") + " " + data.readInt() + data.readString());
                    reply.writeNoException();
                    return true;
                case 14:
                    calls.add("14 " + data.readString() + data.readString() + data.readInt() + " " + data.readInt() + data.readString());
                    reply.writeNoException();
                    // The reply is a typed list, so the proxy must read it with the matching
                    // creator to get the name and value back.
                    reply.writeTypedList(Arrays.asList(new zzku("level", "3")));
                    return true;
                default:
                    // Any other code answers with an exception; writeException makes the proxy's
                    // readException throw it again on the calling side.
                    reply.writeException(new SecurityException("code " + code));
                    return true;
            }
        }
    }

    @Test
    public void measurementServiceProxySendsEachCallInTheOrderTheServiceReadsIt() throws Exception {
        Service service = new Service();
        MeasurementServiceProxy proxy = new MeasurementServiceProxy(service);
        android.os.Bundle params = new android.os.Bundle();
        params.putLong("v", 5);
        proxy.logEvent(new zzaq("purchase", params), new zzn("com.valletia.covid"));
        List<zzku> attributes = proxy.queryAttributes("app", "level", true, new zzn("com.valletia.covid"));
        // Both strings pin the argument order; in "14 applevel1 1com.valletia.covid" the boolean
        // true arrives as the int 1.
        assertEquals(Arrays.asList("1 1purchase5 1com.valletia.covid", "14 applevel1 1com.valletia.covid"), service.calls);
        assertArrayEquals(new String[] {"level", "3"}, new String[] {attributes.get(0).name, attributes.get(0).value});
        try {
            // getInstanceId sends code 11, which the service refuses, so the exception message
            // names that code.
            proxy.getInstanceId(new zzn("com.valletia.covid"));
            fail("the service refused");
        } catch (SecurityException expected) {
            assertEquals("code 11", expected.getMessage());
        }
    }
}
