/*
 * Serves as a StatusExceptionMapper by turning a Status into the exception that ApiExceptionUtil
 * builds for it.
 */
package test.andrew.wow;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.StatusExceptionMapper;
import com.google.android.gms.common.internal.ApiExceptionUtil;

public class StatusExceptionConverter implements StatusExceptionMapper {
  @Override
  public Exception getException(Status status) {
    return ApiExceptionUtil.fromStatus(status);
  }
}
