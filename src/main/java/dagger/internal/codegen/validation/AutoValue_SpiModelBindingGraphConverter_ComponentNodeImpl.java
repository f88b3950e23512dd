/*
 * Holds a component node's dagger.spi.model ComponentPath, two flags, two ImmutableSets and a
 * BindingGraph.ComponentNode, and compares nodes by all six. Each accessor returns its field
 * unchanged. equals and hashCode visit the fields in the same order, so equal nodes hash alike.
 */
package dagger.internal.codegen.validation;

import com.google.common.collect.ImmutableSet;

import dagger.internal.codegen.model.BindingGraph;
import dagger.spi.model.ComponentPath;

final class AutoValue_SpiModelBindingGraphConverter_ComponentNodeImpl extends SpiModelBindingGraphConverter.ComponentNodeImpl {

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
    if (o instanceof SpiModelBindingGraphConverter.ComponentNodeImpl) {
      SpiModelBindingGraphConverter.ComponentNodeImpl that = (SpiModelBindingGraphConverter.ComponentNodeImpl) o;
      // The other node is read through a(), m(), k(), h(), i() and n(), so any
      // SpiModelBindingGraphConverter.ComponentNodeImpl can match. Flags use == and the sets use
      // order-insensitive equality.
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
    // For each field the running value is multiplied by 1000003 and XORed with that field's hash.
    // True flags add 1231 and false flags add 1237.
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
