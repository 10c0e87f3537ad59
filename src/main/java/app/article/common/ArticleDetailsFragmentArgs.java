/*
 * Rebuilds a screen's navigation arguments from a Bundle. fromBundle checks each key and copies it
 * into the values map, and the getters read the entries back with casts. articleId must be present
 * and non-null, while articleType falls back to 1 when absent, so after fromBundle both keys are
 * always in the map. equals, hashCode and toString all go through the getters, so two instances
 * compare by their stored values.
 */
package app.article.common;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

public class ArticleDetailsFragmentArgs implements NavArgs {
    @SuppressWarnings("unchecked")

    public final HashMap values = new HashMap<>();

    public ArticleDetailsFragmentArgs() {
    }

    public static ArticleDetailsFragmentArgs fromBundle(Bundle bundle) {
        ArticleDetailsFragmentArgs __result = new ArticleDetailsFragmentArgs();
        // Set before any read so the Bundle can unmarshal values that need this app's classes.
        bundle.setClassLoader(ArticleDetailsFragmentArgs.class.getClassLoader());
        if (bundle.containsKey("articleId")) {
            String articleId;
            articleId = bundle.getString("articleId");
            // A key that is present but holds null is rejected the same way as a missing key, so
            // getArticleId never returns null after fromBundle.
            if (articleId == null) {
                throw new IllegalArgumentException("Argument \"articleId\" is marked as non-null but was passed a null value.");
            }
            __result.values.put("articleId", articleId);
        } else {
            throw new IllegalArgumentException("Required argument \"articleId\" is missing and does not have an android:defaultValue");
        }
        // An absent key yields the default 1; a present key keeps its int as is, so 3 stays 3.
        if (bundle.containsKey("articleType")) {
            int articleType;
            articleType = bundle.getInt("articleType");
            __result.values.put("articleType", articleType);
        } else {
            __result.values.put("articleType", 1);
        }
        return __result;
    }

    @SuppressWarnings("unchecked")
    public String getArticleId() {
        return (String) values.get("articleId");
    }

    @SuppressWarnings("unchecked")
    public int getArticleType() {
        // Unboxes the stored Integer. On an instance not built by fromBundle the key is missing,
        // so casting null to int throws NullPointerException.
        return (int) values.get("articleType");
    }

    @SuppressWarnings("unchecked")

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || ArticleDetailsFragmentArgs.class != object.getClass()) {
            return false;
        }
        ArticleDetailsFragmentArgs that = (ArticleDetailsFragmentArgs) object;
        // Key presence is compared before values, so an instance with no entries differs from one
        // filled by fromBundle.
        if (values.containsKey("articleId") != that.values.containsKey("articleId")) {
            return false;
        }
        if (getArticleId() != null ? !getArticleId().equals(that.getArticleId()) : that.getArticleId() != null) {
            return false;
        }
        if (values.containsKey("articleType") != that.values.containsKey("articleType")) {
            return false;
        }
        if (getArticleType() != that.getArticleType()) {
            return false;
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public int hashCode() {
        int result = 1;
        // Uses the 31-multiplier combination starting at 1. For a null articleId and type 1 it
        // gives 31*(31*1+0)+1 = 962.
        result = 31 * result + (getArticleId() != null ? getArticleId().hashCode() : 0);
        result = 31 * result + getArticleType();
        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public String toString() {
        return "ArticleDetailsFragmentArgs{"
                + "articleId=" + getArticleId()
                + ", articleType=" + getArticleType()
                + "}";
    }
}
