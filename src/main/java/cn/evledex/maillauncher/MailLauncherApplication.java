/*
 * Process-wide application object. On creation it publishes itself as a static singleton,
 * configures the image loader, opens the writable folders database and builds a DAO session, and
 * clears stored update settings when the version code differs from the saved one. It then
 * initializes two SDKs, registers a screen on/off receiver and requests online configuration. It
 * also keeps two activity lists that screens can add themselves to, so that finishAllActivities
 * can close both groups together.
 */
package cn.evledex.maillauncher;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;

import cn.evledex.automail.NativeMailActivationSDK;
import cn.evledex.db.MailSQLiteOpenHelper;
import cn.evledex.maillauncher.broadcastreceiver.ScreenStateBroadcastReceiver;
import cn.evledex.maillauncher.login.UpdateUtils;
import cn.evledex.maillauncher.utils.PackageUtils;
import cn.evledex.mygreendao.DaoMaster;
import cn.evledex.mygreendao.DaoSession;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.chinaMobile.MobileAgent;

import java.util.LinkedList;
import java.util.List;

import mail139.umcsdk.UMCSDK;

public class MailLauncherApplication extends Application {

	/**
	 * Set at the start of onCreate and null until then, so getInstance returns null before the
	 * application is created.
	 */
	public static MailLauncherApplication instance;
	public static boolean debugEnabled = false;
	ScreenStateBroadcastReceiver screenReceiver;
	/**
	 * Activities closed by finishActivities. Nothing in this class removes entries, so each call
	 * walks every activity ever added.
	 */
	private List<Activity> activities = new LinkedList<Activity>();
	/**
	 * A second group, finished only by finishAllActivities and only after the first list.
	 */
	private List<Activity> activitiesToFinish = new LinkedList<Activity>();
	/**
	 * These three fields are filled by initDatabase during onCreate and stay null before it runs.
	 */
	public DaoMaster daoMaster;
	public DaoSession daoSession;
	public SQLiteDatabase database;

	/**
	 * 获取单例对象
	 *
	 * @return Application
	 */
	public synchronized static MailLauncherApplication getInstance() {
		return instance;
	}

	/**
	 * 初始化ImageLoader
	 *
	 * @param context
	 */
	public static void initImageLoader(Context context) {
		// Configures the image loader once per process; it must run before any screen shows images
		// through ImageLoader.
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);

		// NORM_PRIORITY is 5, so loader threads run at priority 3, below normal work.
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		// Only one decoded size per image URI is kept in the memory cache.
		config.denyCacheImageMultipleSizesInMemory();
		// Disk cache files are named by the MD5 of the image URI.
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		// 50 * 1024 * 1024 = 52,428,800 bytes, a 50 MB disk cache.
		config.diskCacheSize(50 * 1024 * 1024);
		// LIFO loads the most recently requested image first.
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		config.writeDebugLogs();
		ImageLoader.getInstance().init(config.build());
	}

	/**
	 * 通过IntentFilter注册广播接收者
	 */
	private void registerScreenReceiver(){
		final IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		// screenReceiver must be non-null here, so onCreate creates it before calling this method.
		registerReceiver(screenReceiver, filter);
	}

	/**
	 * 取消注册的广播接收者
	 */
	private void unregisterScreenReceiver(){
		unregisterReceiver(screenReceiver);
	}

	private void initDatabase() {
		// getWritableDatabase runs on the main thread, so any create or upgrade work done by the
		// helper happens during startup.
		MailSQLiteOpenHelper helper = new MailSQLiteOpenHelper(this, "folders-db", null);
		database = helper.getWritableDatabase();
		daoMaster = new DaoMaster(database);
		daoSession = daoMaster.newSession();
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void finishActivities() {
		// Null entries are skipped, and the list is not cleared afterwards.
		for (Activity activity : activities) {
			if (null != activity) {
				activity.finish();
			}
		}
	}

	public void addActivityToFinish(Activity activity) {
		activitiesToFinish.add(activity);
	}

	public void finishAllActivities() {
		// The primary list is finished first, then the extra one. An activity added to both gets
		// finish called twice.
		finishActivities();
		for (Activity activity : activitiesToFinish) {
			if (null != activity) {
				activity.finish();
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// This must be set before the SDK init calls below, which are passed the static field.
		instance = this;
		UMCSDK.getInstance().isTest(false);
		initImageLoader(getApplicationContext());
		initDatabase();

		// The current version code as text, compared with the one UpdateUtils saved earlier. A
		// first run, an upgrade or a downgrade all make the two differ.
		String currentVersion = PackageUtils.getInstance(this).getVersionCode() + "";
		String oldVersion = UpdateUtils.getVersion();

		// 检查版本变化情况,如果版本发生变化，则清除上次升级配置内容,并重置存储版本号
		if (!currentVersion.equals(oldVersion)) {
			// The old settings are cleared before the new version is saved, so they do not carry
			// over.
			UpdateUtils.clearConfig();
			UpdateUtils.setVersion(currentVersion);
		}
		// 未存储上次更新时间时设置默认值
		if (UpdateUtils.getLastUpdateTime() == null) {
			// Only a missing value is replaced with this fixed default; a stored time is kept.
			UpdateUtils.setLastUpdateTime("2011101");
		}

		UMCSDK.getInstance().init(MailLauncherApplication.instance);
		NativeMailActivationSDK.getInstance().init(MailLauncherApplication.instance);
		//创建SreenReceiver对象
		screenReceiver = new ScreenStateBroadcastReceiver();
		//注册广播接收者
		registerScreenReceiver();
		// Configuration results go to MailLauncherConfigListener, which only logs them.
		MobileAgent.updateOnlineConfig(this);
		MobileAgent.setUpdateOnlineConfigListen(new MailLauncherConfigListener(this));
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// This undoes the registration made by registerScreenReceiver in onCreate.
		unregisterScreenReceiver();
	}
}
