/*
 * Each subscription builds one Picasso request and bridges its callbacks to the emitter. A loaded
 * bitmap becomes onSuccess, a failure becomes tryOnError, and disposing the Single cancels the
 * request for that target. It is configured through Builder, where source takes priority over
 * drawable.
 */
package kd;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

/**
 * Loads a thumbnail with Picasso, from an address or a drawable resource, as the source of a
 * Single: it emits the bitmap, or fails with the load's error. Subscribe on the main thread, where
 * Picasso delivers into its target; the request keeps the target, which Picasso holds weakly.
 */
public class ThumbnailRequest implements SingleOnSubscribe<Bitmap> {
    private final Picasso picasso;
    private final String source;
    private final int drawable;
    /**
     * Replaced on each subscribe, so subscribing twice to one instance keeps only the newer target
     * in this field.
     */
    private Target target;

    private ThumbnailRequest(Builder builder) {
        this.picasso = builder.picasso;
        this.source = builder.source;
        this.drawable = builder.drawable;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void subscribe(SingleEmitter<Bitmap> emitter) {
        RequestCreator request = source != null ? picasso.load(source) : picasso.load(drawable);
        target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                emitter.onSuccess(bitmap);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                // Unlike onError, tryOnError does not pass the error to the global handler when
                // the Single is already disposed.
                emitter.tryOnError(e);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // Registered before into because Picasso can deliver a memory-cached bitmap synchronously
        // inside into.
        emitter.setCancellable(() -> picasso.cancelRequest(target));
        request.into(target);
    }

    public static class Builder {
        private Picasso picasso;
        private String source;
        private int drawable;

        public Builder picasso(Picasso picasso) {
            this.picasso = picasso;
            return this;
        }

        public Builder source(String source) {
            this.source = source;
            return this;
        }

        public Builder drawable(int drawable) {
            this.drawable = drawable;
            return this;
        }

        public ThumbnailRequest build() {
            return new ThumbnailRequest(this);
        }
    }
}
