/*
 * Adds a lazily computed, cached hash code and a hash-first equality test on top of its
 * superclass, which supplies the compared state. The first hashCode call fills the cache, and
 * equals uses it to rule out most unequal objects cheaply.
 */
package dagger.internal.codegen.validation;

final class AutoValue_SpiModelBindingGraphConverter_MissingBindingImpl extends $AutoValue_SpiModelBindingGraphConverter_MissingBindingImpl {

  private transient volatile boolean e;

  private transient volatile int d;

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof AutoValue_SpiModelBindingGraphConverter_MissingBindingImpl)) {
      return false;
    }
    AutoValue_SpiModelBindingGraphConverter_MissingBindingImpl that = (AutoValue_SpiModelBindingGraphConverter_MissingBindingImpl) o;
    // Equal cached hashes do not prove equality, so super.equals still decides. The instanceof
    // check names this final class, so no other superclass subtype compares equal.
    return this.hashCode() == that.hashCode()
        && super.equals(o);
  }

  // Computes the superclass hash code once and caches it.
  @Override
  public int hashCode() {
    // The flag is volatile and rechecked under the lock, so only one thread stores the hash. d is
    // written before e, so a thread that sees e true reads the stored value. Transient fields
    // reset on deserialization, forcing a recompute.
    if (!e) {
      synchronized (this) {
        if (!e) {
          d = super.hashCode();
          e = true;
        }
      }
    }
    return d;
  }

}
