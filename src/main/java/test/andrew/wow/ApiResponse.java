package test.andrew.wow;

/**
 * A reply of an ApiCall: the HTTP status, the parsed body of a successful reply and the raw
 * body of an unsuccessful one.
 */
public class ApiResponse<T> {

    private final int code;
    private final T body;
    private final String errorBody;

    public ApiResponse(int code, T body, String errorBody) {
        this.code = code;
        this.body = body;
        this.errorBody = errorBody;
    }

    /** True for a 2xx status. */
    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    public T body() {
        return body;
    }

    public String errorBody() {
        return errorBody;
    }
}
