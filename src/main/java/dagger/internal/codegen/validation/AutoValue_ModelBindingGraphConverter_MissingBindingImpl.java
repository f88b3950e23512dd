/*
 * Adds a cached hash code and a hash-first equality test on top of its superclass, whose fields
 * and comparisons are inherited. hashCode fills the cache on first use, and equals relies on it to
 * reject unequal objects early.
 */
package dagger.internal.codegen.validation;

final class AutoValue_ModelBindingGraphConverter_MissingBindingImpl extends $AutoValue_ModelBindingGraphConverter_MissingBindingImpl {

  private transient volatile boolean e;

  private transient volatile int d;

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof AutoValue_ModelBindingGraphConverter_MissingBindingImpl)) {
      return false;
    }
    AutoValue_ModelBindingGraphConverter_MissingBindingImpl that = (AutoValue_ModelBindingGraphConverter_MissingBindingImpl) o;
    // Equal cached hashes are necessary but not sufficient, so super.equals still decides. Because
    // instanceof names this final class, objects of other superclass subtypes never compare equal
    // here.
    return this.hashCode() == that.hashCode()
        && super.equals(o);
  }

  // Computes the superclass hash code once and caches it.
  @Override
  public int hashCode() {
    // The volatile flag is rechecked under the lock so that only one thread stores the hash. d is
    // written before e, so a reader seeing e true also sees d. Both fields are transient, so a
    // deserialized copy recomputes.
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
