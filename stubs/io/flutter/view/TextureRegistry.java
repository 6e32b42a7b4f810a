/*
 * Backs a surface producer with a SurfaceTexture and Surface, made lazily at the size last set.
 * Release notifies the callback first and then frees the texture.
 */
package io.flutter.view;

import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * Stand-in for the Flutter engine's texture registry: a surface producer backed by a real
 * Surface on a SurfaceTexture.
 */
public interface TextureRegistry
{
    final class SurfaceProducer
    {
        public int width;
        public int height;
        private Callback callback;
        private SurfaceTexture texture;
        private Surface surface;

        public void setCallback(Callback callback)
        {
            this.callback = callback;
        }

        public void setSize(int width, int height)
        {
            this.width = width;
            this.height = height;
        }

        public Surface getSurface()
        {
            if (surface == null) {
                texture = new SurfaceTexture(0);
                texture.setDefaultBufferSize(width, height);
                surface = new Surface(texture);
            }
            return surface;
        }

        /**
         * Tells the callback that the surface is going away, then releases the texture behind it;
         * the Surface itself is released by the consumer that it was handed to.
         */
        public void release()
        {
            if (callback != null) {
                callback.onSurfaceDestroyed();
            }
            if (texture != null) {
                texture.release();
            }
        }

        public interface Callback
        {
            void onSurfaceDestroyed();
        }
    }
}
