// Stand-in for a layout-solver type that the carried file GuidelineRun uses and no served package holds.
package unnamed;

public interface x6 {
}
