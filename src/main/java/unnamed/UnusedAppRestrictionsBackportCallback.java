/*
 * Binder interface for an unused-app-restrictions backport callback. Stub.asInterface turns a
 * binder into this interface: null stays null, a local object from the same process that already
 * implements it is returned directly, and any other binder is wrapped in Proxy.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface UnusedAppRestrictionsBackportCallback extends IInterface {
  abstract class Stub extends Binder implements UnusedAppRestrictionsBackportCallback {
    public static UnusedAppRestrictionsBackportCallback asInterface(IBinder binder) {
      if (binder == null)
        return null;
      IInterface iInterface = binder.queryLocalInterface("androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportCallback");
      if (iInterface != null && iInterface instanceof UnusedAppRestrictionsBackportCallback)
        return (UnusedAppRestrictionsBackportCallback)iInterface;
      return new Proxy(binder);
    }

    /**
     * Holds the remote binder and returns it from asBinder.
     */
    public static class Proxy implements UnusedAppRestrictionsBackportCallback {
      public IBinder binder;
      
      public Proxy(IBinder remote) { this.binder = remote; }
      
      @Override
      public IBinder asBinder() { return this.binder; }
    }
  }
}
