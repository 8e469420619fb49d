/*
 * Hosts the five-tab home screen: orders (0), nearby (1), home (2, the only tab given a fragment
 * class), user center (3) and favorites (4). onCreate builds the tabs, starts GPS location and
 * warns about a developer option that destroys activities. onPostCreate makes tabs 0, 1, 3 and 4
 * launch a URI or web view when chosen. onNewIntent logs statistics or picks a tab. onBackPressed
 * needs two presses to quit unless an intent set noQuitConfirm.
 */
package com.lantalio.atom.gloryhome;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.atom.gloryhome.blinkfeed.DataSourceFactory;
import com.lantalio.atom.gloryhome.utils.BaseTabActivity;
import com.lantalio.atom.gloryhome.utils.HomeMainConstants;
import com.lantalio.atom.gloryhome.view.TabIndicator;
import com.lantalio.atomenv.GlobalEnv;
import com.lantalio.framework.view.AlertDialog;
import com.lantalio.patch.util.DataUtils;
import com.lantalio.patch.util.StatisticsUtils;
import com.lantalio.patch.util.UCUtils;

import qunar.sdk.location.LocationFacade;
import qunar.sdk.location.QLocation;
import qunar.sdk.location.QunarGPSLocationListener;
import qunar.sdk.mapapi.SDKInitializer;

public class MainActivity extends BaseTabActivity {
	
		/**
		 * Set only from the "noQuitConfirm" extra of an intent that carries data. When true, back
		 * goes straight to the default handling without the double-press check.
		 */
		private boolean noQuitConfirm;
		/**
		 * Counts back presses in the current two-second window; a delayed task resets it to 0.
		 */
		private int quitClickCount;
		
		private LocationFacade mLocationHelper;
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Window features must be requested before setContentView adds content, which is why
			// this call comes first.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			mLocationHelper = new LocationFacade(this, new QunarGPSLocationListener() {
                @Override
                public void onReceiveLocation(QLocation location) {

                }
            }, myBundle);
			mLocationHelper.setResumeAndPause(false, false);
			mLocationHelper.startQunarGPSLocation();

			setContentView(R.layout.local_life_main_fragment);

			// The order of these calls sets the tab indices 0 to 4 that beforeTabChange and
			// onNewIntent switch on.
			addTab(getString(R.string.main_order), getString(R.string.main_order), R.drawable.localife_icon_order,
					R.id.mod_order, null, null);
			addTab("身边", "身边", R.drawable.atom_alexhome_icon_locallife,
					R.id.atom_alexhome_mod_nearby, null, null);
			addTab(getString(R.string.main_home), getString(R.string.main_home), R.drawable.localife_icon_home,
					R.id.mod_main, LocalifeMainFragment.class, null);
			addTab(getString(R.string.main_usercenter), getString(R.string.main_usercenter), R.drawable.localife_icon_uc,
					R.id.mod_usercenter, null, null);
			addTab(getString(R.string.main_favor), getString(R.string.main_favor), R.drawable.localife_icon_favor, R.id.mod_favor,
					null, null);

			// Only a fresh start processes the launch intent. On recreation it is skipped, so the
			// statistics event and tab switch are not repeated.
			if (savedInstanceState == null) {
				onNewIntent(getIntent());
			}
				try {
					// getInt throws when the setting is absent, and the empty catch below absorbs
					// that. A value of 1 means the "Don't keep activities" developer option is on.
					int alwaysFinish = Settings.System.getInt(getContentResolver(), Settings.System.ALWAYS_FINISH_ACTIVITIES);
					if (alwaysFinish == 1) {
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
														startActivity(new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS"));
													}
												};
						// The dialog asks the user to turn that option off. The positive button
						// opens developer settings, and the negative button ("maybe next time")
						// only dismisses it.
						new AlertDialog.Builder(this)
							.setTitle("“不保留活动”选项设置")
							.setMessage("检测到系统设置中的“不保留活动”选项被开启，为保证软件的正常运行，请您关闭此选项。")
							.setPositiveButton(R.string.setting, listener)
							.setNegativeButton("下次再说", null)
							.create().show();
					}
				} catch (Exception e) {
				}
		}
		
		@Override
		protected void onPostCreate(Bundle savedInstanceState) {
			super.onPostCreate(savedInstanceState);
			tabIndicator.setBeforeTabChangeListener(new TabIndicator.BeforeTabChangeListener() {
				
				@Override
				public boolean beforeTabChange(int position) {
					// Positions 0, 3 and 4 send a URI into this app and position 1 opens the
					// nearby web page, each returning false. Any other position, which among the
					// added tabs is only home at 2, returns true.
					if (position == 0) {
						send("http://mob.order.travel.example");
					} else if (position == 1) {
						openLocalLifeUrl(GlobalEnv.getInstance().getLocalLifeUrl() + "/wise/index?input=3");
					}else if(position == 3) {
						send("http://mob.uc.travel.example");
					} else if(position ==  4) {
						send("http://mob.collect.travel.example");
					} else {
						return true;
					}
					return false;
				}
			});


			// The view may be absent, hence the null check. When it exists, it pulses from 30% to
			// full opacity and back each second, forever.
			ImageView nlp = tabIndicator.findViewById(R.id.mod_nlp);
			if (nlp != null) {
				AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
				aa.setRepeatMode(Animation.REVERSE);
				aa.setRepeatCount(Animation.INFINITE);
				aa.setDuration(1000);
				nlp.startAnimation(aa);
			}
		}
		
		@Override
		public void onResume() {
			super.onResume();
			// Chooses one of four user-center icons from whether the unread count is above 0 and
			// whether the user is logged in. For example, 3 unread while logged in gives
			// localife_icon_uc_login_some, and 0 unread while logged out gives localife_icon_uc.
			int notReadMsgCount = DataUtils.getPreferences(HomeMainConstants.PUSH_MSG_NOT_READ_COUNT, 0);
			ImageView iv = findViewById(R.id.mod_usercenter);
			if(notReadMsgCount > 0) {
				if(UCUtils.getInstance().userValidate()) {
					iv.setImageResource(R.drawable.localife_icon_uc_login_some);
				} else {
					iv.setImageResource(R.drawable.localife_icon_uc_some);
				}
			} else {
				if(UCUtils.getInstance().userValidate()) {
					iv.setImageResource(R.drawable.localife_icon_uc_login);
				} else {
					iv.setImageResource(R.drawable.localife_icon_uc);
				}
			}
		}
		
		@Override
		public String genDefaultTag() {
			return getString(R.string.main_home); // must same with tab tag
		}
	
		@Override
		protected TabIndicator.IndicatorFactory indicatorFactory() {
			return new MainPageIndicatorFactory();
		}
	
		@Override
		public void onBackPressed() {
			if (!noQuitConfirm) {
				// The first press sets the count to 1, shows the toast and schedules a reset to 0
				// after 2000 ms. A second press before that reset sets it to 2 and quits.
				quitClickCount++;
				if (quitClickCount == 1) {
					showToast("再按一次退出" + getString(R.string.app_name));
				}
				if (quitClickCount >= 2) {
					quitApp();
				} else {
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							quitClickCount = 0;
	
						}
					}, 2 * 1000);
				}
			} else {
				super.onBackPressed();
			}
		}

		@Override 
		public void onNewIntent(Intent intent) {
			if (intent != null) {
				// Intents that carry data are used only for statistics and the noQuitConfirm
				// extra. super.onNewIntent runs only in the branch without data.
				if (intent.getDataString() != null) {
					String dataString = intent.getDataString();
					// A data string ending in the blink-feed suffix sends statistics event 208
					// with the intent's "id" extra as JSON.
					if (dataString.endsWith(DataSourceFactory.BLINK_FEED)) {
						String id = intent.getStringExtra("id");
						JSONObject jsonObject = new JSONObject(1);
						jsonObject.put("id", id);
                        StatisticsUtils.getInstance().sendStatisticsRequest(208, JSON.toJSONString(jsonObject));
					}
					Bundle bundle = intent.getExtras();
					if (bundle != null) {
						if (bundle.containsKey("noQuitConfirm")) {
							noQuitConfirm = bundle.getBoolean("noQuitConfirm");
						}
					}
				} else {
					// Without data, "intent_to" picks the tab by index: 0 orders, 2 home, 3 user
					// center, 4 favorites. If it is missing, the method returns before
					// super.onNewIntent runs.
					Bundle bundle = intent.getExtras();
					if (bundle != null) {
						HomeMainConstants.INTENT_TO intentTo = (HomeMainConstants.INTENT_TO) bundle.getSerializable(HomeMainConstants.INTENT_TO_ACTIVITY);
						if (intentTo == null) {
							return;
						}
						switch (intentTo) {
							case HOME:
								setCurrentTab(2);
								break;
							case HOTEL_ORDER_LIST:
								setCurrentTab(0);
								break;
							case SIGHT_ORDER_LIST:
								setCurrentTab(0);
								break;
							case RAILWAY_ORDER_LIST:
								setCurrentTab(0);
								break;
							case FLIGHT_ORDER_LIST:
								setCurrentTab(0);
								break;
							case USER_CENTER:
								setCurrentTab(3);
								break;
							case FAVOR:
								setCurrentTab(4);
								break;
							case ORDER:
								setCurrentTab(0);
								break;
							case GROUPBUY_LIST:
								setCurrentTab(2);
								break;
							case GROUPBUY_ORDER_LIST:
								setCurrentTab(0);
								break;
							case HOTEL_SEARCH:
								setCurrentTab(2);
								break;
							case LOCAL_LIFE_HOME:
								// The tab index comes from the stored "switchLocalLifeCloseFlag"
								// preference and defaults to home at 2.
								setCurrentTab(DataUtils.getPreferences("switchLocalLifeCloseFlag", 2));
								break;
							case UC_BANK_LIST:
								setCurrentTab(3);
								break;
							default:
								break;
						}
					}
					super.onNewIntent(intent);
				}
			}
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			SDKInitializer.destroy();
		}

    /**
     * Builds an implicit intent holding only a data URI and limits resolution to this app's own
     * package, so only this app's activities can receive it.
     */
    public void send(String uri){
        Intent  intent =  new Intent();
        intent.setData(Uri.parse(uri));
        intent.setPackage(getPackageName());
        startActivity(intent);
    }

    public void openLocalLifeUrl(String url) {
        qOpenWebView(url);
    }

    /**
     * Gives every tab the same indicator layout and ignores the position.
     */
    private static class MainPageIndicatorFactory implements TabIndicator.IndicatorFactory {
			
			@Override
			public TabIndicator.IndicatorView createIndicatorView(Context context, int position) {
				return new BaseTabActivity.ActivityIndicator(context, R.layout.local_life_tab_item_view);
			}
		}
}
