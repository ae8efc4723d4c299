/*
 * Wraps ViewCompat.animate to rotate a view. of(view).animate() makes a RotationBuilder, whose
 * constructor takes the view's ViewPropertyAnimatorCompat and attaches a listener; rotateTo then
 * sets the target angle. The listener holds the builder weakly and forwards start and end to
 * optional callbacks, which are also held weakly. A call is dropped when any of these references
 * is null or cleared.
 */
package com.xf.grid.screen.ui.lib;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.ViewPropertyAnimatorUpdateListener;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * 用于View中的旋转动画
 */
public class RotationAnimator {

    View view;

    public RotationAnimator(View view) {
        this.view = view;
    }

    /**
     * Each call makes a new wrapper that keeps only the view.
     */
    public static RotationAnimator of(View view) {
        return new RotationAnimator(view);
    }

    public RotationBuilder animate() {
        return new RotationBuilder(this);
    }

    /**
     * These interfaces have no access modifier, so only classes in this package can implement
     * them.
     */
    public static class AnimationCallbacks {

        interface EndListener {
            void onEnd();
        }

        interface StartListener {
            void onStart();
        }

        interface UpdateListener {
            void onUpdate();
        }
    }

    public static class RotationBuilder {

        final ViewPropertyAnimatorCompat animator;

        final RotationAnimator owner;

        RotationBuilder(RotationAnimator owner) {
            animator = ViewCompat.animate(owner.view);
            this.owner = owner;
            // The listener is attached before rotateTo, so it is in place for the animation that
            // rotateTo starts.
            animator.setListener(new RotationAnimatorListener(this));
        }

        WeakReference<AnimationCallbacks.StartListener> startListener;

        WeakReference<AnimationCallbacks.EndListener> endListener;

        WeakReference<AnimationCallbacks.UpdateListener> updateListener;

        /**
         * Sets an absolute angle in degrees, not an offset. The animator starts the animation on
         * its own.
         */
        public RotationBuilder rotateTo(float to) {
            animator.rotation(to);
            return this;
        }
    }

    static class RotationAnimatorListener implements ViewPropertyAnimatorListener {

        /**
         * A weak reference keeps the animator's listener from holding the builder alive. Once the
         * builder is collected, callbacks are ignored.
         */
        WeakReference<RotationBuilder> builderRef;

        public RotationAnimatorListener(RotationBuilder builder) {
            builderRef = new WeakReference<>(builder);
        }

        @Override
        public void onAnimationStart(View view) {
            RotationBuilder builder = builderRef.get();
            if (builder == null) {
                return;
            }
            if (builder.startListener == null) {
                return;
            }
            AnimationCallbacks.StartListener l = builder.startListener.get();
            if (l == null) {
                return;
            }
            l.onStart();
        }

        @Override
        public void onAnimationEnd(View view) {
            RotationBuilder builder = builderRef.get();
            if (builder == null) {
                return;
            }
            if (builder.endListener == null) {
                return;
            }
            AnimationCallbacks.EndListener l = builder.endListener.get();
            if (l == null) {
                return;
            }
            l.onEnd();
        }

        /**
         * Cancellation is not passed to any callback.
         */
        @Override
        public void onAnimationCancel(View view) {

        }
    }

    static class RotationAnimatorUpdate implements ViewPropertyAnimatorUpdateListener {

        WeakReference<RotationBuilder> builderRef;

        public RotationAnimatorUpdate(RotationBuilder builder) {
            builderRef = new WeakReference<>(builder);
        }

        @Override
        public void onAnimationUpdate(View view) {
            RotationBuilder builder = builderRef.get();
            if (builder == null) {
                return;
            }
            if (builder.updateListener == null) {
                return;
            }
            AnimationCallbacks.UpdateListener l = builder.updateListener.get();
            if (l == null) {
                return;
            }
            l.onUpdate();
        }
    }
}
