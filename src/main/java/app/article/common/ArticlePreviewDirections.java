/*
 * Supplies a NavDirections for the argument-free action from the preview screen to the publish
 * screen.
 */
package app.article.common;

import com.fenlenex.hxxfapp.R;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

public class ArticlePreviewDirections {
    public ArticlePreviewDirections() {
    }

    public static NavDirections toArticlePublishFragment() {
        return new ActionOnlyNavDirections(R.id.action_articlePreviewFragment_to_articlePublishFragment);
    }
}
