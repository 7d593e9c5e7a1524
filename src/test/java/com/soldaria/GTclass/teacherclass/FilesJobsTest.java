/*
 * Tests the teacher's courseware screens: the cloud drive list, where courseware is downloaded and
 * unpacked, photos are uploaded and picked images are handled, and the local list fed by what was
 * downloaded. The file screen opens the cloud screen for a result, so cloud() keeps that request
 * in asked, and back() hands the cloud screen's result code to the file screen, which then reloads
 * its local list. Downloads are checked on disk through page(), in FileDBHelper's teacherTable
 * rows for teacher 2001, and through each row's result and progressbar views. Camera photos are
 * written by the test itself, at the path the camera intent names.
 */
package com.soldaria.GTclass.teacherclass;

import static com.soldaria.GTclass.teacherclass.ClassJobsTest.list;
import static com.soldaria.GTclass.teacherclass.ClassJobsTest.row;
import static com.soldaria.GTclass.teacherclass.ClassJobsTest.rows;
import static com.soldaria.GTclass.teacherclass.ClassJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.soldaria.GTclass.AppRun;
import com.soldaria.GTclass.R;
import com.soldaria.GTclass.teacher.activity.TFileCloudActivity;
import com.soldaria.GTclass.teacher.utils.FileDBHelper;
import com.soldaria.GTclass.teacher.utils.Md5Util;
import com.soldaria.GTclass.teacher.utils.TFileUtils;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/** Downloaded and cloud courseware: from the teacher's me tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class FilesJobsTest {

    /** The first page of the seeded cloud courseware (id 901) once unpacked. */
    private static File page() {
        // The download tests wait on this file: the first page, 有理数_0.png, inside a folder under
        // TFileUtils.getTeacherFile() named by Md5Util.digest of the id.
        return new File(TFileUtils.getTeacherFile() + Md5Util.digest("901"), "有理数_0.png");
    }

    /**
     * cloud() stores the file screen's request for the cloud screen here, and back() uses it to
     * deliver the result.
     */
    private ShadowActivity.IntentForResult asked;

    @Before
    public void servers() throws Exception {
        AppRun.servers();
    }

    /** Logs the teacher in and opens 我的课件 from the me tab. */
    private static Activity files() throws Exception {
        Activity home = AppRun.loginAs(AppRun.TEACHER);
        // liner_four switches to the me tab, and t_file may not exist until that tab is built.
        home.findViewById(R.id.liner_four).performClick();
        AppRun.waitFor(() -> home.findViewById(R.id.t_file) != null, 5000);
        home.findViewById(R.id.t_file).performClick();
        return AppRun.follow(home);
    }

    private Activity cloud(Activity files) throws Exception {
        files.findViewById(R.id.t_file_cloud).performClick();
        // peek leaves the request queued, so AppRun.follow below can still take it.
        asked = shadowOf(files).peekNextStartedActivityForResult();
        Activity cloud = AppRun.follow(files);
        // The cloud list must have rows before a test clicks one.
        AppRun.waitFor(() -> list(cloud, R.id.cloud_file_list).getCount() > 0, 5000);
        return cloud;
    }

    /** Back from the cloud drive to the file screen, with the result it gives. */
    private void back(Activity files, Activity cloud) {
        cloud.onBackPressed();
        // The result code is whatever the cloud screen set on leaving, and it is handed to the
        // file screen by hand with receiveResult.
        shadowOf(files).receiveResult(asked.intent, shadowOf(cloud).getResultCode(), null);
    }

    @Test
    public void cloudCoursewareDownloadsAndUnzipsAndAPhotoIsUploaded() throws Exception {
        Activity files = files();
        // Nothing has been downloaded yet, so the local list starts empty.
        assertEquals(0, list(files, R.id.local_file_list).getCount());
        Activity cloud = cloud(files);
        ListView list = list(cloud, R.id.cloud_file_list);
        int shown = list.getCount();
        View row = row(list, 0);
        row.findViewById(R.id.download).performClick();
        AppRun.waitFor(() -> page().exists(), 5000);
        // After the page appears, the row shows its result mark and teacherTable records the file
        // type as png.
        assertEquals(View.VISIBLE, row.findViewById(R.id.result).getVisibility());
        assertEquals("png", FileDBHelper.getInstance(cloud).getFileList("teacherTable", "2001").get(0).getFileType());

        ShadowActivity.IntentForResult shot = takePhoto(cloud);
        File photo = photo(shot);
        // The camera result carries no data intent, so the screen must use the output path it gave
        // the camera; the upload becomes the last row and is stored with type jpg.
        shadowOf(cloud).receiveResult(shot.intent, Activity.RESULT_OK, null);
        toast("添加成功");
        AppRun.waitFor(() -> list.getCount() == shown + 1, 5000);
        assertTrue(rows(list).get(shown).contains(photo.getName()));
        assertEquals("jpg", AppRun.backend.find("cloudFiles", "fileName", photo.getName()).get("fileType").getAsString());

        back(files, cloud);
        // Back on the file screen, the local list shows the one downloaded file, 有理数.png.
        AppRun.waitFor(() -> list(files, R.id.local_file_list).getCount() == 1, 5000);
        assertTrue(rows(list(files, R.id.local_file_list)).get(0).contains("有理数.png"));
    }

    /** The file the camera was asked to write. */
    private static File photo(ShadowActivity.IntentForResult shot) {
        // Rebuilds the path from the last segment of the EXTRA_OUTPUT Uri, under the myppt folder
        // of TFileUtils.getSDPath().
        return new File(TFileUtils.getSDPath() + "myppt/" + ((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
    }

    /** Asks the cloud screen for a photo, and writes the one the camera takes where the screen said. */
    private static ShadowActivity.IntentForResult takePhoto(Activity cloud) throws Exception {
        // Granting CAMERA first lets the bt_camera choice go on to start the capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        cloud.findViewById(R.id.add_file).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_camera).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(cloud).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 40 by 30 bitmap compressed as JPEG at quality 90 provides real image bytes, written
        // before any result is delivered, as a camera would write them.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Files.write(photo(shot).toPath(), jpeg.toByteArray());
        return shot;
    }

    @Test
    public void aPickedImageWithoutAFilePathIsPassedOverAndAPhotoSurvivesTheScreenBeingRecreated() throws Exception {
        Activity cloud = cloud(files());
        int shown = list(cloud, R.id.cloud_file_list).getCount();
        cloud.findViewById(R.id.add_file).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(cloud).getNextStartedActivityForResult();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The picked image's cursor has only an _ID column, so no file path can be read from it,
        // and the screen must pass over it without adding a row.
        RoboCursor noPath = new RoboCursor();
        noPath.setColumnNames(java.util.Collections.singletonList(MediaStore.Images.Media._ID));
        noPath.setResults(new Object[][] {{7}});
        shadowOf(cloud.getContentResolver()).setCursor(picked, noPath);
        shadowOf(cloud).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        ShadowActivity.IntentForResult shot = takePhoto(cloud);
        Bundle saved = new Bundle();
        // The state is saved and a new TFileCloudActivity is built from it with the same intent;
        // the photo result goes to this new instance, which must still upload to the saved path,
        // leaving one row more than before the pick.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(cloud, saved);
        Activity again = Robolectric.buildActivity(TFileCloudActivity.class, cloud.getIntent()).setup(saved).get();
        shadowOf(again).receiveResult(shot.intent, Activity.RESULT_OK, null);
        toast("添加成功");
        AppRun.waitFor(() -> list(again, R.id.cloud_file_list).getCount() == shown + 1, 5000);
    }

    @Test
    public void downloadedCoursewareIsListedAndDeleted() throws Exception {
        Activity files = files();
        Activity cloud = cloud(files);
        row(list(cloud, R.id.cloud_file_list), 0).findViewById(R.id.download).performClick();
        AppRun.waitFor(() -> page().exists(), 5000);
        back(files, cloud);
        ListView local = list(files, R.id.local_file_list);
        AppRun.waitFor(() -> local.getCount() == 1, 5000);

        row(local, 0).findViewById(R.id.image_delete).performClick();
        // Deleting asks for confirmation in an AlertDialog, and its positive button carries out
        // the delete.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the list is empty and the unpacked folder is gone, and then teacherTable
        // must hold no rows for 2001.
        AppRun.waitFor(() -> local.getCount() == 0 && !page().getParentFile().exists(), 5000);
        assertEquals(0, FileDBHelper.getInstance(files).getFileList("teacherTable", "2001").size());
    }

    @Test
    public void aFailedDownloadShowsItsMarkAndIsRetried() throws Exception {
        Activity cloud = cloud(files());
        View row = row(list(cloud, R.id.cloud_file_list), 0);
        // With the backend stopped the download fails, so the wait allows up to 10000 ms for the
        // result mark to show.
        AppRun.backend.stop();
        row.findViewById(R.id.download).performClick();
        AppRun.waitFor(() -> row.findViewById(R.id.result).getVisibility() == View.VISIBLE, 10000);
        assertFalse(page().exists());
        AppRun.servers();
        // Serves bytes that are not an archive at the courseware's path, so the retry through
        // result downloads but cannot unpack; the progressbar hides and nothing is recorded.
        AppRun.backend.files.put("cloud/901/有理数.png", "not an archive".getBytes("UTF-8"));
        row.findViewById(R.id.result).performClick();
        AppRun.waitFor(() -> row.findViewById(R.id.progressbar).getVisibility() == View.GONE, 5000);
        assertTrue(FileDBHelper.getInstance(cloud).getFileList("teacherTable", "2001").isEmpty());
        // The test relies on calling servers() again before the last retry, after which the page
        // appears.
        AppRun.servers();
        row.findViewById(R.id.result).performClick();
        AppRun.waitFor(() -> page().exists(), 5000);
    }
}
