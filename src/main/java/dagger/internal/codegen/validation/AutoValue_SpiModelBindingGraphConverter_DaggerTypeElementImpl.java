/*
 * Wraps one XTypeElement, exposed through d(), and makes the wrapper's equality and hash follow
 * that element's equals and hashCode.
 */
package dagger.internal.codegen.validation;

import dagger.spi.shaded.androidx.room.compiler.processing.XTypeElement;

final class AutoValue_SpiModelBindingGraphConverter_DaggerTypeElementImpl extends SpiModelBindingGraphConverter.DaggerTypeElementImpl {

  private XTypeElement a;

  @Override
  XTypeElement d() {
    return a;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SpiModelBindingGraphConverter.DaggerTypeElementImpl) {
      SpiModelBindingGraphConverter.DaggerTypeElementImpl that = (SpiModelBindingGraphConverter.DaggerTypeElementImpl) o;
      // Any SpiModelBindingGraphConverter.DaggerTypeElementImpl qualifies, with its element read
      // through d() rather than a field.
      return this.a.equals(that.d());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // The hash is 1000003 ^ a.hashCode(); for an element hash of 3 this gives 1000000.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= a.hashCode();
    return h$;
  }

}
