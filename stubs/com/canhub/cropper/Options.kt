// Stand-in: the `options { setOutputUri(uri) }` form that ReportFragment calls, which the served
// cropper (com.vanniktech:android-image-cropper 4.5.0) lacks. It hands on to that cropper's
// CropImageContractOptions and CropImageOptions.customOutputUri.
package com.canhub.cropper

import android.net.Uri

class CropImageContractOptionsBuilder(val options: CropImageContractOptions) {
    fun setOutputUri(uri: Uri?) {
        options.cropImageOptions.customOutputUri = uri
    }
}

/** Options with no source uri, so the crop activity lets the user pick the image. */
fun options(block: CropImageContractOptionsBuilder.() -> Unit) =
    CropImageContractOptionsBuilder(CropImageContractOptions(null, CropImageOptions())).apply(block).options
