/*
 * Pages through DailyQuote banners. Each page is inflated on demand, its image loaded with Glide
 * from the uploads path plus imageName, and the page removed when the pager discards it.
 */
package com.evriro.webdevelopment.adapters;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evriro.webdevelopment.models.DailyQuote;

import java.util.ArrayList;

import evriro.webdevelopment.R;

/** The daily quote banners, one image per page. */
public class BannerPagerAdapter extends PagerAdapter {
    Activity activity;
    ArrayList<DailyQuote> banners;

    public BannerPagerAdapter(Activity activity, ArrayList<DailyQuote> banners) {
        this.activity = activity;
        this.banners = banners;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so checking identity is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(activity).inflate(R.layout.page_banner, container, false);
        ImageView imgBanner = (ImageView) page.findViewById(R.id.imgBanner);
        // The placeholder shows until the image arrives; Glide.with(activity) ties the request to
        // the activity's lifecycle.
        Glide.with(activity)
                .load("http://www.learnhub.example/uploads/" + banners.get(position).imageName)
                .placeholder(R.drawable.img_placeholder)
                .into(imgBanner);
        // PagerAdapter leaves adding the page to instantiateItem, and destroyItem removes the same
        // view.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
