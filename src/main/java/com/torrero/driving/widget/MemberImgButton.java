/*
 * Tile inflated from custom_member_img_button whose icon, text, background and arrow come from
 * CustomAttr attributes. The attributes are read before inflation because initView needs the
 * background and the arrow visibility; an unset icon hides the image view, and setImageResource
 * shows it again.
 */
package com.torrero.driving.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrero.driving.R;

/**
 * 
 * 类说明： 自定义首页的主要功能tab
 */
public class MemberImgButton extends LinearLayout {
	private ImageView imageView;	// 图片
	private TextView textView;		// 文字
	
	public MemberImgButton(Context context) {
		this(context, null);
	}
	
	public MemberImgButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typeArr = context.obtainStyledAttributes(attrs, R.styleable.CustomAttr);
		int imgResId = typeArr.getResourceId(R.styleable.CustomAttr_imageSrc, 0);
		// Applied to the inflated rootView inside this layout, not to this LinearLayout itself,
		// with list_bg when the attribute is unset.
		int background = typeArr.getResourceId(R.styleable.CustomAttr_tileBackground, R.drawable.list_bg);
		String text = typeArr.getString(R.styleable.CustomAttr_mainText);
		// The arrow is shown unless showArrow is set to false.
		boolean isClickImgVisible = typeArr.getBoolean(R.styleable.CustomAttr_showArrow, true);
		int click_img_visibility = isClickImgVisible ? View.VISIBLE : View.GONE;
		typeArr.recycle();
		
		initView(context, background, click_img_visibility);
		if (imgResId != 0) {
			imageView.setImageResource(imgResId);
		} else {
			imageView.setVisibility(View.GONE);
		}
		textView.setText(text);
	}
	
	private void initView(Context context, int background, int visibility) {
		View.inflate(context, R.layout.custom_member_img_button, this);
		textView = (TextView) findViewById(R.id.textView);
		imageView = (ImageView) findViewById(R.id.imageView);
		// View.GONE, which comes from showArrow false, removes the arrow from the layout rather
		// than leaving its space.
		findViewById(R.id.clickImg).setVisibility(visibility);
		LinearLayout rootView = (LinearLayout) findViewById(R.id.rootView);
		rootView.setBackgroundResource(background);
	}
	
	public void setImageResource(int resId) {
		imageView.setImageResource(resId);
		imageView.setVisibility(View.VISIBLE);
	}

	public void setText(String text) {
		textView.setText(text);
	}
	
	/**
	 * Changes only the arrow's image; its visibility set from showArrow is left as it is, so a
	 * hidden arrow stays hidden.
	 */
	public void setArrowImgResource(int resId) {
		ImageView arrowImgView = (ImageView) findViewById(R.id.clickImg);
		arrowImgView.setImageResource(resId);
	}
}
