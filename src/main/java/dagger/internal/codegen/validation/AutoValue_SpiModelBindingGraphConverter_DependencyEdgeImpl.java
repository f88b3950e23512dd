/*
 * Bundles a dagger.spi.model DependencyRequest, a boolean and a BindingGraph.DependencyEdge taken
 * by the constructor, and compares edges by all three. b(), c() and e() return the stored values,
 * and equals and hashCode walk the fields in constructor order.
 */
package dagger.internal.codegen.validation;

import dagger.internal.codegen.model.BindingGraph;
import dagger.spi.model.DependencyRequest;

final class AutoValue_SpiModelBindingGraphConverter_DependencyEdgeImpl extends SpiModelBindingGraphConverter.DependencyEdgeImpl {

  private DependencyRequest a;

  private boolean b;

  private BindingGraph.DependencyEdge c;

  /**
   * Arguments are stored unchecked; a null reference argument fails only when equals or hashCode
   * later dereferences it.
   */
  AutoValue_SpiModelBindingGraphConverter_DependencyEdgeImpl(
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
    if (o instanceof SpiModelBindingGraphConverter.DependencyEdgeImpl) {
      SpiModelBindingGraphConverter.DependencyEdgeImpl that = (SpiModelBindingGraphConverter.DependencyEdgeImpl) o;
      // Any SpiModelBindingGraphConverter.DependencyEdgeImpl qualifies and is read through its
      // accessors. The flag compares with ==, and a mismatch in the request skips the later
      // checks.
      return this.a.equals(that.b())
          && this.b == that.c()
          && this.c.equals(that.e());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // The final value is ((((1000003 ^ a.hashCode()) * 1000003) ^ flag) * 1000003) ^ c.hashCode(),
    // with flag equal to 1231 for true and 1237 for false.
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
