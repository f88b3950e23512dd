/*
 * Pairs an ExecutableElement with a BindingGraph.ChildFactoryMethodEdge, both taken by the
 * constructor, and gives the pair value equality. The accessors return the stored values, and
 * equals and hashCode both use the two fields in the same order.
 */
package dagger.internal.codegen.validation;

import dagger.internal.codegen.model.BindingGraph;

import javax.lang.model.element.ExecutableElement;

final class AutoValue_ModelBindingGraphConverter_ChildFactoryMethodEdgeImpl extends ModelBindingGraphConverter.ChildFactoryMethodEdgeImpl {

  private ExecutableElement a;

  private BindingGraph.ChildFactoryMethodEdge b;

  /**
   * Both arguments are stored as given without null checks, so a null would surface only later,
   * when equals or hashCode dereferences the field.
   */
  AutoValue_ModelBindingGraphConverter_ChildFactoryMethodEdgeImpl(
      ExecutableElement a,
      BindingGraph.ChildFactoryMethodEdge b) {
    this.a = a;
    this.b = b;
  }

  @Override
  public ExecutableElement a() {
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
    if (o instanceof ModelBindingGraphConverter.ChildFactoryMethodEdgeImpl) {
      ModelBindingGraphConverter.ChildFactoryMethodEdgeImpl that = (ModelBindingGraphConverter.ChildFactoryMethodEdgeImpl) o;
      return this.a.equals(that.a())
          && this.b.equals(that.e());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // For two fields the result is ((1000003 ^ a.hashCode()) * 1000003) ^ b.hashCode(), in
    // wrapping int arithmetic; swapping the order would change the value.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= a.hashCode();
    h$ *= 1000003;
    h$ ^= b.hashCode();
    return h$;
  }

}
