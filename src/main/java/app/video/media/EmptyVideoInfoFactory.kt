/*
 * Builds a placeholder VideoFileInfo with an empty Uri, a blank name and zero timestamps.
 */
package app.video.media

import android.net.Uri

object EmptyVideoInfoFactory : ()-> VideoFileInfo{
	override fun invoke() = VideoFileInfo(Uri.EMPTY, "", 0, 0)
}
