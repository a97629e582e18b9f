package test.andrew.wow;

/**
 * {@link Runnable} that hands the request's payload to the handler.
 */
public final class CallbackRunner implements Runnable {
  public final ServiceConnectionManager handler;
  public final SyncRequest request;

  public CallbackRunner(ServiceConnectionManager handler, SyncRequest request) {
    this.handler = handler;
    this.request = request;
  }

  @Override public final void run() {
    // The payload is read when run executes, not when this runner is created.
    handler.process(request.payload);
  }
}
