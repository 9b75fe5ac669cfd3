/*
 * Hosts the four-tab main screen and runs start-up. onCreate loads saved credentials into Global
 * and, when a username is stored, logs in automatically through getFamilyData. It then builds the
 * tabs and asks the server whether a newer APK exists. The login response sets mFamilyAccountState
 * and mFamilyDataFirstLoaded; onResume and the tab-change listener read them to decide whether
 * non-home tabs may open or the user is sent to login or family verification. An accepted update
 * goes from the VerUpdateDialog callback to a DownloadTaskEx, whose listener callbacks become
 * mHandler messages that drive the progress dialog, the failure dialog and installation.
 */
package com.selnotor;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selnotor.base.BaseFragmentActivity;
import com.selnotor.dialog.VerUpdateDialog;
import com.selnotor.evbus.FragmentEventType;
import com.selnotor.evbus.RefreshFragmentEvent;
import com.selnotor.login.LoginActivity;
import com.selnotor.model.CheckVersionResult;
import com.selnotor.model.LoginResult;
import com.selnotor.register.FamilyVerifyActivity;
import com.selnotor.type.FamilyAccountStatus;
import com.selnotor.utils.AppDirsUtil;
import com.selnotor.utils.DeviceInfoUtil;
import com.selnotor.utils.DownloadTaskEx;
import com.selnotor.utils.Global;
import com.selnotor.utils.StringUtils;
import com.selnotor.utils.ToastUtil;
import com.selnotor.utils.UpdateManager;
import com.selnotor.volley.ObjectResult;
import com.selnotor.volley.Result;
import com.selnotor.volley.StringJsonObjectRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

@SuppressWarnings("deprecation")
public class MainActivity extends BaseFragmentActivity implements VerUpdateDialog.OnClickListener,
        DownloadTaskEx.FileDownloadListener{
	/**
	 * Set true in onResume and false in onPause, so other code can read whether this activity is
	 * currently in the foreground.
	 */
	public static boolean isForeground = false;
	// ↓ 版本升级相关的消息处理标志位 ↓
	private static final int MSG_DOWNLOAD_FAILED = 1001;
	/**
	 * Each of these `what` codes is sent by one DownloadTaskEx callback and handled by one case in
	 * mHandler.
	 */
	private static final int MSG_DOWNLOAD_SUCC = 1002;
	private static final int MSG_DOWNLOAD_PERCENT = 1003;

	/**
	 * Created and populated in initView, which onCreate calls before the first onResume reads it.
	 */
	private FragmentTabHost mTabHost;
    /**
     * The four tab arrays are matched by index; initView loops over this array's length, so
     * mImageArray and mTextArray need at least as many entries.
     */
    @SuppressWarnings("unchecked")
    private Class mFragmentArray[] = {HomeFragment.class, LetterFragment.class, FoundFragment.class, MyInfoFragment.class};
	private int[] mImageArray = new int[] { 
			R.drawable.tab_home_btn, 
			R.drawable.tab_letter_btn,
			R.drawable.tab_found_btn,
			R.drawable.tab_selfinfo_btn };
	/**
	 * These labels double as tab tags, so setCurrentTabByTag(mTextArray[0]) and the "首页" check in
	 * the tab listener both select the first tab.
	 */
	private String[] mTextArray = new String[] {"首页", "信件", "智能查询", "我的" };
	
	private LayoutInflater mLayoutInflater;
	
	/**
	 * Holds VERIFY_FAILED, WAITING_FOR_VALIDATION, AUDIT_FAILED or
	 * FamilyAccountStatus.VERIFY_SUCCESS. It stays null until onCreate or a login response sets
	 * it, and the tab listener treats null like VERIFY_FAILED.
	 */
	public Integer mFamilyAccountState = null;
	/**
	 * Becomes true once the account state is known: at once when no username is stored, otherwise
	 * when a login response is parsed. A network error leaves it false.
	 */
	public boolean mFamilyDataFirstLoaded = false;
	// 新版版apk安装包的本地下载路径
	private String mApkFileFullPath = ""; 
	// Apk文件的下载地址
	private String mApkDownloadUrl; 
	// 消息更新下载进度对话框
	private ProgressDialog pd = null; 
	// 版本升级提示框
	private VerUpdateDialog mVerUpdateDialog; 


	/**
	 * Built on the thread running onCreate, so runnables posted through it run on that looper
	 * after the current callback returns.
	 */
	private Handler mloadHandler;// 程序启动后的预加载任务
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        // Stores 1 under "openCnt" on every creation, overwriting any earlier value.
        writeIntData("openCnt", 1);
		// The ImageLoader singleton must be initialised before Global.loader is taken from it.
		if(!ImageLoader.getInstance().isInited()){
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
			.build();
			ImageLoader.getInstance().init(config);
		}
        // ↓ 初始化程序启动后的预加载任务 ↓
        mloadHandler = new Handler();
		Global.loader = ImageLoader.getInstance();
		Global.device = android.os.Build.MODEL;
		Global.username = readStrData("username");
		Global.password = readStrData("password");
		Global.SELNOTOR_TOKEN = readStrData("token");
		// The push alias is set from the stored username, so it must come after Global.username is
		// read.
		if(Global.jpush){
			JPushInterface.setAliasAndTags(getApplicationContext(),Global.username,null,null);
		}
		// 调用检查版本类
		UpdateManager updateManager = new UpdateManager(this);
		// 检查软件更新
		updateManager.checkUpdate(true);
		// With no stored username, all three stored credentials are blanked and the state is
		// settled as VERIFY_FAILED without any network call.
		if (Global.username.isEmpty()) {
			Global.username = "";
			Global.password = "";
			Global.SELNOTOR_TOKEN = "";
			writeStrData("token", Global.SELNOTOR_TOKEN);
			writeStrData("username", Global.username);
			writeStrData("password", Global.password);
			mFamilyAccountState = VERIFY_FAILED;
			mFamilyDataFirstLoaded = true;
	    } else {
	    	// 如果有用户自动登录
	    	getFamilyData();	    	
	    }
		initView();
		checkVersion();
		Global.gMainActivity = this;
		SysApplication.getInstance().addActivity(this);
    }

	@Override
	protected void onResume() {
		isForeground = true;
		super.onResume();
		Log.e("xyf", "mainActivity onResume()");
		// Until the account state is known, the home tab is forced back into view.
		if (!mFamilyDataFirstLoaded) {
			mTabHost.setCurrentTabByTag(mTextArray[0]);
			updateTab(mTabHost);
			
			Log.e("xyf", "onResume()  mFamilyDataFirstLoaded false");
		} else {
			Log.e("xyf", "onResume()  mFamilyDataFirstLoaded true  " + Global.username);
			// Only a stored username plus password counts as logged in; getFamilyData clears the
			// password for the waiting and rejected states, which routes them to the else branch.
			if (!StringUtils.isEmpty(Global.username)
					&& !StringUtils.isEmpty(Global.password)) {
				mFamilyAccountState = FamilyAccountStatus.VERIFY_SUCCESS;
				if (mTabHost.getCurrentTab() == 1) {
					Log.e("xyf", "onResume()  tabId 1   refresh");
				}
				else if (mTabHost.getCurrentTab() == 2) {
					Log.e("xyf", "onResume()  tabId 2  refresh");
				}
				// Both refreshes are posted through mloadHandler, so the events are delivered
				// after onResume returns.
				refreshFoundFragment();
				refreshMyInfoFragment();
			} else {
				mTabHost.setCurrentTabByTag(mTextArray[0]);
				updateTab(mTabHost);
				if (!StringUtils.isEmpty(Global.username)) {
					// A username without a password keeps AUDIT_FAILED if that is the current
					// state and otherwise becomes WAITING_FOR_VALIDATION.
					// Integer.valueOf(...).equals tolerates a null state.
					mFamilyAccountState = Integer.valueOf(AUDIT_FAILED).equals(mFamilyAccountState) ? AUDIT_FAILED : WAITING_FOR_VALIDATION;
					Log.e("xyf", "onResume()  mFamilyDataFirstLoaded true  WAITING_FOR_VALIDATION");
				} else {
					mFamilyAccountState = VERIFY_FAILED;
					Log.e("xyf", "onResume()  mFamilyDataFirstLoaded true  VERIFY_FAILED");
				}
			}
		}
		if(Global.jpush){
			JPushInterface.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
		if(Global.jpush){
			JPushInterface.onPause(this);
		}
	}
    
    /**
     * Posts a REFRESH_FOUND_FRAGMENT event on the default EventBus for whichever subscribers are
     * registered.
     */
    public void refreshFoundFragment() {
    	this.mloadHandler.post(new Runnable() {

			@Override
			public void run() {
				RefreshFragmentEvent ev = new RefreshFragmentEvent();
				ev.setEventType(FragmentEventType.REFRESH_FOUND_FRAGMENT);
				EventBus.getDefault().post(ev);
			}
		});
    }
    
    public void refreshMyInfoFragment() {
    	this.mloadHandler.post(new Runnable() {

			@Override
			public void run() {
				RefreshFragmentEvent ev = new RefreshFragmentEvent();
				ev.setEventType(FragmentEventType.REFRESH_MY_INFO_FRAGMENT);
				EventBus.getDefault().post(ev);
			}
		});
    }
	
	/**
	 * Sets up the FragmentTabHost with one tab per fragment class, each tab tagged and labelled
	 * from mTextArray, then colours the labels and installs the tab guard.
	 */
	private void initView(){
		mLayoutInflater = LayoutInflater.from(this);
		
        mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        
        int count = mFragmentArray.length;	
        for(int i = 0; i < count; i++){	
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextArray[i]).setIndicator(getTabItemView(i));
            mTabHost.addTab(tabSpec, mFragmentArray[i], null);
        }
        updateTab(mTabHost);
        
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
        	// Runs after the host has switched tabs. The home tab is always allowed; other tabs
        	// only restyle when both username and password are set. Otherwise it opens
        	// LoginActivity or FamilyVerifyActivity according to the account state, and onResume
        	// later puts the home tab back.
        	public void onTabChanged(String tabId) {
        		if (tabId.equals("首页")) {
        			mTabHost.setCurrentTabByTag(tabId);
        			updateTab(mTabHost);
        			return ;
        		}
        		if (!Global.username.isEmpty() && !Global.password.isEmpty()) {
        			mTabHost.setCurrentTabByTag(tabId);
        			updateTab(mTabHost);
        		} else {
        			Intent start = null;
        			Log.e("xyf", "MainActivity accountState " + MainActivity.this.mFamilyAccountState);
        			// Null is checked first because the following comparisons unbox the Integer.
        			if (MainActivity.this.mFamilyAccountState == null || MainActivity.this.mFamilyAccountState == MainActivity.VERIFY_FAILED) {
        				start = new Intent(MainActivity.this,
        						LoginActivity.class);
        				MainActivity.this.startActivity(start);
        				// 审核未通过的跳转申请页面
        			} else if (MainActivity.this.mFamilyAccountState == MainActivity.WAITING_FOR_VALIDATION) {
        				start = new Intent(MainActivity.this,
        						FamilyVerifyActivity.class);
        				start.putExtra("telephone", Global.username);
        				// applyingFlag true marks an application still waiting; the AUDIT_FAILED
        				// branch below passes false.
        				start.putExtra("applyingFlag", true);
        				MainActivity.this.startActivity(start);
        				// 正在申请的跳转到申请审核等待页面
            		} else if (MainActivity.this.mFamilyAccountState == MainActivity.AUDIT_FAILED){
            			start = new Intent(MainActivity.this,
        						FamilyVerifyActivity.class);
        				start.putExtra("telephone", Global.username);
        				start.putExtra("applyingFlag", false);
        				MainActivity.this.startActivity(start);
        			}
        		}
        	}
        });
	}
	
	private View getTabItemView(int index){
		View view = mLayoutInflater.inflate(R.layout.tab_item_view, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
        imageView.setImageResource(mImageArray[index]);
        TextView textView = (TextView) view.findViewById(R.id.textview);
        textView.setText(mTextArray[index]);
        return view;
	}
	
	/**
	 * Every label is set to size 14 and coloured with the selected or normal colour state list by
	 * comparing its index with the current tab.
	 */
	private void updateTab(TabHost mTabHost) {
		for(int i=0; i<mTabHost.getTabWidget().getChildCount(); i++)
		{
		   TextView tv = (TextView)mTabHost.getTabWidget().getChildAt(i).findViewById(R.id.textview);
		   tv.setTextSize(14);
		   if (mTabHost.getCurrentTab() == i) {
		       tv.setTextColor(this.getResources().getColorStateList(R.color.tool_bar_text_sel));
		   } else {
		      tv.setTextColor(this.getResources().getColorStateList(R.color.tool_bar_text_nor));
		   }
		}
	}

	@Override
	public void onBackPressed() {
		// Sends the task to the background instead of finishing, so this activity and its tabs
		// stay alive.
		moveTaskToBack(true); //实现Home健的功能
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (Global.loader != null) {
			// Clears both the memory and the disk cache of the shared ImageLoader whenever this
			// activity is destroyed.
			Global.loader.clearMemoryCache();
			Global.loader.clearDiskCache();
		}
	}
	/**
	 * Writes nothing to outState and does not call the superclass, so no view or fragment state is
	 * put into the bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
	/* 审核不通过的状态 */
	private static final int AUDIT_FAILED = 2;
	/* 没有审核的状态 */
	private static final int WAITING_FOR_VALIDATION = 1;

	/**
	 * The server's login result codes are compared against these same constants, and the constants
	 * are also stored as mFamilyAccountState.
	 */
	private static final int VERIFY_FAILED = -1;

	/**
	 * Logs in with the stored mobile number and, when present, the device model and password.
	 * Result code 0 with data saves the token and username and copies five fields into a new
	 * Global.familyData. Code -1 blanks all credentials, and codes 1 and 2 blank only the password
	 * and token. Any parsed response marks the state as loaded.
	 */
	private void getFamilyData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", Global.username);
		if (!StringUtils.isEmpty(Global.device)) {
			params.put("device", Global.device);
		}
		if (!StringUtils.isEmpty(Global.password)) {
			params.put("password", Global.password);
		}
		StringJsonObjectRequest<LoginResult> requestSource = new StringJsonObjectRequest<>(
				SysApplication.getInstance().getConfig().FAMILY_LOGIN_URL,
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// A network failure only shows a toast, leaving mFamilyDataFirstLoaded
						// false, so onResume keeps forcing the home tab.
						ToastUtil.showErrorNet(mContext);
					}
				}, new StringJsonObjectRequest.Listener<LoginResult>() {
					@Override
					public void onResponse(
							ObjectResult<LoginResult> result) {
						int resultCode = Result.defaultParser(mContext,
								result, false);
						if (resultCode == 0) {
							if (result.getData() != null) {
								LoginResult familyDataDetail = result.getData();
								Global.username = familyDataDetail.getMobile();
								Global.SELNOTOR_TOKEN = familyDataDetail
										.getToken();
								writeStrData("token",
										familyDataDetail.getToken());
								writeStrData("username",
										familyDataDetail.getMobile());
								Global.familyData = new LoginResult();
								Global.familyData.setFamilyName(familyDataDetail
										.getFamilyName());
								Global.familyData.setMobile(familyDataDetail
										.getMobile());
								Global.familyData.setMoney(familyDataDetail
										.getMoney());
								Global.familyData.setPicture(familyDataDetail
										.getPicture());
								Global.familyData.setToken(familyDataDetail
										.getToken());
								mFamilyAccountState = FamilyAccountStatus.VERIFY_SUCCESS;
							}
						} else if (resultCode == VERIFY_FAILED) {// 未通过
							Global.username = "";
							Global.password = "";
							Global.SELNOTOR_TOKEN = "";
							writeStrData("token", Global.SELNOTOR_TOKEN);
							writeStrData("username", Global.username);
							writeStrData("password", Global.password);
							mFamilyAccountState = VERIFY_FAILED;
						} else if (resultCode == WAITING_FOR_VALIDATION) {// 审核
							Global.password = "";
							Global.SELNOTOR_TOKEN = "";
							writeStrData("token", Global.SELNOTOR_TOKEN);
							writeStrData("password", Global.password);
							mFamilyAccountState = WAITING_FOR_VALIDATION;
						} else if (resultCode == AUDIT_FAILED) {// 审核不通过
							Global.password = "";
							Global.SELNOTOR_TOKEN = "";
							writeStrData("token", Global.SELNOTOR_TOKEN);
							writeStrData("password", Global.password);
							mFamilyAccountState = AUDIT_FAILED;
						}
						mFamilyDataFirstLoaded = true;
					}
				}, LoginResult.class, params);
		addDefaultRequest(requestSource);
	}

    /** 
	 * 功能：检查版本信息
	 */
    private void checkVersion() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The request carries the app type and the installed version name; the server decides
		// whether an update is needed.
		params.put("appType",AppConstant.APP_TYPE);
		params.put("myVersion", DeviceInfoUtil.getVersionName(this));

		StringJsonObjectRequest<CheckVersionResult> request = new StringJsonObjectRequest<>(
				SysApplication.getInstance().getConfig().CHECK_VERSION, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Log.e("checkVersion: ", "volleyError");
			}}, new StringJsonObjectRequest.Listener<CheckVersionResult>() {
			@Override
			public void onResponse(ObjectResult<CheckVersionResult> result) {
				int resultCode = Result.defaultParser(MainActivity.this,result,false);
				if(resultCode == 0){
					CheckVersionResult checkVersionResult = result.getData();
					// ↓ 下面根据版本检测结果来判断是否需要软件升级 ↓
					if (checkVersionResult.getNeedUpdate().compareTo("0") > 0) {
						showUpdataDialog(checkVersionResult);
					}
				}
			}
		}, CheckVersionResult.class, params);
		addDefaultRequest(request);
	}

	/**
	 * 功能：弹出新版本更新窗
	 */
	protected void showUpdataDialog(CheckVersionResult version) {
		if (version != null) {
			mApkDownloadUrl = version.getDownloadUrl();
			mVerUpdateDialog = new VerUpdateDialog(this, this);
			// 有版本更新说明，取其显示；否则取默认提示
			String upgradeDesc = version.getShowMessage();
			// An empty server message falls back to the app_update_desc resource.
			if (StringUtils.isEmpty(upgradeDesc)) {
				upgradeDesc = getResources().getString(R.string.app_update_desc);
			}
			mVerUpdateDialog.setContent(upgradeDesc);
			mVerUpdateDialog.showDialog();
		}
	}

	/**
	 * 功能：立即更新版本
	 */
	@Override
	public void onUpdateNow() {
		downLoadApk(mApkDownloadUrl);
	}

	/**
	 * 功能：下载新版apk安装包文件
	 */
	protected void downLoadApk(String downloadUrl) {
		pd = new ProgressDialog(this);
		if (pd != null) {
			pd.setCancelable(false);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);			
			String message = getResources().getString(R.string.app_update_waiting);
			pd.setMessage(message);
			pd.setMax(100);
			pd.show();
		}

		// 下载文件
		String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
		String fileSavePath = AppDirsUtil.getDownloadsDir() + File.separator + "apk";
		File file = new File(fileSavePath);
		if (!file.exists()) {
			// mkdir creates only the last directory level, so the downloads directory itself must
			// already exist.
			file.mkdir();
		}
		// 记下安装包的完整路径，下载完成后由installApk安装
		mApkFileFullPath = fileSavePath + File.separator + fileName;
		DownloadTaskEx downloadTask = new DownloadTaskEx(downloadUrl, mApkFileFullPath, this);
		downloadTask.start();
	}

	@Override
	public void onDownloadSuccess(String fileName, String fileDir, String downloadUrl) {
		// Listener callbacks are forwarded as mHandler messages so that the dialog work runs on
		// the looper mHandler was built on.
		Message msg = mHandler.obtainMessage(MSG_DOWNLOAD_SUCC);
		mHandler.sendMessage(msg);
	}

	@Override
	public void onDownloadFailed(String fileName, String fileDir, String downloadUrl) {
		// 下载失败时，需要删除这个失败的文件再重新下载
		File failedFile = new File(fileDir);
		if (failedFile.exists()) {
			failedFile.delete();
		}
		Message msg = mHandler.obtainMessage(MSG_DOWNLOAD_FAILED);
		mHandler.sendMessage(msg);
	}

	@Override
	public void onDownloadProgress(String fileName, String downloadUrl, long downloadedSize) {
	}

	@Override
	public void onDownloadProgress(String fileName, String downloadUrl, int progress) {
		Message msg = mHandler.obtainMessage(MSG_DOWNLOAD_PERCENT);
		Bundle bundle = new Bundle();
		bundle.putInt("percent", progress);		
		msg.setData(bundle);		
		mHandler.sendMessage(msg);
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_DOWNLOAD_FAILED:
				if (pd != null)
					pd.dismiss();
				showFailDialog();
				break;
			case MSG_DOWNLOAD_SUCC: 
				// The installer is launched before the progress dialog is dismissed; installApk
				// finishes the activity only when the file exists.
				installApk();
				if (pd != null)
					pd.dismiss();
				break;
			case MSG_DOWNLOAD_PERCENT:
				Bundle bundle = msg.getData();
				if (pd != null) {
					// The value is applied as-is against the dialog's maximum of 100.
					pd.setProgress(bundle.getInt("percent"));
				}
				break;
			}

		}
	};
	/**
	 * The dialog cannot be cancelled, so the user must pick a button: confirm finishes this
	 * activity, cancel only closes the dialog.
	 */
	protected void showFailDialog() {
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle(R.string.prompt_title);
		builer.setMessage(R.string.app_update_failed_normal);
		builer.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				MainActivity.this.finish();
			}
		});
		builer.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builer.create();
		dialog.setCancelable(false);
		dialog.show();
	}
	
	protected void installApk() {
		File file = new File(mApkFileFullPath);
		if (file.exists()) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			// The file Uri is typed as an Android package archive so that ACTION_VIEW opens the
			// package installer; the activity then finishes.
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			startActivity(intent);
			finish();
		}
	}
}
