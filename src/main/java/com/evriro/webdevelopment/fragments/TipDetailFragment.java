package com.evriro.webdevelopment.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.a.i;
import android.support.v4.b.b_2;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.b.a.g_2;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.evriro.webdevelopment.models.TipModel;
import com.evriro.webdevelopment.utils.AdManager;
import com.evriro.webdevelopment.utils.ToolbarHelper;

import evriro.webdevelopment.R;

public class TipDetailFragment extends i implements View.OnClickListener {
	
	android.support.v7.app.e_2 activity;
	TipModel tip;
	
	Toolbar toolbar;
	ProgressWheel progressWheel;
	TextView titleView;
	WebView webView;
	ImageView tipImage;
	
	AdManager lifecycleHelper;
	boolean resumed=true;
	
	public static i newInstance(TipModel tip) {
		TipDetailFragment f=new TipDetailFragment();
		
		Bundle args=new Bundle();
		args.putSerializable("TipModel", tip);
		f.g(args);
		
		return f;
	}
	
	private void setupToolbar() {
		activity.a(toolbar);
		ToolbarHelper.styleToolbarTitle(activity, toolbar);
		android.support.v7.app.a_2 actionBar = activity.h();
		if(actionBar!=null){
			actionBar.a(true);
			actionBar.b(true);
			actionBar.a(R.drawable.ic_dialog_close);
		}
	}
	
	private void initViews(View view) {
		toolbar=(Toolbar)view.findViewById(R.id.toolbar);
		toolbar.setTitle("Tips & Tricks");
		toolbar.setBackgroundColor(b_2.c(activity, R.color.color_tile_8));
		
		progressWheel=(ProgressWheel)toolbar.findViewById(R.id.progressWheel);
		progressWheel.setVisibility(View.GONE);
		
		titleView=(TextView)view.findViewById(R.id.txtTipTitle);
		
		webView=(WebView)view.findViewById(R.id.webView);
		
		tipImage=(ImageView)view.findViewById(R.id.imgTip);
		
		lifecycleHelper=new AdManager(activity, view);
		lifecycleHelper.init();
	}
	
	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.dialog_fragment_tip_detail, container,false);
		view.setOnClickListener(this);
		
		initViews(view);
		return view;
	}
	
	@Override
	public void a(Context context) {
		super.a(context);
		this.activity = (android.support.v7.app.e_2) context;
	}
	
	@Override
	public boolean a(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			b();
			break;
		default:
			break;
		}
		return super.a(item);
	}
	
	@Override
	public Dialog c(Bundle savedInstanceState) {
		final Dialog dialog = super.c(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		return dialog;
	}
	
	@Override
	public void f() {
		super.f();
		resumed=true;
		
		tip=(TipModel)j().getSerializable("TipModel");
		
		setupToolbar();
		
		toolbar.setTitle(tip.title.trim());
		
		titleView.setText(tip.title.trim());
		
		g_2.a(activity).a("http://www.learning-portal.example/uploads/"+tip.image).a(tipImage);
		
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.loadData(tip.content, "text/html; charset=utf-8", null);
		
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// hand links to other apps instead of loading them in place
				try {
					Log.d("RecdUrl", url);
					String action= Intent.ACTION_VIEW;
					if (url.startsWith("mailto:")) action=Intent.ACTION_SENDTO;
					else if (url.startsWith("tel:"))action=Intent.ACTION_DIAL;
					
					a(new Intent(action, Uri.parse(url)));
				}catch (Exception e){
					Log.d("Exc_WebView", ""+e);
				}
				return true;
			}
		});
	}
	
	@Override
	public void g() {
		resumed=false;
		super.g();
	}
	
	@Override
	public void x() {
		super.x();
		lifecycleHelper.resume();
	}
	
	@Override
	public void y() {
		lifecycleHelper.pause();
		super.y();
	}
	
	@Override
	public void z() {
		lifecycleHelper.destroy();
		super.z();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		default:
			break;
		}
	}
}
