/*
 * Supplies a NavDirections for the argument-free action from the reprint screen to the publish
 * screen.
 */
package app.article.common;

import com.fenlenex.hxxfapp.R;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

public class ArticleReprintFragmentDirections {
    public ArticleReprintFragmentDirections() {
    }

    public static NavDirections toArticlePublishFragment() {
        return new ActionOnlyNavDirections(R.id.action_articleReprintFragment_to_articlePublishFragment);
    }
}
