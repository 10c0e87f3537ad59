/*
 * Builds the navigation request from the web article list to the web article details screen, with
 * two optional arguments set by chained setters. ActionArticleWebListToDetailsWeb keeps the values
 * it is given in a map. getArguments turns them into a Bundle, choosing Parcelable or Serializable
 * storage for the article and filling in null and "200" for unset keys, the same defaults
 * ArticleDetailsWebFragmentArgs.fromBundle uses. equals and hashCode cover both values and the
 * action id.
 */
package app.ui.article.adapter;

import android.os.Bundle;
import android.os.Parcelable;

import com.fenlenex.hxxfapp.R;
import com.fenlenex.hxxfapp.model.bean.ArticleDetails;

import androidx.navigation.NavDirections;

import java.io.Serializable;
import java.util.HashMap;

public class ArticleWebListDirections {
    public ArticleWebListDirections() {
    }

    /**
     * Starts with no values set; setWebArticle and setCode can be chained on the result.
     */
    public static ActionArticleWebListToDetailsWeb toArticleDetailsWeb() {
        return new ActionArticleWebListToDetailsWeb();
    }

    public static class ActionArticleWebListToDetailsWeb implements NavDirections {
        @SuppressWarnings("unchecked")

        public final HashMap values = new HashMap<>();

        public ActionArticleWebListToDetailsWeb() {
        }

        @SuppressWarnings("unchecked")
        public ActionArticleWebListToDetailsWeb setWebArticle(ArticleDetails WebArticle) {
            // Passing null still records the key, which equals treats as different from never
            // calling the setter.
            values.put("WebArticle", WebArticle);
            return this;
        }

        @SuppressWarnings("unchecked")
        public ActionArticleWebListToDetailsWeb setCode(String Code) {
            values.put("Code", Code);
            return this;
        }

        @SuppressWarnings("unchecked")
        public ArticleDetails getWebArticle() {
            return (ArticleDetails) values.get("WebArticle");
        }

        @SuppressWarnings("unchecked")
        public String getCode() {
            // Returns null until setCode is called. The "200" default is applied only when
            // getArguments builds the Bundle.
            return (String) values.get("Code");
        }

        @SuppressWarnings("unchecked")

        @Override
        public Bundle getArguments() {
            Bundle __outBundle = new Bundle();
            if (values.containsKey("WebArticle")) {
                ArticleDetails WebArticle = (ArticleDetails) values.get("WebArticle");
                // Parcelable storage is tried first. A null article also takes this branch,
                // because casting null succeeds for either interface.
                if (Parcelable.class.isAssignableFrom(ArticleDetails.class) || WebArticle == null) {
                    __outBundle.putParcelable("WebArticle", (Parcelable) Parcelable.class.cast(WebArticle));
                } else if (Serializable.class.isAssignableFrom(ArticleDetails.class)) {
                    __outBundle.putSerializable("WebArticle", (Serializable) Serializable.class.cast(WebArticle));
                } else {
                    throw new UnsupportedOperationException(ArticleDetails.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            } else {
                // An unset article is still written as an explicit null entry, so the key is
                // always in the Bundle.
                __outBundle.putSerializable("WebArticle", null);
            }
            if (values.containsKey("Code")) {
                String Code = (String) values.get("Code");
                __outBundle.putString("Code", Code);
            } else {
                // Same default that fromBundle of ArticleDetailsWebFragmentArgs applies for a
                // missing Code key.
                __outBundle.putString("Code", "200");
            }
            return __outBundle;
        }

        @Override
        public int getActionId() {
            return R.id.action_articleWebListFragment_to_articleDetailsWebFragment;
        }

        @SuppressWarnings("unchecked")

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || ActionArticleWebListToDetailsWeb.class != object.getClass()) {
                return false;
            }
            ActionArticleWebListToDetailsWeb that = (ActionArticleWebListToDetailsWeb) object;
            // Compares key presence first, so an explicitly null article and one never set are not
            // equal.
            if (values.containsKey("WebArticle") != that.values.containsKey("WebArticle")) {
                return false;
            }
            if (getWebArticle() != null ? !getWebArticle().equals(that.getWebArticle()) : that.getWebArticle() != null) {
                return false;
            }
            if (values.containsKey("Code") != that.values.containsKey("Code")) {
                return false;
            }
            if (getCode() != null ? !getCode().equals(that.getCode()) : that.getCode() != null) {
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
            result = 31 * result + (getWebArticle() != null ? getWebArticle().hashCode() : 0);
            result = 31 * result + (getCode() != null ? getCode().hashCode() : 0);
            // With both values unset, 961 comes before the action id, giving 961*31+actionId =
            // 29791+actionId.
            result = 31 * result + getActionId();
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        public String toString() {
            return "ActionArticleWebListFragmentToArticleDetailsWebFragment(actionId=" + getActionId() + "){"
                    + "WebArticle=" + getWebArticle()
                    + ", Code=" + getCode()
                    + "}";
        }
    }
}
