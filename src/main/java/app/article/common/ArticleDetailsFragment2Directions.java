/*
 * Supplies a NavDirections for the argument-free action toward the article edit screen; its Bundle
 * carries no values.
 */
package app.article.common;

import com.fenlenex.hxxfapp.R;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

public class ArticleDetailsFragment2Directions {
    public ArticleDetailsFragment2Directions() {
    }

    public static NavDirections toArticleEditFragment() {
        return new ActionOnlyNavDirections(R.id.action_articleDetailsFragment2_to_articleEditFragment);
    }
}
