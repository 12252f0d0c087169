package com.taldavo;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/** Makes Glide's annotation processor generate {@code GlideApp} for the app. */
@GlideModule
public final class TaldavoGlideModule extends AppGlideModule {
}
