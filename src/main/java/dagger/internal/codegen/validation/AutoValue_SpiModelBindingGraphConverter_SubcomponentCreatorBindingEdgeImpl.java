/*
 * Pairs an ImmutableSet with a BindingGraph.SubcomponentCreatorBindingEdge taken by the
 * constructor and gives the pair value equality. d() and e() return the stored values, and equals
 * and hashCode use both fields in the same order.
 */
package dagger.internal.codegen.validation;

import com.google.common.collect.ImmutableSet;

import dagger.internal.codegen.model.BindingGraph;

final class AutoValue_SpiModelBindingGraphConverter_SubcomponentCreatorBindingEdgeImpl extends SpiModelBindingGraphConverter.SubcomponentCreatorBindingEdgeImpl {

  private ImmutableSet a;

  private BindingGraph.SubcomponentCreatorBindingEdge b;

  /**
   * Both arguments are stored as given, with no null checks or defensive copying.
   */
  AutoValue_SpiModelBindingGraphConverter_SubcomponentCreatorBindingEdgeImpl(
      ImmutableSet a,
      BindingGraph.SubcomponentCreatorBindingEdge b) {
    this.a = a;
    this.b = b;
  }

  @Override
  public ImmutableSet d() {
    return a;
  }

  @Override
  BindingGraph.SubcomponentCreatorBindingEdge e() {
    return b;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SpiModelBindingGraphConverter.SubcomponentCreatorBindingEdgeImpl) {
      SpiModelBindingGraphConverter.SubcomponentCreatorBindingEdgeImpl that = (SpiModelBindingGraphConverter.SubcomponentCreatorBindingEdgeImpl) o;
      // Any SpiModelBindingGraphConverter.SubcomponentCreatorBindingEdgeImpl qualifies. The sets
      // compare with order-insensitive ImmutableSet equality.
      return this.a.equals(that.d())
          && this.b.equals(that.e());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Computes ((1000003 ^ a.hashCode()) * 1000003) ^ b.hashCode(), with int overflow wrapping.
    // Since set hashes sum element hashes, element order does not affect the result.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= a.hashCode();
    h$ *= 1000003;
    h$ ^= b.hashCode();
    return h$;
  }

}
