// Stand-in for Android-XML-to-PDF's FailureResponse (com.gkemon.XMLtoPDF, not served): why a PDF
// could not be made.
package com.gkemon.XMLtoPDF.model

class FailureResponse(val throwable: Throwable)
