/*
 * Wraps a single Equivalence.Wrapper so that type equality and hashing follow the wrapper's
 * Equivalence instead of plain reference identity.
 */
package dagger.internal.codegen.validation;

import com.google.common.base.Equivalence;

final class AutoValue_SpiModelBindingGraphConverter_DaggerTypeImpl extends SpiModelBindingGraphConverter.DaggerTypeImpl {

  private Equivalence.Wrapper a;

  @Override
  Equivalence.Wrapper a() {
    return a;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SpiModelBindingGraphConverter.DaggerTypeImpl) {
      SpiModelBindingGraphConverter.DaggerTypeImpl that = (SpiModelBindingGraphConverter.DaggerTypeImpl) o;
      // Equality is Equivalence.Wrapper.equals, which requires equal equivalences and equivalent
      // wrapped references.
      return this.a.equals(that.a());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // For the single field the result is 1000003 XOR the wrapper's hash.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= a.hashCode();
    return h$;
  }

}
