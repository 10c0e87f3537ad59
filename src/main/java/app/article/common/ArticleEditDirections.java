/*
 * Builds navigation requests that leave the article edit screen. One goes to the preview screen
 * with no arguments, and one goes to the paragraph edit screen carrying a content string.
 * ActionArticleEditToParagraphEdit keeps content in its values map and copies it into a fresh
 * Bundle on each getArguments call. Its equals and hashCode take in the action id as well as the
 * content.
 */
package app.article.common;

import android.os.Bundle;

import com.fenlenex.hxxfapp.R;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import java.util.HashMap;

public class ArticleEditDirections {
    public ArticleEditDirections() {
    }

    /**
     * content may be null, because the constructor stores whatever it receives without checking
     * it.
     */
    public static ActionArticleEditToParagraphEdit toParagraphEdit(String content) {
        return new ActionArticleEditToParagraphEdit(content);
    }

    public static NavDirections toArticlePreviewFragment() {
        return new ActionOnlyNavDirections(R.id.action_articleEditFragment_to_articlePreviewFragment);
    }

    public static class ActionArticleEditToParagraphEdit implements NavDirections {
        @SuppressWarnings("unchecked")

        public final HashMap values = new HashMap<>();

        @SuppressWarnings("unchecked")
        public ActionArticleEditToParagraphEdit(String content) {
            // The key is put even for null, so getArguments always writes a content entry.
            values.put("content", content);
        }

        @SuppressWarnings("unchecked")
        public String getContent() {
            return (String) values.get("content");
        }

        @SuppressWarnings("unchecked")

        @Override
        public Bundle getArguments() {
            Bundle __outBundle = new Bundle();
            // Always true, since the constructor puts the key. A null content is written as a null
            // string entry.
            if (values.containsKey("content")) {
                String content = (String) values.get("content");
                __outBundle.putString("content", content);
            }
            return __outBundle;
        }

        @Override
        public int getActionId() {
            return R.id.action_articleEditFragment_to_paragraphEditFragment;
        }

        @SuppressWarnings("unchecked")

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || ActionArticleEditToParagraphEdit.class != object.getClass()) {
                return false;
            }
            ActionArticleEditToParagraphEdit that = (ActionArticleEditToParagraphEdit) object;
            if (values.containsKey("content") != that.values.containsKey("content")) {
                return false;
            }
            // Null-safe comparison: two null contents are equal, but null against non-null is not.
            if (getContent() != null ? !getContent().equals(that.getContent()) : that.getContent() != null) {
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
            result = 31 * result + (getContent() != null ? getContent().hashCode() : 0);
            // Folds the action id in after the content. A null content gives 31*(31*1+0)+actionId
            // = 961+actionId.
            result = 31 * result + getActionId();
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        public String toString() {
            return "ActionArticleEditFragmentToParagraphEditFragment(actionId=" + getActionId() + "){"
                    + "content=" + getContent()
                    + "}";
        }
    }
}
