/*
 * Stand-in for play-services-measurement's IMeasurementService Binder interface (obfuscated zzek,
 * no served version holds it under a usable name); the comments give each call's transaction code.
 */
package test.andrew.wow;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.measurement.internal.zzaq;
import com.google.android.gms.measurement.internal.zzku;
import com.google.android.gms.measurement.internal.zzn;
import com.google.android.gms.measurement.internal.zzz;

import java.util.List;

public interface MeasurementService extends IInterface {
    void logEvent(zzaq event, zzn metadata) throws RemoteException;                                    // 1

    void setAttribute(zzku attribute, zzn metadata) throws RemoteException;                            // 2

    void notifyMetadata(zzn metadata) throws RemoteException;                                          // 4

    void logEventForApp(zzaq event, String first, String second) throws RemoteException;               // 5

    void resetMetadata(zzn metadata) throws RemoteException;                                           // 6

    List<zzku> getAttributes(zzn metadata, boolean flag) throws RemoteException;                       // 7

    byte[] logEventAndBundle(zzaq event, String value) throws RemoteException;                         // 9

    void reportScreen(long time, String first, String second, String third) throws RemoteException;    // 10

    String getInstanceId(zzn metadata) throws RemoteException;                                         // 11

    void setProperty(zzz property, zzn metadata) throws RemoteException;                               // 12

    void putProperty(zzz property) throws RemoteException;                                             // 13

    List<zzku> queryAttributes(String first, String second, boolean flag, zzn metadata) throws RemoteException; // 14

    List<zzku> queryAttributesForApp(String first, String second, String third, boolean flag) throws RemoteException; // 15

    List<zzz> queryProperties(String first, String second, zzn metadata) throws RemoteException;       // 16

    List<zzz> queryPropertiesForApp(String first, String second, String third) throws RemoteException; // 17

    void refreshMetadata(zzn metadata) throws RemoteException;                                         // 18

    void sendBundle(Bundle bundle, zzn metadata) throws RemoteException;                               // 19

    void syncMetadata(zzn metadata) throws RemoteException;                                            // 20
}
