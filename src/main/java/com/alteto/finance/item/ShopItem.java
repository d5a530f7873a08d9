/*
 * Shows up to two Merchant entries side by side in one row. initView caches the left and right
 * child views and both side layouts by id; it must run after the layout is inflated and before
 * fillView. fillView fills each side from its merchant, puts a fixed label before the address and
 * the phone number, and passes each image URL with its image view to the given FinalBitmap to
 * display.
 */
package com.alteto.finance.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alteto.finance.R;
import com.alteto.finance.po.Merchant;

import net.tsz.afinal.FinalBitmap;

@SuppressLint("NewApi")
public class ShopItem extends LinearLayout{

	private TextView leftName;
	
	private ImageView leftImage;
	
	private TextView leftAddress;
	
	private TextView leftTel;
	
	private TextView rightName;
	
	private ImageView rightImage;
	
	private TextView rightAddress;
	
	private TextView rightTel;
	
	private LinearLayout leftLayout;
	
	private LinearLayout rightLayout;
	
	public ShopItem(Context context) {
		super(context);
	}

	
	
	public ShopItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShopItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public ShopItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	public void initView(){
		leftName = (TextView)findViewById(R.id.shop_name);
		leftImage = (ImageView)findViewById(R.id.shop_image);
		leftAddress = (TextView)findViewById(R.id.shop_address);
		leftTel = (TextView)findViewById(R.id.shop_tel);
		
		rightName = (TextView)findViewById(R.id.shop_name_right);
		rightImage = (ImageView)findViewById(R.id.shop_image_right);
		rightAddress = (TextView)findViewById(R.id.shop_address_right);
		rightTel = (TextView)findViewById(R.id.shop_tel_right);
		
		leftLayout = (LinearLayout)findViewById(R.id.left_layout);
		rightLayout = (LinearLayout)findViewById(R.id.right_layout);
	}
	
	
	/**
	 * A null left merchant leaves the left views showing whatever they held before; a null right
	 * merchant hides the right side. fb is dereferenced whenever either merchant is non-null.
	 */
	public void fillView(Merchant merchantLeft, Merchant merchantRight, FinalBitmap fb){
		if(merchantLeft != null){
			leftName.setText(merchantLeft.getName());
			leftAddress.setText("\u5730\u5740\uff1a" + merchantLeft.getAddress());
			leftTel.setText("\u7535\u8bdd\uff1a" + merchantLeft.getTel());
			fb.display(leftImage, merchantLeft.getImageUrl());
		}
		
		
		if(merchantRight != null){
			rightName.setText(merchantRight.getName());
			rightAddress.setText("\u5730\u5740\uff1a" + merchantRight.getAddress());
			rightTel.setText("\u7535\u8bdd\uff1a" + merchantRight.getTel());
			fb.display(rightImage, merchantRight.getImageUrl());
			rightLayout.setVisibility(View.VISIBLE);
		}else{
			rightLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	
}
