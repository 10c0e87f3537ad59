package app.ui.thumbnail

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * 첫 썸네일 왼쪽, (10개 초과 시) 마지막 썸네일 오른쪽에 spacing 주기
 */
class SpacingDecoration(var space: Int, var thumbnailsCount: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Holds the child's layout position, not a count; position 0 is the first thumbnail.
        val itemCount = parent.getChildLayoutPosition(view)

        if (itemCount == 0) {
            outRect.left = space
        } else if (thumbnailsCount > 10 && itemCount == thumbnailsCount - 1) {
            // 마지막 아이템은 오른쪽에 space
            outRect.left = 0
            // The return skips the reset below, so only the last of more than ten thumbnails keeps
            // right space.
            outRect.right = space
            return
        } else {
            outRect.left = 0
        }
        outRect.right = 0
    }
}
