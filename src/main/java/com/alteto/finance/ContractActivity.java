/*
 * Shows the agreement documents tied to one transaction and opens a chosen one as a PDF. onCreate
 * reads the trans_no extra, binds an initially empty list to the adapter and starts ContractTask.
 * That task posts the transaction number and, on success, appends one Contract per entry of the
 * agreements array before refreshing the adapter. Tapping a row downloads that contract's url to
 * external storage under its title and shows a non-cancelable progress dialog during the download.
 * On success it hands the file to a PDF viewer.
 */
package com.alteto.finance;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alteto.finance.adapter.ContractAdapter;
import com.alteto.finance.po.Contract;
import com.alteto.finance.task.MyAsyncTask;
import com.alteto.finance.task.Request;
import com.alteto.finance.task.Response;
import com.alteto.finance.util.APIConstant;
import com.alteto.finance.util.HttpUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class ContractActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

			private List<Contract> list;
			private ContractAdapter adapter;
			private ListView listView;
			private String transNo;

			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.activity_contract);
				
				ImageView backImage = (ImageView)findViewById(R.id.back_image);
				backImage.setOnClickListener(this);
				
				// The transaction number must arrive in the launching intent under trans_no; it is
				// the only parameter the detail request sends.
				transNo = getIntent().getStringExtra("trans_no");
				
				list = new ArrayList<Contract>();
				listView = (ListView)findViewById(R.id.contract_list);
				listView.setOnItemClickListener(this);
				adapter = new ContractAdapter(this);
				adapter.setList(list);
				listView.setAdapter(adapter);
				ContractTask task = new ContractTask(this, true);
				task.execute();
			}


	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("购买合同");
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("购买合同");
		MobclickAgent.onPause(this);
	}
			
			class ContractTask extends MyAsyncTask {
				
				public ContractTask(Context context) {
					super(context, false);
				}

				public ContractTask(Context context, boolean showProgress) {
					super(context, showProgress, false);
				}

				@Override
				protected void onBizSuccess(Response resp) {
					// Titles and uris are appended in server order, so row positions in the list
					// match the positions onItemClick receives.
					JSONArray data = resp.getDataJSONArray("agreements");
					for (int i = 0; i < data.size(); i++) {
						Contract contract = new Contract();
						contract.setTitle(data.getJSONObject(i).getString("title"));
						contract.setUrl(data.getJSONObject(i).getString("uri"));
						list.add(contract);
					}
					adapter.notifyDataSetChanged();
				}

				@Override
				protected String doTask(String... params) {
					return HttpUtil
							.postSync(
									APIConstant.TRANSACTION_DETAIL,
									new Request(this.mContext, "trans_no",
											transNo).getParams());
				}
			}

			@Override
			public void onItemClick(AdapterView<?> parent, View view, 
					final int position, long id) {
				File baseDir = Environment.getExternalStorageDirectory();
				// The file name is the contract title plus .pdf, directly under the external
				// storage root; a title such as a/../../x would resolve outside that root, which
				// the containment check below rejects.
				final String pdfPath = baseDir.getAbsolutePath() + "/" +list.get(position).getTitle()+".pdf";
				File f  = new File(pdfPath);
				if (!isInsideDir(baseDir, f)) {
					Toast.makeText(getApplicationContext(), "下载失败",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// An earlier copy with the same title is removed so the download writes a fresh
				// file.
				if (f.exists()) {
					f.delete();
				}
				fh = new FinalHttp();
				fh.download(list.get(position).getUrl(),
						pdfPath,
		                new AjaxCallBack<File>() {

		                    @Override
		                    public void onStart() {
		                        super.onStart();
		                        Toast.makeText(getApplicationContext(),
		                                "开始下载", Toast.LENGTH_SHORT).show();

		                        try{
		                            // The dialog cannot be cancelled, so the user stays on this
		                            // screen until onSuccess or onFailure dismisses it.
		                            mDialog = new ProgressDialog(ContractActivity.this);
		                            mDialog.setMessage(getResources().getString(
		                                            R.string.busy_words));
		                            mDialog.setCancelable(false);
		                            mDialog.show();
		                        }catch (Exception e) {
		                            e.printStackTrace();
		                        }
		                    }

		                    @Override
		                    public void onLoading(long count, long current) {
		                        super.onLoading(count, current);

		                    }

		                    @Override
		                    public void onSuccess(File t) {
		                        super.onSuccess(t);
		                        Toast.makeText(getApplicationContext(), "下载完成",
		                                Toast.LENGTH_SHORT).show();
								mDialog.dismiss();
								
		                        
		                        // The viewer opens only after the download completes, using the
		                        // same path the download wrote to.
		                        startActivity(getPdfFileIntent(pdfPath));
		                    }

		                    @Override
		                    public void onFailure(Throwable t, int errorNo,
		                            String strMsg) {
		                        super.onFailure(t, errorNo, strMsg);
		                        mDialog.dismiss();
		                        Toast.makeText(getApplicationContext(), "下载失败",
		                                Toast.LENGTH_SHORT).show();

		                    }
		                });
			}

			FinalHttp fh;
			ProgressDialog mDialog = null;

			/**
			 * Both paths are resolved with getCanonicalPath, which collapses . and .. segments,
			 * before the prefix test. A separator is appended to the base so a sibling such as
			 * /baseX does not pass as inside /base. An IOException during resolution counts as
			 * outside.
			 */
			private static boolean isInsideDir(File dir, File file) {
				try {
					String base = dir.getCanonicalPath();
					if (!base.endsWith(File.separator)) {
						base = base + File.separator;
					}
					return file.getCanonicalPath().startsWith(base);
				} catch (IOException e) {
					return false;
				}
			}
			 /**
			  * Builds a view intent typed application/pdf so an installed PDF viewer can handle
			  * the file; the new-task flag starts it in its own task.
			  */
			 public Intent getPdfFileIntent(String path) {
				 Intent intent = new Intent(Intent.ACTION_VIEW);
				 intent.addCategory(Intent.CATEGORY_DEFAULT);
				 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				 Uri uri = Uri.fromFile(new File(path));
				 intent.setDataAndType(uri, "application/pdf");
				 return intent;
			 }

			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.back_image:
					finish();
					break;
				}
			}
}
