/*
 * Builds navigation requests from the article page. One goes to the draft list with no arguments,
 * and one goes to the article details screen with a required articleId and an optional
 * articleType. ActionArticlePageToArticleDetails stores its values in a map and lets
 * setArticleType be chained after construction. getArguments writes both keys into a new Bundle
 * and uses 1 for an unset type, the same default that ArticleDetailsFragmentArgs.fromBundle
 * applies when the articleType key is missing.
 */
package app.article.common;

import android.os.Bundle;

import com.fenlenex.hxxfapp.R;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import java.util.HashMap;

public class ArticlePageDirections {
    public ArticlePageDirections() {
    }

    /**
     * A null articleId makes the constructor throw IllegalArgumentException, before any navigation
     * can start.
     */
    public static ActionArticlePageToArticleDetails toArticleDetails(String articleId) {
        return new ActionArticlePageToArticleDetails(articleId);
    }

    public static NavDirections toArticleDraftList() {
        return new ActionOnlyNavDirections(R.id.action_articlePageFragment_to_articleDraftListFragment);
    }

    public static class ActionArticlePageToArticleDetails implements NavDirections {
        @SuppressWarnings("unchecked")

        public final HashMap values = new HashMap<>();

        @SuppressWarnings("unchecked")
        public ActionArticlePageToArticleDetails(String articleId) {
            if (articleId == null) {
                throw new IllegalArgumentException("Argument \"articleId\" is marked as non-null but was passed a null value.");
            }
            values.put("articleId", articleId);
        }

        @SuppressWarnings("unchecked")
        public ActionArticlePageToArticleDetails setArticleType(int articleType) {
            values.put("articleType", articleType);
            return this;
        }

        @SuppressWarnings("unchecked")
        public String getArticleId() {
            return (String) values.get("articleId");
        }

        @SuppressWarnings("unchecked")
        public int getArticleType() {
            // Unset until setArticleType is called; use the same default as getArguments()
            if (!values.containsKey("articleType")) {
                return 1;
            }
            return (int) values.get("articleType");
        }

        @SuppressWarnings("unchecked")

        @Override
        public Bundle getArguments() {
            Bundle __outBundle = new Bundle();
            if (values.containsKey("articleId")) {
                String articleId = (String) values.get("articleId");
                __outBundle.putString("articleId", articleId);
            }
            // An unset type is still written out as 1, so the Bundle always holds both keys.
            if (values.containsKey("articleType")) {
                int articleType = (int) values.get("articleType");
                __outBundle.putInt("articleType", articleType);
            } else {
                __outBundle.putInt("articleType", 1);
            }
            return __outBundle;
        }

        @Override
        public int getActionId() {
            return R.id.action_articlePageFragment_to_articleDetailsFragment;
        }

        @SuppressWarnings("unchecked")

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || ActionArticlePageToArticleDetails.class != object.getClass()) {
                return false;
            }
            ActionArticlePageToArticleDetails that = (ActionArticlePageToArticleDetails) object;
            if (values.containsKey("articleId") != that.values.containsKey("articleId")) {
                return false;
            }
            if (getArticleId() != null ? !getArticleId().equals(that.getArticleId()) : that.getArticleId() != null) {
                return false;
            }
            // Key presence is compared as well as value. So an instance given setArticleType(1) is
            // not equal to one left unset, even though getArticleType returns 1 for both.
            if (values.containsKey("articleType") != that.values.containsKey("articleType")) {
                return false;
            }
            if (getArticleType() != that.getArticleType()) {
                return false;
            }
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        @SuppressWarnings("unchecked")
        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + (getArticleId() != null ? getArticleId().hashCode() : 0);
            // An unset type hashes as 1 through getArticleType. For articleId "a" (hash 97) with
            // the type unset, the result is (128*31+1)*31 + actionId = 123039 + actionId.
            result = 31 * result + getArticleType();
            result = 31 * result + getActionId();
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        public String toString() {
            return "ActionArticlePageFragmentToArticleDetailsFragment(actionId=" + getActionId() + "){"
                    + "articleId=" + getArticleId()
                    + ", articleType=" + getArticleType()
                    + "}";
        }
    }
}
