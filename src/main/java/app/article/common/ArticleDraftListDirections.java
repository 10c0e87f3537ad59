/*
 * Supplies a NavDirections for the argument-free action from the draft list to the article edit
 * screen.
 */
package app.article.common;

import com.fenlenex.hxxfapp.R;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

public class ArticleDraftListDirections {
    public ArticleDraftListDirections() {
    }

    public static NavDirections toArticleEditFragment() {
        return new ActionOnlyNavDirections(R.id.action_articleDraftListFragment_to_articleEditFragment);
    }
}
