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
 * 类说明： 自定义首页的tab按钮
 */
public class HomeImgButton extends LinearLayout {
	
	private ImageView imageView;	// 按钮图片
	private TextView title1;		// 按钮中文标题
	private TextView title2;		// 按钮英文标题
	
	public HomeImgButton(Context context) {
		this(context, null);
	}
	
	public HomeImgButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Must run before the attributes are applied, because it assigns the view fields.
		initView(context);
		// CustomAttr is shared by several widgets. A missing image falls back to the launcher icon,
		// and missing titles give null text.
		TypedArray typeArr = context.obtainStyledAttributes(attrs, R.styleable.CustomAttr);
		int imgResId = typeArr.getResourceId(R.styleable.CustomAttr_imageSrc, R.drawable.ic_launcher);
		String titleZh = typeArr.getString(R.styleable.CustomAttr_labelCn);
		String titleEn = typeArr.getString(R.styleable.CustomAttr_labelEn);
		// The array must not be read after recycling.
		typeArr.recycle();
		
		imageView.setImageResource(imgResId);
		title1.setText(titleZh);
		title2.setText(titleEn);
	}
	
	private void initView(Context context) {
		View.inflate(context, R.layout.custom_home_img_button, this);
		imageView = (ImageView) findViewById(R.id.image);
		title1 = (TextView) findViewById(R.id.title1);
		title2 = (TextView) findViewById(R.id.title2);
	}
	
	/**
	 * 设置图片资源
	 * @param resId
	 */
	public void setImageResource(int resId) {
		imageView.setImageResource(resId);
	}
	
	/**
	 * 设置中文标题
	 * @param title
	 */
	public void setTitleZh(String title) {
		title1.setText(title);
	}
	
	/**
	 * 设置英文标题
	 * @param title
	 */
	public void setTitleEn(String title) {
		title2.setText(title);
	}
}
