/*
 * Shows the localized terms-and-conditions page in a JavaScript-enabled WebView with
 * pull-to-refresh. The URL comes from SettingsViewModel's remote-config lookup. A pull reloads the
 * page, and the WebView's progress callback clears the refresh spinner once loading reaches 100.
 */
package com.midarex.foodak2020.ui.settings

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

class TermsAndConditionsFragment : BaseFragment(R.layout.fragment_wep_page, true) {
    private val settingsViewModel: SettingsViewModel by viewModel()

    override fun setupViews(rootView: View) {
        baseActivity()?.setSupportActionBar(view?.findViewById(R.id.toolbar))

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setColorSchemeColors(
                ContextCompat.getColor(requireContext(), R.color.colorAccent)
            )
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).apply {
            // A pull reloads whatever page the WebView currently holds rather than asking the view
            // model for the URL again.
            setOnRefreshListener {
                requireView().findViewById<WebView>(R.id.webView).reload()
            }
        }

        requireView().findViewById<WebView>(R.id.webView).webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(
                view: WebView?,
                progress: Int
            ) {
                // The null check on the fragment's view is evaluated first, so a progress callback
                // that arrives after the view is gone stops there and never reaches requireView,
                // which would throw.
                super.onProgressChanged(view, progress)
                // Stop the refresh indicator once the page has fully loaded
                if (this@TermsAndConditionsFragment.view?.findViewById<WebView>(R.id.webView) != null && requireView().findViewById<SwipeRefreshLayout>(
                        R.id.swipeRefreshLayout
                    ).isRefreshing && progress == 100
                ) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
                        false
                }
            }
        }
        // JavaScript is switched on before loadUrl so that it applies to the very first load.
        requireView().findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        // The URL is read synchronously on the main thread during setup, so a missing language
        // entry throws here, while the views are being set up.
        requireView().findViewById<WebView>(R.id.webView).loadUrl(settingsViewModel.getTermsAndConditions())
    }
}
