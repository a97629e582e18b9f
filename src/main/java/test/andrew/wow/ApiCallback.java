package test.andrew.wow;

/**
 * Receives the outcome of an ApiCall: a reply (successful or not) or a failure to get one.
 */
public interface ApiCallback<T> {
    void onRequestResponse(ApiCall<T> call, ApiResponse<T> response);

    void onRequestFailure(ApiCall<T> call, Throwable throwable);
}
