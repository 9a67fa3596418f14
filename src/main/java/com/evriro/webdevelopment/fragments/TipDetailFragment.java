/*
 * Shows one tip in a dialog fragment: its title, an image loaded by Glide from the uploads path
 * plus tip.image, and its HTML body in a WebView. newInstance stores the TipModel as a
 * Serializable argument, and onStart reads it back and fills the views every time the fragment
 * starts. Links tapped in the body are handed to other apps through an intent chosen by URL
 * scheme. The ad manager follows the fragment's lifecycle.
 */
package com.evriro.webdevelopment.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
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

import com.bumptech.glide.Glide;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.evriro.webdevelopment.models.TipModel;
import com.evriro.webdevelopment.utils.AdManager;
import com.evriro.webdevelopment.utils.ToolbarHelper;

import evriro.webdevelopment.R;

public class TipDetailFragment extends DialogFragment implements View.OnClickListener {
	
	android.support.v7.app.AppCompatActivity activity;
	TipModel tip;
	
	Toolbar toolbar;
	ProgressWheel progressWheel;
	TextView titleView;
	WebView webView;
	ImageView tipImage;
	
	AdManager adManager;
	boolean resumed=true;
	
	public static DialogFragment newInstance(TipModel tip) {
		TipDetailFragment f=new TipDetailFragment();
		
		Bundle args=new Bundle();
		// The "TipModel" key must match the one read back in onStart, or the cast there gets null.
		args.putSerializable("TipModel", tip);
		f.setArguments(args);
		
		return f;
	}
	
	private void setupToolbar() {
		activity.setSupportActionBar(toolbar);
		ToolbarHelper.applyTitleFont(activity, toolbar);
		android.support.v7.app.ActionBar actionBar = activity.getSupportActionBar();
		if(actionBar!=null){
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setHomeAsUpIndicator(R.drawable.ic_dialog_close);
		}
	}
	
	private void initViews(View view) {
		toolbar=(Toolbar)view.findViewById(R.id.toolbar);
		toolbar.setTitle("Tips & Tricks");
		toolbar.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_tile_8));
		
		// The wheel is looked up inside the toolbar and hidden; nothing in this class shows it
		// again.
		progressWheel=(ProgressWheel)toolbar.findViewById(R.id.progressWheel);
		progressWheel.setVisibility(View.GONE);
		
		titleView=(TextView)view.findViewById(R.id.txtTipTitle);
		
		webView=(WebView)view.findViewById(R.id.webView);
		
		tipImage=(ImageView)view.findViewById(R.id.imgTip);
		
		adManager=new AdManager(activity, view);
		adManager.init();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.dialog_fragment_tip_detail, container,false);
		view.setOnClickListener(this);
		
		initViews(view);
		return view;
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.activity = (android.support.v7.app.AppCompatActivity) context;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			dismiss();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		return dialog;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		resumed=true;
		
		// Reading the argument on each start means the views are refilled from it every time the
		// dialog returns to the foreground.
		tip=(TipModel)getArguments().getSerializable("TipModel");
		
		setupToolbar();
		
		toolbar.setTitle(tip.title.trim());
		
		titleView.setText(tip.title.trim());
		
		Glide.with(activity).load("http://www.learning-portal.example/uploads/"+tip.image).into(tipImage);
		
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// A null base URL means relative links in the content have nothing to resolve against, and
		// the body is decoded as UTF-8 HTML.
		webView.loadDataWithBaseURL(null, tip.content, "text/html", "utf-8", null);
		
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// hand links to other apps instead of loading them in place
				try {
					Log.d("RecdUrl", url);
					String action= Intent.ACTION_VIEW;
					// The scheme picks the action: "mailto:" opens a mail composer, "tel:123"
					// opens the dialer with that number, and any other URL uses a plain view
					// intent.
					if (url.startsWith("mailto:")) action=Intent.ACTION_SENDTO;
					else if (url.startsWith("tel:"))action=Intent.ACTION_DIAL;
					
					startActivity(new Intent(action, Uri.parse(url)));
				}catch (Exception e){
					// If no app can take the intent, the error is only logged and nothing opens.
					Log.d("Exc_WebView", ""+e);
				}
				// Returning true for every URL keeps the WebView from ever navigating away from
				// the tip content.
				return true;
			}
		});
	}
	
	@Override
	public void onStop() {
		resumed=false;
		super.onStop();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		adManager.resume();
	}
	
	@Override
	public void onPause() {
		adManager.pause();
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		adManager.destroy();
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		default:
			break;
		}
	}
}
