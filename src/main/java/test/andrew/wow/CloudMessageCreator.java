/*
 * Rebuilds a CloudMessage from a safe-parcel. It walks the field headers up to the object's end
 * offset, reads field 1 as an Intent and skips every other field, then checks that reading stopped
 * exactly at that end.
 */
package test.andrew.wow;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.cloudmessaging.CloudMessage;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class CloudMessageCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    Intent intent = null;
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      if (SafeParcelReader.getFieldId(header) != 1) {
        SafeParcelReader.skipUnknownField(parcel, header);
        continue;
      }
      // If field 1 appears more than once, the last Intent wins. With no field 1, the message
      // wraps null.
      intent = SafeParcelReader.createParcelable(parcel, header, Intent.CREATOR);
    }
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new CloudMessage(intent);
  }

  @Override
  public final Object[] newArray(int size) {
    return new CloudMessage[size];
  }
}
