/*
 * Opens the report screen of HomeActivity with the guard signed in before each test. It then
 * checks sending a text report, refusing one while offline, and cropping and uploading a photo.
 * The photo test plays the crop activity's part itself. It reads the output uri from the crop
 * request, writes bytes there and returns a crop result. Finally it compares the file the server
 * stored with those bytes.
 */
package net.torsarel

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import com.canhub.cropper.CropImage
import com.canhub.cropper.CropImageOptions
import java.io.File
import net.torsarel.ui.activity.HomeActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReportTest {
    @get:Rule
    val api = ApiRule()
    private lateinit var activity: HomeActivity

    @Before
    fun openReportScreen() {
        signInAsGuard()
        activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.report)!!.performClick()
        // idle runs the fragment transaction so the report views exist before any test looks them
        // up.
        idle()
    }

    /**
     * Throws if the id is not in the current screen.
     */
    private fun click(id: Int) = activity.findViewById<View>(id)!!.performClick()

    @Test
    fun aReportIsSentAndTheFormCleared() {
        val message = activity.findViewById<EditText>(R.id.message)!!
        // An empty message is refused with a toast.
        click(R.id.send)
        waitUntil { latestToast() == "Please enter message" }
        message.setText("Broken fence")
        click(R.id.send)
        waitUntil { latestToast() == "Incident reported" }
        // The server saw exactly one report, from user "7".
        assertEquals(listOf("7" to "Broken fence"), api.server.reports)
        // A report that was sent clears the field.
        assertEquals("", message.text.toString())
    }

    @Test
    fun offlineNothingIsSent() {
        // The network is taken away before the form is filled, so sending must stop at the
        // no-internet toast.
        setNetwork(null)
        activity.findViewById<EditText>(R.id.message)!!.setText("Broken fence")
        click(R.id.send)
        waitUntil { latestToast() == activity.getString(R.string.no_internet) }
        // The server's list stays empty, so no request went out.
        assertEquals(emptyList<Any>(), api.server.reports)
    }

    @Test
    fun aCroppedPhotoIsPreviewedAndUploaded() {
        click(R.id.upload)
        // The upload button starts the crop activity for a result, and its intent carries the
        // CropImageOptions.
        val crop = shadowOf(activity).nextStartedActivityForResult
        val options = crop.intent.getBundleExtra(CropImage.CROP_IMAGE_EXTRA_BUNDLE)!!
            .getParcelable<CropImageOptions>(CropImage.CROP_IMAGE_EXTRA_OPTIONS)!!
        // What the crop activity does: writes the photo to the output uri and answers with it.
        val photo = File(activity.filesDir, "incident.jpg")
        // The output uri must be incident.jpg in the files folder, as getCaptureImageOutputUri
        // gives.
        assertEquals(Uri.fromFile(photo), options.customOutputUri)
        // Bytes 0 through 255 give a file whose copy on the server can be compared byte for byte.
        photo.writeBytes(ByteArray(256) { it.toByte() })
        val result = CropImage.ActivityResult(null, Uri.fromFile(photo), null, FloatArray(0), null, 0, null, 1)
        // receiveResult hands the crop's answer back as if the crop activity had finished with
        // RESULT_OK.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, result))
        idle()
        // The preview becomes visible once a cropped image is set.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.incidentIMage)!!.visibility)
        click(R.id.submit)
        waitUntil { latestToast() == "Incident image uploaded successfully" }
        // single() also checks that exactly one upload was stored.
        assertArrayEquals(photo.readBytes(), api.uploads.listFiles()!!.single().readBytes())
    }
}
