/*
 * Shows a web page in a WebView inside a swipe-to-refresh container, loading the address returned
 * by the settings view model. Pulling down reloads the page, and a progress callback turns the
 * refresh spinner off once loading reports 100 percent. The spinner uses the app's accent colour.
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

class PrivacyPolicyFragment : BaseFragment(R.layout.fragment_wep_page, true) {

    private val settingsViewModel by viewModel<SettingsViewModel>()

    override fun setupViews(rootView: View) {
        baseActivity()?.setSupportActionBar(view?.findViewById(R.id.toolbar))
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setColorSchemeColors(ContextCompat.getColor(requireContext(), R.color.colorAccent))
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener { requireView().findViewById<WebView>(R.id.webView).reload() }
        requireView().findViewById<WebView>(R.id.webView).webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Progress callbacks can arrive after the fragment's view is gone, and requireView
                // would then throw, so the view is checked first.
                if (this@PrivacyPolicyFragment.view?.findViewById<WebView>(R.id.webView) != null) {
                    if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing && newProgress == 100) requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                }
            }
        }
        // JavaScript is switched on before the load so that the page's scripts run on the first
        // load as well as on reloads.
        requireView().findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.webView).loadUrl(settingsViewModel.getPrivacyPolicy())
    }

}
