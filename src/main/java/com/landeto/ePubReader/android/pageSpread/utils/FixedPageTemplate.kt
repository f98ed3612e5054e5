/*
 * Builds the HTML for a fixed-layout page spread: a host document whose centered flex row holds up
 * to two iframes, and the iframe tags that go into it. Callers make tags with buildIFrame or
 * buildEmptyIFrame and pass them as the left and right nodes of getFixedHtmlTemplate, with any
 * extra head markup as metaNodeHtml.
 */
package com.landeto.ePubReader.android.pageSpread.utils

class FixedPageTemplate {

    companion object {
        @JvmStatic
        fun getFixedHtmlTemplate(metaNodeHtml: String, iFrameLeftNode: String = "", iFrameRightNode: String = ""): String {
            val htmlTemplate = """
            <html>
                <head>
                <style>
                body { 
                    margin-top: 0px; 
                    margin-right: 0px; 
                    margin-bottom: 0px; 
                    margin-left: 0px; 
                }
                
                iframe {
                    border-top-width: 2px; 
                    border-right-width: 2px; 
                    border-bottom-width: 2px; 
                    border-left-width: 2px;
                    border-top-style: none; 
                    border-right-style: none; 
                    border-bottom-style: none; 
                    border-left-style: none;
                    margin-top: 0px; 
                    margin-right: 0px; 
                    margin-bottom: 0px; 
                    margin-left: 0px; 
                }
                
                .container { 
                    display: flex; 
                    justify-content: center; 
                    align-items: center; 
                    height: 100% 
                }
                
                </style>
                $metaNodeHtml
                </head>
                <body>
                    <div class="container">
                        $iFrameLeftNode
                        $iFrameRightNode
                    </div>
                </body>
                </html>
        """.trimIndent()
            return htmlTemplate
        }

        @JvmStatic
        fun buildIFrame(withId: String, width: Int?, height: Int?, srcUrl: String): String {
            // A null size falls back to 100 percent of the container; a given size is written as a
            // bare value, so 300 becomes width="300".
            val widthDefinition = if (width == null) "width=\"100%\"" else "width=\"${width}\""
            val heightDefinition = if (height == null) "height=\"100%\"" else "height=\"${height}\""
            var scrolling = ""
            // Scrolling is switched off as soon as either dimension is fixed, even if the other
            // stays at 100 percent.
            if (height != null || width != null) {
                scrolling = "scrolling=\"no\""
            }


            return """
                 <iframe id="$withId" $widthDefinition $heightDefinition $scrolling src="$srcUrl"></iframe>
             """.trimIndent()
        }

        @JvmStatic
        fun buildEmptyIFrame(withId: String, width: Int, height: Int): String {
            // Width and height are non-null here, so the tag always carries both sizes and
            // scrolling="no".
            return buildIFrame(withId, width, height, "")
        }
    }
}
