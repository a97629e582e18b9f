package test.andrew.wow;

/**
 * The reply envelope every endpoint sends: {"success":bool,"message":str,"error_code":"422"...}.
 * error_code is numeric text; "422" means the session is no longer valid.
 */
public class MessageObject {

    public boolean success;
    public String message;
    public String error_code;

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
}
