/*
 * Stand-in for Sceneform's ModelRenderable (Sceneform and its renderer are not served here). The
 * builder opens the model asset; with no renderer to build from it, the load completes without a
 * renderable, or fails when the asset cannot be read.
 */
package com.google.ar.sceneform.rendering;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CompletableFuture;

public class ModelRenderable extends Renderable {

    private ModelRenderable() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private Context context;
        private Uri source;

        public Builder setSource(Context context, Uri source) {
            this.context = context;
            this.source = source;
            return this;
        }

        /** Only glTF binaries are read, so there is nothing to switch. */
        public Builder setIsFilamentGltf(boolean isFilamentGltf) {
            return this;
        }

        public CompletableFuture<ModelRenderable> build() {
            CompletableFuture<ModelRenderable> result = new CompletableFuture<>();
            try (InputStream in = context.getAssets().open(source.getPath())) {
                result.complete(null);
            } catch (IOException e) {
                result.completeExceptionally(e);
            }
            return result;
        }
    }
}
