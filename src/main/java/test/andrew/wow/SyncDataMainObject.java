package test.andrew.wow;

/**
 * The tiger sync reply as stored after a sync (AppUtils sync JSON): {"success", "message", "error_code", "data"}.
 * Every form reads its towns, UCs, places, services and questions from {@link #data}.
 */
public class SyncDataMainObject {

    public boolean success;
    public String message;
    public String error_code;
    public SyncDataObject data = new SyncDataObject();

    public SyncDataMainObject() {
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

    public SyncDataObject getData() {
        return data;
    }

    public void setData(SyncDataObject data) {
        this.data = data;
    }
}
