/*
 * Reads two optional navigation arguments, an ArticleDetails object and a Code string, from a
 * Bundle into a values map. fromBundle stores null for a missing WebArticle and the string "200"
 * for a missing Code, so both keys are always present once it returns. The getters cast values out
 * of the map, and equals, hashCode and toString are all built on them.
 */
package app.ui.article.adapter;

import android.os.Bundle;
import android.os.Parcelable;

import com.fenlenex.hxxfapp.model.bean.ArticleDetails;

import androidx.navigation.NavArgs;

import java.io.Serializable;
import java.util.HashMap;

public class ArticleDetailsWebFragmentArgs implements NavArgs {
    @SuppressWarnings("unchecked")

    public final HashMap values = new HashMap<>();

    public ArticleDetailsWebFragmentArgs() {
    }

    public static ArticleDetailsWebFragmentArgs fromBundle(Bundle bundle) {
        ArticleDetailsWebFragmentArgs __result = new ArticleDetailsWebFragmentArgs();
        // Must come before bundle.get so that a parcelled ArticleDetails is unmarshalled with this
        // app's class loader.
        bundle.setClassLoader(ArticleDetailsWebFragmentArgs.class.getClassLoader());
        if (bundle.containsKey("WebArticle")) {
            ArticleDetails WebArticle;
            // Checks the declared type, not the value. If ArticleDetails implemented neither
            // interface, any Bundle holding this key would make fromBundle throw.
            if (Parcelable.class.isAssignableFrom(ArticleDetails.class) || Serializable.class.isAssignableFrom(ArticleDetails.class)) {
                // The untyped get reads both a Parcelable and a Serializable entry. A present key
                // with a null value gives null.
                WebArticle = (ArticleDetails) bundle.get("WebArticle");
            } else {
                throw new UnsupportedOperationException(ArticleDetails.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
            __result.values.put("WebArticle", WebArticle);
        } else {
            __result.values.put("WebArticle", null);
        }
        if (bundle.containsKey("Code")) {
            String Code;
            // A present key holding null stores null rather than the "200" default.
            Code = bundle.getString("Code");
            __result.values.put("Code", Code);
        } else {
            __result.values.put("Code", "200");
        }
        return __result;
    }

    @SuppressWarnings("unchecked")
    public ArticleDetails getWebArticle() {
        return (ArticleDetails) values.get("WebArticle");
    }

    @SuppressWarnings("unchecked")
    public String getCode() {
        return (String) values.get("Code");
    }

    @SuppressWarnings("unchecked")

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || ArticleDetailsWebFragmentArgs.class != object.getClass()) {
            return false;
        }
        ArticleDetailsWebFragmentArgs that = (ArticleDetailsWebFragmentArgs) object;
        if (values.containsKey("WebArticle") != that.values.containsKey("WebArticle")) {
            return false;
        }
        // For two non-null articles, ArticleDetails.equals decides the result.
        if (getWebArticle() != null ? !getWebArticle().equals(that.getWebArticle()) : that.getWebArticle() != null) {
            return false;
        }
        if (values.containsKey("Code") != that.values.containsKey("Code")) {
            return false;
        }
        if (getCode() != null ? !getCode().equals(that.getCode()) : that.getCode() != null) {
            return false;
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + (getWebArticle() != null ? getWebArticle().hashCode() : 0);
        // With both values null the result is 31*(31*1+0)+0 = 961.
        result = 31 * result + (getCode() != null ? getCode().hashCode() : 0);
        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public String toString() {
        return "ArticleDetailsWebFragmentArgs{"
                + "WebArticle=" + getWebArticle()
                + ", Code=" + getCode()
                + "}";
    }
}
