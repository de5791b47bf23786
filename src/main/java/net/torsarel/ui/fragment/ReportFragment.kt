/*
 * Collects an incident report in two separate paths. The message text goes to
 * ReportViewModel.sendReport, and an optional cropped image goes to uploadImage. The upload button
 * launches a crop, and a successful result stores the file in selectedFile and shows a preview.
 * Submit uploads that file if it exists. Any non-empty ViewModel message is treated as completion
 * and resets the text, the selected file and the preview.
 */
package net.torsarel.ui.fragment

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider

import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.options

import dagger.hilt.android.AndroidEntryPoint
import androidx.fragment.app.Fragment

import java.io.File

import net.torsarel.R
import net.torsarel.databinding.FragmentReportBinding
import net.torsarel.utils.CommonUtils
import net.torsarel.utils.Constants
import net.torsarel.viewmodel.ReportViewModel

@AndroidEntryPoint(Fragment::class)
class ReportFragment : Hilt_ReportFragment() {
    private lateinit var viewModel: ReportViewModel
    private lateinit var resultLauncher: ActivityResultLauncher<CropImageContractOptions>
    /**
     * Null until a crop succeeds; reset to null whenever the ViewModel posts a non-empty message.
     */
    private var selectedFile: File? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding: FragmentReportBinding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_report, container, false)
        viewModel = ViewModelProvider(this).get(ReportViewModel::class.java)
        // Sends only the typed text; the image is uploaded separately through submit.
        binding.send.setOnClickListener { viewModel.sendReport(requireActivity(), binding.message.text.toString()) }
        // Constants.currentAddress is a shared global; the label keeps its layout text when it is
        // empty.
        if (!TextUtils.isEmpty(Constants.currentAddress)) {
            binding.location.text = Constants.currentAddress
        }
        viewModel.message.observe(viewLifecycleOwner) { s ->
            if (!TextUtils.isEmpty(s)) {
                context?.let {
                    Toast.makeText(it, s, Toast.LENGTH_SHORT).show()
                }
                binding.message.setText("")
                selectedFile = null
                binding.incidentIMage.visibility = View.GONE
            }
        }
        viewModel.loaderObserver.observe(viewLifecycleOwner) { loading ->
            if (loading == true) {
                activity?.let {
                    CommonUtils.showProgressBar(it)
                }
            } else {
                CommonUtils.dismissProgressBar()
            }
        }

        binding.upload.setOnClickListener {
            resultLauncher.launch(
                options {
                    // The output URI comes from CommonUtils and is null if the fragment is
                    // detached.
                    setOutputUri(activity?.let { CommonUtils.getCaptureImageOutputUri(it) })
                }
            )
        }

        binding.submit.setOnClickListener{
            // Does nothing unless a file was chosen and still exists on disk.
            if(selectedFile!=null && selectedFile!!.exists()){
                viewModel.uploadImage(requireActivity(),selectedFile!!)
            }
        }

        // Registration happens during onCreateView, before the fragment starts, and before any
        // upload click can read resultLauncher.
        resultLauncher = registerForActivityResult(
            CropImageContract()
        ) { result ->
            if (result.isSuccessful) {
                // use the returned uri
                val uriContent = result.uriContent
                // Rebuilds the file as filesDir plus the URI's last path segment; for example, a
                // URI ending in crop_1.jpg gives filesDir/crop_1.jpg.
                selectedFile = File(requireContext().filesDir, "" + uriContent?.lastPathSegment)
                binding.incidentIMage.visibility = View.VISIBLE
                binding.incidentIMage.setImageURI(Uri.parse(selectedFile!!.absolutePath))
            } else {
                // an error occurred
                val exception = result.error
                // A failed or cancelled crop is only logged, and selectedFile keeps its previous
                // value.
                Log.d("result.error", exception.toString())
            }
        }
        return binding.root
    }
}
