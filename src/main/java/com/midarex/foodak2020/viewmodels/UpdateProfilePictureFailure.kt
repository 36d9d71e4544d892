/*
 * Reports a failed profile picture upload by posting a Failed state whose retry block passes the
 * same captured Bitmap to updateProfilePicture again.
 */
package com.midarex.foodak2020.viewmodels

import android.graphics.Bitmap
import com.midarex.foodak2020.ui.AsyncState

fun updateProfilePictureFailure(viewModelScope: FooderUserViewModel, exception: Exception,  image: Bitmap) {
    viewModelScope.updateImageLiveData.postValue(
        FooderUserViewModel.UpdateImageActionState(AsyncState.Failed(exception){
            viewModelScope.updateProfilePicture(image)
        })
    )
}
