/*
 * Declares an AppGlideModule subclass with no overrides, so Glide's defaults apply.
 */
package com.fenlenex.hxxfapp

import com.bumptech.glide.module.AppGlideModule

class PresentationGlideModule : AppGlideModule()
