package test.andrew.wow;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

/**
 * Pending result for one Api call. Subclasses put the remote work in doExecute, and failures are
 * turned into a failed result.
 */
public abstract class ApiPendingResult<R extends ApiResult, A extends Api.ClientOptions>
  extends BasePendingResult<R>
  implements PendingResultCallback<R>
{
  public final Api<?> api;
  public final Api.ClientKey<A> clientKey;
  
  /**
   * With only a handler, api and clientKey stay null.
   */
  public ApiPendingResult(BasePendingResult.a<R> handler)
  {
    super(handler);
    this.clientKey = null;
    this.api = null;
  }
  
  @Deprecated
  public ApiPendingResult(Api.ClientKey<A> key, ApiClient client)
  {
    super((ApiClient)Preconditions.checkNotNull(client, "GoogleApiClient must not be null"));
    this.clientKey = Preconditions.checkNotNull(key);
    this.api = null;
  }
  
  public ApiPendingResult(Api<?> api, ApiClient client)
  {
    super((ApiClient)Preconditions.checkNotNull(client, "GoogleApiClient must not be null"));
    Preconditions.checkNotNull(api, "Api must not be null");
    // The client key is always taken from the api itself.
    this.clientKey = ((Api.ClientKey<A>)api.a());
    this.api = api;
  }
  
  private void onRemoteException(RemoteException exception)
  {
    // Remote failures become status code 8 carrying the exception's message.
    setFailedResult(new Status(8, exception.getLocalizedMessage(), null));
  }
  
  @Override
  public final void setFailedResult(Status status)
  {
    // A success status is rejected. The failed result is built, delivered, and then passed to the
    // onResultReceived hook, in that order.
    Preconditions.checkArgument(!status.s0(), "Failed result must not be success");
    R result = b(status);
    a(result);
    onResultReceived(result);
  }
  
  public abstract void doExecute(A client);
  
  public final void executeWithClient(A client)
    throws DeadObjectException
  {
    Api.ClientOptions target;
    // A ClientWrapper is unwrapped so doExecute receives the inner client.
    if ((client instanceof ClientWrapper)) {
      target = ((ClientWrapper)client).unwrap();
    } else {
      target = client;
    }
    try
    {
      // doExecute declares no RemoteException; this keeps the catch clauses below valid
      if (false) {
        throw (DeadObjectException) null;
      }
      doExecute((A) target);
      return;
    }
    catch (DeadObjectException e)
    {
      onRemoteException(e);
      // A dead connection fails the result and is also rethrown so the caller sees it. Other
      // remote errors only fail the result.
      throw e;
    }
    catch (RemoteException e)
    {
      onRemoteException(e);
      return;
    }
  }
  
  public void onResultReceived(R result) {}
  
  public final Api<?> getApi()
  {
    return this.api;
  }
  
  public final Api.ClientKey<A> getClientKey()
  {
    return this.clientKey;
  }
}
