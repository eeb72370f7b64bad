/*
 * Inflates custom_home_img_text into this LinearLayout and fills its image and text from the
 * CustomAttr attributes imageSrc and mainText, with setters to change both and to hide or show the
 * image later.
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
 * 类说明： 自定义首页的主要按钮样式
 */
public class HomeImgText extends LinearLayout {
	private TextView textView;
	private ImageView imageView;
	
	public HomeImgText(Context context) {
		this(context, null);
	}
	
	public HomeImgText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflation must come first, since it sets the view fields that the attribute values are
		// written into.
		initView(context);
		
		// The image defaults to R.drawable.go.
		TypedArray typeArr = context.obtainStyledAttributes(attrs, R.styleable.CustomAttr);
		int imgResId = typeArr.getResourceId(R.styleable.CustomAttr_imageSrc, R.drawable.go);
		// Null when mainText is not set, which leaves the text view empty.
		String text = typeArr.getString(R.styleable.CustomAttr_mainText);
		typeArr.recycle();
		imageView.setImageResource(imgResId);
		textView.setText(text);
	}
	
	private void initView(Context context) {
		View.inflate(context, R.layout.custom_home_img_text, this);
		textView = (TextView) findViewById(R.id.text);
		imageView = (ImageView) findViewById(R.id.image);
	}
	
	public void setImageResource(int resId) {
		this.imageView.setImageResource(resId);
	}

	public void setText(String text) {
		this.textView.setText(text);
	}
	
	public void setImageVisibility(int visibility) {
		this.imageView.setVisibility(visibility);
	}

}
