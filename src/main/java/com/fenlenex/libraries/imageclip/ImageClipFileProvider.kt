/*
 * Subclasses FileProvider unchanged, giving the library its own provider class.
 */
package com.fenlenex.libraries.imageclip

import androidx.core.content.FileProvider

class ImageClipFileProvider : FileProvider()
