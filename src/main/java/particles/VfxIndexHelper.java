/*
 * A linear search over the server effects, matching by title.
 */
package particles;

import com.privolor.livewallpaper.data.VfxServerEffect;

import java.util.List;

public final class VfxIndexHelper {
    private VfxIndexHelper() {}

    /** The position of the effect with this title in the list, or 0 (no effect) when absent. */
    public static int indexOf(List<VfxServerEffect> effects, String title) {
        // The first match wins when titles repeat. title must not be null, because equals is
        // called on it.
        for (int i = 0; i < effects.size(); i++) {
            if (title.equals(effects.get(i).getTitle())) {
                return i;
            }
        }
        return 0;
    }
}
