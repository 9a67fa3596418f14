/*
 * Shows a full-screen, swipeable set of daily quote banners passed in through the intent and lets
 * the user share the current one as an image. Swiping sets currentBanner and reloads its bitmap
 * with Glide, and sharing is possible only once the bitmap for the current banner has arrived.
 * Sharing writes the bitmap to a JPEG in the external cache and opens a share chooser with the
 * file, promotional text and a store link. It then reports the share to the server.
 */
package com.evriro.webdevelopment.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.evriro.webdevelopment.adapters.BannerPagerAdapter;
import com.evriro.webdevelopment.models.DailyQuote;
import com.evriro.webdevelopment.models.RequestParam;
import com.evriro.webdevelopment.utils.ApiRequest;
import com.evriro.webdevelopment.utils.AppConstants;
import com.evriro.webdevelopment.utils.NetworkChecker;
import com.evriro.webdevelopment.utils.PrefsHelper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import evriro.webdevelopment.R;

public class PopUpThoughtActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView bannerImage, crossButton;
    TextView shareText;
    ViewPager viewPager;
    /**
     * Empty until onCreate fills it from the intent extras.
     */
    ArrayList<DailyQuote> banners = new ArrayList<>();
    DailyQuote currentBanner;
    /**
     * Bitmap of currentBanner used for sharing; null while it is loading.
     */
    Bitmap bannerBitmap;

    private void shareBitmap(Bitmap bitmap) {
        // The same file name is reused, so each share overwrites the previous image.
        File file = new File(this.getApplicationContext().getExternalCacheDir(), "toShare.jpg");
        Log.d("share file type is", file.getAbsolutePath());

        try {
            FileOutputStream fOut = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fOut);
            fOut.flush();
            fOut.close();

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            final String uri = "file://" + file;
            share.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));

            String link = "https://play.google.com/store/apps/details?id=" + getPackageName();
            share.putExtra(Intent.EXTRA_TEXT, "Learn digital marketing and explore possibilities in the world of Internet Marketing\nDownload the app now\n" + link);
            startActivity(Intent.createChooser(share, "Share App"));
        } catch (Exception e) {
            Log.e("ERROR", String.valueOf(e.getMessage()));
        }
    }

    private void loadBanner() {
        Log.d("ImageUrl", "http://www.app-server.example/uploads/" + currentBanner.imageName);
        // Until this banner's picture arrives there is nothing to share
        bannerBitmap = null;
        // Captured so the callback can tell whether the user has swiped to another banner before
        // this image finished loading.
        final DailyQuote banner = currentBanner;
        Glide.with(this).load("http://www.app-server.example/uploads/" + currentBanner.imageName).asBitmap().into(new SimpleTarget<Bitmap>() {

            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // A late image for an earlier banner is dropped, so a shared picture always
                // matches the page now shown.
                if (banner == currentBanner) bannerBitmap = resource;
            }
        });
    }

    private void bindViews() {
        bannerImage = (ImageView) findViewById(R.id.imgBanner);
        crossButton = (ImageView) findViewById(R.id.imgCross);
        shareText = (TextView) findViewById(R.id.txtShare);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    private void setListeners() {
        crossButton.setOnClickListener(this);
        shareText.setOnClickListener(this);
    }

    /**
     * Reports the share of currentBanner with the stored device id; it is skipped when offline,
     * failures are ignored and the reply is only logged.
     */
    private void sendShareRequest() {
        NetworkChecker checker = new NetworkChecker(this);
        if (checker.isConnected()) {
            ArrayList<RequestParam> param = new ArrayList<>();
            PrefsHelper deviceHelper = new PrefsHelper(getApplicationContext(), "Device");
            String deviceId = deviceHelper.getString("DeviceId");
            param.add(new RequestParam("device_id", deviceId));
            param.add(new RequestParam("banner_id", currentBanner.id));
            param.add(new RequestParam("app_type", AppConstants.versionCode));

            ApiRequest request = new ApiRequest("http://www.app-server.example/api_new_latest/api_new/share_banner.php?", param);
            request.executeGet(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String tempResponse = response.body().string();
                    try {

                        Log.d("ResponseShare", tempResponse);
                    } catch (Exception e) {
                        Log.v("ShareException", e + "");
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping share before the current banner's bitmap has loaded does nothing.
        switch (v.getId()) {
            case R.id.imgCross:
                onBackPressed();
                break;

            case R.id.txtShare:
                if (bannerBitmap != null) {
                    shareBitmap(bannerBitmap);
                    sendShareRequest();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title and fullscreen settings come before setContentView, which requestWindowFeature
        // requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
                android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Keeps the screen on while the banners are shown.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_pop_up_thought_activity);
        bindViews();
        setListeners();

        // Empty VM policy so the file:// URI can be handed to the share intent
        try {
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        } catch (Exception e) {
            Log.v("StrictPolicy", e + "");
        }

        try {
            // Expects the list under ArrayBannerModel; missing extras or an empty list throw, and
            // the exception is swallowed below, leaving the pager without an adapter.
            banners = (ArrayList<DailyQuote>) getIntent().getExtras().getSerializable("ArrayBannerModel");
            // The first banner is loaded directly because onPageSelected does not fire for the
            // initial page.
            currentBanner = banners.get(0); loadBanner();
            BannerPagerAdapter adapter = new BannerPagerAdapter(this, banners);
            viewPager.setAdapter(adapter);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    currentBanner = banners.get(position);
                    loadBanner();
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            // The swipe hint only appears when there is more than one banner.
            if(banners.size()>1){
                Toast.makeText(this,"Swipe left to see more",Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ignored) {
        }
    }
}
