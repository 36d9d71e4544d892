// Stand-in for Android-XML-to-PDF's PdfGeneratorListener (com.gkemon.XMLtoPDF, not served): hears
// the PDF file that was written, or why none was.
package com.gkemon.XMLtoPDF

import com.gkemon.XMLtoPDF.model.FailureResponse
import java.io.File

abstract class PdfGeneratorListener {
    open fun onSuccess(file: File) {}
    open fun onFailure(failureResponse: FailureResponse) {}
}
