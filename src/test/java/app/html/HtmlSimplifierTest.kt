/*
 * Checks HtmlSimplifier.simplifyHtml, which returns a tag name paired with simplified HTML, or
 * null when the input holds no element.
 */
package app.html

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class HtmlSimplifierTest {

    @Test
    fun pastedInlineHtmlBecomesParagraphsWithKeptFontStyles() {
        val html = "<div><section><span style=\"font-size:16px;color:red;background:blue\">你好</span></section>" +
                "<section><a href=\"x\" style=\"margin-top:4px\">世界</a></section></div>"

        val (tag, content) = HtmlSimplifier.simplifyHtml(html)!!

        assertEquals("span", tag)
        // Each section becomes a p with line-height 1.75, and the link becomes a span. background
        // is dropped, while font-size, color and margin-top are kept; newlines are stripped so
        // only the markup is compared.
        assertEquals(
            "<p style=\"line-height:1.75;\"><span style=\"font-size:16px;color:red;\">你好</span></p>" +
                    "<p style=\"line-height:1.75;\"><span style=\"margin-top:4px;\">世界</span></p>",
            content.replace("\n", "")
        )
    }

    @Test
    fun headingsBecomeH2AndBareWrappersAreUnwrapped() {
        val (tag, content) = HtmlSimplifier.simplifyHtml("<h4 style=\"color:#333\">标题</h4><h3>副标题</h3>")!!

        // The unstyled h3 is unwrapped to bare text, while the h4 becomes an h2 with size and
        // weight put before its own color.
        assertEquals("p", tag)
        assertEquals("<h2 style=\"font-size:18px;font-weight:bold;color:#333;\">标题</h2>副标题", content.replace("\n", ""))
    }

    @Test
    fun htmlWithoutElementsGivesNothing() {
        assertNull(HtmlSimplifier.simplifyHtml(""))
    }
}
