/*
 * Runs a camera screen where the user photographs or picks an image, smears over the characters to
 * recognise, and hands the cropped result back to the caller. The back camera is opened into a
 * SurfaceView when its surface is created; a shot is decoded, rotated and scaled to the screen,
 * saved to a temp file and passed to ShowPhotosActivity. That activity returns (result code 17) a
 * path that is shown under a PaintView, whose smear broadcast enables the confirm button. Confirm
 * crops a screenshot to the smeared region, saves a downscaled copy and finishes with its path. An
 * OCR upload path runs on a worker thread and reports through a main-thread Handler, with the
 * flags canRefresh, confirmClickable, showSave and isRetakePhoto deciding which controls are
 * visible.
 */
package com.zalvinia.chaxun;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalvinia.chaxun.Filed.ChaXunFiled;
import com.zalvinia.chaxun.bean.OcrResultBean;
import com.zalvinia.chaxun.utils.CutScreenUtils;
import com.zalvinia.chaxun.utils.ImageUtils;
import com.zalvinia.chaxun.utils.NetUtils;
import com.zalvinia.chaxun.utils.TopicNet;
import com.zalvinia.chaxun.utils.UploadUtils;
import com.zalvinia.chaxun.view.LightoffView;
import com.zalvinia.chaxun.view.PaintView;
import com.zalvinia.chaxun.view.PreviewSurfaceView;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The activity is its own click listener, preview surface callback and autofocus callback, so
 * every autoFocus call in this class reports back to onAutoFocus.
 */
public class TakePhotoActivity extends Activity implements  View.OnClickListener,  SurfaceHolder.Callback,Camera.AutoFocusCallback{

	public static final Uri IMAGE_URI=MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	
	// 保存照片的地址
	public static final String PATH=Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera/";
	/**
	 * Holds the decoded camera shot written by tempSave and the rotated, screen-sized copy handed
	 * to ShowPhotosActivity.
	 */
	public static final String TEMPPATH=Environment.getExternalStorageDirectory().toString() + "/AndroidTemp/";
	/**
	 * Folder for the final downscaled crop whose path is returned to the caller as "ocrPath".
	 */
	public static final String CUTSCREENPATH = Environment.getExternalStorageDirectory().toString() + "/AndroidCutScreen/";
	/**
	 * Folder for the full-resolution crop, which is read back and shrunk before being saved again
	 * under CUTSCREENPATH.
	 */
	public static final String CUTTEMPSCREENPATH = Environment.getExternalStorageDirectory().toString() + "/SECONDTEMPCutScreen/";
	private ImageView iv_back;
	private LightoffView iv_lightoff;
	private TextView tv_photos;
	private ImageView iv_takephoto;
	private ImageView iv_foucs;
	/**
	 * Set when confirm saves the crop; requestOcr uploads this file, and the smear receiver only
	 * retries OCR while it is non-null.
	 */
	private String path;                       // 截屏后保存的地址
	private Camera camera;
	private PreviewSurfaceView camera_preview;
	private boolean isTUMO = false;             // 用于标记是否是涂抹
	/**
	 * Cycles 0 to 1 to 2 and back to 0 on each flash tap, always moved together with FLASHMODE so
	 * the icon, the state and the camera agree.
	 */
	private int LIGHTSTATE = 0;                 //0标记为自动  1 打开 2 关闭
	private String FLASHMODE = Camera.Parameters.FLASH_MODE_AUTO;        //闪光灯的模式
	private ImageView cropview;
	private PaintView paint_view;
	private RelativeLayout rl_takephotos;
	private TextView tv_notication,tv_retakephoto;
	private ImageView iv_unconfirm,iv_confirmed;
	private TextView tv_disredo,tv_redo;
	private ImageView iv_save;
	/**
	 * Full-size bitmap decoded from the raw JPEG; the save button checks it but writes
	 * rotatedBitmap, and onDestroy recycles it.
	 */
	Bitmap bitmap;                     //拍照得到的照片的Bitmap
	boolean isPreview = false;
	private GridView gv_ocrResult;
	String TAG = "TakePhotoActivity";
	/**
	 * Screen-sized, rotation-corrected copy of the shot; saveToSD writes this bitmap at JPEG
	 * quality 100.
	 */
	Bitmap rotatedBitmap;
	/**
	 * Form fields and file fields for UploadUtils.formUpload; the same keys are overwritten on
	 * each request, so only the latest path is sent.
	 */
	Map<String, String> textMap = new HashMap();
	Map<String, String> fileMap = new HashMap();
	/**
	 * Armed when the network is down or the server reports a retryable error, so the next smear
	 * broadcast re-sends OCR automatically.
	 */
	private boolean canRefresh = false;          // 标记可以刷新屏幕重新请求 
	private LinearLayout ll_errortips;           // 提示错误的信息
	private TextView tv_errorcode;               // 提示错误的信息
	private LinearLayout ll_ocrresult;           // 提示成功的信息
	private TextView tv_canrefreshfailed;     // 可以刷新的失败提示信息
	/**
	 * Cleared after an album pick (request 100), so a successful OCR on a picked image hides the
	 * save button.
	 */
	private boolean showSave = true;          // 是否显示保存图片
	/**
	 * Cleared by the ERRORTIPS and CANREFRESH messages and restored by the next smear broadcast,
	 * so confirm does nothing until the user smears again.
	 */
	private boolean confirmClickable = true;  // 确认按钮是否可以按
	private SensorManager sensorManager;        //    加速度传感器的采集器
	/**
	 * Filled on the upload thread just before SUCCESS is posted; the grid adapter and item click
	 * listener read it on the main thread.
	 */
	private List<OcrResultBean.ListBean.DataBean> data;  //存放网络请求的数据
	/**
	 * Message codes posted by the upload thread and dispatched in handler.
	 */
	private static final int SUCCESS = 0;
	private static final int ERRORTIPS = 1;
	private static final int CANREFRESH = 2;
	MySensorListener listener;
	Sensor sensor;
	/**
	 * First accelerometer reading only seeds the last values, so the first event never counts as
	 * movement.
	 */
	boolean mInitialized;
	float mLastX = 0.0f;
	float mLastY = 0.0f;
	float mLastZ = 0.0f;

	/**
	 * Written by the upload thread and shown inside the error text when ERRORTIPS is handled.
	 */
	int errcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_photo);
		camera_preview = (PreviewSurfaceView) findViewById(R.id.camera_preview);

		SurfaceHolder mSurfaceHolder = camera_preview.getHolder();
		// The camera is opened only in surfaceCreated, once the preview surface exists.
		mSurfaceHolder.addCallback(this);
		// Push-buffer surfaces are needed for camera preview on older Android versions and ignored
		// on newer ones.
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		cropview = (ImageView) findViewById(R.id.cropview);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_lightoff = (LightoffView) findViewById(R.id.iv_lightoff);
		tv_photos = (TextView) findViewById(R.id.tv_photos);
		iv_takephoto = (ImageView) findViewById(R.id.iv_takephoto);
		iv_foucs = (ImageView) findViewById(R.id.iv_foucs);
		paint_view = (PaintView) findViewById(R.id.paint_view);
		rl_takephotos = (RelativeLayout) findViewById(R.id.rl_takephotos);
		tv_notication = (TextView) findViewById(R.id.tv_notication);
		tv_retakephoto = (TextView) findViewById(R.id.tv_retakephoto);
		iv_unconfirm = (ImageView) findViewById(R.id.iv_unconfirm);
		iv_confirmed = (ImageView) findViewById(R.id.iv_confirmed);
		tv_disredo = (TextView) findViewById(R.id.tv_disredo);
		tv_redo = (TextView) findViewById(R.id.tv_redo);
		iv_save = (ImageView) findViewById(R.id.iv_save);
		gv_ocrResult = (GridView) findViewById(R.id.gv_ocrResult);
		ll_errortips = (LinearLayout) findViewById(R.id.ll_errortips);
		tv_errorcode = (TextView) findViewById(R.id.tv_errorcode);
		ll_ocrresult = (LinearLayout) findViewById(R.id.ll_ocrresult);
		tv_canrefreshfailed = (TextView) findViewById(R.id.tv_canrefreshfailed);
		// iv_unconfirm gets no listener; it only appears as the inactive form of the confirm
		// button.
		iv_back.setOnClickListener(this);
		iv_lightoff.setOnClickListener(this);
		tv_photos.setOnClickListener(this);
		iv_takephoto.setOnClickListener(this);
		tv_retakephoto.setOnClickListener(this);
		iv_confirmed.setOnClickListener(this);
		iv_save.setOnClickListener(this);
		tv_redo.setOnClickListener(this);
		tv_disredo.setOnClickListener(this);
		// Paired with unregisterReceiver in onDestroy.
		registBroadCastReceiver();
		// Only looks up the sensor and builds the listener; registration waits for surfaceCreated.
		initSensor();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 100 comes from the album button, request 123 from the preview after a shot; both
		// need result code 17 and a non-null Intent.
		if(data != null && resultCode == 17 && requestCode == 100){
			Log.i(TAG,"相册返回结果不为空,并且结果吗为17");
			paint_view.setCanTouch(true);
			String cutscreenpath = data.getStringExtra("cutscreenpath");
			if(cutscreenpath != null){
				// Scales the returned image to the display width and height before it is shown
				// under the smear layer.
				Bitmap bitmap = ImageUtils.zoomImage(cutscreenpath ,getWindowManager().getDefaultDisplay().getWidth(),getWindowManager().getDefaultDisplay().getHeight());
				cropview.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// If setting the bitmap runs out of memory the error is swallowed and the layout
				// still switches to smear mode.
				try{
					cropview.setImageBitmap(bitmap);
				}catch(OutOfMemoryError  e){
				}
				ll_ocrresult.setVisibility(View.INVISIBLE);
				ll_errortips.setVisibility(View.INVISIBLE);
				tv_canrefreshfailed.setVisibility(View.INVISIBLE);
				cropview.setVisibility(View.VISIBLE);
				iv_foucs.setVisibility(View.INVISIBLE);
				iv_lightoff.setVisibility(View.INVISIBLE);
				iv_takephoto.setVisibility(View.INVISIBLE);
				tv_disredo.setVisibility(View.VISIBLE);
				iv_unconfirm.setVisibility(View.VISIBLE);
				iv_confirmed.setVisibility(View.INVISIBLE);
				tv_redo.setVisibility(View.INVISIBLE);
				paint_view.redo();
				paint_view.setVisibility(View.VISIBLE);
				tv_notication.setText("涂抹需要识别的字词");
				camera_preview.setVisibility(View.INVISIBLE);
				// Reset so the first smear on the new image only enables confirm instead of firing
				// an old OCR retry.
				canRefresh = false;
				// Images picked from the album are not offered for saving; only camera shots keep
				// showSave true.
				showSave = false;
			}
		}

		// Unlike the album branch, this one switches the layout even when no path came back, and
		// swaps the album button for the retake button.
		if(data != null && resultCode == 17 && requestCode == 123){
			paint_view.setCanTouch(true);
			String cutscreenpath = data.getStringExtra("cutscreenpath");
			if(cutscreenpath != null){
				Bitmap bitmap = ImageUtils.zoomImage(cutscreenpath ,getWindowManager().getDefaultDisplay().getWidth(),getWindowManager().getDefaultDisplay().getHeight());
				cropview.setScaleType(ImageView.ScaleType.CENTER_CROP);
				try{
					cropview.setImageBitmap(bitmap);
				}catch(OutOfMemoryError e){
				}
			}

			cropview.setVisibility(View.VISIBLE);
			ll_ocrresult.setVisibility(View.INVISIBLE);
			ll_errortips.setVisibility(View.INVISIBLE);
			tv_canrefreshfailed.setVisibility(View.INVISIBLE);
			tv_photos.setVisibility(View.INVISIBLE);
			tv_retakephoto.setVisibility(View.VISIBLE);
			iv_foucs.setVisibility(View.INVISIBLE);
			iv_lightoff.setVisibility(View.INVISIBLE);
			iv_takephoto.setVisibility(View.INVISIBLE);
			tv_disredo.setVisibility(View.VISIBLE);
			iv_unconfirm.setVisibility(View.VISIBLE);
			iv_confirmed.setVisibility(View.INVISIBLE);
			tv_redo.setVisibility(View.INVISIBLE);
			paint_view.redo();
			paint_view.setVisibility(View.VISIBLE);
			tv_notication.setText("涂抹需要识别的字词");
			camera_preview.setVisibility(View.INVISIBLE);
			canRefresh = false;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			overridePendingTransition(R.anim.anim_in,R.anim.anim_out);
			break;
		case R.id.iv_lightoff:
			// Flash cycles auto, on, off, auto; nothing changes when the camera is not open, so a
			// tap then is ignored.
			if(LIGHTSTATE == 0){
				//自动
				if(camera != null){
					Camera.Parameters parameter = camera.getParameters();
					parameter.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
					camera.setParameters(parameter);
					iv_lightoff.setImageResource(R.drawable.recognize_btn_lights_on);
					FLASHMODE = Camera.Parameters.FLASH_MODE_ON;
					LIGHTSTATE = 1;
				}

			}else if(LIGHTSTATE == 1){
				//打开
				if(camera != null){
					Camera.Parameters parameter = camera.getParameters();
					parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					camera.setParameters(parameter);
					iv_lightoff.setImageResource(R.drawable.recognize_btn_lights_off);    
					FLASHMODE = Camera.Parameters.FLASH_MODE_OFF;
					LIGHTSTATE = 2;
				}

			}else if(LIGHTSTATE == 2){
				//关闭
				if(camera != null){
					Camera.Parameters parameter = camera.getParameters();
					parameter.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
					camera.setParameters(parameter);
					iv_lightoff.setImageResource(R.drawable.recognize_btn_lights_auto);
					FLASHMODE = Camera.Parameters.FLASH_MODE_AUTO;
					LIGHTSTATE = 0;
				}

			}
			break;
		case R.id.tv_photos:

			// Result comes back in onActivityResult under request code 100.
			Intent intent = new Intent(TakePhotoActivity.this, ShowPhotosActivity.class);
			intent.putExtra("action", "tv_photos");
			startActivityForResult(intent, 100);
			overridePendingTransition(R.anim.anim_pre_in,R.anim.anim_pre_out);
			break;
		case R.id.tv_retakephoto:
			// 重新拍照
			iv_takephoto.setClickable(true);
			tv_notication.setText("点击屏幕聚焦");
			cropview.setVisibility(View.INVISIBLE);
			paint_view.setVisibility(View.INVISIBLE);
			camera_preview.setVisibility(View.VISIBLE);
			ll_errortips.setVisibility(View.INVISIBLE);
			tv_canrefreshfailed.setVisibility(View.INVISIBLE);
			ll_ocrresult.setVisibility(View.INVISIBLE);
			tv_photos.setVisibility(View.VISIBLE);
			tv_retakephoto.setVisibility(View.INVISIBLE);
			iv_foucs.setVisibility(View.VISIBLE);
			iv_takephoto.setVisibility(View.VISIBLE);
			iv_unconfirm.setVisibility(View.INVISIBLE);
			iv_confirmed.setVisibility(View.INVISIBLE);
			iv_save.setVisibility(View.INVISIBLE);
			tv_disredo.setVisibility(View.INVISIBLE);
			tv_redo.setVisibility(View.INVISIBLE);
			iv_lightoff.setVisibility(View.VISIBLE);
			if(camera != null){
				try{
					// Preview was stopped in onPictureTaken and must be restarted before a new
					// shot; a failure here is ignored.
					camera.startPreview();
				}catch(Exception  e){

				}
			}
			isRetakePhoto = true;
			break;
		case R.id.iv_takephoto:
			//拍照
			if(camera != null){
				try{
					// The button stays disabled until onPictureTaken re-enables it, so a second
					// capture cannot start while one is pending; it is re-enabled at once if
					// takePicture throws.
					camera.takePicture(null, null, pictureCallback);
					iv_takephoto.setClickable(false);
					System.out.println("时间0"+DateFormat.format("yyyy-MM-dd kk.mm.ss", System.currentTimeMillis()).toString());
				}catch(Exception e){
					iv_takephoto.setClickable(true);
				}
			}

			break;
		case R.id.iv_confirmed:
			// 截屏
			if(confirmClickable){
				tv_notication.setText("");
				iv_back.setVisibility(View.INVISIBLE);
				rl_takephotos.setVisibility(View.INVISIBLE);
				// The region is [left, top, width, height] in screenshot pixels; for {100, 400,
				// 300, 120} the crop is a 300x120 rectangle starting at (100, 400), and
				// createBitmap throws if it runs past the screenshot's edges.
				int array[] = paint_view.getSmearRegion();
				int left = array[0];
				int top = array[1];
				final int width = array[2];
				final int height = array[3];
				final Bitmap screenShot = CutScreenUtils.myShot(TakePhotoActivity.this);
				Bitmap bitmap = null;
				if(screenShot != null){
					bitmap =  Bitmap.createBitmap(screenShot,left,top,width,height);
				}
				// The full screenshot is recycled once the crop exists, since only the cropped
				// copy is used afterwards.
				if(screenShot!= null &&!screenShot.isRecycled()){
					screenShot.recycle();
				}
				System.gc();       //提醒系统及时回收
				if(bitmap != null){
					tv_notication.setText("正在识别...");
					try {
						// Two-step save: the full crop goes to CUTTEMPSCREENPATH, is reloaded
						// through secondZoomImage with 640 and 960 as targets, and that smaller
						// bitmap is saved under CUTSCREENPATH.
						String tempath = CutScreenUtils.saveToSD(bitmap,CUTTEMPSCREENPATH);
						Bitmap tempBitmap = ImageUtils.secondZoomImage(tempath, 640, 960);
						path = CutScreenUtils.saveToSD(tempBitmap,CUTSCREENPATH);
						Log.i(TAG, path+"----截屏保存的路径");
						// Only a saved path ends the activity; the caller receives it as "ocrPath"
						// with ChaXunFiled.OcrResultCode.
						if(path != null){
							Intent resultIntent = new Intent();
							resultIntent.putExtra("ocrPath", path);
							setResult(ChaXunFiled.OcrResultCode,resultIntent);
							finish();
							overridePendingTransition(R.anim.anim_pre_in,R.anim.anim_pre_out);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}


			break;
		case R.id.iv_save:
			// Writes rotatedBitmap to PATH; bitmap is non-null whenever a picture has been taken
			// in this activity.
			if(bitmap != null){
				File file = saveToSD();
				if(file == null){
					Toast.makeText(TakePhotoActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(TakePhotoActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
					// Disabled after one successful save so the same shot is not written twice;
					// the SUCCESS message re-enables it.
					iv_save.setClickable(false);
					//保存图片后发送广播通知更新数据库 
					Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					Uri uri = Uri.fromFile(file); 
					scanIntent.setData(uri); 
					sendBroadcast(scanIntent);

				}
			}

			break;
		// Back to the smear-ready state; touch is re-enabled because SUCCESS and ERRORTIPS disable
		// painting, and canRefresh is cleared so the next smear only arms confirm.
		case R.id.tv_redo:
			tv_notication.setText("涂抹需要识别的字词");
			iv_confirmed.setVisibility(View.INVISIBLE);
			iv_unconfirm.setVisibility(View.VISIBLE);
			iv_save.setVisibility(View.INVISIBLE);
			tv_redo.setVisibility(View.INVISIBLE);
			tv_disredo.setVisibility(View.VISIBLE);
			ll_errortips.setVisibility(View.INVISIBLE);
			tv_canrefreshfailed.setVisibility(View.INVISIBLE);
			ll_ocrresult.setVisibility(View.INVISIBLE);
			paint_view.redo();
			canRefresh = false;
			paint_view.setCanTouch(true);
			break;
		case R.id.tv_disredo:
			break;
		default:
			break;
		}

	}
	/**
	 * Reapplies the remembered flash mode, since surfaceChanged rebuilds the parameters through
	 * updateCameraParameters first.
	 */
	private void initLight(){
		if(camera != null){
			Camera.Parameters parameter = camera.getParameters();
			parameter.setFlashMode(FLASHMODE);
			camera.setParameters(parameter);
		}
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		if(success){
			Log.i(TAG, "聚焦成功");
		}else{
			Log.i(TAG, "聚焦失败");
		}

	}

	private Camera.PictureCallback pictureCallback = new Camera.PictureCallback(){

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			try{
				// Any error from stopping the preview is ignored; the frame stays frozen until
				// retake restarts it.
				camera.stopPreview();
			}catch(Exception e){

			}
			try{

				// Decodes the full JPEG; an OutOfMemoryError anywhere in this block is swallowed
				// and the shot is dropped.
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				// The orientation and the screen-sized copy are read back from this temp file, not
				// from the in-memory bitmap.
				String path = tempSave();
				if(path != null){ 
					int degree = ImageUtils.readPictureDegree(path);
					Log.i(TAG,degree+"图片旋转的角度是"+bitmap.getWidth()+"+++++"+bitmap.getHeight());
					// A landscape-shaped shot with no recorded rotation is turned 90 degrees; a
					// 4000x3000 image with degree 0 becomes degree 90 and ends up portrait.
					if(degree == 0 && bitmap.getWidth() > bitmap.getHeight()){
						degree = 90;
					}
					// Scales the temp file to the current display's pixel width and height before
					// rotating.
					Bitmap tempbitmap = ImageUtils.zoomImage(path, getScreenWH(TakePhotoActivity.this).widthPixels, getScreenWH(TakePhotoActivity.this).heightPixels);
					rotatedBitmap = ImageUtils.rotaingImageView(degree, tempbitmap);//根据照相的角度旋转图片
					if(rotatedBitmap != null){

						// This second temp file is what ShowPhotosActivity receives; its answer
						// arrives under request code 123.
						String takepotoTemp = CutScreenUtils.TempSave(rotatedBitmap,TEMPPATH);
						if(takepotoTemp != null){
							Intent intent = new Intent(TakePhotoActivity.this, ShowPhotosActivity.class);
							intent.putExtra("action", "iv_takephoto");
							intent.putExtra("temppath", takepotoTemp);
							startActivityForResult(intent, 123);
							overridePendingTransition(R.anim.anim_pre_in,R.anim.anim_pre_out);
						}
					}
				}
			}catch(OutOfMemoryError e){
			}
			// Re-enabled even when decoding or saving failed, so the user can shoot again.
			iv_takephoto.setClickable(true);
		}

	};

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i(TAG, "surfaceview创建了");
		// getCameraInstance returns null when no camera could be opened, and then the preview
		// stays unbound.
		camera = getCameraInstance();
		if(camera != null){
			try{
				camera.setPreviewDisplay(holder);
			}catch(IOException e){
				e.printStackTrace();
				camera.release();
				camera = null;
			}
			updateCameraParameters();
			try {
				camera.startPreview();
			} catch (Exception e) {
				Log.d(TAG, "Error starting camera preview: " + e.getMessage());
			}
			// The accelerometer is only listened to while a camera preview surface exists;
			// surfaceDestroyed unregisters it.
			if(sensorManager != null && sensor != null){
				if(listener == null){
					listener = new MySensorListener();
				}
				sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.i(TAG, "surfaceview改变了");
		// Preview is stopped, reconfigured for the new surface size, rebound and restarted in that
		// order, since parameters are applied while it is stopped.
		if(camera != null){
			try{
				camera.stopPreview();
			}catch(Exception e){

			}
			updateCameraParameters();
			try {
				camera.setPreviewDisplay(holder);
				camera.startPreview();

			} catch (Exception e) {
				Log.d(TAG, "Error starting camera preview: " + e.getMessage());
			}
			// Autofocus is requested after startPreview because the camera only focuses while
			// preview runs; the flash mode is then restored.
			camera.autoFocus(this);
			initLight();
		}


	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i(TAG, "surfaceview销毁了");
		if(camera != null){
			// Released on every surface destruction; surfaceCreated opens it again when the
			// surface returns.
			camera.release();        // release the camera for other applications
			camera = null;
		}
		if(sensorManager != null && listener != null){
			// Stops movement-triggered autofocus while no preview exists.
			sensorManager.unregisterListener(listener);
		}
	}

	@SuppressWarnings("deprecation")
	private Camera getCameraInstance(){
		Camera c = null;
		try {
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			int cameraCount = Camera.getNumberOfCameras();
			for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
				Camera.getCameraInfo(camIdx, cameraInfo);
				// The first back-facing camera that opens is taken; camera 0 is the fallback when none
				// opened.
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					try {
						c = Camera.open(camIdx);
						break;
					} catch (RuntimeException e) {
						// No permission
						showDialog();
					}
				}
			}
			if (c == null) {
				// Also reached when the device reports no cameras; if this open throws, the catch
				// below hides the preview and a null is returned.
				c = Camera.open(0);
			}

		} catch (Exception e) {

			Toast.makeText(this, "摄像头打开失败！", Toast.LENGTH_SHORT).show();

			iv_lightoff.setVisibility(View.INVISIBLE);
			camera_preview.setVisibility(View.INVISIBLE);

		}

		return c;
	}


	/**
	 * The dialog cannot be cancelled; its button asks for the camera permission only on API 23 and
	 * above when it is not granted yet, with request code 101.
	 */
	private void showDialog(){
		Log.i(TAG, "没有拍照权限");
		iv_lightoff.setVisibility(View.INVISIBLE);
		camera_preview.setVisibility(View.INVISIBLE);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("出错了");
		builder.setMessage("请在设置中开启相机权限,允许新华字典访问您的相机");
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(TakePhotoActivity.this,
						android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(TakePhotoActivity.this,
							new String[] {android.Manifest.permission.CAMERA},101);
				}
			}
		});
		builder.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// A visible SurfaceView gets its surface again, which runs surfaceCreated and reopens the
		// camera.
		if (requestCode == 101
				&& grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			camera_preview.setVisibility(View.VISIBLE);
		}

	}

	private void setParameters(Camera.Parameters p) {
		if(p.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)){
			p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);// 连续对焦
		}

		long time = new Date().getTime();
		p.setGpsTimestamp(time);
		p.setPictureFormat(PixelFormat.JPEG);
		// The screen's height becomes the preview width so the size is landscape-shaped like
		// camera sizes; a 1080x1920 portrait screen gives 1920x1080.
		Camera.Size previewSize = findPreviewSizeByScreen(p);
		p.setPreviewSize(previewSize.width, previewSize.height);
		List<Camera.Size> supportedPictureSizes = p.getSupportedPictureSizes();
		if (supportedPictureSizes != null && supportedPictureSizes.size() > 0){
			// Camera.Size compares width and height, so this matches a supported picture size of
			// the same dimensions; otherwise the middle entry is used, index 4 of a list of 9.
			if (supportedPictureSizes.contains(previewSize)){
				p.setPictureSize(previewSize.width, previewSize.height);
			} else {
				Camera.Size picturesize = supportedPictureSizes.get(
						supportedPictureSizes.size() / 2);
				p.setPictureSize(picturesize.width, picturesize.height);
			}
		}
		p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		// In portrait the preview display and the JPEG rotation are both turned 90 degrees.
		if (getApplicationContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			camera.setDisplayOrientation(90);
			p.setRotation(90);
		}

	}
	private Camera.Size findPreviewSizeByScreen(Camera.Parameters parameters) {
		// The size is not checked against the supported list, so setParameters may reject it;
		// updateCameraParameters then falls back to findBestPreviewSize.
		return camera.new Size(getScreenWH(TakePhotoActivity.this).heightPixels, getScreenWH(TakePhotoActivity.this).widthPixels);
	}


	//设置拍照的相机的初始化的参数
	private void updateCameraParameters(){
		// First tries the screen-derived sizes; if the camera rejects them, preview and picture
		// size are both set to the closest supported aspect ratio.
		if(camera != null){
			Camera.Parameters p = camera.getParameters();
			setParameters(p);
			try{
				camera.setParameters(p);
			}catch(Exception e){
				//最后兼容拍照
				Camera.Size previewSize = findBestPreviewSize(p);
				p.setPreviewSize(previewSize.width, previewSize.height);
				p.setPictureSize(previewSize.width, previewSize.height);
				camera.setParameters(p);
			}

		}

	}

	// 寻找与预览控件宽高比最接近的预览尺寸
	private Camera.Size findBestPreviewSize(Camera.Parameters parameters){
		float bestX = 0;
		float bestY = 0;
		float tmpRadio = 0, viewRadio = 0;
		Camera.Size picturesize = null;    //照相的最佳的大小
		String previewSizeValueString = parameters.get("preview-size-values");
		if (previewSizeValueString == null) {
			previewSizeValueString = parameters.get("preview-size-value");
		}
		if (previewSizeValueString != null){
			// An unmeasured view leaves viewRadio at 0, so the size with the smallest ratio wins.
			if(camera_preview.getWidth() != 0 && camera_preview.getHeight() !=0){
				viewRadio = Math.min((float) camera_preview.getWidth(),(float) camera_preview.getHeight()) / Math.max((float) camera_preview.getWidth(),(float) camera_preview.getHeight());
			}
			// 遍历摄像头可用的预览尺寸
			String COMMA_PATTERN = ",";
			String[] strings = previewSizeValueString.split(COMMA_PATTERN); 
			for (String prewsizeString : strings){
				prewsizeString = prewsizeString.trim();
				int dimPosition = prewsizeString.indexOf('x');
				if (dimPosition == -1) {
					continue;
				}
				float newX = 0;
				float newY = 0;
				try {
					newX = Float.parseFloat(prewsizeString.substring(0, dimPosition));
					newY = Float.parseFloat(prewsizeString.substring(dimPosition + 1));
				} catch (NumberFormatException e) {
					continue;
				}

				float radio = Math.min(newX,newY) / Math.max(newX,newY);
				// The first parsed entry seeds the best match; later entries replace it only when
				// strictly closer, so ties keep the earlier size.
				if(tmpRadio == 0){
					tmpRadio = radio;
					bestX = newX;
					bestY = newY;
				}else if(tmpRadio !=0 && (Math.abs(radio - viewRadio) < Math.abs(tmpRadio - viewRadio))){
					tmpRadio = radio;
					bestX = newX;
					bestY = newY;
				}
			}
			// Returns null when no entry had an "x" with two parseable numbers.
			if(bestX > 0 && bestY > 0){
				picturesize = camera.new Size((int)bestX,(int)bestY);
			}
		}else{
			// With no size list from the camera, the current screen size is used as given.
			picturesize = camera.new Size(getScreenWH(this).widthPixels, getScreenWH(this).heightPixels);
		}

		return picturesize;

	}

	//获取屏幕的宽高
	public static DisplayMetrics getScreenWH(Context context){
		return context.getResources().getDisplayMetrics();
	}
	/**
	 * The file is named by a timestamp to the second with no extension, so two shots in the same
	 * second overwrite one file; returns null when storage is not mounted or writing fails.
	 */
	public String tempSave(){
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File dir = new File(TEMPPATH);
			// mkdir creates only the last folder, so the parent must already exist.
			if(!dir.exists())
				dir.mkdir();
			String fileName = DateFormat.format("yyyy-MM-dd kk.mm.ss", System.currentTimeMillis()).toString();
			File file = new File(TEMPPATH + fileName);
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
				if (bos != null){
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);// 把数据写入文件
					bos.flush();
					bos.close();
					return file.getAbsolutePath();
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	//把拍照旋转后的图片存到sd卡里面
	public File saveToSD() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File dir = new File(PATH);
			if(!dir.exists())
				dir.mkdir();
			String fileName = DateFormat.format("yyyy-MM-dd kk.mm.ss", System.currentTimeMillis()).toString()+".jpg";
			File file = new File(PATH + fileName);
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
				if (bos != null){
					rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					// 把数据写入文件
					bos.flush();
					bos.close();
					return file;
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Writes either the bitmap as JPEG or the raw jpegData into directory plus filename, then
	 * inserts a MediaStore row pointing at that path; nothing is written when the file already
	 * exists, but the row is still inserted.
	 */
	private Uri insertImage(ContentResolver cr, String name, long dateTaken,String directory, String filename, Bitmap source, byte[] jpegData) {
		OutputStream outputStream = null;
		String filePath = directory + filename;
		try {
			File dir = new File(directory);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(directory, filename);
			if (file.createNewFile()) {
				outputStream = new FileOutputStream(file);
				if (source != null) {
					source.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
				} else {
					outputStream.write(jpegData);
				}
			}
		} catch (FileNotFoundException ex) {
			// A failed write returns null before any MediaStore row is inserted.
			Log.e(TAG, ex.getMessage());
			return null;
		} catch (IOException ex) {
			Log.e(TAG, ex.getMessage());
			return null;
		} finally {
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (Throwable t) {
			}
		}
		final ContentValues values = new ContentValues(7);
		values.put(MediaStore.Images.Media.TITLE, name);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
		values.put(MediaStore.Images.Media.DATE_TAKEN, Long.valueOf(dateTaken));
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.DATA, filePath);
		return cr.insert(IMAGE_URI, values);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//抬起时聚焦
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Log.i(TAG, "activity 按下");
			break;
		case MotionEvent.ACTION_UP:
			Log.i(TAG, "activity 抬起");
			// The first touch-up after a retake resets the controls once and clears the flag.
			if(isRetakePhoto){
				iv_confirmed.setVisibility(View.INVISIBLE);
				iv_unconfirm.setVisibility(View.INVISIBLE);
				iv_takephoto.setVisibility(View.VISIBLE);
				iv_save.setVisibility(View.INVISIBLE);
				ll_errortips.setVisibility(View.INVISIBLE);
				ll_ocrresult.setVisibility(View.INVISIBLE);
				tv_canrefreshfailed.setVisibility(View.INVISIBLE);
				tv_notication.setText("点击屏幕聚焦");
				isRetakePhoto = false;
			}
			if(camera != null){
				try{
					// Every touch-up asks for autofocus; errors, for instance while the preview is
					// stopped, are ignored.
					camera.autoFocus(this);
				}catch(Exception e){

				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			Log.i(TAG, "activity 移动");
			break;
		}
		return super.onTouchEvent(event);
	}

	private CollectBroadCastReceiver receiver;

	/**
	 * The receiver listens for "com.hshd.isTouch", sent when the user smears on the image. It is
	 * unregistered in onDestroy.
	 */
	private void registBroadCastReceiver(){
		receiver = new CollectBroadCastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.hshd.isTouch");
		registerReceiver(receiver, filter);
	}

	private class CollectBroadCastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("触摸广播", "收到了触摸涂抹的广播");
			isTUMO = true;
			confirmClickable = true;
			ll_errortips.setVisibility(View.INVISIBLE);
			tv_canrefreshfailed.setVisibility(View.INVISIBLE);
			ll_ocrresult.setVisibility(View.INVISIBLE);
			iv_save.setVisibility(View.INVISIBLE);
			tv_redo.setVisibility(View.VISIBLE);
			tv_disredo.setVisibility(View.INVISIBLE);
			iv_confirmed.setVisibility(View.VISIBLE);
			iv_unconfirm.setVisibility(View.INVISIBLE);
			tv_notication.setText("点击√开始识别");
			// A request is sent straight away only when a previous failure armed canRefresh and a
			// crop path exists.
			if(canRefresh && path != null){
				tv_notication.setText("识别中...");
				requestOcr();
			}
		}
	}


	private void requestOcr(){
		// A new cached thread pool is created per request, and the upload runs off the main
		// thread.
		if(NetUtils.isNetWorkConnected(TakePhotoActivity.this)){
			textMap.put("func", "ocr");
			fileMap.put("pic", path);
			ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
			cachedThreadPool.execute(new Runnable() {

				@Override
				public void run() {
					// Posts the form to TopicNet.getPath() with the "func" text field and the
					// "pic" file field.
					String ret = UploadUtils.formUpload(TopicNet.getPath(), textMap, fileMap);
					if(ret != null){
						Log.i(TAG, "OCR识别返回:"+ret);
						Gson gson = new Gson();
						OcrResultBean ocrResultBean = gson.fromJson(ret, OcrResultBean.class);
						if(ocrResultBean != null){
							errcode = ocrResultBean.getErrcode();
							// Errcode 0 with a positive total posts SUCCESS and a total of 0 posts
							// ERRORTIPS; a null list, a null bean or a null response posts no
							// message, so the screen keeps its in-progress text.
							if(errcode == 0){
								//请求成功
								Log.i(TAG, "OCR识别: 请求成功返回码为0");
								OcrResultBean.ListBean list = ocrResultBean.getList();
								if(list != null){
									int total = list.getTotal();
									if(total > 0){
										Log.i(TAG, "OCR识别:请求的数据data集合长度为"+total);
										data = list.getData();
										handler.sendEmptyMessage(SUCCESS);
									}else{
										Log.i(TAG, "OCR识别:请求的数据data集合长度为0");
										handler.sendEmptyMessage(ERRORTIPS);
									}
								}
							}else{
								Log.i(TAG, "OCR识别: 请求失败");
								// Codes below 20000 (10001, say) post CANREFRESH so a smear
								// retries; 20000 and above (20003, say) post ERRORTIPS with the
								// code shown.
								if(errcode < 20000){
									Log.i(TAG, "OCR识别: 系统性错误");
									handler.sendEmptyMessage(CANREFRESH);// 系统性错误
								}else{
									Log.i(TAG, "OCR识别: OCR接口错误,显示错误提示");
									handler.sendEmptyMessage(ERRORTIPS);//OCR接口问题  给相应的提示
								}

							} 
						}

					}else{
						Log.i(TAG, "OCR识别返回:结果为 null");
					}
				}
			});

		}else{
			// Without a network, canRefresh is armed so the next smear broadcast retries the
			// request.
			tv_notication.setText("网络异常,轻触屏幕刷新");
			canRefresh = true;
			iv_unconfirm.setVisibility(View.VISIBLE);
			iv_confirmed.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Built with the no-argument constructor on the main thread, so it runs on the main looper and
	 * can touch views posted from the upload thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				//不可以涂抹
				paint_view.setCanTouch(false);

				ll_ocrresult.setVisibility(View.VISIBLE);
				ll_errortips.setVisibility(View.INVISIBLE);
				tv_canrefreshfailed.setVisibility(View.INVISIBLE);
				iv_confirmed.setVisibility(View.INVISIBLE);
				iv_unconfirm.setVisibility(View.VISIBLE);
				if(showSave){

					iv_save.setClickable(true);
					iv_save.setVisibility(View.VISIBLE);
					tv_notication.setText("点击保存图片");
				}else{
					iv_save.setVisibility(View.INVISIBLE);
					tv_notication.setText("");
				}
				// A fresh adapter is set for each result, and it reads data at display time.
				gv_ocrResult.setAdapter(new OcrResultAdapter());
				gv_ocrResult.setOnItemClickListener(new OcrItemOnclickListener());
				canRefresh = false;       
				break;
			case ERRORTIPS:
				// Painting is disabled and confirmClickable is cleared, so recognition needs
				// tv_redo and a new smear.
				paint_view.setCanTouch(false);

				iv_unconfirm.setVisibility(View.INVISIBLE);
				iv_confirmed.setVisibility(View.VISIBLE);
				ll_ocrresult.setVisibility(View.INVISIBLE);
				ll_errortips.setVisibility(View.VISIBLE);
				tv_canrefreshfailed.setVisibility(View.INVISIBLE);
				tv_errorcode.setText("尽量识别标准字体,艺术字体,手写字体不易识别哦!确保拍照清晰可见,确保对正文字方向 "+"(错误码:"+errcode+")");
				tv_notication.setText("识别失败");
				canRefresh = false;
				confirmClickable = false;
				break;
			case CANREFRESH:
				// Painting stays enabled here; the next smear reaches the receiver with canRefresh
				// true and re-sends the request.
				iv_unconfirm.setVisibility(View.INVISIBLE);
				iv_confirmed.setVisibility(View.VISIBLE);
				ll_ocrresult.setVisibility(View.INVISIBLE);
				ll_errortips.setVisibility(View.INVISIBLE);
				tv_canrefreshfailed.setVisibility(View.VISIBLE);
				tv_notication.setText("请求失败,轻触屏幕刷新");
				canRefresh = true;
				confirmClickable = false;
				break;
			}
		};
	};
	private class OcrResultAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Reads the list stored by the upload thread before SUCCESS was posted.
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			View view;
			// Recycled rows keep their ViewHolder in the view tag, so findViewById runs only for
			// new rows.
			if(convertView == null){
				viewHolder = new ViewHolder();
				view = View.inflate(TakePhotoActivity.this, R.layout.item_ocrresult, null);
				viewHolder.py = (TextView) view.findViewById(R.id.tv_py);
				viewHolder.zi = (TextView) view.findViewById(R.id.tv_zi);
				view.setTag(viewHolder);
			}else{
				view = convertView;
				viewHolder = (ViewHolder) view.getTag();
			}
			OcrResultBean.ListBean.DataBean dataBean = data.get(position);
			if(dataBean != null){
				List<String> pinyin = dataBean.getPinyin();
				// Only the first pinyin reading of a character is shown.
				if(pinyin.size() > 0){
					viewHolder.py.setText(pinyin.get(0));
				}
				viewHolder.zi.setText(dataBean.getZi());
			}
			return view;
		}

	}

	static class ViewHolder{
		private TextView py;
		private TextView zi;
	}

	private class OcrItemOnclickListener implements AdapterView.OnItemClickListener{


		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Opens the detail page for the tapped character, with its id parsed as an int to
			// build the URL and the character as title.
			Intent intent = new Intent(TakePhotoActivity.this ,AppDetailActivity.class);
			OcrResultBean.ListBean.DataBean dataBean = data.get(position);
			String hanziID = dataBean.getId();
			String zi = dataBean.getZi();
			intent.putExtra("url", TopicNet.getDetailResult(Integer.parseInt(hanziID)));
			intent.putExtra("title", zi);
			startActivity(intent);
			overridePendingTransition(R.anim.anim_pre_in,R.anim.anim_pre_out);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press of a hold finishes, with the same exit animation as the back
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.anim_in,R.anim.anim_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate.
		unregisterReceiver(receiver);
		// Only the decoded camera bitmap is recycled here.
		if(bitmap != null){
			if(!bitmap.isRecycled()){
				bitmap.recycle();
				bitmap  = null;
			}
		}
		System.gc();       //提醒系统及时回收
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Resume and pause are both reported so MobclickAgent can track the time spent on this
		// screen.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * Set by the retake button and cleared by the next touch-up in onTouchEvent.
	 */
	boolean isRetakePhoto;
	private class MySensorListener implements SensorEventListener {
		public void onSensorChanged(SensorEvent event) {
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			if(!mInitialized){
				mLastX = x;
				mLastY = y;
				mLastZ = z;
				mInitialized = true;
			}
			// Deltas compare with the previous event, not with a fixed baseline, so only a sudden
			// change counts as movement.
			float deltaX = Math.abs(mLastX - x);
			float deltaY = Math.abs(mLastY - y);
			float deltaZ = Math.abs(mLastZ - z);
			// 手机明显移动时重新聚焦
			if(deltaX > 0.7 || deltaY > 0.7 || deltaZ > 0.7){
				if(camera != null){
					try{
						camera.autoFocus(TakePhotoActivity.this);
					}catch(Exception e){

					}

				}
			}
			// Stored after every event so that slow drift never builds up past the threshold.
			mLastX = x;
			mLastY = y;
			mLastZ = z;

		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	}
	public void initSensor() {
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		if(sensorManager != null){
			// When the device has no accelerometer, sensor stays null and surfaceCreated skips
			// registration.
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			listener = new MySensorListener();
		}

	}

}
