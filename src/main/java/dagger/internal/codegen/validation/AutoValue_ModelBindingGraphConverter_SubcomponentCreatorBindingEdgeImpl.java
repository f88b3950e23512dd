/*
 * Pairs an ImmutableSet with a BindingGraph.SubcomponentCreatorBindingEdge from the constructor
 * and compares edges by both. d() and e() return the stored values. equals and hashCode use the
 * two fields in the same order.
 */
package dagger.internal.codegen.validation;

import com.google.common.collect.ImmutableSet;

import dagger.internal.codegen.model.BindingGraph;

final class AutoValue_ModelBindingGraphConverter_SubcomponentCreatorBindingEdgeImpl extends ModelBindingGraphConverter.SubcomponentCreatorBindingEdgeImpl {

  private ImmutableSet a;

  private BindingGraph.SubcomponentCreatorBindingEdge b;

  /**
   * Stores both arguments as given, without null checks or copying.
   */
  AutoValue_ModelBindingGraphConverter_SubcomponentCreatorBindingEdgeImpl(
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
    if (o instanceof ModelBindingGraphConverter.SubcomponentCreatorBindingEdgeImpl) {
      ModelBindingGraphConverter.SubcomponentCreatorBindingEdgeImpl that = (ModelBindingGraphConverter.SubcomponentCreatorBindingEdgeImpl) o;
      // Accepts any ModelBindingGraphConverter.SubcomponentCreatorBindingEdgeImpl and reads it
      // through d() and e(). The set comparison is ImmutableSet equality, which ignores iteration
      // order.
      return this.a.equals(that.d())
          && this.b.equals(that.e());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // The result is ((1000003 ^ a.hashCode()) * 1000003) ^ b.hashCode() in wrapping int
    // arithmetic. Set hashing sums element hashes, so the same elements in any order give the same
    // value.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= a.hashCode();
    h$ *= 1000003;
    h$ ^= b.hashCode();
    return h$;
  }

}
