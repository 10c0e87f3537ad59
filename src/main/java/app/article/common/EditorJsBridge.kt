/*
 * Connects the article editor's web page to a weakly held EditorCallback. Two JavaScript-callable
 * methods forward paragraph length and selected text. Companion functions build javascript: URLs
 * that complete or edit paragraphs, or replace the current selection with an element or with text.
 */
package app.article.common

import android.webkit.JavascriptInterface
import app.attributes.logDebug
import com.google.gson.JsonPrimitive
import java.lang.ref.WeakReference

internal class EditorJsBridge(interactionImpl: EditorCallback) {
    private val interactionRef = WeakReference(interactionImpl)

    @JavascriptInterface
    fun ParagraphLen(len: String) {
        logDebug("postContentLen($len)", "ArticleEdit")
        interactionRef.get()?.onParagraphLengthChanged(len)
    }


    @JavascriptInterface
    fun getSelectedByAndroid(text: String) {
        interactionRef.get()?.onTextSelected(text)
    }

    companion object {
        fun paragraphCompletionScript() = "javascript:ParagraphCompletion()"
        fun editParagraphScript(content: String) = "javascript:EditParagraph($content)"
        /**
         * Tag name and HTML are wrapped in JsonPrimitive, whose toString gives quoted JSON string
         * literals that the script reads as JavaScript strings. With no selection the script
         * returns early; otherwise it deletes the selected content, inserts the element at the
         * range and calls window.androidPaste.
         */
        fun insertElementScript(tagName: String, html: String) = "javascript:" +
                "(function insertElementByAndroid() {" +
                "var selection = window.getSelection();" +
                "if (!selection.rangeCount) return;" +
                "var newElement = document.createElement(${JsonPrimitive(tagName)});" +
                "newElement.innerHTML = ${JsonPrimitive(html)};" +
                "selection.deleteFromDocument();" +
                "selection.getRangeAt(0).insertNode(newElement);" +
                "selection.removeAllRanges();" +
                "window.androidPaste();" +
                "})()"

        /**
         * plainTextJson is embedded as-is and must evaluate to an object with a plainText field.
         * That field is inserted as a text node, so any markup in it stays literal text.
         */
        fun insertTextScript(plainTextJson: String) = "javascript:" +
                "(function insertTextByAndroid() {" +
                "var json = $plainTextJson;" +
                "var selection = window.getSelection();" +
                "if (!selection.rangeCount) return;" +
                "selection.deleteFromDocument();" +
                "selection.getRangeAt(0).insertNode(document.createTextNode(json.plainText));" +
                "selection.removeAllRanges();" +
                "window.androidPaste();" +
                "})()"
    }
}
