/*
 * Wraps a single Equivalence.Wrapper and makes equality and hashing follow it, so the wrapper's
 * Equivalence decides when two annotations are the same.
 */
package dagger.internal.codegen.validation;

import com.google.common.base.Equivalence;

final class AutoValue_SpiModelBindingGraphConverter_DaggerAnnotationImpl extends SpiModelBindingGraphConverter.DaggerAnnotationImpl {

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
    if (o instanceof SpiModelBindingGraphConverter.DaggerAnnotationImpl) {
      SpiModelBindingGraphConverter.DaggerAnnotationImpl that = (SpiModelBindingGraphConverter.DaggerAnnotationImpl) o;
      // Delegates to Equivalence.Wrapper.equals, which holds only when both wrappers use equal
      // equivalences that judge their references equivalent.
      return this.a.equals(that.a());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // With one field the result is 1000003 ^ a.hashCode(); for example, a wrapper hash of 0 gives
    // 1000003.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= a.hashCode();
    return h$;
  }

}
