package test.andrew.wow;

import com.valletia.covid.objects.resolver.SyncResolverDataMobileSubObject;

/**
 * Reply of the resolver sync endpoint: the usual envelope plus the resolver's data (services,
 * open violations per service type, price-control questions, visit details, notifications).
 */
public class ResolverResponse {

    public boolean success;
    public String message;
    public String error_code;
    public SyncResolverDataMobileSubObject data;

    public SyncResolverDataMobileSubObject getData() {
        return data;
    }

    public void setData(SyncResolverDataMobileSubObject data) {
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getErrorCode() {
        return error_code;
    }
}
