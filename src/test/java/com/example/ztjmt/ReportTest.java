/*
 * Drives the incident-report screen XianChangJuBaoActivity through a photo from the camera intent,
 * a video from RecordVideoActivity and a text note. The report is sent to ZhaotaiYunServer, which
 * keeps each Report with its form fields and files. A second send with text only must carry no
 * files, and a third to an unanswered port must fail without reaching the server. MediaScanner is
 * registered under MediaStore.AUTHORITY so that the framework's lookup for the camera's output
 * file gets an answer.
 */
package com.example.ztjmt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import zhaotai.ZhaotaiYunServer;

@RunWith(RobolectricTestRunner.class)
public class ReportTest extends AppTestBase {
    /** The host's media scanner, which the framework asks about the file the camera is to write. */
    public static class MediaScanner extends ContentProvider {
        /**
         * Whatever method is asked, the answer is a Bundle holding a file Uri for the path given
         * in arg.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        /**
         * Only call is used, so the remaining operations return null or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Records a video through RecordVideoActivity; the host's recorder writes the given bytes. */
    private static void recordVideo(Activity report, byte[] video) throws Exception {
        // The record button must start RecordVideoActivity; its intent is taken and used to build
        // that screen.
        click(report, R.id.btnrecordvideo);
        Intent start = shadowOf(report).getNextStartedActivity();
        RecordVideoActivity recorder = Robolectric.buildActivity(RecordVideoActivity.class, start).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) recorder.findViewById(R.id.surfaceview)).getFakeSurfaceHolder();
        // The fake holder never reports a surface by itself, so each of the recorder's callbacks
        // is told of one by hand.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        // The recorder's output path is read by reflection and filled with the given bytes before
        // stop is pressed.
        String file = field(recorder, "strFileName");
        Files.write(new File(file).toPath(), video);
        click(recorder, R.id.btnstoprecord);
        assertTrue(recorder.isFinishing());
        // Stopping must close the recorder with RESULT_OK, which the report screen receives as the
        // video result.
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
    }

    private static ZhaotaiYunServer.Report send(Activity report, String toast) throws Exception {
        int before = server.reports.size();
        click(report, R.id.btnsendmsg);
        waitForToast(toast);
        // Returns the newest Report only if the send added one; otherwise it returns null, as in
        // the failing case.
        return server.reports.size() > before ? server.reports.get(server.reports.size() - 1) : null;
    }

    @Test
    public void reportWithPhotoAndVideoThenTextOnlyThenServerDown() throws Exception {
        startService();
        String phone = AccountTest.registerAndLogin();
        // Mounted external storage is set before the screen is built, since the photo and video
        // files are placed there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        ActivityController<XianChangJuBaoActivity> controller = Robolectric.buildActivity(XianChangJuBaoActivity.class).setup();
        XianChangJuBaoActivity report = controller.get();

        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a phone: a file that is no picture decodes to null
        click(report, R.id.btncapturepic);
        // The first capture returns with nothing written, so no size is shown.
        shadowOf(report).receiveResult(shadowOf(report).getNextStartedActivity(), Activity.RESULT_OK, new Intent()); // the camera wrote no photo
        assertEquals("", ((TextView) report.findViewById(R.id.textpicsize)).getText().toString());
        click(report, R.id.btncapturepic);
        Intent camera = shadowOf(report).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera's output path is taken from EXTRA_OUTPUT, and a 1600 x 1200 JPEG at quality
        // 90 is written there.
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(report).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // The upload is compared with the file named in strJPEGFileName, not with the camera's
        // output.
        String photo = field(report, "strJPEGFileName");

        byte[] video = "video bytes of the scene".getBytes("UTF-8");
        recordVideo(report, video);
        // A pause and resume between attaching and sending; the send below must still carry both
        // files.
        controller.pause().resume();
        type(report, R.id.edituserdetileinfo, "路口有人打架");

        ZhaotaiYunServer.Report got = send(report, "现场举报成功");
        assertEquals(phone, got.fields.get("userPhoneNO"));
        assertEquals("路口有人打架", got.fields.get("userDetialInfo"));
        // The area code and name were set at registration.
        assertEquals("150102001001", got.fields.get("userAreaCode"));
        assertEquals("张三", got.fields.get("userName"));
        assertTrue(got.fields.containsKey("longitude") && got.fields.containsKey("userAddress"));
        assertArrayEquals(Files.readAllBytes(new File(photo).toPath()), got.files.get("image"));
        assertArrayEquals(video, got.files.get("video"));

        // A fresh screen starts with no attachments, so only fields are sent.
        XianChangJuBaoActivity textOnly = Robolectric.buildActivity(XianChangJuBaoActivity.class).setup().get();
        type(textOnly, R.id.edituserdetileinfo, "只有文字");
        got = send(textOnly, "现场举报成功");
        assertEquals("只有文字", got.fields.get("userDetialInfo"));
        assertTrue(got.files.isEmpty());

        String port = MyBackService.strCenterPort;
        // Port 1 is expected to give no answer, so the send must fail and add no Report; the port
        // is restored for later tests.
        MyBackService.strCenterPort = "1";
        try {
            assertEquals(null, send(textOnly, "现场举报不成功"));
        } finally {
            MyBackService.strCenterPort = port;
        }
    }
}
