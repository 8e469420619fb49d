/*
 * Pages through a list of recommendation items, creating a new BannerImageFragment for each
 * position and passing that item in its arguments under the key "image". A null list counts as
 * zero pages.
 */
package com.lantalio.atom.gloryhome;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lantalio.atom.gloryhome.model.response.HomeRecommendResult;

import java.util.ArrayList;

public class BannerAdapter extends FragmentStatePagerAdapter {
	
	private final ArrayList<HomeRecommendResult.HomeRecommendItem> mRecList;
	
	public BannerAdapter(FragmentManager fm, ArrayList<HomeRecommendResult.HomeRecommendItem> recList) {
		super(fm);
		this.mRecList = recList;
	}

	@Override
	public Fragment getItem(int position) {
		BannerImageFragment imageFragment = new BannerImageFragment();
		Bundle args = new Bundle();
		args.putSerializable("image", this.mRecList.get(position));
		imageFragment.setArguments(args);
		return imageFragment;
	}

	@Override
	public int getCount() {
		return this.mRecList == null ? 0 : this.mRecList.size();
	}
}
