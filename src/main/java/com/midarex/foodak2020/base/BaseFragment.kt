/*
 * Gives the app's fragments a common base. The constructor's layout is inflated, with a themed
 * inflater if the subclass supplies a theme. onViewCreated then passes the view to setupViews,
 * requests window insets and, when the toolbar is enabled and an action bar exists, ties that bar
 * to the nav controller and shows the destination label. Message and error calls reach only a
 * hosting BaseActivity, and every pause hides the keyboard.
 */
package com.midarex.foodak2020.base

import android.os.Bundle
import android.os.Environment
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import com.midarex.foodak2020.R
import com.midarex.foodak2020.utils.KeyboardUtils

abstract class BaseFragment(
    @LayoutRes layout: Int = 0,
    private val enableToolbar: Boolean = false,
    val enableBackClickOverride: Boolean = false
) : Fragment(layout) {

    /**
     * Called for each created view, before insets and toolbar setup run.
     */
    protected abstract fun setupViews(rootView: View)

    /**
     * A subclass returns a style resource to inflate its layout under that theme; null keeps the
     * caller's inflater unchanged.
     */
    @get:StyleRes
    protected open val fragmentThemeRes: Int?
        get() = null

    /**
     * From Q on, this is a DCIM-relative folder name for shared storage; before Q, it is an
     * absolute path under the app's external files. Being lazy, its first read needs an attached
     * context.
     */
    protected val videoOutputDirectory: String by lazy {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            Environment.DIRECTORY_DCIM + "/" + "CameraXDemo" + "/"
        } else {
            requireContext().getExternalFilesDir(Environment.DIRECTORY_DCIM)?.path + "/" + "CameraXDemo" + "/"
        }
    }

    /**
     * Built on first use from the current nav graph, with no openable layout and an up fallback
     * that reports the press as not handled.
     */
    protected val appBarConfiguration by lazy {
        AppBarConfiguration.Builder(findNavController().graph)
            .setOpenableLayout(null)
            .setFallbackOnNavigateUpListener { false }
            .build()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Setup LayoutInflater to use the themed Context in the onCreateView method.
        val themedInflater =
            this.fragmentThemeRes?.let { inflater.cloneInContext(ContextThemeWrapper(activity, it)) } ?: inflater
        // Fragment's default onCreateView inflates the constructor's layout, or returns null when
        // the layout is 0.
        return super.onCreateView(themedInflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews(view)

        ViewCompat.requestApplyInsets(view)

        if (supportActionBar() != null && enableToolbar) {
            // findNavController throws when no NavController is found; the empty catch then leaves
            // the action bar as it was.
            try {
                val navController = findNavController()
                baseActivity()?.let {
                    it.setupActionBarWithNavController(
                        navController
                    )
                }
                supportActionBar()?.title = ""
                supportActionBar()?.setDisplayShowTitleEnabled(false)
                supportActionBar()?.setDisplayHomeAsUpEnabled(true)
                setToolbarTitle(navController.currentDestination?.label?.toString() ?: "")
            } catch (e: Exception) { }
        }
    }

    protected fun setToolbarTitle(title: String) {
        // Does nothing unless this fragment's view exists and its layout contains
        // textViewToolbarTitle. The title then shows there alone: a toolbar of the fragment's own
        // that is set up with the nav controller would show it as its own title too.
        val titleView = view?.findViewById<TextView>(R.id.textViewToolbarTitle) ?: return
        titleView.text = title
        titleView.visibility = View.VISIBLE
        view?.findViewById<Toolbar>(R.id.toolbar)?.title = null
    }

    override fun onPause() {
        super.onPause()
        // Hide keyboard when user leave current fragment.
        KeyboardUtils.hideKeyboard(requireActivity())
    }

    fun baseActivity() = activity as? BaseActivity

    fun supportActionBar(): ActionBar? = baseActivity()?.supportActionBar

    fun showErrorMessages(message: String) = baseActivity()?.showErrorMessages(message)

    fun showSuccessMessages(message: String) = baseActivity()?.showSuccessMessages(message)

    /**
     * Return true when the fragment consumed the back press; the default, false, lets the press go
     * on.
     */
    open fun onBackPressed(): Boolean = false

    fun handleError(throwable: Throwable) = baseActivity()?.handleError(throwable)

    fun showError(throwable: Throwable) = baseActivity()?.showError(throwable)
}
