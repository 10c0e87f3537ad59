/*
 * Reads the single reprintUrl navigation argument from a Bundle into a values map and exposes it
 * through getReprintUrl. equals, hashCode and toString compare and print that one value.
 * fromBundle requires the key to be present but accepts a null string stored under it.
 */
package app.article.common;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

public class ArticleReprintFragmentArgs implements NavArgs {
    @SuppressWarnings("unchecked")

    public final HashMap values = new HashMap<>();

    public ArticleReprintFragmentArgs() {
    }

    public static ArticleReprintFragmentArgs fromBundle(Bundle bundle) {
        ArticleReprintFragmentArgs __result = new ArticleReprintFragmentArgs();
        // Set before reading so the Bundle unmarshals with this app's class loader.
        bundle.setClassLoader(ArticleReprintFragmentArgs.class.getClassLoader());
        if (bundle.containsKey("reprintUrl")) {
            String reprintUrl;
            reprintUrl = bundle.getString("reprintUrl");
            // Stored even when null, in which case getReprintUrl returns null.
            __result.values.put("reprintUrl", reprintUrl);
        } else {
            throw new IllegalArgumentException("Required argument \"reprintUrl\" is missing and does not have an android:defaultValue");
        }
        return __result;
    }

    @SuppressWarnings("unchecked")
    public String getReprintUrl() {
        return (String) values.get("reprintUrl");
    }

    @SuppressWarnings("unchecked")

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || ArticleReprintFragmentArgs.class != object.getClass()) {
            return false;
        }
        ArticleReprintFragmentArgs that = (ArticleReprintFragmentArgs) object;
        // An instance made with the public constructor has no key and so never equals one built by
        // fromBundle.
        if (values.containsKey("reprintUrl") != that.values.containsKey("reprintUrl")) {
            return false;
        }
        if (getReprintUrl() != null ? !getReprintUrl().equals(that.getReprintUrl()) : that.getReprintUrl() != null) {
            return false;
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public int hashCode() {
        int result = 1;
        // For a null URL the result is 31*1+0 = 31.
        result = 31 * result + (getReprintUrl() != null ? getReprintUrl().hashCode() : 0);
        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public String toString() {
        return "ArticleReprintFragmentArgs{"
                + "reprintUrl=" + getReprintUrl()
                + "}";
    }
}
