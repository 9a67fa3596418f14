package com.evriro.webdevelopment.activities;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.evriro.webdevelopment.TestSupport;
import com.evriro.webdevelopment.adapters.HomeTilesAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import evriro.webdevelopment.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void startsSignedOutWithTheTilesThisCourseKeeps() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        Toolbar toolbar = (Toolbar) home.findViewById(R.id.toolbar);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        RecyclerView tiles = (RecyclerView) home.findViewById(R.id.recyclerView);
        HomeTilesAdapter adapter = (HomeTilesAdapter) tiles.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) titles.add(adapter.getItem(i).title);
        assertEquals(Arrays.asList("Leaderboard", "Interview Questions", "Quiz Tests", "Technical Terms",
                "Questions & Answers", "Practice Quiz", "News Feed", "Blogs 360"), titles);
    }
}
