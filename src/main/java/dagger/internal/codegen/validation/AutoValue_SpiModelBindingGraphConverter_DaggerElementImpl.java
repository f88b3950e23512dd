/*
 * Wraps one XElement and gives the wrapper the element's own equality, so two wrappers are equal
 * exactly when their elements are.
 */
package dagger.internal.codegen.validation;

import dagger.spi.shaded.androidx.room.compiler.processing.XElement;

final class AutoValue_SpiModelBindingGraphConverter_DaggerElementImpl extends SpiModelBindingGraphConverter.DaggerElementImpl {

  private XElement a;

  @Override
  XElement a() {
    return a;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SpiModelBindingGraphConverter.DaggerElementImpl) {
      SpiModelBindingGraphConverter.DaggerElementImpl that = (SpiModelBindingGraphConverter.DaggerElementImpl) o;
      // Any SpiModelBindingGraphConverter.DaggerElementImpl qualifies, with its element read
      // through a().
      return this.a.equals(that.a());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // The hash is 1000003 XOR the element's hash; for an element hash of 1 this gives 1000002.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= a.hashCode();
    return h$;
  }

}
