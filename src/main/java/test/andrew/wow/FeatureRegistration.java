/*
 * Holds what a Google Play services client needs to register a listener: a ListenerHolder, an
 * optional Feature array and an optional flag. The registration itself is left to each subclass's
 * execute, which receives the client and a TaskCompletionSource for a Void task.
 */
package test.andrew.wow;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.tasks.TaskCompletionSource;

public abstract class FeatureRegistration<A extends Api.AnyClient, L> {
   public final ListenerHolder<L> listenerHolder;
   public final Feature[] features;
   public final boolean optional;

   /**
    * Leaves features null and optional false, so getFeatures returns null for registrations built
    * this way.
    */
   public FeatureRegistration(ListenerHolder<L> listenerHolder) {
      this.listenerHolder = listenerHolder;
      this.features = null;
      this.optional = false;
   }

   public FeatureRegistration(
       ListenerHolder<L> listenerHolder, Feature[] features, boolean optional) {
      this.listenerHolder = listenerHolder;
      this.features = features;
      this.optional = optional;
   }

   public abstract void execute(A baseApi, TaskCompletionSource<Void> completionSource);

   /**
    * Clears the shared holder, so getListenerKey afterwards reflects whatever the holder reports
    * once cleared.
    */
   public void releaseListener() {
      this.listenerHolder.clear();
   }

   public ListenerHolder.ListenerKey<L> getListenerKey() {
      return this.listenerHolder.getListenerKey();
   }

   public Feature[] getFeatures() {
      return this.features;
   }

   public final boolean isOptional() {
      return this.optional;
   }
}
