/*
 * Gives a list one BankItem row per Bank and passes each row the context kept from the
 * constructor. setBankList must run before the list asks for a count, because getCount
 * dereferences the list. It does not notify observers, so callers redraw the list themselves.
 */
package com.alteto.finance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alteto.finance.R;
import com.alteto.finance.item.BankItem;
import com.alteto.finance.po.Bank;

import java.util.List;

/**
 * 银行列表 (BindBankActivity)
 */
public class BankAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	
	private Context context;
	
	private List<Bank> bankList;
	
	public BankAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}
	
	public void setBankList(List<Bank> bankList) {
		this.bankList = bankList;
	}

	@Override
	public int getCount() {
		return bankList.size();
	}

	@Override
	public Object getItem(int position) {
		return bankList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BankItem view = null;
		if (convertView instanceof BankItem) {
			view = (BankItem) convertView;
		}
		else {
			view = (BankItem) inflater.inflate(R.layout.bank_item, parent, false);
		}
		
		// A single initView call both sets up the row and fills it with the bank; there is no
		// separate fill step.
		view.initView(context, bankList.get(position));
		return view;
	}

}
