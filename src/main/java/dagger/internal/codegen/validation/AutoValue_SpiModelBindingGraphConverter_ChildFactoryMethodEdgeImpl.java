/*
 * Pairs a DaggerExecutableElement with a BindingGraph.ChildFactoryMethodEdge passed to the
 * constructor and gives the pair value equality. a() and e() return the stored values, and equals
 * and hashCode use both fields in the same order.
 */
package dagger.internal.codegen.validation;

import dagger.internal.codegen.model.BindingGraph;
import dagger.spi.model.DaggerExecutableElement;

final class AutoValue_SpiModelBindingGraphConverter_ChildFactoryMethodEdgeImpl extends SpiModelBindingGraphConverter.ChildFactoryMethodEdgeImpl {

  private DaggerExecutableElement a;

  private BindingGraph.ChildFactoryMethodEdge b;

  /**
   * Stores both arguments as given; nulls are not rejected here and would fail only when equals or
   * hashCode dereferences the field.
   */
  AutoValue_SpiModelBindingGraphConverter_ChildFactoryMethodEdgeImpl(
      DaggerExecutableElement a,
      BindingGraph.ChildFactoryMethodEdge b) {
    this.a = a;
    this.b = b;
  }

  @Override
  public DaggerExecutableElement a() {
    return a;
  }

  @Override
  BindingGraph.ChildFactoryMethodEdge e() {
    return b;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SpiModelBindingGraphConverter.ChildFactoryMethodEdgeImpl) {
      SpiModelBindingGraphConverter.ChildFactoryMethodEdgeImpl that = (SpiModelBindingGraphConverter.ChildFactoryMethodEdgeImpl) o;
      // Any SpiModelBindingGraphConverter.ChildFactoryMethodEdgeImpl qualifies; the element
      // comparison uses DaggerExecutableElement's own equals.
      return this.a.equals(that.a())
          && this.b.equals(that.e());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Computes ((1000003 ^ a.hashCode()) * 1000003) ^ b.hashCode(), with overflow wrapping; the
    // field order is part of the result.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= a.hashCode();
    h$ *= 1000003;
    h$ ^= b.hashCode();
    return h$;
  }

}
