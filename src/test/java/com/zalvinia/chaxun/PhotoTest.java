/*
 * Robolectric tests of the OCR picture path that starts from a chat: the capture screen, the
 * review screen, smearing the part to read, and the chat rows that show the recognised text. The
 * JpegCamera shadow replaces taking a picture, so a shot hands back a real JPEG built in setUp.
 * setUp also mounts external storage and registers two back-facing cameras. The static helpers
 * openCamera, shoot, complete and upload drive the screens in order and are shared by the tests,
 * with ChatTest.open supplying the chat.
 */
package com.zalvinia.chaxun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalvinia.chaxun.Filed.ChaXunFiled;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotoTest.JpegCamera.class)
public class PhotoTest {

    /** Robolectric's camera, but a shot delivers a real 300x200 JPEG. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Static because Robolectric makes a shadow for each Camera; setUp fills it before any
         * shot.
         */
        static byte[] jpeg;
        /**
         * The Camera this shadow belongs to, passed back to the callback as the real camera would.
         */
        @RealObject
        Camera camera;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback cb) {
            // Only the JPEG callback is called; the shutter and raw callbacks get nothing.
            cb.onPictureTaken(jpeg, camera);
        }
    }

    @Before
    public void setUp() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An all-black 300x200 RGB image, encoded as JPEG by ImageIO inside the JVM.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg", out);
        JpegCamera.jpeg = out.toByteArray();
        // Code that checks the external storage state sees it mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        // Two cameras, both facing back; one test expects camera 0 to be opened.
        ShadowCamera.addCameraInfo(1, info);
    }

    /** The chat's camera button opens the capture screen; its surface starts the camera. */
    static TakePhotoActivity openCamera(ChatDetailActivity chat) {
        chat.findViewById(R.id.iv_camera).performClick();
        Intent intent = shadowOf(chat).getNextStartedActivity();
        TakePhotoActivity take = Robolectric.buildActivity(TakePhotoActivity.class, intent).setup().get();
        SurfaceHolder holder = ((SurfaceView) take.findViewById(R.id.camera_preview)).getHolder();
        // The preview surface is never created under Robolectric, so its callbacks are called by
        // hand with a 320x470 size.
        take.surfaceCreated(holder);
        take.surfaceChanged(holder, 0, 320, 470);
        return take;
    }

    static ShadowActivity.IntentForResult shoot(TakePhotoActivity take) {
        // The shutter tap takes a picture, which must start the review screen for a result.
        take.findViewById(R.id.iv_takephoto).performClick();
        ShadowActivity.IntentForResult review = shadowOf(take).getNextStartedActivityForResult();
        assertEquals(ShowPhotosActivity.class.getName(), review.intent.getComponent().getClassName());
        return review;
    }

    /** Completes the review screen and hands its result to the capture screen. */
    static void complete(TakePhotoActivity take, ShadowActivity.IntentForResult review) {
        ShowPhotosActivity show = Robolectric.buildActivity(ShowPhotosActivity.class, review.intent).setup().get();
        show.findViewById(R.id.tv_complete).performClick();
        // Passes the review screen's result code and intent to the capture screen as the system
        // would.
        shadowOf(take).receiveResult(review.intent, shadowOf(show).getResultCode(), shadowOf(show).getResultIntent());
    }

    static void touch(View v, int action, float x, float y) {
        // obtain takes down time, event time, action, x, y and meta state.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void shootReviewSmearConfirmReturnsOcrPath() {
        Backend.start();
        TakePhotoActivity take = openCamera(ChatTest.open("10004", null));
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        complete(take, shoot(take));
        View paint = take.findViewById(R.id.paint_view);
        assertEquals(View.VISIBLE, paint.getVisibility());
        // The stroke spans 140x20, from (60,100) to (200,120), and the saved crop must be 170x50,
        // 30 larger in each direction.
        touch(paint, MotionEvent.ACTION_DOWN, 60, 100);
        touch(paint, MotionEvent.ACTION_MOVE, 200, 120);
        touch(paint, MotionEvent.ACTION_UP, 200, 120);
        shadowOf(Looper.getMainLooper()).idle();
        View confirm = take.findViewById(R.id.iv_confirmed);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        confirm.performClick();
        assertTrue(take.isFinishing());
        // The capture screen returns the OCR result code, with the cropped picture's path in
        // "ocrPath".
        assertEquals(ChaXunFiled.OcrResultCode, shadowOf(take).getResultCode());
        Bitmap smeared = BitmapFactory.decodeFile(shadowOf(take).getResultIntent().getStringExtra("ocrPath"));
        assertEquals("170x50", smeared.getWidth() + "x" + smeared.getHeight());
    }

    @Test
    public void flashCyclesRetakeShootsAgainAndAlbumPictureIsSmeared() throws Exception {
        Backend.start();
        TakePhotoActivity take = openCamera(ChatTest.open("10004", null));
        ImageView light = take.findViewById(R.id.iv_lightoff);
        // Three taps cycle the flash icon from on to off to auto.
        for (int icon : new int[]{R.drawable.recognize_btn_lights_on, R.drawable.recognize_btn_lights_off, R.drawable.recognize_btn_lights_auto}) {
            light.performClick();
            assertEquals(icon, shadowOf(light.getDrawable()).getCreatedFromResId());
        }

        complete(take, shoot(take));
        View retake = take.findViewById(R.id.tv_retakephoto);
        assertEquals(View.VISIBLE, retake.getVisibility());
        // Retake must bring back the preview and a shutter that can be tapped, so a second shot
        // starts review again.
        retake.performClick();
        assertEquals(View.VISIBLE, take.findViewById(R.id.camera_preview).getVisibility());
        assertTrue(take.findViewById(R.id.iv_takephoto).isShown() && take.findViewById(R.id.iv_takephoto).isClickable());
        shoot(take);

        take.findViewById(R.id.tv_photos).performClick();
        // The album button opens the review screen for a result, which at once asks for a picture
        // with ACTION_GET_CONTENT.
        ShadowActivity.IntentForResult album = shadowOf(take).getNextStartedActivityForResult();
        ShowPhotosActivity show = Robolectric.buildActivity(ShowPhotosActivity.class, album.intent).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(show).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // A classpath picture is given to the review screen as the chosen file.
        Uri picture = Uri.fromFile(new File(PhotoTest.class.getResource("/ocr/zi.png").toURI()));
        shadowOf(show).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        show.findViewById(R.id.tv_complete).performClick();
        shadowOf(take).receiveResult(album.intent, shadowOf(show).getResultCode(), shadowOf(show).getResultIntent());
        // An album picture goes straight to smearing: the paint view shows, retake is hidden and
        // the hint text is set.
        assertEquals(View.VISIBLE, take.findViewById(R.id.paint_view).getVisibility());
        assertEquals(View.INVISIBLE, retake.getVisibility());
        assertEquals("涂抹需要识别的字词", ChatTest.text(take, R.id.tv_notication));
    }

    static void upload(ChatDetailActivity chat, Intent camera, String picture) throws Exception {
        // Resolves the classpath picture to a file path and delivers it as if the capture screen
        // had returned it.
        String path = new File(PhotoTest.class.getResource(picture).toURI()).getPath();
        shadowOf(chat).receiveResult(camera, ChaXunFiled.OcrResultCode, new Intent().putExtra("ocrPath", path));
    }

    @Test
    public void chatShowsPictureAndListsRecognisedCharacters() throws Exception {
        Backend.start();
        ChatDetailActivity chat = ChatTest.open("10004", null);
        chat.findViewById(R.id.iv_camera).performClick();
        Intent camera = shadowOf(chat).getNextStartedActivity();
        upload(chat, camera, "/ocr/zi.png");
        ListView lv = chat.findViewById(R.id.lv_chat);
        // Row 0 shows the picture itself.
        assertNotNull(((ImageView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.iv_pic)).getDrawable());
        // The recognition answer adds a second row, which lists each character with its pinyin on
        // its own line.
        Backend.idleUntil(() -> ChatTest.count(chat) == 2);
        assertEquals("|", ChatTest.row(chat, 0));
        assertEquals("天 tiān\n气 qì\n晴 qíng\n朗 lǎng|", ChatTest.row(chat, 1));
        // A blank picture gets an error row with code 20001, making four rows in all.
        upload(chat, camera, "/ocr/blank.png");
        Backend.idleUntil(() -> ChatTest.count(chat) == 4);
        assertEquals("识别失败(错误码:20001)|", ChatTest.row(chat, 3));
    }

    static Bitmap shown(ImageView v) {
        // Assumes the image view holds a BitmapDrawable.
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    @Test
    public void reviewRotatesFourTurnsCompletesAndCancels() {
        Backend.start();
        ShadowActivity.IntentForResult review = shoot(openCamera(ChatTest.open("10004", null)));
        ShowPhotosActivity show = Robolectric.buildActivity(ShowPhotosActivity.class, review.intent).setup().get();
        ImageView iv = show.findViewById(R.id.iv_show);
        List<Bitmap> turns = new ArrayList<>();
        String sizes = "";
        // Before each tap the shown bitmap is kept; after it the new size is recorded.
        for (int i = 0; i < 4; i++) {
            turns.add(shown(iv));
            show.findViewById(R.id.tv_rotate).performClick();
            sizes += shown(iv).getWidth() + "x" + shown(iv).getHeight() + " ";
        }
        assertEquals("300x200 200x300 300x200 200x300 ", sizes);
        // Each of the four bitmaps shown is a different object, while the fourth tap brings back
        // the very first one.
        assertEquals(4, new HashSet<>(turns).size());
        assertSame(turns.get(0), shown(iv));
        show.findViewById(R.id.tv_complete).performClick();
        assertTrue(show.isFinishing());
        assertEquals(17, shadowOf(show).getResultCode());
        // Completing saves the picture and returns its path in "cutscreenpath".
        assertTrue(new File(shadowOf(show).getResultIntent().getStringExtra("cutscreenpath")).isFile());

        // A second review built from the same intent and cancelled must return RESULT_CANCELED.
        ShowPhotosActivity cancelled = Robolectric.buildActivity(ShowPhotosActivity.class, review.intent).setup().get();
        cancelled.findViewById(R.id.tv_cancel).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }
}
