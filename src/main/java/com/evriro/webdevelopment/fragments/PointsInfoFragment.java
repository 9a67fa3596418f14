/*
 * Shows a dialog fragment listing point rules, parsed from the JSON text kept in the static
 * pointsInfo field, which lives in shared preferences between runs. fetchPointsInfo is static and
 * can fill that field from preferences and the API before this screen exists, without touching any
 * views. The instance method fetchPoints does the same work and then rebuilds the list on the UI
 * thread. onStart waits 300 ms, then parses the kept text or starts a fetch. populateList fills
 * the RecyclerView, or shows the no-data layout, and the resumed flag stops view changes once the
 * fragment is stopped.
 */
package com.evriro.webdevelopment.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.evriro.webdevelopment.adapters.PointsAdapter;
import com.evriro.webdevelopment.fonts.FontUtils;
import com.evriro.webdevelopment.models.PointsItem;
import com.evriro.webdevelopment.models.RequestParam;
import com.evriro.webdevelopment.utils.AdManager;
import com.evriro.webdevelopment.utils.ApiRequest;
import com.evriro.webdevelopment.utils.AppConstants;
import com.evriro.webdevelopment.utils.PrefsHelper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import evriro.webdevelopment.R;

public class PointsInfoFragment extends DialogFragment implements View.OnClickListener {
	
	/**
	 * Shared by every instance and by the static prefetch: it holds HTML-decoded JSON text and
	 * stays empty until preferences or the API supply a value.
	 */
	public static String pointsInfo="";
	
	android.support.v7.app.AppCompatActivity activity;
	
	RecyclerView recyclerView;
	PointsAdapter adapter;
	
	Toolbar toolbar;
	AppBarLayout appBar;
	CollapsingToolbarLayout collapsingToolbar;
	
	RelativeLayout noDataLayout;
	Button refreshButton;
	
	ArrayList<PointsItem> points=new ArrayList<>();
	AdManager adManager;
	
	/**
	 * Set false in onStop; network callbacks that arrive later still update the list data but
	 * leave the views alone.
	 */
	boolean resumed=true;
	
	public static DialogFragment newInstance() {
		PointsInfoFragment f=new PointsInfoFragment();
		return f;
	}
	
	private void setupToolbar() {
		activity.setSupportActionBar(toolbar);
		android.support.v7.app.ActionBar actionBar = activity.getSupportActionBar();
		if(actionBar!=null){
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setHomeAsUpIndicator(R.drawable.ic_dialog_close);
		}
	}
	
	private void initViews(View view) {
		recyclerView=(RecyclerView)view.findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		
		toolbar=(Toolbar)view.findViewById(R.id.toolbar);
		toolbar.setTitle(" ");
		
		noDataLayout=(RelativeLayout)view.findViewById(R.id.relNoData);
		refreshButton=(Button)view.findViewById(R.id.btnRefresh);
		
		appBar=(AppBarLayout)view.findViewById(R.id.appBar);
		collapsingToolbar=(CollapsingToolbarLayout)view.findViewById(R.id.collapsing_toolbar);
		//collapsing toolbar header
		collapsingToolbar.setCollapsedTitleTypeface(FontUtils.getTitleTypeface(activity.getAssets()));
		collapsingToolbar.setExpandedTitleTypeface(FontUtils.getTitleTypeface(activity.getAssets()));
		//set empty initially
		collapsingToolbar.setTitle(" ");
		appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener(){

			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
				// The offset reaches minus the difference in heights only when fully collapsed;
				// with a 300 px collapsing area and a 100 px toolbar the title shows at offset
				// -200.
				if (verticalOffset == (-collapsingToolbar.getHeight() + toolbar.getHeight())) {
					collapsingToolbar.setTitle("Points Information");
				} else {
				   // Expanded
					collapsingToolbar.setTitle(" ");
				}
			}
		});
		
		adManager=new AdManager(getActivity(), view);
		adManager.init();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.dialog_fragment_points_info, container,false);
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
	
	private void populateList() {
		try {
			// Clearing first keeps repeated refreshes from appending duplicate rows.
			points.clear();
			
			JSONObject mainObject=new JSONObject(pointsInfo);
			// A missing "response" or "message" key throws and ends in the catch below, so it is
			// handled the same way as a response other than 1.
			if (mainObject.getInt("response")==1) {
				JSONArray messageArray=mainObject.getJSONArray("message");
				
				for (int i = 0; i < messageArray.length(); i++) {
					JSONObject object = messageArray.getJSONObject(i);
					
					PointsItem item = new PointsItem();
					item.remark=object.getString("points_remark");
					item.score=object.getString("points_score");
					item.flag=object.getString("points_flag");
					item.status="1";
					
					item.setFlag(item.flag);
					
					points.add(item);
				}
				
				if (resumed) {
					recyclerView.setVisibility(View.VISIBLE);
					noDataLayout.setVisibility(View.GONE);
					
					// A new adapter is built on each pass and wrapped so the rows fade in.
					adapter=new PointsAdapter(activity, points);
					jp.wasabeef.recyclerview.animators.adapters.AlphaInAnimationAdapter wrapper=new jp.wasabeef.recyclerview.animators.adapters.AlphaInAnimationAdapter(adapter);
					recyclerView.setAdapter(wrapper);
				}
			}
			else {
				if (resumed) {
					recyclerView.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.VISIBLE);
				}
			}
		}catch (Exception e) {
			// Malformed or empty text, or a missing field in any row, discards the whole list and
			// shows the no-data layout.
			Log.d("ExcAdapterFill", ""+e);
			if (resumed) {
				recyclerView.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Warms the shared cache for later display; its callback only stores text and never reaches
	 * views, so it needs no fragment or UI thread.
	 */
	public static void fetchPointsInfo(final Activity activity) {
		final PrefsHelper prefs=new PrefsHelper(activity, "PointsInfo");
		String pointsInfo=prefs.getString("PointsInfo").trim();
		// A kept value of zero or one character is ignored, and whatever pointsInfo already holds
		// stays.
		if (pointsInfo.length()>1) {
			PointsInfoFragment.pointsInfo=pointsInfo;
		}
		
		ArrayList<RequestParam> params=new ArrayList<>();
		params.add(new RequestParam("app_type", AppConstants.versionCode));
		
		ApiRequest request=new ApiRequest(
				"http://www.learning-portal.example/api_new_latest/api_new/view_points_info.php",
				params);
		
		request.executeGet(new Callback() {
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.isSuccessful()) {
					// Decoding as HTML turns entities and markup into plain text, so what is
					// stored and parsed is raw JSON.
					String pointsInfo= Html.fromHtml(response.body().string()).toString();
					
					// Persisting the reply lets the next launch seed pointsInfo before any network
					// reply.
					prefs.putString("PointsInfo",pointsInfo);
					
					PointsInfoFragment.pointsInfo=pointsInfo;
				}
				else response.close();
			}
			
			@Override
			public void onFailure(Call call, IOException e) {
				Log.d("Failure", ""+e);
			}
		});
	}
	
	public void fetchPoints() {
		final PrefsHelper prefs=new PrefsHelper(activity, "PointsInfo");
		String pointsInfo=prefs.getString("PointsInfo").trim();
		if (pointsInfo.length()>1) {
			PointsInfoFragment.pointsInfo=pointsInfo;
		}
		
		// Both the list and the no-data layout are hidden until a callback runs populateList.
		noDataLayout.setVisibility(View.GONE);
		recyclerView.setVisibility(View.GONE);
		
		ArrayList<RequestParam> params=new ArrayList<>();
		params.add(new RequestParam("app_type", AppConstants.versionCode));
		
		ApiRequest request=new ApiRequest(
				"http://www.learning-portal.example/api_new_latest/api_new/view_points_info.php",
				params);
		
		request.executeGet(new Callback() {
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.isSuccessful()) {
					String pointsInfo= Html.fromHtml(response.body().string()).toString();
					
					prefs.putString("PointsInfo",pointsInfo);
					
					PointsInfoFragment.pointsInfo=pointsInfo;
					
					activity.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							populateList();
						}
					});
				}
				else {
					response.close();
					// An HTTP error is routed through the same path as a network failure, so the
					// list is still rebuilt from whatever text is kept.
					onFailure(call, new IOException("Unsuccessful response"));
				}
			}
			
			@Override
			public void onFailure(Call call, IOException e) {
				Log.d("Failure", ""+e);
				// Without a new answer the kept copy, or else the no-data layout, is shown
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						populateList();
					}
				});
			}
		});
	}
	
	/**
	 * Wired to the no-data layout's refresh button, so a user who sees no data can retry the
	 * download.
	 */
	View.OnClickListener refreshListener=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			fetchPoints();
		}
	};
	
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
		
		setupToolbar();
		
		// The listener is attached here because the button only exists after onCreateView has run.
		refreshButton.setOnClickListener(refreshListener);
		
		// A single 300 ms delay before loading; the threshold of 10 differs from the fetch
		// methods' 1, so kept text of 2 to 10 characters still leads to a network fetch.
		new CountDownTimer(300, 300){
			@Override
			public void onTick(long millisUntilFinished) {
				
			}
			@Override
			public void onFinish() {
				// use the cached data when present, otherwise load it
				if (pointsInfo.trim().length()>10) {
					populateList();
				}
				else fetchPoints();
			}
		}.start();
	}
	
	@Override
	public void onStop() {
		// The flag drops before the stop proceeds, so callbacks that land afterwards skip view
		// updates.
		resumed=false;
		super.onStop();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The ad manager is resumed, paused and destroyed along with the fragment's own lifecycle.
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
