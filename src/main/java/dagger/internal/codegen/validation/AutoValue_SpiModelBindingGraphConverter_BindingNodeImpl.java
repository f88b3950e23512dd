/*
 * Holds the eleven values a binding node reports through the dagger.spi.model types Key,
 * ComponentPath and BindingKind, together with a Binding, and defines value equality over them.
 * Each accessor returns one private field unchanged. equals and hashCode read the fields in the
 * same order, so equal nodes share a hash.
 */
package dagger.internal.codegen.validation;

import com.google.common.collect.ImmutableSet;

import dagger.internal.codegen.model.Binding;
import dagger.spi.model.BindingKind;
import dagger.spi.model.ComponentPath;
import dagger.spi.model.Key;

import java.util.Optional;

final class AutoValue_SpiModelBindingGraphConverter_BindingNodeImpl extends SpiModelBindingGraphConverter.BindingNodeImpl {

  private Key a;

  private ComponentPath b;

  private ImmutableSet c;

  private boolean f;

  private boolean h;

  private boolean i;

  private BindingKind j;

  private Binding k;

  @Override
  public Key key() {
    return a;
  }

  @Override
  public ComponentPath a() {
    return b;
  }

  @Override
  public ImmutableSet d() {
    return c;
  }

  private Optional d;

  @Override
  public Optional g() {
    return d;
  }

  private Optional e;

  @Override
  public Optional f() {
    return e;
  }

  @Override
  public boolean e() {
    return f;
  }

  private Optional g;

  @Override
  public Optional l() {
    return g;
  }

  @Override
  public boolean b() {
    return h;
  }

  @Override
  public boolean j() {
    return i;
  }

  @Override
  public BindingKind c() {
    return j;
  }

  @Override
  Binding n() {
    return k;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any SpiModelBindingGraphConverter.BindingNodeImpl is accepted and read through its accessors
    // rather than its fields, so two implementations returning the same values compare equal.
    if (o instanceof SpiModelBindingGraphConverter.BindingNodeImpl) {
      SpiModelBindingGraphConverter.BindingNodeImpl that = (SpiModelBindingGraphConverter.BindingNodeImpl) o;
      // Reference fields use equals and the three booleans use ==. Evaluation stops at the first
      // differing field.
      return this.a.equals(that.key())
          && this.b.equals(that.a())
          && this.c.equals(that.d())
          && this.d.equals(that.g())
          && this.e.equals(that.f())
          && this.f == that.e()
          && this.g.equals(that.l())
          && this.h == that.b()
          && this.i == that.j()
          && this.j.equals(that.c())
          && this.k.equals(that.n());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starting from 1, each field multiplies the value by 1000003 and XORs in its hash, with
    // overflow wrapping; after the first field the value is 1000003 ^ a.hashCode(). Booleans add
    // 1231 or 1237, matching Boolean.hashCode.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= a.hashCode();
    h$ *= 1000003;
    h$ ^= b.hashCode();
    h$ *= 1000003;
    h$ ^= c.hashCode();
    h$ *= 1000003;
    h$ ^= d.hashCode();
    h$ *= 1000003;
    h$ ^= e.hashCode();
    h$ *= 1000003;
    h$ ^= f ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= g.hashCode();
    h$ *= 1000003;
    h$ ^= h ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= i ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= j.hashCode();
    h$ *= 1000003;
    h$ ^= k.hashCode();
    return h$;
  }

}
