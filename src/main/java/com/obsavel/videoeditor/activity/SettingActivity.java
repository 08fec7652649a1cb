/*
 * Builds and drives the settings screen of the video editor. onCreate reads the channel meta-data
 * and calls initViews, which binds every row, hides rows by build flavor, language, channel,
 * hardware and debug state, and attaches the listeners. Rows for export quality, export path,
 * language, square mode, watermark, video background and export mode share one listener. That
 * listener stores a type code in the static settingType and calls showSettingOptionDialog, which
 * reads the code twice: once to build a single-choice list and again, in its radio callback, to
 * pick which preference to write. A language choice sends a broadcast that the receiver registered
 * in onResume catches to finish the screen, and onDestroy unregisters it.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.umeng.analytics.MobclickAgent;
import com.video.music.show.R;
import com.obsavel.logcat.CpuInfoHelper;
import com.obsavel.videoeditor.AdPrefs;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.ChangelogAdapter;
import com.obsavel.videoeditor.ads.AdTrafficControl;
import com.obsavel.videoeditor.tool.ChangelogDialog;
import com.obsavel.videoeditor.tool.LanguageHelper;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.SettingsUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.AppUtils;
import com.obsavel.videoeditor.util.ChannelHelper;
import com.obsavel.videoeditor.util.DialogFactory;
import hl.productor.fxlib.FxConfig;

import java.util.ArrayList;
import java.util.Locale;

import org.xvideo.videoeditor.database.ConfigServer;

/**
 * The activity itself is the click listener only for the follow buttons; every other row gets its
 * own anonymous listener in initViews.
 */
public class SettingActivity extends BaseActivity implements OnClickListener {

	/**
	 * Code of the option being edited, one of the type constants below. Being static, it is shared
	 * by every instance and keeps its last value. It must be set before showSettingOptionDialog
	 * runs, because both the list it builds and its radio callback switch on it.
	 */
	private static int settingType = 1;

	/**
	 * The same object as this activity, set in onCreate before initViews so listeners, dialogs and
	 * preference calls can use it.
	 */
	private Context context;

	private LinearLayout languageLayout;
	private LinearLayout feedbackLayout;
	private LinearLayout rateLayout;
	private RelativeLayout updateLayout;
	/**
	 * Badge on the update row, made visible only when the update_info preferences hold need_update
	 * as true.
	 */
	private ImageView needUpdateIcon;
	private LinearLayout evaluateLayout;
	private LinearLayout aboutLayout;
	private LinearLayout guideLayout;
	private LinearLayout tipsLayout;
	private LinearLayout changelogLayout;
	private LinearLayout sendAppLayout;
	private LinearLayout helpLayout;
	private LinearLayout termsPrivacyLayout;

	private Button facebookButton;
	private Button twitterButton;
	private Button instagramButton;
	private Button youtubeButton;
	private Button qqButton;
	private Button wechatButton;
	private Button sinaButton;
	private Button youkuButton;

	/**
	 * Created in onCreate and handed to the AdTrafficControl calls in the shuffle test dialog.
	 */
	private Handler handler;
	private LinearLayout buyProBetaLayout;
	private TextView probetaText;
	private LinearLayout wipeoffWatermarkLayout;
	private RelativeLayout pushLayout;
	private SwitchButton pushSwitch;
	private LinearLayout squareModeLayout;
	private Button colorEggButton;
	private RelativeLayout backLayout;
	private TextView titleText;

	private LinearLayout groupBuyLayout;
	private LinearLayout editGuideLayout;
	private LinearLayout shuffleLayout;
	private LinearLayout editorLayout;
	private LinearLayout watermarkLayout;
	private LinearLayout videoBackgroundLayout;
	/**
	 * 设置导出路径
	 */
	private LinearLayout pathLayout;

	/** 设置导出模式的布局 */
	private LinearLayout exportModeLayout;
	/** 导出质量副标题 */
	private TextView qualitySubtitle;
	/** 导出模式副标题 */
	private TextView exportSubtitle;

	/**
	 * Type codes stored in settingType. They are final ints set to constants, so they can serve as
	 * case labels in the row listener and in showSettingOptionDialog.
	 */
	public final int typeEditor = 1;

	public final int typePath = 2;

	public final int typeLanguage = 3;

	public final int typePush = 4;

	public final int typeSquareMode = 5;

	public final int typeWatermark = 6;

	public final int typeVideoBackground = 7;

	/** 导出质量模式 */
	public final int typeExportMode = 8;

	/**
	 * Value of the UMENG_CHANNEL meta-data read in onCreate, or null if the package lookup fails.
	 * initViews compares it at its end to hide the purchase rows for one channel.
	 */
	String umengChannel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);
		handler = new Handler();
		context = this;
		ApplicationInfo appInfo;
		try {
			// Meta-data is filled in only when GET_META_DATA is requested.
			appInfo =
					getPackageManager().getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			umengChannel = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Runs after context is assigned, because its listeners and preference reads use that
		// field.
		initViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// Registered on every resume so that the screen closes when a language is chosen. Any
		// failure only prints a stack trace.
		try {
			// 接收语言选择广播
			IntentFilter mFilter = new IntentFilter();
			mFilter.addAction(SETTING_LANGUAGE_BROADER);
			registerReceiver(finishReceiver, mFilter);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the onResume call so the analytics library can time the visit to this screen.
		MobclickAgent.onPause(this);
	}

	/**
	 * Finds every view in setting_activity, sets visibility and attaches all listeners. The export
	 * quality and path subtitles are first filled here from stored preferences, and the dialog
	 * callback refreshes them later.
	 */
	public void initViews() {
		OnClickListener backListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A stored from-outside value of the string "false" means the screen was opened
				// from inside the app, so MainActivity is started again before finishing. Any
				// other value only finishes.
				String fromOutside = SettingsUtil.getFromOutside(context);
				if (fromOutside.equals("false")) {
					Intent intent = new Intent();
					intent.setClass(context, MainActivity.class);
					startActivity(intent);
				}
				finish();
			}
		};

		backLayout = (RelativeLayout) findViewById(R.id.rl_back);
		backLayout.setOnClickListener(backListener);
		findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
		findViewById(R.id.rl_next).setVisibility(View.GONE);
		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText(getResources().getText(R.string.setting));

		colorEggButton = (Button) findViewById(R.id.btn_color_egg);
		colorEggButton.setVisibility(View.VISIBLE);
		colorEggButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Two taps no more than 2000 ms apart show a diagnostics toast; any other tap
				// stores its time. The stored time is not reset after the toast. With a first tap
				// at t and a second at t+1500, a third tap at t+1900 shows the toast again, while
				// a tap at t+2500 just becomes the new first tap.
				if (lastColorEggClick > 0
						&& (System.currentTimeMillis() - lastColorEggClick) <= 2000) {

					try {
						String print_msg = "";
						print_msg =
								"umeng:"
										+ ChannelHelper.getMetaData(context, "UMENG_CHANNEL", "GOOGLEPLAY");

						print_msg += "\nphoneModel:" + AppUtils.getModel();
						print_msg += "\nProduct:" + AppUtils.getProduct();
						print_msg += "\nAndroidId:" + AppUtils.getAndroidId(context);
						print_msg += "\nAndroidOS:" + AppUtils.getOsVersion() + "(" + AppUtils.getSdkVersion() + ")";

						// Screen size is read lazily. A zero width or height means it has not been
						// measured yet.
						if (AppUtils.getScreenHeight(context) == 0 || AppUtils.getScreenWidth(context) == 0) {
							AppUtils.initScreenSize(context);
						}
						print_msg +=
								"\nwidthHeight=" + AppUtils.getScreenWidth(context) + "*"
										+ AppUtils.getScreenHeight(context);
						print_msg +=
								"\ncurCpuName:" + AppUtils.getCpuName() + "\ncoreNum:"
										+ AppUtils.getCpuCoreCount();

						print_msg +=
								"\ncommand=" + AppUtils.getCpuCommand() + "\nmaxCpu:" + AppUtils.getMaxCpuFreq()
										+ "\nminCpu:" + AppUtils.getMinCpuFreq() + "\ncurCpu:"
										+ AppUtils.getCurCpuFreq();
						print_msg += CpuInfoHelper.getCpuInfo(context);
						print_msg +=
								"\nphoneNet=" + AppUtils.getNetworkType(context) + "\n";

						// Any exception while building the text is swallowed, and the toast is
						// then skipped.
						ToastUtil.show(print_msg, -1, 10000);
					} catch (Exception e) {

					}
				} else {
					lastColorEggClick = System.currentTimeMillis();
				}
			}
		});
		groupBuyLayout = (LinearLayout) findViewById(R.id.ln_setting_group_buy);
		buyProBetaLayout = (LinearLayout) findViewById(R.id.ln_setting_buyprobeta);
		probetaText = (TextView) findViewById(R.id.tex_setting_probeta);
		wipeoffWatermarkLayout = (LinearLayout) findViewById(R.id.ln_wipeoff_watermark);
		watermarkLayout = (LinearLayout) findViewById(R.id.ln_setting_watermark);
		videoBackgroundLayout = (LinearLayout) findViewById(R.id.ln_setting_video_background);

		// App language and country. Below it is compared with "zh-CN" to choose share links, store
		// targets and the rows that are visible.
		String curLanguage = AppUtils.getLangCountry(this);
		// vipLevel records the build flavor for showBuyDialog: 1 for the free build, 2 for beta, 3
		// for the no-logo build, and 0 when none of these applies. Only the free build outside
		// zh-CN shows the purchase and group-buy rows.
		if (VideoEditorApplication.isFreeVersion()) {
			vipLevel = 1;
			probetaText.setText(R.string.setting_pay);
			setGroupBuyVisible((!curLanguage.equals("zh-CN")));
		} else if (VideoEditorApplication.isBetaVersion()) {
			vipLevel = 2;
			probetaText.setText(R.string.setting_updateto_normal_version);
			setGroupBuyVisible((false));
		} else {
			if (VideoEditorApplication.isNoLogoVersion()) {
				vipLevel = 3;
				setGroupBuyVisible((false));
			} else {
				setGroupBuyVisible((false));
			}
		}
		// The watermark-removal and shuffle-test rows are hidden here in every case.
		wipeoffWatermarkLayout.setVisibility(View.GONE);
		shuffleLayout = (LinearLayout) findViewById(R.id.ln_setting_shuffle);
		shuffleLayout.setVisibility(View.GONE);
		editGuideLayout = (LinearLayout) findViewById(R.id.ln_setting_edit_guide);
		editorLayout = (LinearLayout) findViewById(R.id.ln_setting_editor);
		/** 导出模式 */
		exportModeLayout = (LinearLayout) findViewById(R.id.ln_setting_export_mode);
		// The export mode row stays only when hardware encoding is switched on or the device
		// supports hardware export.
		if (!(FxConfig.hwEncode || FxConfig.supportHwExport(this))) {
			// 隐藏菜单
			exportModeLayout.setVisibility(View.GONE);
		}
		qualitySubtitle = (TextView) findViewById(R.id.tv_setting_quality_subtitle);
		exportSubtitle = (TextView) findViewById(R.id.tv_setting_export_subtitle);

		/** 导出质量模式 */
		String exportQuality_subtitle[] =
				{ getString(R.string.export_mode_manual), getString(R.string.export_mode_fast),
						getString(R.string.export_mode_hd),
						getString(R.string.export_mode_1080p) };

		// The stored quality, 0 to 3, indexes four labels. The dialog may offer only three
		// choices, but every stored value still has a label here.
		qualitySubtitle.setText(exportQuality_subtitle[SettingsUtil
				.getExportQuality(context, 0)]);
		pathLayout = (LinearLayout) findViewById(R.id.ln_setting_path);

		String[] pathData = getResources().getStringArray(R.array.set_path_list);

		// The stored export path index picks its label from set_path_list. With the default of 0
		// the first entry is shown.
		exportSubtitle.setText(pathData[SettingsUtil.getExportPathIndex(context, 0)]);
		languageLayout = (LinearLayout) findViewById(R.id.ln_setting_language);
		rateLayout = (LinearLayout) findViewById(R.id.ln_setting_rate);
		updateLayout = (RelativeLayout) findViewById(R.id.ln_setting_update);
		needUpdateIcon = (ImageView) findViewById(R.id.iv_need_update_setting);
		evaluateLayout = (LinearLayout) findViewById(R.id.ln_setting_evaluate);
		aboutLayout = (LinearLayout) findViewById(R.id.ln_setting_about);

		squareModeLayout = (LinearLayout) findViewById(R.id.ln_square_mode);
		pushLayout = (RelativeLayout) findViewById(R.id.ln_setting_push_z);
		// Debug builds only: a long press on this text flips ConfigServer.isConnRelUrl and shows
		// the new state. Returning false reports the long press as not consumed.
		if (Tools.isDebugBuild(VideoEditorApplication.getInstance())) {
			TextView setting_open_conn_rel_url =
					(TextView) findViewById(R.id.setting_open_conn_rel_url);
			setting_open_conn_rel_url
					.setOnLongClickListener(new OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							ConfigServer.isConnRelUrl = !ConfigServer.isConnRelUrl;
							ToastUtil.show(ConfigServer.isConnRelUrl ? "Release URL Open!"
									: "Release URL Close!");
							return false;
						}
					});
		}
		// Debug builds only: a long press on the about text toggles the ad block flag in AdPrefs
		// and shows which ads will be used from then on.
		if (Tools.isDebugBuild(VideoEditorApplication.getInstance())) {
			TextView aboutView = (TextView) findViewById(R.id.text_about);
			aboutView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (AdPrefs.isFacebookAdBlocked(context)) {
						AdPrefs.setFacebookAdBlocked(context, false);
						ToastUtil.show("展示facebook广告，获取不到时再展示solo广告");
					} else {
						AdPrefs.setFacebookAdBlocked(context, true);
						ToastUtil.show("屏蔽facebook广告，只展示solo广告");
					}
					return false;
				}
			});
		}

		pushSwitch = (SwitchButton) findViewById(R.id.bt_setting_push_switch);
		facebookButton = (Button) findViewById(R.id.setting_follow_facebook);
		twitterButton = (Button) findViewById(R.id.setting_follow_twitter);
		instagramButton = (Button) findViewById(R.id.setting_follow_instagram);
		youtubeButton = (Button) findViewById(R.id.setting_follow_youtube);
		qqButton = (Button) findViewById(R.id.setting_follow_qq);
		wechatButton = (Button) findViewById(R.id.setting_follow_wechat);
		sinaButton = (Button) findViewById(R.id.setting_follow_sina);
		youkuButton = (Button) findViewById(R.id.setting_follow_youku);

		// Uses the system language rather than the app language in curLanguage. For zh-CN the four
		// local follow buttons are shown; otherwise the three international ones are shown.
		if ("zh-CN".equals(AppUtils.getSystemLanguage())) {
			facebookButton.setVisibility(View.GONE);
			twitterButton.setVisibility(View.GONE);
			instagramButton.setVisibility(View.GONE);
			qqButton.setVisibility(View.VISIBLE);
			wechatButton.setVisibility(View.VISIBLE);
			sinaButton.setVisibility(View.VISIBLE);
			youkuButton.setVisibility(View.VISIBLE);
		} else {
			facebookButton.setVisibility(View.VISIBLE);
			twitterButton.setVisibility(View.VISIBLE);
			instagramButton.setVisibility(View.VISIBLE);
			qqButton.setVisibility(View.GONE);
			wechatButton.setVisibility(View.GONE);
			sinaButton.setVisibility(View.GONE);
			youkuButton.setVisibility(View.GONE);
		}
		guideLayout = (LinearLayout) findViewById(R.id.ln_setting_guide);
		feedbackLayout = (LinearLayout) findViewById(R.id.ln_setting_feekback);
		tipsLayout = (LinearLayout) findViewById(R.id.ln_setting_tips);
		helpLayout = (LinearLayout) findViewById(R.id.ln_setting_help);
		termsPrivacyLayout = (LinearLayout) findViewById(R.id.ln_setting_terms_privacy);
		changelogLayout = (LinearLayout) findViewById(R.id.ln_setting_changelog);
		sendAppLayout = (LinearLayout) findViewById(R.id.ln_setting_sendapp);
		// INVISIBLE hides the divider inside this last row but keeps its space in the layout.
		sendAppLayout.findViewById(R.id.split_line).setVisibility(View.INVISIBLE);

		// vipLevel is read at click time, so it holds the flavor set above.
		buyProBetaLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showBuyDialog(vipLevel);
			}
		});
		editGuideLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 展示编辑器引导页面
				ActivityLauncher.start(context,
						EditGuideActivity.class);
			}
		});
		// Shares an invitation text followed by a download link through a chooser. zh-CN users get
		// a different link.
		sendAppLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String downloadUrl = "http://download.example/get";
				if (curLanguage.equals("zh-CN")) {
					downloadUrl =
							"http://adsa.app.qq.com/o/simple.jsp?pkgname=com.obsavel.videoeditor";
				}

				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT,
						getString(R.string.invite_friend_prefix) + downloadUrl);
				startActivity(Intent.createChooser(sendIntent,
						getString(R.string.setting_recommend_to_friend)));
			}
		});
		feedbackLayout.setVisibility(View.GONE);

		// Shared by the option rows: it records which row was tapped in settingType and then opens
		// the choice dialog. The push case returns without a dialog. A view id not listed leaves
		// settingType unchanged, so the dialog for the previous type would open.
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ln_setting_path:
					settingType = typePath;
					break;
				case R.id.ln_setting_editor:
					settingType = typeEditor;
					break;
				case R.id.ln_setting_language:
					settingType = typeLanguage;
					break;
				case R.id.ln_setting_push_z:
					settingType = typePush;
					return;
				case R.id.ln_square_mode:
					settingType = typeSquareMode;
					break;
				case R.id.ln_setting_watermark:
					settingType = typeWatermark;
					break;
				case R.id.ln_setting_video_background:
					settingType = typeVideoBackground;
					break;
				case R.id.ln_setting_export_mode:
					settingType = typeExportMode;
					break;
				}
				showSettingOptionDialog();
			}
		};

		shuffleLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showShuffleTestDialog();
			}
		});

		// The language row is wired further down, and only when LanguageHelper allows it.
		editorLayout.setOnClickListener(clickListener);
		// 导出模式
		exportModeLayout.setOnClickListener(clickListener);
		watermarkLayout.setOnClickListener(clickListener);
		videoBackgroundLayout.setOnClickListener(clickListener);
		pathLayout.setOnClickListener(clickListener);
		squareModeLayout.setOnClickListener(clickListener);

		// The switch is set from the stored value before its listener is attached. This initial
		// setChecked therefore does not write the preference back.
		boolean is_open = SettingsUtil.isPushOpen(this);
		pushSwitch.setChecked(is_open);

		pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SettingsUtil.setPushOpen(context, isChecked);
			}
		});

		if (LanguageHelper.isLanguageSettingVisible()) {// 渠道控制是否显示多语言
			languageLayout.setOnClickListener(clickListener);
		} else {
			languageLayout.setVisibility(View.GONE);
		}
		// Logs a TELL_A_FRIEND event and shares the friend subject and text through a chooser,
		// with the subject also used as the title.
		rateLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "TELL_A_FRIEND");

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/*");
				intent.putExtra(Intent.EXTRA_SUBJECT,
						context.getResources().getString(
								R.string.settingg_share_friend_title));
				intent.putExtra(Intent.EXTRA_TEXT,
						context.getResources().getString(
								R.string.settingg_share_friend_text));
				intent.putExtra(Intent.EXTRA_TITLE,
						context.getResources().getString(
								R.string.settingg_share_friend_title));
				context.startActivity(Intent.createChooser(intent, "Share Text"));
			}
		});

		// 检测更新
		String downUrl;
		// Private preferences written elsewhere under the name update_info. app_down_url falls
		// back to a server download path for zh-CN and to the market URL otherwise.
		SharedPreferences sharePrefer =
				context.getSharedPreferences("update_info", Activity.MODE_PRIVATE);
		if (curLanguage.equals("zh-CN")) {
			downUrl =
					sharePrefer.getString("app_down_url", ConfigServer.SERVER_URL
							+ "/download/X-VideoEditor_latest.apk");
		} else {
			downUrl =
					sharePrefer.getString("app_down_url", VideoEditorApplication.appMarketUrl);
		}
		Boolean needUpdate = sharePrefer.getBoolean("need_update", false);
		if (needUpdate) {
			needUpdateIcon.setVisibility(View.VISIBLE);
		}

		// Opens a market: URI that searches for this app's package name.
		updateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String appPackageName = VideoEditorApplication.appPackageName;
				String strUrl = "market://search?q=pname:" + appPackageName;
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
				startActivity(intent);
			}
		});

		// Shows a confirm dialog with two listeners passed in order: a feedback email carrying
		// device info, then the store rating page. The button labels are replaced after creation,
		// which needs the returned dialog to contain bt_dialog_ok and bt_dialog_cancel.
		evaluateLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(SettingActivity.this, "CLICK_SETTING_EVALUATE");
				Dialog dialog =
						DialogFactory.showConfirmDialog(SettingActivity.this,
								getString(R.string.evaluate_title),
								getString(R.string.rate_please), true,
								new OnClickListener() {
							@Override
							public void onClick(View v) {
								MobclickAgent.onEvent(SettingActivity.this,
										"CLICK_SETTING_EVALUATE_DIALOG_FEEDBACK");
								sendFeedbackEmail(
										getString(R.string.email_report_subject),
										AppUtils.getDeviceInfo(SettingActivity.this));
							}
						}, new OnClickListener() {
							@Override
							public void onClick(View v) {
								MobclickAgent.onEvent(SettingActivity.this,
										"CLICK_SETTING_EVALUATE_DIALOG_EVALUATE");
								// 进入谷歌倾向到第三方进行评价
								Intent webIntent = new Intent();
								webIntent.setAction(Intent.ACTION_VIEW);
								// zh-CN always uses a market details URI for the package.
								// Otherwise the store app is targeted by class when it is
								// installed, and the market details URI is used when it is not.
								if (curLanguage.equals("zh-CN")) {
									webIntent.setData(Uri
											.parse("market://details?id="
													+ VideoEditorApplication
															.getInstance()
															.getApplicationContext()
															.getPackageName()));
								} else {
									if (VideoEditorApplication.isGooglePlayInstalled()) {
										webIntent
												.setClassName("com.android.vending",
														"com.android.vending.AssetBrowserActivity");
										webIntent.setData(Uri
												.parse(VideoEditorApplication.appMarketUrl));
									} else {
										webIntent.setData(Uri
												.parse("market://details?id="
														+ VideoEditorApplication
																.getInstance()
																.getApplicationContext()
																.getPackageName()));
									}
								}
								// If no activity can handle the chosen intent, the data switches
								// to appMarketUrl before the intent is started.
								if (webIntent
										.resolveActivity(getPackageManager()) == null) {
									webIntent.setData(Uri
											.parse(VideoEditorApplication.appMarketUrl));
								}
								startActivity(webIntent);
							}
						});

				((Button) dialog.findViewById(R.id.bt_dialog_ok))
						.setText(R.string.dialog_evaluate_feedback);
				((Button) dialog.findViewById(R.id.bt_dialog_cancel))
						.setText(R.string.dialog_evaluate_ok);
			}
		});

		// Shows the about dialog with the fade style, created anew on each tap.
		aboutLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutDialog about =
						new AboutDialog(context,
								R.style.fade_dialog_style);
				about.show();
			}
		});

		// These buttons are handled by this activity's own onClick at the end of the class.
		facebookButton.setOnClickListener(this);
		twitterButton.setOnClickListener(this);
		instagramButton.setOnClickListener(this);
		youtubeButton.setOnClickListener(this);
		qqButton.setOnClickListener(this);
		wechatButton.setOnClickListener(this);
		sinaButton.setOnClickListener(this);
		youkuButton.setOnClickListener(this);

		// Sets each guide-shown flag to true, committing one key at a time so all are written
		// before MainActivity starts. CLEAR_TOP brings the existing main screen to the top, and
		// the guide page opens again.
		guideLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences sharedPrefs = VideoEditorApplication.getSharedPrefs();
				sharedPrefs.edit().putBoolean("main_menu", true).commit();
				sharedPrefs.edit().putBoolean("choose_menu", true).commit();
				sharedPrefs.edit().putBoolean("choose_menu_new", true)
						.commit();
				sharedPrefs.edit().putBoolean("choose_menu_new_one", true)
						.commit();
				sharedPrefs.edit().putBoolean("editop_menu", true).commit();
				sharedPrefs.edit().putBoolean("editop_trim", true).commit();
				sharedPrefs.edit().putBoolean("editop_text", true).commit();
				sharedPrefs.edit().putBoolean("editor_voice", true).commit();
				sharedPrefs.edit().putBoolean("editor_voice_set", true)
						.commit();
				sharedPrefs.edit().putBoolean("editop_music", true).commit();
				sharedPrefs.edit().putBoolean("editop_fx", true).commit();
				sharedPrefs.edit().putBoolean("editor_text", true).commit();
				LogUtil.d("cxs", "--------------");
				Intent intent = new Intent();
				intent.setClass(context, MainActivity.class);
				// 重新打开引导页
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		// The tips row has an empty listener and is hidden right after.
		tipsLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// 提示信息不显示
		tipsLayout.setVisibility(View.GONE);
		// Reads the changelog from the path returned for false. An empty string means nothing was
		// read, so it retries with the path for true. The parsed list feeds ChangelogAdapter, and
		// the returned dialog is cast to ChangelogDialog and kept open on outside touches.
		changelogLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String filePath =
						Tools.getChangelogPath(context, false);

				LogUtil.d("SettingActivity", "filePath======" + filePath);
				String changelog = Tools.readFile(context, filePath);
				if ("".equals(changelog)) {
					filePath =
							Tools.getChangelogPath(context, true);
					changelog = Tools.readFile(context, filePath);
				}
				ArrayList infs = Tools.parseChangelog(changelog);
				LogUtil.d("SettingActivity", "infs======" + infs.size());
				ChangelogAdapter adapter =
						new ChangelogAdapter(context, infs);
				ChangelogDialog cDialog =
						(ChangelogDialog) DialogFactory.showListDialog(
								context, getString(R.string.changelog_setting),
								adapter, null);
				cDialog.setCancelableOutside(cDialog, false);
			}
		});

		// Help and terms rows each log their event and start their own activity.
		helpLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "SETTING_CLICK_FAQ");
				Intent intent = new Intent();
				intent.setClass(context, SettingHelpActivity.class);
				startActivity(intent);
			}
		});

		termsPrivacyLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "SETTING_CLICK_TERMS_PRIVACY");
				Intent intent = new Intent();
				intent.setClass(context, SettingTermsPrivacyActivity.class);
				startActivity(intent);
			}
		});

		// youtubeButton is hidden in both branches, whatever the language.
		if (curLanguage.equals("zh-CN")) {
			// 设置按钮为GONE
			youtubeButton.setVisibility(View.GONE);
		} else {
			// 设置按钮为GONE
			youtubeButton.setVisibility(View.GONE);
		}
		// For the CHUANYIN channel the watermark and purchase rows are hidden even in the free
		// build.
		if (umengChannel.equals("CHUANYIN")) {
			wipeoffWatermarkLayout.setVisibility(View.GONE);
			setGroupBuyVisible((false));
		}
	}

	/**
	 * Keeps the group-buy and purchase rows in step: both shown or both hidden.
	 */
	private void setGroupBuyVisible(boolean visible) {
		if (!visible) {
			groupBuyLayout.setVisibility(View.GONE);
			buyProBetaLayout.setVisibility(View.GONE);
		} else {
			buyProBetaLayout.setVisibility(View.VISIBLE);
			groupBuyLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Opens a test dialog. Its first button lets AdTrafficControl choose the shuffled ad type, and
	 * each other button passes a fixed provider key to initAdData. Every button dismisses the
	 * dialog after its call. ChangelogDialog with the fade style serves as the container.
	 */
	private void showShuffleTestDialog() {
		@SuppressWarnings("static-access")
		SharedPreferences showSp = VideoEditorApplication.getSharedPrefs();

		LayoutInflater layoutInflater =
				(LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
		final View dialogView = layoutInflater.inflate(R.layout.dialog_shuffle_test, null);
		final Dialog dialog =
				new ChangelogDialog(context, R.style.fade_dialog_style);
		dialog.setContentView(dialogView);
		Button serverButton = (Button) dialog.findViewById(R.id.bt_dialog_from_server);
		Button mobvistaButton = (Button) dialog.findViewById(R.id.bt_dialog_mobvista);
		Button glispaButton = (Button) dialog.findViewById(R.id.bt_dialog_glispa);
		Button ironSourceButton = (Button) dialog.findViewById(R.id.bt_dialog_ironsource);
		Button soloButton = (Button) dialog.findViewById(R.id.bt_dialog_solo);

		serverButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AdTrafficControl.getInstace().getShuffleAdType(SettingActivity.this, handler);
				dialog.dismiss();
			}
		});
		mobvistaButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AdTrafficControl.getInstace().initAdData(SettingActivity.this, handler, "MOBVISTA");
				dialog.dismiss();
			}
		});
		glispaButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AdTrafficControl.getInstace().initAdData(SettingActivity.this, handler, "GLISPANEWAPI");
				dialog.dismiss();
			}
		});
		ironSourceButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AdTrafficControl.getInstace().initAdData(SettingActivity.this, handler, "MOBILECORE");
				dialog.dismiss();
			}
		});
		soloButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AdTrafficControl.getInstace().initAdData(SettingActivity.this, handler, "PINGSTART");
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	final String TAG = "SettingActivity";
	TextView textView = null;
	boolean selected = false;

	/**
	 * Set in initViews from the build flavor and matched against MODE_FIRST and MODE_SECOND in
	 * showBuyDialog. The values 0 and 3 match neither.
	 */
	int vipLevel = 0;
	final int MODE_NONE = 0;
	final int MODE_FIRST = 1;
	final int MODE_SECOND = 2;
	final int MODE_THIRD = 3;

	/**
	 * MODE_FIRST shows the pro purchase text, adding the 1080p line only when
	 * FxConfig.support1080p is set. MODE_SECOND shows the upgrade-to-normal text. Any other type
	 * leaves title, content and button text empty, and OK then does nothing. The OK label and
	 * cancel color are set on the returned dialog.
	 */
	private void showBuyDialog(final int type) {
		String title = "";
		String content = "";
		String okButtonText = "";
		switch (type) {
		// 专业版
		case MODE_FIRST:
			MobclickAgent.onEvent(this, "SETTING_BUY_PRO_VERSION");
			okButtonText = getString(R.string.setting_purchase);
			title = getString(R.string.app_pro_version);
			content =
					getString(R.string.buy_pro_tip_content_new) + (FxConfig.support1080p ? getString(R.string.buy_pro_tip_content_new_2) : "") + getString(R.string.buy_pro_tip_content_new_water);
			break;
		// 升级到普通版
		case MODE_SECOND:
			MobclickAgent.onEvent(this, "SETTING_UPDATE_TO_NORMAL_VERSION");
			okButtonText = getString(R.string.setting_updateto_normal_version_ok);
			title = getString(R.string.setting_updateto_normal_version_title);
			content = getString(R.string.setting_updateto_normal_version_content);
			break;
		}

		// The OK listener compares this value to choose between the pro URL and the normal-version
		// URL.
		final int finalType = type;
		Dialog buyDialog =
				DialogFactory.showConfirmDialog(this, title, content, true, new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (finalType == MODE_FIRST) {
							MobclickAgent.onEvent(SettingActivity.this,
									"SETTING_BUY_PRO_VERSION_OK");
							openStoreUrl(VideoEditorApplication.proVersionUrl);
						} else if (finalType == MODE_SECOND) {
							MobclickAgent.onEvent(SettingActivity.this,
									"SETTING_UPDATE_TO_NORMAL_VERSION_OK");
							openStoreUrl(VideoEditorApplication.normalVersionUrl);
						}
					}
				});
		((Button) buyDialog.findViewById(R.id.bt_dialog_ok)).setText(okButtonText);
		((Button) buyDialog.findViewById(R.id.bt_dialog_cancel))
				.setTextColor(getResources().getColor(
						R.color.bt_dialog_cancel_color));
	}

	/**
	 * A null URL does nothing. When the store app is installed, the intent is pinned to its
	 * browser activity. Any exception while starting, such as no matching activity, is swallowed.
	 */
	private void openStoreUrl(String vsAppUrl) {
		if (vsAppUrl != null) {
			try {
				Intent buyIntent = new Intent();
				buyIntent.setAction("android.intent.action.VIEW");
				if (VideoEditorApplication.isGooglePlayInstalled()) {
					buyIntent.setClassName("com.android.vending",
							"com.android.vending.AssetBrowserActivity");
				}
				buyIntent.setData(Uri.parse(vsAppUrl));
				startActivity(buyIntent);
			} catch (Exception e) {
			}
		}
	}

	/** 显示设置选项对话框 */
	private void showSettingOptionDialog() {
		// Runs on every radio change and writes the choice at once, with no confirm step. It
		// switches on the static settingType, which still holds the value set when the dialog
		// opened.
		RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (settingType) {
				case typeEditor:
					switch (checkedId) {
					case R.id.rb_0:

						SettingsUtil.setExportQuality(context, 0);
						break;
					case R.id.rb_1:

						SettingsUtil.setExportQuality(context, 1);
						break;
					case R.id.rb_2:

						SettingsUtil.setExportQuality(context, 2);
						break;
					case R.id.rb_3:

						SettingsUtil.setExportQuality(context, 3);
						break;
					}

					// 设置设置菜单中的导出模式
					String exportQuality_subtitle[] =
							{ getString(R.string.export_mode_manual),
									getString(R.string.export_mode_fast),
									getString(R.string.export_mode_hd),
									getString(R.string.export_mode_1080p) };
					// Refreshes the settings row at once, using the same four-label table as
					// initViews.
					qualitySubtitle
							.setText(exportQuality_subtitle[SettingsUtil
									.getExportQuality(context, 0)]);
					break;
				case typePath:
					switch (checkedId) {
					case R.id.rb_0:
						SettingsUtil.setExportPathIndex(context, 0);
						break;
					case R.id.rb_1:
						SettingsUtil.setExportPathIndex(context, 1);
						break;
					case R.id.rb_2:
						SettingsUtil.setExportPathIndex(context, 2);
						break;
					}

					// A path change resets and reinitialises storage, marks material as not copied
					// for the current version name and recreates the app folders with both flags
					// true. Only then is the path subtitle refreshed.
					VideoEditorApplication.getInstance().resetStorage();

					VideoEditorApplication vApplication =
							(VideoEditorApplication) getApplicationContext();
					vApplication.initStorage();

					SettingsUtil.setMaterialCopied(context, false, AppUtils.getVersionName(context));
					vApplication.createAppFolders(true, true);

					String[] pathData =
							getResources().getStringArray(R.array.set_path_list);
					exportSubtitle.setText(pathData[SettingsUtil.getExportPathIndex(context,
							0)]);
					break;
				case typeLanguage:
					switch (checkedId) {
					case R.id.rb_0:

						LanguageHelper.setLanguageMode(context, 0);
						break;
					case R.id.rb_1:

						LanguageHelper.setLanguageMode(context, 1);
						// Only the second option logs the default locale.
						reportLanguageChoice();
						break;
					}
					// 发送语言广播
					sendBroadcast(new Intent(SETTING_LANGUAGE_BROADER));
					break;
				case typePush:
					switch (checkedId) {
					case R.id.rb_0://接收推送消息
						SettingsUtil.setPushOpen(context, true);
						MobclickAgent.onEvent(context, "SETTING_RECEIVE_NOTIFICATIONS_ON");
						break;
					case R.id.rb_1://不接收推送消息
						SettingsUtil.setPushOpen(context, false);
						MobclickAgent.onEvent(context, "SETTING_RECEIVE_NOTIFICATIONS_OFF");
						break;
					}
					break;
				case typeSquareMode:
					switch (checkedId) {
					case R.id.rb_0:
						SettingsUtil.setSquareMode(context, 0);
						MobclickAgent.onEvent(context, "SETTING_SQUARE_MODE_MANUALLY");
						break;
					case R.id.rb_1:
						SettingsUtil.setSquareMode(context, 1);
						MobclickAgent.onEvent(context, "SETTING_SQUARE_MODE_ON");
						break;
					case R.id.rb_2:
						SettingsUtil.setSquareMode(context, 2);
						MobclickAgent.onEvent(context, "SETTING_SQUARE_MODE_OFF");
						break;
					}
					break;
				case typeWatermark:
					switch (checkedId) {
					case R.id.rb_0://打开水印
						SettingsUtil.setWatermarkMode(context, 0);
						MobclickAgent.onEvent(context, "SETTING_WATERMARK_ON");
						break;
					case R.id.rb_1://关闭水印
						SettingsUtil.setWatermarkMode(context, 1);
						MobclickAgent.onEvent(context, "SETTING_WATERMARK_OFF");
						break;
					}
					break;
				case typeVideoBackground:
					switch (checkedId) {
					case R.id.rb_0:
						// Stored codes are one more than the radio index: white 1, black 2, gauss
						// 3. FxConfig is updated at once so the running process uses the new
						// background, and only code 3 sets the gauss flag.
						SettingsUtil.setVideoBackground(context, 1);
						FxConfig.isGaussBackground = false;
						FxConfig.videoBackgroundType = 1;
						MobclickAgent.onEvent(context, "SETTING_VIDEO_BACKGROUND_WHITE");
						break;
					case R.id.rb_1:
						SettingsUtil.setVideoBackground(context, 2);
						FxConfig.isGaussBackground = false;
						FxConfig.videoBackgroundType = 2;
						MobclickAgent.onEvent(context, "SETTING_VIDEO_BACKGROUND_BLACK");
						break;
					case R.id.rb_2:
						SettingsUtil.setVideoBackground(context, 3);
						FxConfig.isGaussBackground = true;
						FxConfig.videoBackgroundType = 3;
						MobclickAgent.onEvent(context, "SETTING_VIDEO_BACKGROUND_GAUSE");
						break;
					}
					break;
				case typeExportMode:
					switch (checkedId) {
					case R.id.rb_0:
						SettingsUtil.setExportMode(context, 0);
						break;
					case R.id.rb_1:
						SettingsUtil.setExportMode(context, 1);
						break;
					case R.id.rb_2:
						SettingsUtil.setExportMode(context, 2);
						break;
					}
					break;
				}
			}
		};
		// defaultValue is the radio index checked when the dialog opens, and data holds one label
		// per radio.
		int defaultValue = 0;
		String[] data = new String[0];
		String title = "";
		switch (settingType) {
		case typeEditor:
			defaultValue = SettingsUtil.getExportQuality(this, 0);
			title = getString(R.string.set_quality_info1);
			// The 1080p option appears only when it is supported, the device is high end and the
			// shorter screen side is at least 1080. A 1080x2340 screen has a shorter side of 1080
			// and gets four labels; a 720x1280 screen gets three.
			if (FxConfig.support1080p
					&& VideoEditorApplication.isHighEndDevice()
					&& Math.min(VideoEditorApplication.screenWidth,
							VideoEditorApplication.screenHeight) >= 1080) {
				data =
						new String[] { getString(R.string.export_mode_manual),
								getString(R.string.export_mode_fast),
								getString(R.string.export_mode_hd),
								getString(R.string.export_mode_1080p) };
			} else {
				data =
						new String[] { getString(R.string.export_mode_manual),
								getString(R.string.export_mode_fast),
								getString(R.string.export_mode_hd) };
			}
			break;
		case typePath:
			defaultValue = SettingsUtil.getExportPathIndex(this, 0);
			title = getString(R.string.export_output_set);
			data = getResources().getStringArray(R.array.set_path_list);
			int length = data.length;
			// 没有外置存储卡时只保留第一个路径
			if ((!VideoEditorApplication.hasTwoStorages ? 1 : length) == 1) {
				defaultValue = 0;
				data = new String[] { data[0] };
			}

			break;
		case typeLanguage:
			defaultValue = LanguageHelper.getLanguageMode(this);
			title = getString(R.string.setting_language);
			data =
					new String[] { getString(R.string.setting_language_auto),
							getString(R.string.setting_language_english) };
			break;
		// The push type sets no title or labels, so an empty title and an empty list are passed
		// on.
		case typePush:
			defaultValue = 0;
			break;
		case typeSquareMode:
			defaultValue = SettingsUtil.getSquareMode(this);
			title = getString(R.string.setting_edit_mode);
			data = new String[] { getString(R.string.setting_edit_mode_manually), getString(R.string.setting_edit_mode_crop), getString(R.string.setting_edit_mode_fit), };
			break;
		case typeWatermark:
			defaultValue = SettingsUtil.getWatermarkMode(this);
			title = getString(R.string.set_watermark);
			data = new String[] { getString(R.string.setting_watermark_open), getString(R.string.setting_watermark_close) };
			break;
		case typeVideoBackground:
			// Stored background codes run from 1 to 3, with 3 as the default, so subtracting 1
			// gives radio index 0 to 2. An unset value opens with the gauss option checked.
			defaultValue = SettingsUtil.getVideoBackground(this, 3) - 1;
			title = getString(R.string.set_video_background);
			data = new String[] { getString(R.string.setting_video_background_white), getString(R.string.setting_video_background_black), getString(R.string.setting_video_background_gauss), };
			break;
		case typeExportMode:
			defaultValue = SettingsUtil.getExportMode(this, 0);
			title = getString(R.string.set_export_mode);
			data =
					new String[] { getString(R.string.export_mode_background),
							getString(R.string.export_mode_foreground), };
			break;
		}
		// checkedChangeListener fires for each selection made in this dialog.
		DialogFactory.showSingleChoiceDialog(this, title, data, defaultValue,
				checkedChangeListener);
	}

	/**
	 * 语言设置统计
	 */
	private void reportLanguageChoice() {
		// Sends the default locale as language_country with the SETTING_LANGUAGE_DEFAULT event,
		// for example en_US.
		String country =
				Locale.getDefault().getCountry();
		String language =
				Locale.getDefault().getLanguage();

		MobclickAgent.onEvent(context,
				"SETTING_LANGUAGE_DEFAULT", (language + "_" + country));

	}

	/**
	 * Starts a VIEW intent for a non-null URL. Unlike openStoreUrl, it does not catch a failure to
	 * start.
	 */
	private void openWebUrl(String url) {
		if (url != null) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.setData(Uri.parse(url));
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are only logged; nothing else happens.
		LogUtil.i("onActivityResult", "onActivityResult(" + requestCode + ","
				+ resultCode + "," + data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key follows the same rule as the back arrow: MainActivity is started when
		// from-outside is "false". super.onKeyDown then handles the key as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String fromOutside =
					SettingsUtil.getFromOutside(context);
			if (fromOutside.equals("false")) {
				Intent intent = new Intent();
				intent.setClass(this, MainActivity.class);
				startActivity(intent);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Registration happens on every resume, but unregistering happens only here. An
			// exception, such as the one thrown for a receiver that is not registered, is printed
			// and ignored.
			unregisterReceiver(finishReceiver);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** 接收语与切换 */
	private static final String SETTING_LANGUAGE_BROADER =
			"SETTING_LANGUAGE_BROADER";

	/**
	 * 选择语言后广播
	 */
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		// Any broadcast with the SETTING_LANGUAGE_BROADER action finishes this screen.
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	/**
	 * A mailto: URI with ACTION_SENDTO limits the chooser to email apps. The subject and body are
	 * passed as extras.
	 */
	private void sendFeedbackEmail(String subject, String body) {
		final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		emailIntent.setData(Uri.parse("mailto:" + SettingsUtil.getFeedbackEmail()));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, body);
		startActivity(Intent.createChooser(emailIntent, getString(R.string.action_feedback_title)));
	}

	/**
	 * Time of the last color egg tap that did not show the toast. 0 means there has been no such
	 * tap.
	 */
	private long lastColorEggClick = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Tries the social app's own page URI first. If starting it throws, for example
			// because the app is absent, the mobile web page is opened instead.
			case R.id.setting_follow_facebook:
				try {
					Intent facebookIntent =
							new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000001"));
					startActivity(facebookIntent);
				} catch (Exception e) {
					Intent facebookIntent =
							new Intent(Intent.ACTION_VIEW,
									Uri.parse("https://m.facebook.com/exampleapp"));
					startActivity(facebookIntent);
				}
				break;
			case R.id.setting_follow_twitter:
				openWebUrl("https://twitter.com/exampleapp");
				break;
			case R.id.setting_follow_instagram:
				openWebUrl("https://www.instagram.com/exampleapp");
				break;
			case R.id.setting_follow_qq:
				String qqGroupNumber = SettingsUtil.getQqGroupNumber();
				String qqGroupName = SettingsUtil.getQqGroupName();
				// Fills the string's placeholders with the group number and then the group name,
				// and shows the result in a message dialog.
				String qqMessage = String.format(getString(R.string.join_qq_group_way), qqGroupNumber, qqGroupName);
				DialogFactory.showMessageDialog(context, qqMessage, true);
				break;
			case R.id.setting_follow_wechat:
				String wechatGroupName = SettingsUtil.getWechatName();
				String wechatMessage = String.format(getString(R.string.join_wechat_way), wechatGroupName);
				DialogFactory.showMessageDialog(context, wechatMessage, true);
				break;
			case R.id.setting_follow_sina:
				openWebUrl("http://adswww.weibo.com/u/1000000000");
				break;
			case R.id.setting_follow_youku:
				openWebUrl("http://adsi.youku.com/exampleapp");
				break;
		}
	}

}
