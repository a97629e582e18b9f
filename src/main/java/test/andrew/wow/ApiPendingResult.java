/*
 * Runs one call against a Play services client and also holds the result that call produces. A
 * caller hands the client to executeWithClient, which unwraps a SimpleClientAdapter and passes the
 * inner client to the subclass's doExecute. A RemoteException thrown there becomes a failed result
 * with INTERNAL_ERROR status, and a DeadObjectException is then rethrown to the caller as well.
 * setFailedResult builds the failure with createFailedResult, stores it with setResult, then calls
 * the onResultReceived hook.
 */
package test.andrew.wow;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.SimpleClientAdapter;

public abstract class ApiPendingResult<R extends Result, A extends Api.AnyClient>
  extends BasePendingResult<R>
  implements BaseImplementation.ResultHolder<R>
{
  public final Api<?> api;
  public final Api.AnyClientKey<A> clientKey;
  
  /**
   * Leaves both api and clientKey null, so getApi and getClientKey return null for results built
   * this way.
   */
  public ApiPendingResult(BasePendingResult.CallbackHandler<R> handler)
  {
    super(handler);
    this.clientKey = null;
    this.api = null;
  }
  
  @Deprecated
  public ApiPendingResult(Api.AnyClientKey<A> key, GoogleApiClient client)
  {
    super(Preconditions.checkNotNull(client, "GoogleApiClient must not be null"));
    this.clientKey = Preconditions.checkNotNull(key);
    this.api = null;
  }
  
  public ApiPendingResult(Api<?> api, GoogleApiClient client)
  {
    super(Preconditions.checkNotNull(client, "GoogleApiClient must not be null"));
    Preconditions.checkNotNull(api, "Api must not be null");
    // Unchecked cast: the key's client type must really be A, or doExecute later fails with a
    // ClassCastException.
    this.clientKey = (Api.AnyClientKey<A>) api.getClientKey();
    this.api = api;
  }
  
  private void onRemoteException(RemoteException exception)
  {
    setFailedResult(new Status(CommonStatusCodes.INTERNAL_ERROR, exception.getLocalizedMessage(), null));
  }
  
  @Override
  public final void setFailedResult(Status status)
  {
    // A success status is rejected with IllegalArgumentException, because a failed result must
    // carry an error status.
    Preconditions.checkArgument(!status.isSuccess(), "Failed result must not be success");
    R result = createFailedResult(status);
    setResult(result);
    // Runs after setResult, so the hook sees a result that has already been delivered.
    onResultReceived(result);
  }
  
  public abstract void doExecute(A client);
  
  public final void executeWithClient(A client)
    throws DeadObjectException
  {
    Api.AnyClient target;
    // A SimpleClientAdapter is unwrapped so doExecute receives the inner client.
    if (client instanceof SimpleClientAdapter) {
      target = ((SimpleClientAdapter<?>)client).getClient();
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
      // DeadObjectException extends RemoteException, so this clause must come first. The result is
      // failed before rethrowing, so waiters are released even though the caller also gets the
      // exception.
      onRemoteException(e);
      throw e;
    }
    catch (RemoteException e)
    {
      // Any other RemoteException is absorbed here, and the failed result is the only sign of it.
      onRemoteException(e);
      return;
    }
  }
  
  /**
   * Does nothing by default; subclasses override it to react after a failed result is set.
   */
  public void onResultReceived(R result) {}
  
  public final Api<?> getApi()
  {
    return this.api;
  }
  
  public final Api.AnyClientKey<A> getClientKey()
  {
    return this.clientKey;
  }
}
