/*
 * Shows a photo in a full-screen activity so the user can rotate it and hand a screen capture back
 * to the caller. The photo comes either from a file path passed in the starting intent or from the
 * system image picker. Each load scales the image to the display, turns it upright by the angle
 * ImageUtils reads from the file, and builds four orientations up front. A rotate tap adds 90 to
 * mdegree and shows the matching orientation. The complete button captures the activity with
 * CutScreenUtils, saves it, and returns the saved path under result code 17; cancel, back or an
 * aborted pick finish the activity without a result.
 */
package com.zalvinia.chaxun;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvinia.chaxun.utils.CutScreenUtils;
import com.zalvinia.chaxun.utils.ImageUtils;
import com.zalvinia.chaxun.view.ZoomImageView;
import com.umeng.analytics.MobclickAgent;

/**
 * 展示拍照或者从相册选取的界面
 */

public class ShowPhotosActivity extends Activity implements View.OnClickListener {
    private String TAG = "ShowPhotosActivity";
    private ZoomImageView iv_show;
    private RelativeLayout rl_edit;
    private Bitmap bitmap;
    private TextView tv_cancel;
    private TextView tv_rotate;
    private TextView tv_complete;
    /**
     * Counts the rotation added by taps and only grows, in steps of 90. For example, three taps
     * give 270 and show bitmap270, and a fourth gives 360, which wraps to 0 and shows bitmap0
     * again.
     */
    private int mdegree = 0;
    /**
     * Holds the upright image after the angle read from the file is applied. It stays null until a
     * load succeeds, and while it is null the rotate button does nothing.
     */
    private Bitmap rotatedBitmap;
    /**
     * These four orientations are measured from rotatedBitmap, not from the raw file, so bitmap0
     * is always the upright image.
     */
    Bitmap bitmap0;
    Bitmap bitmap90;
    Bitmap bitmap180;
    Bitmap bitmap270;
    Uri uri;
    private static final int CHOOSE_IMAGE = 0;
    /**
     * The three directories under external storage are fixed once, when the class loads. TEMPPATHO
     * receives the 90 degree copy and TEMPPATHT the 270 degree copy.
     */
    public static final String TEMPPATHO = Environment.getExternalStorageDirectory().toString() + "/AndroidTempo/";
    public static final String TEMPPATHT = Environment.getExternalStorageDirectory().toString() + "/AndroidTempt/";
    public static final String CUTSCREENPATH = Environment.getExternalStorageDirectory().toString()
            + "/AndroidCutScreen/";
    /**
     * These hold the paths that CutScreenUtils.TempSave returns for the 90 and 270 degree copies
     * written at load time.
     */
    String tempSave90;
    String tempSave270;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏标题和状态拦
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The layout is set only after the window flags, because requestWindowFeature must run
        // before any content is attached.
        setContentView(R.layout.activity_show_photos);
        initView();
    }

    private void initView() {
        rl_edit = (RelativeLayout) findViewById(R.id.rl_edit);
        iv_show = (ZoomImageView) findViewById(R.id.iv_show);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_rotate = (TextView) findViewById(R.id.tv_rotate);
        tv_complete = (TextView) findViewById(R.id.tv_complete);
        tv_cancel.setOnClickListener(this);
        tv_rotate.setOnClickListener(this);
        tv_complete.setOnClickListener(this);
        // The "action" extra picks the source: "tv_photos" opens the picker and "iv_takephoto"
        // loads from "temppath". Any other value, or no extra at all, leaves the screen empty.
        Intent i = getIntent();
        if (i != null) {
            String action = i.getStringExtra("action");
            //相册选取
            if (action != null && "tv_photos".equals(action)) {
                // The picked image comes back through onActivityResult under CHOOSE_IMAGE, where
                // it goes through the same loading steps as below.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, CHOOSE_IMAGE);
            } else if (action != null && "iv_takephoto".equals(action)) {
                //位图需要压缩一下
                String temppath = i.getStringExtra("temppath");
                if (temppath != null) {
                    // The image is scaled against the display width and height, which keeps the
                    // four rotated copies built below within screen size.
                    bitmap = ImageUtils.zoomImage(temppath, getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight());
                    //判断旋转角度
                    int degree = ImageUtils.readPictureDegree(temppath);
                    Log.i(TAG, "旋转度数" + degree);
                    // All four orientations are built once, up front, so a rotate tap only swaps
                    // which bitmap is shown. With degree 0, bitmap0, bitmap and rotatedBitmap
                    // are the same object.
                    if (degree == 0) {
                        rotatedBitmap = bitmap;
                        bitmap0 = bitmap;
                        bitmap90 = ImageUtils.rotaingImageView(90, bitmap);
                        bitmap180 = ImageUtils.rotaingImageView(180, bitmap);
                        bitmap270 = ImageUtils.rotaingImageView(270, bitmap);
                        // The 90 and 270 degree copies are also written to disk, one in each temp
                        // directory.
                        tempSave90 = CutScreenUtils.TempSave(bitmap90, TEMPPATHO);
                        tempSave270 = CutScreenUtils.TempSave(bitmap270, TEMPPATHT);
                    } else {
                        // A non-zero angle is applied first, so every later rotation is relative
                        // to the upright picture. For example, with a read angle of 90, bitmap90
                        // ends up 180 degrees from the pixels as stored in the file.
                        rotatedBitmap = ImageUtils.rotaingImageView(degree, bitmap);
                        bitmap0 = rotatedBitmap;
                        bitmap90 = ImageUtils.rotaingImageView(90, rotatedBitmap);
                        bitmap180 = ImageUtils.rotaingImageView(180, rotatedBitmap);
                        bitmap270 = ImageUtils.rotaingImageView(270, rotatedBitmap);
                        tempSave90 = CutScreenUtils.TempSave(bitmap90, TEMPPATHO);
                        tempSave270 = CutScreenUtils.TempSave(bitmap270, TEMPPATHT);
                    }
                    // If setting the image runs out of memory, the error is swallowed and the view
                    // keeps whatever it showed before.
                    try {
                        if (rotatedBitmap != null) {
                            iv_show.setImageBitmap(rotatedBitmap);
                        } else {
                            iv_show.setImageBitmap(bitmap);
                        }
                    } catch (OutOfMemoryError e) {
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel://取消
                // Cancel sets no result, so the caller receives the default RESULT_CANCELED.
                finish();
                overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
                break;
            case R.id.tv_rotate://旋转
                if (rotatedBitmap != null) {
                    // The count is raised before a bitmap is chosen, so the first tap already
                    // shows the 90 degree version.
                    mdegree += 90;
                    Log.i(TAG, rotatedBitmap.getWidth() + "====宽高是===" + rotatedBitmap.getHeight() + "已经旋转的度数" + mdegree);
                    try {
                        if (mdegree != 0) {
                            // Because mdegree only moves in steps of 90 from 0, flag is always 0,
                            // 90, 180 or 270. For example, 450 % 360 = 90.
                            int flag = mdegree % 360;
                            switch (flag) {
                                case 0:
                                    try {
                                        iv_show.center();
                                        iv_show.setImageBitmap(bitmap0);
                                    } catch (OutOfMemoryError e) {
                                    }
                                    break;
                                case 90:
                                    try {
                                        iv_show.center();
                                        iv_show.setImageBitmap(bitmap90);
                                    } catch (OutOfMemoryError e) {
                                    }
                                    break;
                                case 180:
                                    try {
                                        iv_show.center();
                                        iv_show.setImageBitmap(bitmap180);
                                    } catch (OutOfMemoryError e) {
                                    }
                                    break;
                                case 270:
                                    try {
                                        iv_show.center();
                                        iv_show.setImageBitmap(bitmap270);

                                    } catch (OutOfMemoryError e) {
                                    }
                                    break;
                            }
                        }
                    } catch (Exception e) {

                    }
                }
                break;
            case R.id.tv_complete://完成
                // The edit bar is hidden before myShot receives the activity, so the capture taken
                // from it leaves the buttons out. INVISIBLE keeps the bar's layout space.
                rl_edit.setVisibility(View.INVISIBLE);
                // This local bitmap shadows the field of the same name, so the capture is not
                // among the bitmaps onDestroy recycles.
                Bitmap bitmap = CutScreenUtils.myShot(this);
                if (bitmap != null) {
                    String temsavapath = CutScreenUtils.TempSave(bitmap, CUTSCREENPATH);
                    if (temsavapath != null) {
                        Intent i = new Intent();
                        i.putExtra("cutscreenpath", temsavapath);
                        // The caller gets code 17 only when both the capture and the save return
                        // non-null. Otherwise the activity finishes with the default result.
                        setResult(17, i);
                    }
                }
                finish();
                // Completion leaves with its own animation pair, different from the one used by
                // cancel and back.
                overridePendingTransition(R.anim.anim_pre_in, R.anim.anim_pre_out);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as backing out of the picker, closes this
        // activity, because without a picked image there is nothing to show.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CHOOSE_IMAGE:
                    if (data != null) {
                        uri = data.getData();
                        if (uri != null) {
                            Log.i(TAG, "uri不是空的" + uri);
                            String path = null;
                            // The resolver is chosen by API level: from KITKAT on,
                            // getImageAbsolutePath turns the picker's Uri into a file path, and
                            // earlier versions use uri2filePath.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                path = ImageUtils.getImageAbsolutePath(this, uri);
                            } else {
                                path = ImageUtils.uri2filePath(this, uri);
                            }
                            // With no path, nothing is loaded and rotatedBitmap stays null, so
                            // rotate does nothing.
                            if (path != null) {
                                bitmap = ImageUtils.zoomImage(path, getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight());
                                Log.i(TAG, bitmap.getWidth() + "====压缩宽高是===" + bitmap.getHeight());
                                int degree = ImageUtils.readPictureDegree(path);
                                Log.i(TAG, "旋转度数" + degree);
                                // This block repeats the loading steps in initView, so any change
                                // to how orientations are built must be made in both places.
                                if (degree == 0) {
                                    rotatedBitmap = bitmap;
                                    bitmap0 = bitmap;
                                    bitmap90 = ImageUtils.rotaingImageView(90, bitmap);
                                    bitmap180 = ImageUtils.rotaingImageView(180, bitmap);
                                    bitmap270 = ImageUtils.rotaingImageView(270, bitmap);
                                    tempSave90 = CutScreenUtils.TempSave(bitmap90, TEMPPATHO);
                                    tempSave270 = CutScreenUtils.TempSave(bitmap270, TEMPPATHT);
                                } else {
                                    rotatedBitmap = ImageUtils.rotaingImageView(degree, bitmap);
                                    bitmap0 = rotatedBitmap;
                                    bitmap90 = ImageUtils.rotaingImageView(90, rotatedBitmap);
                                    bitmap180 = ImageUtils.rotaingImageView(180, rotatedBitmap);
                                    bitmap270 = ImageUtils.rotaingImageView(270, rotatedBitmap);
                                    tempSave90 = CutScreenUtils.TempSave(bitmap90, TEMPPATHO);
                                    tempSave270 = CutScreenUtils.TempSave(bitmap270, TEMPPATHT);
                                }
                                try {
                                    if (rotatedBitmap != null) {
                                        iv_show.setImageBitmap(rotatedBitmap);
                                    } else {
                                        iv_show.setImageBitmap(bitmap);
                                    }
                                } catch (OutOfMemoryError e) {
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }

        } else {
            Log.i(TAG, "没有选取照片");
            finish();
            overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
        }
        // The superclass is called only after the picked image has been handled.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Draws bm onto a new bitmap of the same width and height, turned around its centre, and shows
     * the result. RGB_565 stores no alpha, and for 90 or 270 degrees on a non-square image, pixels
     * that fall outside the original frame are not drawn.
     */
    public void rotateBitmap(Bitmap bm, int degree) {
        try {
            Bitmap returnBm = Bitmap.createBitmap(bm.getWidth(),bm.getHeight(),Bitmap.Config.RGB_565);
            // 创建一个和原始图片一样大小位图
            Canvas canvas = new Canvas(returnBm); // 创建一个临时画布
            Matrix matrix = new Matrix();
            // The pivot uses integer division, so a bitmap 101 pixels wide turns about x = 50.
            matrix.setRotate(degree, returnBm.getWidth()/2, returnBm.getHeight()/2); // 根据原位图和需要旋转的角度构建矩阵
            Paint paint = new Paint();
            paint.setAntiAlias(true); // 设置画笔没有锯齿
            // 此处是创建新图的方式，是不会改变原图的。一定要给画布设置画笔，否则生成的新的会是锯齿状的。
            canvas.drawBitmap(bm, matrix, paint);
            iv_show.setImageBitmap(returnBm);
        } catch (OutOfMemoryError e) {
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of back finishes the activity with the animation. Repeats from a
        // held key skip this step, and every event still goes on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isRecycled checks matter because bitmap and rotatedBitmap are the same object
        // when the angle is 0, so the second recycle is skipped.
        if (bitmap!=null && !bitmap.isRecycled()){
            bitmap.recycle();
            bitmap = null;
        }
        if (rotatedBitmap!=null && !rotatedBitmap.isRecycled()){
            rotatedBitmap.recycle();
            rotatedBitmap = null;
        }
        // System.gc only asks for a collection after the pixel memory is released. The runtime may
        // ignore it.
        System.gc();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics counts a session per activity, so this call is paired with
        // MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
