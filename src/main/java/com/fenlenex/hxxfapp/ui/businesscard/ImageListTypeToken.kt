/*
 * Captures the generic type MutableList<LocalMedia> so Gson can deserialize lists of it.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import com.google.gson.reflect.TypeToken
import com.luck.picture.lib.entity.LocalMedia

class ImageListTypeToken : TypeToken<MutableList<LocalMedia>>()
