package test.andrew.wow;

/**
 * {@link Runnable} that times out the request on its connection.
 */
public final class RequestTimeoutTask implements Runnable {
  public final ServiceConnectionManager connection;
  public final MessagingRequest request;

  public RequestTimeoutTask(ServiceConnectionManager connection, MessagingRequest request) {
    this.connection = connection;
    this.request = request;
  }

  @Override public final void run() {
    // The request id is read when run executes, not when this task is created.
    connection.timeOut(request.requestId);
  }
}
