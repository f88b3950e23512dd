/*
 * Bundles a DependencyRequest, a boolean and a BindingGraph.DependencyEdge passed to the
 * constructor, and compares edges by all three. The accessors return the stored values. equals and
 * hashCode walk the fields in constructor order.
 */
package dagger.internal.codegen.validation;

import dagger.internal.codegen.model.BindingGraph;
import dagger.model.DependencyRequest;

final class AutoValue_ModelBindingGraphConverter_DependencyEdgeImpl extends ModelBindingGraphConverter.DependencyEdgeImpl {

  private DependencyRequest a;

  private boolean b;

  private BindingGraph.DependencyEdge c;

  /**
   * Arguments are stored as given; a null reference argument would only fail later, when equals or
   * hashCode dereferences it.
   */
  AutoValue_ModelBindingGraphConverter_DependencyEdgeImpl(
      DependencyRequest a,
      boolean b,
      BindingGraph.DependencyEdge c) {
    this.a = a;
    this.b = b;
    this.c = c;
  }

  @Override
  public DependencyRequest b() {
    return a;
  }

  @Override
  public boolean c() {
    return b;
  }

  @Override
  BindingGraph.DependencyEdge e() {
    return c;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ModelBindingGraphConverter.DependencyEdgeImpl) {
      ModelBindingGraphConverter.DependencyEdgeImpl that = (ModelBindingGraphConverter.DependencyEdgeImpl) o;
      // Accepts any ModelBindingGraphConverter.DependencyEdgeImpl and reads it through b(), c()
      // and e(); the boolean is compared with ==.
      return this.a.equals(that.b())
          && this.b == that.c()
          && this.c.equals(that.e());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // The result is ((((1000003 ^ a.hashCode()) * 1000003) ^ flag) * 1000003) ^ c.hashCode(),
    // where flag is 1231 for true and 1237 for false.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= a.hashCode();
    h$ *= 1000003;
    h$ ^= b ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= c.hashCode();
    return h$;
  }

}
