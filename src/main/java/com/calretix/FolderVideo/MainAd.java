/*
 * Shows the app's ads on the Main screen, keeping every view, layout and the interstitial in
 * static fields so all methods act on the same objects. initAd first calls insertAdmobAd, which
 * adds one to a call counter stored in the database and loads an interstitial once that counter
 * reaches 10. It then hides both banner layouts and picks a banner by the locale's country: "KR"
 * gets the adam banner, and any other country gets the Google AdView banner. If the adam banner
 * fails to load, it falls back to initAdmob. initAd must run after Main.mThis has its layout set,
 * because every view is found by id on it.
 */
package com.calretix.FolderVideo;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Date;
import java.util.Locale;

import net.daum.adam.publisher.impl.AdError;

public class MainAd {
	private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000"; 
	private static final String LOG_TAG = "Interstitial==>>"; 
	public static final String LOGTAG="BannerTypeXML1";
	
	static AdView adMobView = null;
	static LinearLayout admobLayout;
    
    static net.daum.adam.publisher.AdView adamView = null;
    static LinearLayout adamLayout;

    private static InterstitialAd interstitialAd;    
    
    public static void insertAdmobAd(){
		Date d = new Date();
		d.getTime();
		// Needs Main.mThis to be set, because the helper is built on it as the context.
		MyDBHelper mDBHelper = new MyDBHelper(Main.mThis, MyDBHelper.dbNm,null,MyDBHelper.dbVer);
		SQLiteDatabase mdb = mDBHelper.getWritableDatabase();
		
		String sAdCnt = mDBHelper.getKeyData(mdb, "adCnt");  // 광고 호출 횟수
		// A missing or empty stored value counts as zero, so the first call ever saves "1".
		if( sAdCnt==null || sAdCnt.equals("") ) sAdCnt = "0"; 
		// Worked case: a stored "9" is parsed to 9, becomes 10 and is saved, which reaches the
		// threshold below. A stored value that is not a number makes parseInt throw.
		int adCnt = Integer.parseInt(sAdCnt);
		adCnt++;
		mDBHelper.putKeyData(mdb,"adCnt",""+adCnt);
		mdb.close();
		
		// This class only ever raises the counter, so from the tenth call on every call loads an
		// interstitial.
		if( adCnt>=10 ){
			// The loading dialog stays up until one of the two listener callbacks hides it.
			CDialog.showLoadingAd(Main.mThis);
			interstitialAd = new InterstitialAd(Main.mThis);
		    interstitialAd.setAdUnitId(AD_UNIT_ID);
		    
		    interstitialAd.setAdListener(new AdListener() {
		    	@Override
		        public void onAdLoaded() {
		            Log.d(LOG_TAG, "onAdLoaded");
		            showInterstitial();
		            CDialog.hideLoadingAd();
		        }
		        
		        @Override
		        public void onAdFailedToLoad(int errorCode) {
		            Log.d(LOG_TAG, "fail");
		            CDialog.hideLoadingAd();
		        }
		    });
		    
		    AdRequest adRequest = new AdRequest.Builder().build();
		    // Loading is asynchronous, so the listener above decides what happens next.
		    interstitialAd.loadAd(adRequest);
		}
	}    
    
	/**
	 * Needs insertAdmobAd to have created interstitialAd first, or this call fails on null.
	 */
	public static void showInterstitial() {
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}    
    
	public static void initAd() {
		insertAdmobAd();  // 광고 팝업 하기
		admobLayout = (LinearLayout) Main.mThis.findViewById(R.id.admobLayout);
		adamLayout = (LinearLayout) Main.mThis.findViewById(R.id.adamLayout);
		// Both layouts start hidden, so only the network chosen below, or its fallback, turns its
		// own layout visible.
		admobLayout.setVisibility(View.GONE);
		adamLayout.setVisibility(View.GONE);
	     Locale systemLocale = Main.mThis.getResources().getConfiguration().locale;
	     systemLocale.getDisplayCountry();
	     // This is the country part of the configuration locale; for Korea it is "KR".
	     String country_code= systemLocale.getCountry();  // "KR"
	     if( country_code.equals("KR") ) initAdam();  // 한국이면 애드앰 광고
	     else initAdmob();  // 그 외 애드몹 광고 사용
	}
    
	/**
	 * Only adamView is cleared, so adMobView keeps its reference and AdmobPause and AdmobResume
	 * still reach it afterwards.
	 */
	public static void AdDestroy(){
		if( adMobView!=null )
			adMobView.destroy();
    	if( adamView!=null )
    		adamView.destroy();
	    adamView=null;
	}

	public static void AdmobPause(){
    	if( adMobView!=null )	adMobView.pause();
	}
	
	public static void AdmobResume(){
    	if( adMobView!=null )	adMobView.resume();
	}

	/**
	 * Also runs as the fallback when adam fails, which is why it hides the adam layout itself.
	 */
	public static void initAdmob(){
		adamLayout.setVisibility(View.GONE);
		admobLayout.setVisibility(View.VISIBLE);
    	adMobView = (AdView) Main.mThis.findViewById(R.id.adMobView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adMobView.loadAd(adRequest);
	}
	
	/**
	 * All listeners are registered before the view is made visible, so load results swap the
	 * layouts and failures switch to the AdView banner.
	 */
	public static void initAdam(){
		// 리스너 등록
		adamView = (net.daum.adam.publisher.AdView)Main.mThis.findViewById(R.id.adamView);
		adamView.setOnAdClickedListener(new net.daum.adam.publisher.AdView.OnAdClickedListener() {
		@Override
			public void OnAdClicked() {
				Log.i(LOGTAG, "광고를 클릭했습니다.");
			}
		});
		adamView.setOnAdFailedListener(new net.daum.adam.publisher.AdView.OnAdFailedListener() {
			@Override
			public void OnAdFailed(AdError error, String message) {
				Log.w(LOGTAG, message);
				adamLayout.setVisibility(View.GONE);
				initAdmob();
			}
		});
		adamView.setOnAdLoadedListener(new net.daum.adam.publisher.AdView.OnAdLoadedListener() {
			@Override
			public void OnAdLoaded() { 
				Log.i(LOGTAG, "광고가 정상적으로 로딩되었습니다.");
				// Hides the AdView layout in case an earlier fallback left it showing.
				admobLayout.setVisibility(View.GONE);;
				adamLayout.setVisibility(View.VISIBLE);
			}
		});
		adamView.setOnAdWillLoadListener(new net.daum.adam.publisher.AdView.OnAdWillLoadListener() {
			@Override
			public void OnAdWillLoad(String url) {
				Log.i(LOGTAG, "광고를 불러옵니다. : " + url);
			}
		});
		adamView.setOnAdClosedListener(new net.daum.adam.publisher.AdView.OnAdClosedListener() {
			@Override
			public void OnAdClosed() {
				Log.i(LOGTAG, "광고를 닫았습니다.");
				// Closing the adam ad only hides its layout and does not bring up the other
				// banner.
				adamLayout.setVisibility(View.GONE);
			}
		});
		adamView.setAdCache(false); // AdView 캐시해서 출력할 것인가
		adamView.setAnimationType(net.daum.adam.publisher.AdView.AnimationType.FLIP_HORIZONTAL); // 광고 Refresh시 애니메이션 타입 지정
		adamView.setVisibility(View.VISIBLE);
	}

}
