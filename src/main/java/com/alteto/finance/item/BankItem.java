/*
 * Row view for one bank: initView finds the logo and name views, loads the bank's logo image into
 * the logo view through FinalBitmap and sets the name text.
 */
package com.alteto.finance.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alteto.finance.R;
import com.alteto.finance.po.Bank;

import net.tsz.afinal.FinalBitmap;

@SuppressLint("NewApi")
public class BankItem extends LinearLayout {

	private ImageView bankLogo;
	private TextView bankName;

	public BankItem(Context context) {
		super(context);
	}

	public BankItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BankItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BankItem(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public void initView(Context context, Bank bank) {
		bankLogo = (ImageView) findViewById(R.id.bank_logo);
		bankName = (TextView) findViewById(R.id.bank_name);
		// Any exception from creating the loader or starting the image display is printed and
		// swallowed, so the bank name below is still set when the logo fails.
		try {
			FinalBitmap fb = FinalBitmap.create(context);
			fb.display(bankLogo, bank.getLogoImage());
		} catch (Exception e) {
			e.printStackTrace();
		}

		bankName.setText(bank.getName());
	}
}
