package test.andrew.wow;

/**
 * The reply of the master data request: the usual success/message/error_code envelope with the
 * master lists in data.
 */
public class MasterDataResponse {

    public boolean success;
    public String message;
    public String error_code;
    public MasterDataObject data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getErrorCode() {
        return error_code;
    }

    public void setErrorCode(String error_code) {
        this.error_code = error_code;
    }

    public MasterDataObject getData() {
        return data;
    }

    public void setData(MasterDataObject data) {
        this.data = data;
    }

    /** The same object as getData (the registration screen calls it masterDataObject). */
    public MasterDataObject getMasterDataObject() {
        return data;
    }
}
