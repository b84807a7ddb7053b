/*
 * FutureCallback that reports the outcome to its owner's result target: true on success and false
 * on failure, ignoring the result value and throwable.
 */
package unnamed;

import com.google.common.util.concurrent.FutureCallback;

public final class UnusedAppRestrictionsResultCallback implements FutureCallback {
  public final ResultHolder owner;
  
  public UnusedAppRestrictionsResultCallback(ResultHolder owner) { this.owner = owner; }
  
  @Override
  public final void onSuccess(Object result) { ResultHolder.getResultTarget(this.owner).setResult(true); }
  
  @Override
  public final void onFailure(Throwable throwable) { ResultHolder.getResultTarget(this.owner).setResult(false); }
}
