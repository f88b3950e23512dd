/*
 * Wraps one XExecutableElement, with equality and hashing delegated to it. Two wrappers therefore
 * match exactly when their executable elements are equal.
 */
package dagger.internal.codegen.validation;

import dagger.spi.shaded.androidx.room.compiler.processing.XExecutableElement;

final class AutoValue_SpiModelBindingGraphConverter_DaggerExecutableElementImpl extends SpiModelBindingGraphConverter.DaggerExecutableElementImpl {

  private XExecutableElement a;

  @Override
  XExecutableElement a() {
    return a;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SpiModelBindingGraphConverter.DaggerExecutableElementImpl) {
      SpiModelBindingGraphConverter.DaggerExecutableElementImpl that = (SpiModelBindingGraphConverter.DaggerExecutableElementImpl) o;
      // The other object may be any SpiModelBindingGraphConverter.DaggerExecutableElementImpl; its
      // element comes from a(), and XExecutableElement.equals decides.
      return this.a.equals(that.a());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // With one field the hash is 1000003 ^ a.hashCode(), so equal elements yield equal wrapper
    // hashes.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= a.hashCode();
    return h$;
  }

}
