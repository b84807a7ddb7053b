// Stand-in for a library-internal type that the carried file UnusedAppRestrictionsResultCallback uses and no served package holds.
package unnamed;

public class ResultHolder {
    public Boolean result;

    public static ResultHolder getResultTarget(ResultHolder owner) {
        return owner;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
