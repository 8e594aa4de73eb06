/*
 * Marks an empty app-level module so Glide's annotation processor generates the app's Glide API.
 */
package com.mellelio.glide

import com.bumptech.glide.annotation.GlideModule

@GlideModule
class AppGlideModule : com.bumptech.glide.module.AppGlideModule() {
}
