/*
 * Rebuilds a Cap from a Parcel written in the SafeParcel layout. validateObjectHeader gives the
 * end position of the object's data. The loop then reads one field header at a time and picks the
 * field by its id. Once the data is used up, the three collected values go to ModelAccess.newCap.
 */
package test.andrew.wow;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.maps.model.Cap;
import com.google.android.gms.maps.model.ModelAccess;

public final class CapCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        IBinder binder = null;
        // Any field missing from the parcel keeps its default: type 0, binder null, refWidth null.
        int type = 0;
        Float refWidth = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    type = SafeParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    binder = SafeParcelReader.readIBinder(parcel, header);
                    break;
                case 4:
                    refWidth = SafeParcelReader.readFloatObject(parcel, header);
                    break;
                // Field ids other than 2, 3 and 4 are skipped rather than rejected, so a parcel
                // carrying extra fields still reads.
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Checks that the read position landed exactly on end, and fails otherwise, before any Cap
        // is built.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return ModelAccess.newCap(type, binder, refWidth);
    }

    @Override
    public final Object[] newArray(int i) {
        // Returns an array of length i whose elements are all null.
        return new Cap[i];
    }
}
