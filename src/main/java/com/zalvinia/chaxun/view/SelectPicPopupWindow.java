/*
 * Builds a full-width share popup from the share_pop layout. Eight share and action items pass
 * their clicks to the caller's listener, the cancel icon dismisses the popup, and a touch released
 * above the ll_pop panel dismisses it as well. setIconState chooses which of the two icon rows,
 * ll_sns and ll_new, is visible. Nothing here shows the window; this class only configures it.
 */
package com.zalvinia.chaxun.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvinia.chaxun.R;

/**
 * 自定义一个动态弹出的对话框
 * 
 */
public class SelectPicPopupWindow extends PopupWindow {
	private TextView tv_qq;
	private TextView tv_wb;
	private TextView tv_wx;
	private TextView tv_pyq;
	private TextView tv_qqk;
	private ImageView tv_cancel;
	private LinearLayout ll_sns;
	private LinearLayout ll_new;
	private TextView tv_screenshot;
	private TextView tv_copy;
	private TextView tv_refresh;
	View view;

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		// 引用的布局
		view = View.inflate(context, R.layout.share_pop, null);
		// A 0 measure spec means UNSPECIFIED, so the inflated layout is measured at its natural
		// size before it is attached anywhere.
		view.measure(0, 0);// 获取宽高
		// 分享到各个平台的图标
		tv_qq = (TextView) view.findViewById(R.id.tv_qq);
		tv_wb = (TextView) view.findViewById(R.id.tv_wb);
		tv_wx  = (TextView) view.findViewById(R.id.tv_wx);
		tv_pyq = (TextView) view.findViewById(R.id.tv_pyq);
		tv_qqk = (TextView) view.findViewById(R.id.tv_qqk);
		tv_cancel  = (ImageView) view.findViewById(R.id.tv_cancel);
		ll_sns = (LinearLayout) view.findViewById(R.id.ll_sns);
		ll_new  = (LinearLayout) view.findViewById(R.id.ll_new);
		tv_screenshot  = (TextView) view.findViewById(R.id.tv_screenshot);
		tv_copy  = (TextView) view.findViewById(R.id.tv_copy);
		tv_refresh  = (TextView) view.findViewById(R.id.tv_refresh);

		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// 添加监听
		tv_qq.setOnClickListener(itemsOnClick);
		tv_wb.setOnClickListener(itemsOnClick);
		tv_wx.setOnClickListener(itemsOnClick);
		tv_pyq.setOnClickListener(itemsOnClick);
		tv_qqk.setOnClickListener(itemsOnClick);
		tv_screenshot.setOnClickListener(itemsOnClick);
		tv_copy.setOnClickListener(itemsOnClick);
		tv_refresh.setOnClickListener(itemsOnClick);
		// 设置弹框的布局
		this.setContentView(view);
		// 设置宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹框可获取焦点
		this.setFocusable(true);
		// 设置弹框动画及样式
		this.setAnimationStyle(R.style.popwin_anim_style);
		// A fully transparent background (alpha 0), so only the layout's own drawing shows.
		ColorDrawable dw = new ColorDrawable(0x00ffffff);
		this.setBackgroundDrawable(dw);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 点击发现点击窗口的非弹框部分弹框可自动隐藏
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = view.findViewById(R.id.ll_pop).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						SelectPicPopupWindow.this.dismiss();
					}
				}
				return true;
			}
		});
	}


	/**
	 *
	 * @param state "sns"--代表应用内分享icon ，"new"--代表应用之外的icon ，"all"--代表所有icon
	 */
	public void setIconState(String state){
		// Any other string leaves both rows as they were. A null state throws, because a switch on
		// a String calls hashCode on it.
		switch (state){
			case "sns":
				ll_sns.setVisibility(View.VISIBLE);
				ll_new.setVisibility(View.GONE);
				break;
			case "new":
				ll_sns.setVisibility(View.GONE);
				ll_new.setVisibility(View.VISIBLE);
				break;
			case "all":
				ll_sns.setVisibility(View.VISIBLE);
				ll_new.setVisibility(View.VISIBLE);
				break;
		}
	}
}
