/*
 * Supplies a NavDirections for the argument-free action from the publish screen back to the
 * article edit screen.
 */
package app.article.common;

import com.fenlenex.hxxfapp.R;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

public class ArticlePublishDirections {
    public ArticlePublishDirections() {
    }

    public static NavDirections toArticleEditFragment() {
        return new ActionOnlyNavDirections(R.id.action_articlePublishFragment_to_articleEditFragment);
    }
}
