/*
 * Hosts the student home screen: a two-page pager with a study page and a personal page, a photo
 * avatar, and two indicator images whose width and opacity follow the swipe. onCreate reads the
 * stored user ids and photo, builds the views, then starts an update check and a runtime
 * permission request. The update check posts a form with OkHttp; its callback runs off the main
 * thread and hands the result to the handler, which parses the JSON on the main thread. A newer
 * server version opens a dialog that cannot be dismissed, starts a download service and tracks its
 * progress until the activity finishes.
 */
package com.soldaria.GTclass.student.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.Login.LoginActivity;
import com.soldaria.GTclass.student.base.AppContext;
import com.soldaria.GTclass.student.home.FourPageFragment;
import com.soldaria.GTclass.student.home.HomePageFragment;
import com.soldaria.GTclass.student.service.DownloadService;
import com.soldaria.GTclass.student.util.ArrayUtil;
import com.soldaria.GTclass.student.util.ExitUtils;
import com.soldaria.GTclass.student.util.PhonePackageUtil;
import com.soldaria.GTclass.student.util.SharedPrenfenceUtil;
import com.soldaria.GTclass.student.util.SpecificBackManager;
import com.soldaria.GTclass.student.util.StringVlue;
import com.soldaria.GTclass.student.util.ToastUtil;
import com.soldaria.GTclass.student.view.RoundImageView;
import com.jaeger.library.StatusBarUtil;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecificActivity extends FragmentActivity implements View.OnClickListener,ViewPager.OnPageChangeListener {
	private static final String TAG = "SpecificActivity";
	private ViewPager viewPager;
	private ImageView frontView;
	private ImageView backView;
	private TextView homeTitle;
	private RoundImageView userImage;
	private float screenW;
	private HomePageFragment fragment1 = new HomePageFragment();
	private FourPageFragment fragment4 = new FourPageFragment();
	private String userId;
	private String accountId;
	private String loginSignId;
	private SharedPrenfenceUtil sp;
	private android.app.AlertDialog dialog;
	private Button btnSureUpdate;
	private ProgressBar progressbar;
	private String userPhoto;
	private String versionUrl="";
	private AlertDialog alertDialog;
	
	private OkHttpClient okHttpClient=new OkHttpClient();
	
	/**
	 * Created while the activity is built on the main thread, so messages sent from the network
	 * callback are handled there. What 1 carries the raw response body; what 2 and 3 carry a
	 * message shown as a toast.
	 */
	private Handler handler=new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.d("##############", String.valueOf(msg.what));
			switch (msg.what) {
			case 1:
				dealwithAndroidUpadate(msg.obj);
				Log.e("jfyu", msg.obj.toString());
				break;
			case 2:
			case 3:
				ToastUtil.showShortToast(SpecificActivity.this, msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Status bar styling is applied right after each layout is set, so it sees the inflated
		// content.
		setStatusBar();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// putFragment throws for a fragment that is not in the FragmentManager, so only attached
		// pages are saved, under the keys initViewPager reads back.
		if(fragment1.isAdded()){
			getSupportFragmentManager().putFragment(outState, "fragment1", fragment1);
		}
		if(fragment4.isAdded()){
			getSupportFragmentManager().putFragment(outState, "fragment4", fragment4);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_specific);
		sp = new SharedPrenfenceUtil(this);
		// Missing values default to empty strings, and those are what getAndroidUpadate sends in
		// its form.
		userId =sp.getStringValue("userId", "");
        accountId = sp.getStringValue("accountId", "");
        loginSignId = sp.getStringValue("loginSignId", "");
        userPhoto = sp.getStringValue("userPhoto", "");
		homeTitle = findViewById(R.id.homeTitle);
		userImage = findViewById(R.id.img_user_icon);
		userImage.setOnClickListener(this);
		frontView = findViewById(R.id.home_blue_front);
		// Opacity 255 of 255 for the front image and 77 for the back is the page-0 state that
		// onPageScrolled interpolates from.
		frontView.getBackground().setAlpha(255);
		backView = findViewById(R.id.home_blue_back);
		backView.getBackground().setAlpha(77);
		// screenW must be set before any scroll callback, since onPageScrolled divides by it.
		getScreenW();
		createUserIcon();
		initViewPager(savedInstanceState);
		ExitUtils.getInstance().addActivity(this);
		getAndroidUpadate();
		getPermisson();

	}

	private void getScreenW() {
		WindowManager wm =(WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenW = dm.widthPixels;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		String tempPhoto = new SharedPrenfenceUtil(this).getStringValue("userPhoto", "");
		// Reloads the avatar only when the stored photo changed while the activity was stopped.
		if(!TextUtils.equals(userPhoto,tempPhoto)){
			userPhoto = tempPhoto;
			createUserIcon();
		}
	}

	private void createUserIcon() {
		// An empty value or the literal text "null" leaves the layout's default image in place.
		if(TextUtils.isEmpty(userPhoto) || TextUtils.equals(userPhoto,"null")){
			return;
		}else{
			Picasso.with(SpecificActivity.this).load(userPhoto)
			 .placeholder(R.mipmap.student_head)
			 .into(userImage);
		}
	}

	private void initViewPager(Bundle savedInstanceState) {
		// On a recreate, the instances the FragmentManager restored are reused, so the adapter
		// hands out the same fragments. A null result or a failed lookup falls back to a new
		// instance.
		if(savedInstanceState==null){
			fragment1=new HomePageFragment();
			fragment4 = new FourPageFragment();
		}else{
			try {
				fragment1 = (HomePageFragment) getSupportFragmentManager().getFragment(savedInstanceState,"fragment1");
				if(fragment1==null)
					fragment1=new HomePageFragment();
			}catch(Exception e){
				if(fragment1==null){
					fragment1=new HomePageFragment();
				}
			}
			try {
				fragment4 = (FourPageFragment) getSupportFragmentManager().getFragment(savedInstanceState,"fragment4");
				if(fragment4==null)
					fragment4=new FourPageFragment();
			}catch(Exception e){
				if(fragment4==null)
					fragment4=new FourPageFragment();
			}
		}
		viewPager = findViewById(R.id.homeViewPager);
		viewPager.addOnPageChangeListener(this);
		// FragmentPagerAdapter calls getItem only for a position that has no fragment yet.
		// getCount keeps positions to 0 and 1, so the null default is never returned.
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public Fragment getItem(int position) {
				Fragment fragment = null;
				switch (position) {
				case 0:
					fragment = fragment1;
					break;
				case 1:
					fragment = fragment4;
					break;
				}
				return fragment;
			}
		});

	}

	private void setStatusBar() {
		// From API 23 the bar is fully transparent with dark icons. Older versions get a tint with
		// alpha 112, because light mode needs API 23.
		if (Build.VERSION.SDK_INT>=23) {
			StatusBarUtil.setTranslucentForImageViewInFragment(this, 0,null);
			StatusBarUtil.setLightMode(this);
		}else {
			StatusBarUtil.setTranslucentForImageViewInFragment(this, 112,null);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPix) {
		// Offset 0 means the pager is at rest, so widths are left alone. Example with screenW 1080
		// at offset 540: space 5, both widths 15dp, spaceA 89, both alphas 166. At the far end the
		// values swap to 10dp/77 and 20dp/255.
		if( positionOffsetPix< screenW && positionOffsetPix > 0){
			float space = ((float)10 / screenW) * positionOffsetPix;
			float leftW = 20 - space;
			float rightW = 10 + space;
			float spaceA = ((float)178 / screenW) * positionOffsetPix;
			int leftA = (int)(255 - spaceA);
			int rightA = (int)(77 + spaceA);
			LinearLayout.LayoutParams frontParams = (LinearLayout.LayoutParams) frontView.getLayoutParams();
			frontParams.width = dip2px(this,leftW);
			frontView.setLayoutParams(frontParams);
			frontView.getBackground().setAlpha(leftA);
			LinearLayout.LayoutParams backParams = (LinearLayout.LayoutParams) backView.getLayoutParams();
			backParams.width = dip2px(this,rightW);
			backView.setLayoutParams(backParams);
			backView.getBackground().setAlpha(rightA);
		}
		// position is the leftmost visible page, so the title switches only once page 1 fully
		// covers the screen.
		if(position==1){
			homeTitle.setText("我的");
		}else{
			homeTitle.setText("学习");
		}
	}

	@Override
	public void onPageSelected(int position) {
	}

	/**
	 * Truncates toward zero; for example, 15dp at density 3 gives 45px.
	 */
	private int dip2px(Context context, float dipValue){
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dipValue,context.getResources().getDisplayMetrics());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_user_icon:
			viewPager.setCurrentItem(1);
			break;
			// btnSureUpdate and progressbar exist only after dealwithAndroidUpadate built the
			// update dialog, which is the only place this listener is set on that button.
			case R.id.btn_sure_update:
				Intent intent =new Intent(SpecificActivity.this,DownloadService.class);
				Bundle bundle=new Bundle();
				bundle.putString("versionUrl",versionUrl);
				intent.putExtras(bundle);
				startService(intent);
				progressbar.setVisibility(View.VISIBLE);
				btnSureUpdate.setVisibility(View.GONE);
				// The callback is held by the SpecificBackManager singleton and cleared in
				// onDestroy. A report of 100 closes the activity.
				SpecificBackManager.getInstance().addDownloadProgress(new DownloadProgress() {
					@Override
					public void progressChange(int progress) {
						progressbar.setProgress(progress);
						if(progress==100){
							finish();
						}
					}
				});
				break;
			default:
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Sends the user to the launcher instead of finishing, so this activity stays in its task.
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addCategory(Intent.CATEGORY_HOME);
		startActivity(i);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void getPermisson() {
		// If any of the four checked permissions is missing, the whole ArrayUtil.permissions set
		// is requested. Request code 101 is the one onRequestPermissionsResult reacts to.
		if (Build.VERSION.SDK_INT >= 23){
			if((ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)
					||(ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED)
					||(ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)!= PackageManager.PERMISSION_GRANTED)
					||(ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)!= PackageManager.PERMISSION_GRANTED))
			{
				ActivityCompat.requestPermissions(this, ArrayUtil.permissions,101);
			}
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 101){
			Boolean permiss=true;
			// A single denied entry clears permiss. Empty arrays, as from an interrupted request,
			// leave it true, and no dialog appears.
			for(int i=0;i<permissions.length;i++){
				if(grantResults[i]!= PackageManager.PERMISSION_GRANTED){
					permiss=false;
				}
			}
			if (!permiss){
			    //启动应用详情
				alertDialog = new AlertDialog.Builder(this)
						.setTitle("申请权限")
						.setMessage("缺少权限可能会影响听课功能")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Opens this app's system settings page. Request code 1 is not
								// checked; onActivityResult looks only at resultCode.
								Intent intent = getAppDetailSettingIntent(SpecificActivity.this);
								startActivityForResult(intent,1);
								alertDialog.dismiss();
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								alertDialog.dismiss();
							}
						})
						.create();
				alertDialog.show();
			}

		}
	}
	/**
	 *  获取应用详情页面intent
	 */
	public static Intent getAppDetailSettingIntent(Context context)
	{
		Intent localIntent = new Intent();
		localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// API 9 and later use the public app-details settings action with a package: URI. Older
		// versions address the settings app's details screen by component name.
		if (Build.VERSION.SDK_INT >= 9) {
			localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
		} else if (Build.VERSION.SDK_INT <= 8) {
			localIntent.setAction(Intent.ACTION_VIEW);
			localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
			localIntent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
		}
		return localIntent;
	}

	//获取版本更新信息
	public void getAndroidUpadate(){
		// The ids come from preferences read in onCreate, so this must run after they are loaded.
		RequestBody formBody = new FormBody.Builder()
				.add("userId", userId)
				.add("loginSignId", loginSignId)
				.add("accountId", accountId)
				.add("productType", "2")
				.build();
		Request request =new Request.Builder()
				.url(StringVlue.getAndroidUpadate)
				.post(formBody)
				.build();
		// enqueue runs both callbacks on an OkHttp thread, so results go through the handler
		// rather than touching views here.
		okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				handler.obtainMessage(3,"网络请求失败！").sendToTarget();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
				    	if(response.isSuccessful()){
				    		// string() reads the whole body and closes it. The failure branch
				    		// closes the body explicitly instead.
				    		handler.obtainMessage(1,response.body().string()).sendToTarget();
				    	}else{
				    		response.body().close();
				    		handler.obtainMessage(2,"服务器错误！").sendToTarget();
				    	}
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		});
	}
	//app版本更新处理
	private void  dealwithAndroidUpadate(Object obj) {
		try {
			JSONObject json=new JSONObject(obj.toString());
			String requestStatus=json.optString("requestStatus");
			String loginStatu=json.optString("loginStatu");
			// Expects requestStatus "success" with a requestBody array whose first object holds
			// versionCode as a numeric string, versionUpdateMsg and versionUrl. Otherwise
			// loginStatu "1" starts the login flow, and anything else shows requestBody as a
			// toast. Parse errors are caught and only logged.
			if (requestStatus.equals("success")){
				JSONArray jsonArray=json.getJSONArray("requestBody");
				JSONObject jsonBody=jsonArray.getJSONObject(0);
				int versionCode= PhonePackageUtil.getVersionCode(SpecificActivity.this);
				int serviceVersionCode=Integer.parseInt(jsonBody.getString("versionCode"));
				String versionUpdateMsg=jsonBody.getString("versionUpdateMsg");
				// versionUrl is stored even when no update is offered. The download branch of
				// onClick reads it.
				versionUrl=jsonBody.getString("versionUrl");
				Log.d(TAG, " 版本信息  "+versionCode+"   "+serviceVersionCode);
				// For example, installed 5 against server 6 shows the dialog; 6 against 6 does
				// nothing.
				if (versionCode<serviceVersionCode){
					View view = getLayoutInflater().inflate(R.layout.update_dialog, null);

					// Being non-cancelable and consuming the first back press leaves the user no
					// way to close the dialog. It goes away only with onDestroy.
					dialog = new android.app.AlertDialog.Builder(this, R.style.dialog).setView(view).setCancelable(false).setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if(keyCode== KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
								return true;
							}else return false;
						}
					}).create();
					dialog.show();
					TextView tvMsg= (TextView) view.findViewById(R.id.tv_update);

					tvMsg.setText(versionUpdateMsg);
					btnSureUpdate=(Button) view.findViewById(R.id.btn_sure_update);
					progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
					btnSureUpdate.setOnClickListener(this);

				}
			}else if(loginStatu.equals("1")){
                ((AppContext)getApplication()).startLogin(this);
            }else{
				ToastUtil.showShortToast(this,json.optString("requestBody"));
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * An inner class, so each anonymous subclass made in onClick keeps a reference to this
	 * activity while registered.
	 */
	public abstract class DownloadProgress {
		public abstract void progressChange(int progressChange );
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so the dialog window does not outlive the activity.
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
		SpecificBackManager.getInstance().clearDownloadProgress();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 1001, from any started activity, sends the user to LoginActivity and
		// closes this screen.
		if(resultCode==1001){
			Log.e("finish", "finish");
			Intent intent=new Intent(this,LoginActivity.class).putExtra("name", "name");
			startActivity(intent);
			finish();

		}
	}

}
