/*
 * Receives paragraph length and selected text reported by the editor page's JavaScript.
 */
package app.article.common

interface EditorCallback {
    fun onParagraphLengthChanged(length: String)
    fun onTextSelected(text: String)
}
