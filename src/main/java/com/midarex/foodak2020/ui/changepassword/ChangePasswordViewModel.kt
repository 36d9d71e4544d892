/*
 * View model for the change-password screen that passes its repository to BaseViewModel.
 */
package com.midarex.foodak2020.ui.changepassword

import com.midarex.foodak2020.base.BaseViewModel
import com.midarex.foodak2020.repository.Repository

class ChangePasswordViewModel(private val repository: Repository) : BaseViewModel(repository) {

}
