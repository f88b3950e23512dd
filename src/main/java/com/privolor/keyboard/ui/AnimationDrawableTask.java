package com.privolor.keyboard.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * Asynchronous task that loads an animation drawable in the background, then sets it on the image view and starts it
 */
class AnimationDrawableTask extends AsyncTask<Void, Void, AnimationDrawable> {
    Context context;
    AnimationDrawableHelper.AnimationProperties properties;
    ImageView imageView;
    boolean loop;

    @Override
    protected AnimationDrawable doInBackground(Void... strings) {
        // Runs off the main thread; the fields must be set before execute() since nothing here
        // assigns them.
        AnimationDrawable drawable = AnimationDrawableHelper.createAnimationDrawable(null, context, properties);
        return drawable;
    }

    @Override
    protected void onPostExecute(AnimationDrawable drawable) {
        // A null result leaves the image view untouched.
        if (drawable != null) {
            // Looping is the inverse of one-shot, so loop=false plays the frames once and stops on
            // the last.
            drawable.setOneShot(!loop);
            imageView.setImageDrawable(drawable);
            drawable.start();
        }
    }
}
