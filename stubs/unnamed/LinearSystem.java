// Stand-in for a layout-solver type that the carried file GuidelineRun uses. The served solver
// (constraintlayout-core) keeps these members package-private, so a class outside its package
// cannot extend or read them.
package unnamed;

public interface LinearSystem {
}
