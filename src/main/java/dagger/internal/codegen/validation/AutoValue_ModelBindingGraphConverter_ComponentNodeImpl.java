/*
 * Holds a component node's path, two flags, two sets and a BindingGraph.ComponentNode, and
 * compares nodes by all six values. Each accessor returns one field unchanged. equals and hashCode
 * visit the fields in the same order, keeping equal nodes hashed alike.
 */
package dagger.internal.codegen.validation;

import com.google.common.collect.ImmutableSet;

import dagger.internal.codegen.model.BindingGraph;
import dagger.model.ComponentPath;

final class AutoValue_ModelBindingGraphConverter_ComponentNodeImpl extends ModelBindingGraphConverter.ComponentNodeImpl {

  private ComponentPath a;

  private boolean b;

  private boolean c;

  private ImmutableSet d;

  private ImmutableSet e;

  private BindingGraph.ComponentNode f;

  @Override
  public ComponentPath a() {
    return a;
  }

  @Override
  public boolean m() {
    return b;
  }

  @Override
  public boolean k() {
    return c;
  }

  @Override
  public ImmutableSet h() {
    return d;
  }

  @Override
  public ImmutableSet i() {
    return e;
  }

  @Override
  BindingGraph.ComponentNode n() {
    return f;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ModelBindingGraphConverter.ComponentNodeImpl) {
      ModelBindingGraphConverter.ComponentNodeImpl that = (ModelBindingGraphConverter.ComponentNodeImpl) o;
      // Any ModelBindingGraphConverter.ComponentNodeImpl qualifies and is read through its
      // accessors. The flags compare with == and the sets with equals, so set equality ignores
      // element order.
      return this.a.equals(that.a())
          && this.b == that.m()
          && this.c == that.k()
          && this.d.equals(that.h())
          && this.e.equals(that.i())
          && this.f.equals(that.n());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // The hash starts at 1 and, per field, multiplies by 1000003 and XORs in that field's hash,
    // with overflow wrapping. The two flags add 1231 when true and 1237 when false.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= a.hashCode();
    h$ *= 1000003;
    h$ ^= b ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= c ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= d.hashCode();
    h$ *= 1000003;
    h$ ^= e.hashCode();
    h$ *= 1000003;
    h$ ^= f.hashCode();
    return h$;
  }

}
