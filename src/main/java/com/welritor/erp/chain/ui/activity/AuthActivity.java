/*
 * Runs the whole sign-in flow inside one activity. Six SlideView pages sit stacked in a
 * FrameLayout, and showView switches between them by sliding the old page out and the new one in,
 * while updating the action bar's back icon, check item and title. The flow runs from the company
 * code check (0) to the phone check (1), then to either the password page (2) or the SMS
 * random-password page (3); page 4 resets a forgotten password by SMS code. A successful login
 * opens the database, stores the token and moves to page 5, which syncs server configuration,
 * opens home and finishes. Pages share currentIndex and views, and they pass Bundles forward
 * through setParams with keys such as OrganizationCode, PhoneNumber and NeedSendSMS.
 */
package com.welritor.erp.chain.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.design.widget.Snackbar;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.ApplicationLoader;
import com.welritor.android.PhoneFormat.PhoneFormat;
import com.welritor.android.helper.ValidlyHelper;
import com.welritor.android.log.FileLog;
import com.welritor.android.network.FacadeArgs;
import com.welritor.android.network.request.SimpleRxConnectManager;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.ActionBar.ActionBarMenuItem;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Components.SlideView;
import com.welritor.android.ui.Components.TypefaceSpan;
import com.welritor.android.ui.Components.URLColorSpan;
import com.welritor.android.ui.Components.URLLinkMovementMethod;
import com.welritor.android.www.x.XDelegate;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.action.SystemProfileController;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.auth.CompanyPrefs;
import com.welritor.erp.chain.auth.ServerConfig;
import com.welritor.erp.library.config.AppServerTokens;
import com.welritor.erp.library.config.AuthHeaderCache;
import com.welritor.erp.library.config.AuthPreferences;
import com.welritor.erp.library.config.ServerAddress;
import com.welritor.erp.library.config.ThemeColors;
import com.welritor.erp.library.db.DBInterface;
import com.welritor.erp.library.db.entity.FacadesEntity;
import com.welritor.erp.library.http.SessionManager;
import com.welritor.erp.library.push.NotificationHelper;
import com.welritor.erp.library.ui.LibLightActionBarActivity;
import com.welritor.erp.library.ui.auth.AuthBaseActivity;
import com.welritor.erp.library.ui.cells.ToastCell;
import com.welritor.erp.library.utils.PackageNameHelper;
import com.welritor.push.PushService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import rx.functions.Action1;

/**
 * Also serves as the SimpleRxConnectManager connect client. It reports itself as the context and
 * its own class as the initiator, and it unregisters first thing in onDestroy.
 */
public
class AuthActivity extends LibLightActionBarActivity implements
        SimpleRxConnectManager.IConnectClient {
	/**
	 * Index into views of the page on screen. The menu handler, onBackPressed and saveStates all
	 * read it, so showView must update it before any of them runs again.
	 */
	private int currentIndex = 0;
	/**
	 * Six fixed slots, filled once in onCreate in this order: organization, phone, password, SMS
	 * password, reset password, sync. Every numeric index passed to showView in this class refers
	 * to that order.
	 */
	private SlideView[] views = new SlideView[6];
	/**
	 * Dismissed and cleared in onDestroy when set. The dismiss is wrapped in a try because the
	 * window may already be detached by then.
	 */
	private ProgressDialog progressDialog;
	/**
	 * The check item, created in onCreate after all pages exist. showView toggles it from
	 * needNextButton, so no showView call may come before it is created.
	 */
	private ActionBarMenuItem nextMenuItem;

	/**
	 * Result of doLogin. onSuccess receives every top-level reply field as a string in a Bundle.
	 * onFailure receives the exception message, the ERROR text, or null when the reply was empty.
	 */
	public interface LoginCallback {
		void onSuccess(Bundle bundle);

		void onFailure(String message);
	}

	/**
	 * Opens the home screen without a transition animation. It does not finish the caller;
	 * syncConfig calls closeAuth right after it for that.
	 */
	public static void startHomeActivity(Context context) {
		Intent intent = new Intent(context, HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		context.startActivity(intent);
	}

	static void addTipView(Context context, ViewGroup parent) {
		TextView text = new TextView(context);
		// The character at index 10 of this text is the '#' placeholder. The ImageSpan over [10,
		// 11) draws the gray done icon in its place, so the hint shows the same symbol as the
		// check item.
		SpannableString ss = new SpannableString("小提示:点击右上角 # 进行下一步操作");
		ss.setSpan(new ImageSpan(context, R.drawable.ic_ab_done_gray), 10, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setText(ss);
		text.setTextColor(0xff757575);
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		text.setGravity(Gravity.CENTER_VERTICAL);
		parent.addView(text, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT, 0, 20, 0, 10));
	}

	/**
	 * Flattens a Bundle into the preferences editor. String and Integer values are written; any
	 * other type is skipped. A nested Bundle recurses with its own key as the prefix, joined by
	 * "_|_". For example, {currentViewNum: 1, phoneview_params: {OrganizationCode: "abc"}} is
	 * stored as the keys currentViewNum and phoneview_params_|_OrganizationCode. The prefix is
	 * only the immediate parent key, not the full path.
	 */
	private void saveBundleToPrefs(Bundle data, SharedPreferences.Editor ed, String prefix) {
		Set<String> keys = data.keySet();
		Iterator<String> itr = keys.iterator();
		while (itr.hasNext()) {
			String k = itr.next();
			Object v = data.get(k);
			if (v instanceof String) {
				if (prefix != null) {
					ed.putString(prefix + "_|_" + k, (String) v);
				} else {
					ed.putString(k, (String) v);
				}
			} else if (v instanceof Integer) {
				if (prefix != null) {
					ed.putInt(prefix + "_|_" + k, (Integer) v);
				} else {
					ed.putInt(k, (Integer) v);
				}
			} else if (v instanceof Bundle) {
				saveBundleToPrefs((Bundle) v, ed, k);
			}
		}
	}

	/**
	 * Builds the argument map for the company check, holding the normalized company code under
	 * ORGGUID. The method is protected, so a subclass may replace it.
	 */
	protected Map<String, String> createOrgArgs(String orgGuid) {
		Map<String, String> args = new HashMap<>();
		args.put("ORGGUID", orgGuid);
		return args;
	}

	/**
	 * Called from syncConfig just before closeAuth, so the home activity is started before this
	 * one finishes.
	 */
	protected void openHome() {
		startHomeActivity(AuthActivity.this);
	}

	/**
	 * Switches pages. fromRight=true treats the move as going back: the new page starts at -width
	 * and the old page leaves toward +width. With a 1080 px wide display, fromRight=true starts
	 * newView at x=-1080 and slides outView to +1080, both over 300 ms. setParams runs before
	 * onShow, so a page has its bundle before it focuses its input.
	 */
	public void showView(int viewIndex, boolean animated, Bundle params, boolean fromRight) {
		if (Build.VERSION.SDK_INT > 13) {
			// outView must be read before currentIndex is overwritten two lines below; otherwise
			// the old page could not be found.
			final SlideView outView = views[currentIndex];
			final SlideView newView = views[viewIndex];
			currentIndex = viewIndex;
			ActionBar currentActionBar = getMyActionBar();
			boolean needBackButton = newView.needBackButton();
			currentActionBar.setBackButtonImage(!needBackButton ? 0 : R.drawable.ic_arrow_back_black_24dp);
			nextMenuItem.setVisibility(!newView.needNextButton() ? View.GONE : View.VISIBLE);
			newView.setParams(params);
			setActionBarTitle(currentActionBar, newView.getHeaderName());
			newView.onShow();
			// The incoming page is parked off screen before the animation starts. It only becomes
			// visible in onAnimationStart, so it never flashes at its resting position.
			newView.setX(fromRight ? -AndroidUtilities.displaySize.x : AndroidUtilities.displaySize.x);
			outView.animate().setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// After the slide, the outgoing page is hidden and its horizontal position is
					// reset, so it does not stay parked off screen for the next showView.
					outView.setVisibility(View.GONE);
					outView.setX(0);
				}
			}).setDuration(300).translationX(fromRight ? AndroidUtilities.displaySize.x : -AndroidUtilities.displaySize.x).start();
			newView.animate().setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					newView.setVisibility(View.VISIBLE);
				}
			}).setDuration(300).translationX(0).start();
		} else {
			// Branch for older API levels, with no animation. The old page is hidden while
			// currentIndex still points at it, and only then does the index move to the new page.
			ActionBar currentActionBar = getMyActionBar();
			boolean needBackButton = views[viewIndex].needBackButton();
			currentActionBar.setBackButtonImage(!needBackButton ? 0 : R.drawable.ic_arrow_back_black_24dp);
			nextMenuItem.setVisibility(views[viewIndex].needNextButton() ? View.VISIBLE : View.GONE);
			views[currentIndex].setVisibility(View.GONE);
			currentIndex = viewIndex;
			views[viewIndex].setParams(params);
			views[viewIndex].setVisibility(View.VISIBLE);
			setActionBarTitle(currentActionBar, views[viewIndex].getHeaderName());
			views[viewIndex].onShow();
		}
	}

	/**
	 * Collects the state of every page from 0 up to and including the current one into a single
	 * Bundle. At index 1, for example, only OrganizationView and PhoneView are saved. The result
	 * replaces the whole "logininfo" preferences file. Any exception from a page or from the
	 * editor is logged and swallowed, so saving state never crashes the activity.
	 */
	public void saveStates(Bundle outState) {
		try {
			Bundle bundle = new Bundle();
			bundle.putInt("currentViewNum", currentIndex);
			for (int a = 0; a <= currentIndex; a++) {
				SlideView v = views[a];
				if (v != null) {
					v.saveStateParams(bundle);
				}
			}
			// passview_code holds the text typed into PasswordView's password field. Removing it
			// here keeps that text out of the persisted preferences.
			bundle.remove("passview_code");
			SharedPreferences.Editor ed = ApplicationLoader.applicationContext.getSharedPreferences("logininfo", MODE_PRIVATE).edit();
			// Clears the file first, so keys from an earlier save that the current pages no longer
			// write do not linger.
			ed.clear();
			saveBundleToPrefs(bundle, ed, null);
			// commit writes synchronously, so the preferences are on disk before this method
			// returns.
			ed.commit();
		} catch (Exception e) {
			FileLog.e("chainapp", e);
		}
	}

	/**
	 * The order matters. The database name is set from the company code and phone before setupDb
	 * opens it. The old app_server facade is dropped before the new TOKEN is stored, and the
	 * header cache is reloaded after that, so later requests carry the new token. params is the
	 * doLogin Bundle, so USERGUID and TOKEN are server field names holding strings; a missing
	 * field yields null. The move to sync page 5 has no animation.
	 */
	protected void onLoginSuccess(String phoneNumber, Bundle params) {
		DBInterface.setDBName(this, AuthPreferences.getCompanyCode(), phoneNumber);
		DBInterface.instance().setupDb(this);
		AuthPreferences.saveAuthTimestamp("");
		CompanyPrefs.saveUserPrimaryValue(params.getString("USERGUID"));
		SessionManager.getInstance().removeFacades(new String[]{"app_server"});
		String token = params.getString("TOKEN");
		SessionManager.getInstance().setFacadeToken("app_server", phoneNumber, token);
		AuthHeaderCache.getInstance().reload();
		// Showing page 5 calls SyncView.onShow, which starts the configuration sync.
		showView(5, false, null, false);
	}

	/**
	 * A null message shows nothing, so callers can pass an exception's getMessage() without
	 * checking it first.
	 */
	public void showMessage(String title, String message) {
		if (message != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setPositiveButton("确定", null);
			showDialog(builder.create());
		}
	}

	/**
	 * Sends the request built by buildLoginArgs, then maps the JSON reply. An exception gives its
	 * message. A non-empty reply without ERROR becomes a Bundle of every field's text. A reply
	 * with ERROR gives that text. A null or empty reply calls onFailure(null). callback may be
	 * null, in which case the result is dropped.
	 */
	protected void doLogin(final String phoneNumber, String password, final LoginCallback callback) {
		Map<String, Object> args = buildLoginArgs(phoneNumber, password);
		AuthBaseActivity.requestLoginInfo(this, getServerId(), args, new XDelegate() {

			@Override
			public void run(JsonNode result, Exception e) {
				String message = null;
				if (e != null) {
					message = e.getMessage();
				} else if (result != null && result.size() > 0) {
					if (!result.has("ERROR")) {
						Bundle bundle = new Bundle();
						Iterator<String> keys = result.fieldNames();
						while (keys.hasNext()) {
							String key = keys.next();
							// Every value is stored as its text form, so a numeric field 5 arrives
							// as the string "5".
							bundle.putString(key, result.get(key).asText());
						}
						if (callback != null) {
							callback.onSuccess(bundle);
						}
						// Returns so the failure branch below is not reached after a success.
						return;
					} else {
						message = result.get("ERROR").asText();
					}
				}
				if (callback != null) {
					callback.onFailure(message);
				}
			}
		});
	}

	/**
	 * Whatever SystemProfileController reports, the callback opens home and then finishes this
	 * activity. Neither the success argument nor the sync result changes that path.
	 */
	protected void syncConfig(boolean success) {
		SystemProfileController.sync(new SystemProfileController.SyncCallback() {
			@Override
			public void onSyncResult(boolean result) {
				openHome();
				closeAuth();
			}
		});
	}

	/**
	 * Every request in this class passes this value as its server id. It is protected so that a
	 * subclass may point the flow elsewhere.
	 */
	protected String getServerId() {
		return ServerConfig.getServerUrl();
	}

	/**
	 * Starts from the map built by FacadeArgs.MapBuilder, then adds the stored company code,
	 * phone, password, a fixed REQUESTID and the app's package name as APPID. The company code
	 * comes from preferences, so onOrganizationChecked must have stored it before any login.
	 */
	protected Map<String, Object> buildLoginArgs(String phoneNumber, String password) {
		Map<String, Object> args = new FacadeArgs.MapBuilder()
				.build();
		args.put("ORGGUID", AuthPreferences.getCompanyCode());
		args.put("PHONENUMBER", phoneNumber);
		args.put("PASSWORD", password);
		args.put("REQUESTID", "PRIMEVIP");
		args.put("APPID", PackageNameHelper.getAppPackageName());
		return args;
	}

	/**
	 * Only the exact string "1" counts as a pass. null, "0" or any other reply shows the failure
	 * dialog and stays on page 0. On a pass, the company code is stored before resetConnections,
	 * and then the phone page receives params holding OrganizationCode.
	 */
	protected void onOrganizationChecked(String checkResult, Bundle params) {
		if (TextUtils.equals("1", checkResult)) {
			AuthPreferences.setCompanyCode(params.getString("OrganizationCode"));
			resetConnections();
			showView(1, true, params, false);
		} else {
			showMessage(getString(R.string.app_name), "企业号不能通过验证,请检查企业号输入是否正确或者询问公司管理员.");
		}
	}

	public void closeAuth() {
		finish();
	}

	/**
	 * Runs when a company code is accepted or abandoned. It resets SessionManager's sessions and
	 * facades with empty name lists, and resets the server address, so state from the previous
	 * company is not reused.
	 */
	protected void resetConnections() {
		SessionManager.getInstance().removeSessionsExcept(new String[0]);
		SessionManager.getInstance().removeFacades(new String[0]);
		ServerAddress.resetServerUrl();
	}

	/**
	 * Runs before each phone check. It drops the app_server facade and sets its token to null, so
	 * the check does not carry a previously stored user token.
	 */
	protected void resetHttpSettings() {
		SessionManager.getInstance().removeSessionsExcept(new String[0]);
		SessionManager.getInstance().removeFacades(new String[]{"app_server"});
		SessionManager.getInstance().setFacadeToken("app_server", null, null);
	}

	@Override
	public Context getClientContext() {
		return this;
	}

	@Override
	public Class<?> getClientInitiator() {
		return AuthActivity.class;
	}

	/**
	 * Also reached from the action bar back button (id -1).
	 */
	@Override
	public void onBackPressed() {
		boolean doBack = false;
		// On pages 0, 1, 3 and 5, back leaves the flow. Every page gets onDestroyActivity, which
		// stops countdown timers and ends any sync flag, and then the activity finishes. On pages
		// 2 and 4, the page's own onBackPressed runs; both of those slide back to the phone page.
		if (currentIndex == 0 || currentIndex == 1 || currentIndex == 3 || currentIndex == 5) {
			for (SlideView v : views) {
				if (v != null) {
					v.onDestroyActivity();
				}
			}
			doBack = true;
		} else {
			views[currentIndex].onBackPressed();
		}
		if (doBack) {
			closeAuth();
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Cancels the notification with id 100 before any layout is built.
		NotificationHelper.cancelNotifications(100);
		// Reads the stored app_server facade before super.onCreate to decide the start page. Login
		// counts as present only when both halves of the handleToken pair are non-empty.
		FacadesEntity erpFacade = SessionManager.getInstance().getFacade("app_server");
		// When no facade exists, a default is saved. erpFacade still stays null for this run, so a
		// fresh install never counts as logged in.
		if (erpFacade == null) {
			SessionManager.getInstance().saveFacade("app_server", "http://im.portal.example/app/");
		}
		Pair<String, String> authToken = erpFacade == null ? null : erpFacade.handleToken();
		boolean isLoggedIn = authToken != null && !TextUtils.isEmpty(authToken.first) && !TextUtils.isEmpty(authToken.second);
		super.onCreate(savedInstanceState);
		// On API levels below 19, a launcher-started instance that is not the task root finishes
		// at once, leaving the existing task's activity on top.
		if (Build.VERSION.SDK_INT < 19 && !isTaskRoot()) {
			Intent intent = getIntent();
			String action = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
				finish();
				return;
			}
		}
		// Places the action bar above a ScrollView with fillViewport. Pages therefore stretch to
		// at least the screen height, which lets their MATCH_PARENT bottom layouts push links to
		// the bottom edge.
		ActionBarLayout.LinearLayoutContainer layoutContainer = new ActionBarLayout.LinearLayoutContainer(this);
		ActionBar actionBar = new ActionBar(this);
		layoutContainer.addView(actionBar);
		ScrollView scrollView = new ScrollView(this);
		scrollView.setFillViewport(true);
		layoutContainer.addView(scrollView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
		FrameLayout frameLayout = new FrameLayout(this);
		scrollView.addView(frameLayout);
		// ScrollView extends FrameLayout, so after addView the child carries
		// FrameLayout.LayoutParams and this cast holds.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) frameLayout.getLayoutParams();
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		frameLayout.setLayoutParams(layoutParams);
		// Construction order fixes the page indices used by every showView call and by
		// onBackPressed.
		views[0] = new OrganizationView(this);
		views[1] = new PhoneView(this);
		views[2] = new PasswordView(this);
		views[3] = new SmsPasswordView(this);
		views[4] = new ResetPasswordView(this);
		views[5] = new SyncView(this);
		int startIndex = isLoggedIn ? 5 : 0;
		for (int a = 0; a < views.length; a++) {
			views[a].setVisibility(a == startIndex ? View.VISIBLE : View.GONE);
			frameLayout.addView(views[a]);
			// Pages inside the FrameLayout get FrameLayout.LayoutParams. Side margins are 26dp on
			// tablets and 18dp otherwise, and the top margin is 30dp.
			layoutParams = (FrameLayout.LayoutParams) views[a].getLayoutParams();
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			layoutParams.leftMargin = AndroidUtilities.isTablet() ? AndroidUtilities.dp(26) : AndroidUtilities.dp(18);
			layoutParams.rightMargin = AndroidUtilities.isTablet() ? AndroidUtilities.dp(26) : AndroidUtilities.dp(18);
			layoutParams.topMargin = AndroidUtilities.dp(30);
			layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
			views[a].setLayoutParams(layoutParams);
		}
		setContentView(layoutContainer, actionBar);
		ActionBar currentActionBar = getMyActionBar();
		setActionBarTitle(currentActionBar, getString(R.string.app_name));
		// Id 1 is the check item created below and forwards to the current page's onNextPressed.
		// Id -1 is the back button and runs the activity's onBackPressed.
		currentActionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
			@Override
			public void onItemClick(int id) {
				if (id == 1) {
					views[currentIndex].onNextPressed();
				} else if (id == -1) {
					onBackPressed();
				}
			}
		});
		// The check item is 56dp wide. It must exist before the showView calls below, which toggle
		// its visibility.
		nextMenuItem = currentActionBar.createMenu().addItemWithWidth(1, R.drawable.ic_check_black_24dp, AndroidUtilities.dp(56));

		// Applies the start page's title, back icon and check item before branching. The showView
		// calls below then set header, params and visibility again.
		currentIndex = startIndex;
		currentActionBar.setTitle(views[currentIndex].getHeaderName());
		for (int a = 0; a < views.length; a++) {
			if (currentIndex == a) {
				boolean needBackButton = views[a].needBackButton();
				currentActionBar.setBackButtonImage(!needBackButton ? 0 : R.drawable.ic_ab_back);
				nextMenuItem.setVisibility(views[a].needNextButton() ? View.VISIBLE : View.GONE);
				views[a].setVisibility(View.VISIBLE);
			} else {
				views[a].setVisibility(View.GONE);
			}
		}
		// A stored company code plus a token goes to sync page 5. A stored company code without a
		// token goes to the phone page, prefilled with the company code and, when non-empty,
		// AppServerTokens' token as PhoneNumber. No company code goes to page 0, with a Snackbar
		// when the intent has fromAuthDelete=true.
		if (!TextUtils.isEmpty(AuthPreferences.getCompanyCode())) {
			if (isLoggedIn) {
				showView(5, false, null, false);
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("OrganizationCode", AuthPreferences.getCompanyCode());
				String token = AppServerTokens.getAppServerToken();
				if (!TextUtils.isEmpty(token)) {
					bundle.putString("PhoneNumber", token);
				}
				showView(1, false, bundle, false);
			}
		} else {
			showView(0, false, null, false);
			Intent intent = getIntent();
			if (intent != null && intent.getBooleanExtra("fromAuthDelete", false)) {
				Snackbar.make(getMyActionBar(), "该设备已被管理员解除授权", Snackbar.LENGTH_SHORT).setAction("知道了", null).show();
			}
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters from the connect manager before super.onDestroy. Then every page's
		// onDestroyActivity cancels its timers and ends any sync flag.
		SimpleRxConnectManager.onConnectClientDestroy(this);
		super.onDestroy();
		for (SlideView slideView : views) {
			if (slideView != null) {
				slideView.onDestroyActivity();
			}
		}
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				FileLog.e("chainapp", e);
			}
			progressDialog = null;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Runs after the framework has saved its own state and also persists page state into the
		// "logininfo" preferences.
		saveStates(outState);
	}

	/**
	 * Page 4. It receives a Bundle with PhoneNumber. setParams immediately requests an SMS code
	 * and starts a 60-second countdown before resend is offered. The user then enters a new
	 * password of at least 6 characters plus the code. On success it moves to password page 2; on
	 * failure it shows the server's message.
	 */
	public class ResetPasswordView extends SlideView {

		private String phoneNumber;
		/**
		 * Milliseconds left before resend is offered. It is volatile because the Timer thread
		 * writes it and the UI thread reads it.
		 */
		private volatile int countdownMillis = 60 * 1000;
		private Timer countdownTimer;
		/**
		 * Guards cancel-and-null of countdownTimer in cancelCountdown.
		 */
		private final Object timerLock = new Object();
		/**
		 * True while a code request is in flight. setParams also sets it, and onNextPressed
		 * refuses to submit while it is set.
		 */
		private boolean busy = false;
		private boolean submitting = false;
		private String defaultCode = "";
		/**
		 * Wall-clock time in ms of the last countdown tick. Each tick subtracts the real time
		 * elapsed since this value.
		 */
		private double lastTickTime;
		private TextView tipText;
		private MaterialEditText codeInput;
		private TextView countdownText;
		private TextView resendText;
		private MaterialEditText newPasswordInput;
		private Bundle params;

		public ResetPasswordView(Context context) {
			super(context);
			setOrientation(LinearLayout.VERTICAL);

			tipText = new TextView(context);
			tipText.setTextColor(0xff757575);
			tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			tipText.setGravity(Gravity.LEFT);
			tipText.setLineSpacing(AndroidUtilities.dp(2), 1);
			addView(tipText);
			LinearLayout.LayoutParams layoutParams = (LayoutParams) tipText.getLayoutParams();
			layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			layoutParams.gravity = Gravity.LEFT;
			tipText.setLayoutParams(layoutParams);

			newPasswordInput = new MaterialEditText(context);
			newPasswordInput.setBaseColor(0xff212121);
			newPasswordInput.setPrimaryColor(ThemeColors.textPrimaryColor);
			newPasswordInput.setHint("新密码(最少6位字符)");
			newPasswordInput.setHintTextColor(0xff979797);
			newPasswordInput.setImeOptions(EditorInfo.IME_ACTION_NEXT | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			newPasswordInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			newPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT);
			newPasswordInput.setMaxLines(1);
			addView(newPasswordInput, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 20, 0, 0));

			codeInput = new MaterialEditText(context);
			codeInput.setBaseColor(0xff212121);
			codeInput.setPrimaryColor(ThemeColors.textPrimaryColor);
			codeInput.setHint("验证码");
			codeInput.setHintTextColor(0xff979797);
			codeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			codeInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			codeInput.setInputType(InputType.TYPE_CLASS_PHONE);
			codeInput.setMaxLines(1);
			addView(codeInput, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 10, 0, 0));

			countdownText = new TextView(context);
			countdownText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			countdownText.setTextColor(0xff757575);
			countdownText.setLineSpacing(AndroidUtilities.dp(2), 1);
			countdownText.setGravity(Gravity.LEFT);
			addView(countdownText);
			layoutParams = (LayoutParams) countdownText.getLayoutParams();
			layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			layoutParams.gravity = Gravity.LEFT;
			layoutParams.topMargin = AndroidUtilities.dp(30);
			countdownText.setLayoutParams(layoutParams);

			resendText = new TextView(context);
			resendText.setText("没有收到短信,重新发送?");
			// countdownMillis starts at 60000, so the resend link starts hidden.
			resendText.setVisibility(countdownMillis < 1000 ? View.VISIBLE : View.GONE);
			resendText.setGravity(Gravity.LEFT);
			resendText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			resendText.setTextColor(getResources().getColor(R.color.text_primary));
			resendText.setLineSpacing(AndroidUtilities.dp(2), 1);
			resendText.setPadding(0, AndroidUtilities.dp(2), 0, AndroidUtilities.dp(12));
			addView(resendText);
			layoutParams = (LayoutParams) resendText.getLayoutParams();
			layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			layoutParams.gravity = Gravity.LEFT;
			layoutParams.topMargin = AndroidUtilities.dp(20);
			resendText.setLayoutParams(layoutParams);
			resendText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					requestSmsCode();
				}
			});

			// A MATCH_PARENT-height row with bottom gravity, which pushes the "change number" link
			// to the bottom of the page.
			LinearLayout bottomLayout = new LinearLayout(context);
			bottomLayout.setGravity(Gravity.BOTTOM);
			addView(bottomLayout);
			layoutParams = (LayoutParams) bottomLayout.getLayoutParams();
			layoutParams.width = LayoutParams.MATCH_PARENT;
			layoutParams.height = LayoutParams.MATCH_PARENT;
			bottomLayout.setLayoutParams(layoutParams);

			TextView wrongNumber = new TextView(context);
			wrongNumber.setGravity(Gravity.LEFT);
			wrongNumber.setTextColor(getResources().getColor(R.color.text_primary));
			wrongNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			wrongNumber.setLineSpacing(AndroidUtilities.dp(2), 1);
			wrongNumber.setPadding(0, AndroidUtilities.dp(24), 0, 0);
			bottomLayout.addView(wrongNumber, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT, 0, 0, 0, 20));
			wrongNumber.setLayoutParams(layoutParams);
			wrongNumber.setText("更改手机号码?");
			wrongNumber.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Calls this page's own onBackPressed, which stops the countdown and returns
					// to the phone page.
					onBackPressed();
				}
			});
		}

		private void clearCountdownText() {
			countdownText.setText("");
		}

		/**
		 * Always resets the remaining time to a full minute; the arguments only format the text,
		 * so (1, 0) shows "1:00". It stamps lastTickTime so the first timer tick subtracts only
		 * the time elapsed since now.
		 */
		private void showCountdown(int minutes, int seconds) {
			countdownMillis = 60 * 1000;
			lastTickTime = System.currentTimeMillis();
			countdownText.setText(String.format("在 %1$d:%2$02d 之后可以重新发送", minutes, seconds));
		}

		private void shakeCodeInput(boolean clearText) {
			Vibrator v = (Vibrator) AuthActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
			if (v != null) {
				v.vibrate(200);
			}
			if (clearText) {
				codeInput.setText("");
			}
			AndroidUtilities.shakeTextView(codeInput, 2, 0);
		}

		/**
		 * While in flight, busy blocks submission. An empty or null reply message means the code
		 * was sent, and the countdown restarts from 1:00. Any other message is shown in a toast,
		 * the countdown is cleared and the resend link appears.
		 */
		private void requestSmsCode() {
			busy = true;
			needShowProgress("正在请求发送验证码...");
			AuthBaseActivity.forgetPassword(AuthActivity.this, getServerId(), phoneNumber, new Action1<String>() {
				@Override
				public void call(String message) {
					busy = false;
					needHideProgress();
					if (TextUtils.isEmpty(message)) {
						// Cancels first because startCountdown does nothing while a timer already
						// exists; without this the restart would keep the old timer.
						cancelCountdown();
						showCountdown(1, 0);
						startCountdown();
						resendText.setVisibility(View.GONE);
					} else {
						ToastCell.show(AuthActivity.this, String.format("请求发送验证码发生未知问题,请稍候再试\n[%s]", message));
						clearCountdownText();
						cancelCountdown();
						resendText.setVisibility(View.VISIBLE);
					}
				}
			});
		}

		private void shakeNewPasswordInput(boolean clearText) {
			Vibrator v = (Vibrator) AuthActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
			if (v != null) {
				v.vibrate(200);
			}
			if (clearText) {
				newPasswordInput.setText("");
			}
			AndroidUtilities.shakeTextView(newPasswordInput, 2, 0);
		}

		/**
		 * Does nothing when already running. The task ticks every 1000 ms starting immediately.
		 * Each tick subtracts the real elapsed time, so late Timer runs do not stretch the
		 * countdown. Example: at 60000 ms, a tick 1003 ms later leaves 58997, giving minutes 0 and
		 * seconds 58 and the text "0:58".
		 */
		private void startCountdown() {
			if (countdownTimer != null) {
				return;
			}
			countdownTimer = new Timer();
			countdownTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					double currentTime = System.currentTimeMillis();
					double diff = currentTime - lastTickTime;
					// The compound assignment narrows the double result back to int.
					countdownMillis -= diff;
					lastTickTime = currentTime;
					// Text views may only be touched on the main thread, so the display update is
					// posted there from the Timer thread.
					AndroidUtilities.runOnUIThread(new Runnable() {
						@Override
						public void run() {
							if (countdownMillis > 0) {
								int minutes = countdownMillis / 1000 / 60;
								int seconds = countdownMillis / 1000 - minutes * 60;
								countdownText.setText(String.format("在 %1$d:%2$02d 之后可以重新发送", minutes, seconds));
								resendText.setVisibility(View.GONE);
							} else {
								countdownText.setText("");
								resendText.setVisibility(View.VISIBLE);
								cancelCountdown();
							}
						}
					});
				}
			}, 0, 1000);
		}

		/**
		 * Safe to call repeatedly. Nulling the field after cancel lets startCountdown create a
		 * fresh timer later.
		 */
		private void cancelCountdown() {
			try {
				synchronized (timerLock) {
					if (countdownTimer != null) {
						countdownTimer.cancel();
						countdownTimer = null;
					}
				}
			} catch (Exception e) {
				FileLog.e("chainapp", e);
			}
		}

		@Override
		public String getHeaderName() {
			return "重置密码";
		}

		@Override
		public boolean needBackButton() {
			return true;
		}

		/**
		 * Returns to the phone page sliding in from the left. The params passed are null, and
		 * PhoneView.setParams ignores null, so the phone page keeps the bundle it had before.
		 */
		@Override
		public void onBackPressed() {
			cancelCountdown();
			params = null;
			busy = false;
			AuthActivity.this.showView(1, true, params, true);
		}

		@Override
		public void onDestroyActivity() {
			super.onDestroyActivity();
			cancelCountdown();
			busy = false;
		}

		/**
		 * Checks run in order: new password non-empty, then code non-empty, then password length
		 * of at least 6. For example, "abc12" with a code fails only the length check. On success
		 * it goes to page 2 with null params, so PasswordView keeps its earlier bundle.
		 */
		@Override
		public void onNextPressed() {
			if (busy || submitting) {
				return;
			}
			String newPassword = newPasswordInput.getText().toString();
			if (TextUtils.isEmpty(newPassword)) {
				Toast.makeText(AuthActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
				shakeNewPasswordInput(false);
				return;
			}
			String code = codeInput.getText().toString();
			if (TextUtils.isEmpty(code)) {
				Toast.makeText(AuthActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
				shakeCodeInput(false);
				return;
			}
			if (newPassword.length() < 6) {
				Toast.makeText(AuthActivity.this, "新密码最少6位", Toast.LENGTH_SHORT).show();
				shakeNewPasswordInput(false);
				return;
			}
			needShowProgress("正在重置密码...");
			AuthBaseActivity.changePasswordByCode(AuthActivity.this, getServerId(), phoneNumber, code, newPassword, new Action1<String>() {
				@Override
				public void call(String message) {
					submitting = false;
					needHideProgress();
					if (TextUtils.isEmpty(message)) {
						cancelCountdown();
						params = null;
						busy = false;
						AuthActivity.this.showView(2, true, params, false);
					} else {
						ToastCell.show(AuthActivity.this, message);
					}
				}
			});
		}

		@Override
		public void onShow() {
			super.onShow();
			if (codeInput != null) {
				codeInput.requestFocus();
				codeInput.setSelection(codeInput.length());
			}
		}

		/**
		 * Uses the same keys as SmsPasswordView. Restoring params calls setParams, which
		 * re-requests a code and resets the countdown to 60000 before any saved time is applied.
		 * getInt returns 0 when "time" is absent, and 0 leaves the countdown unchanged.
		 */
		@Override
		public void restoreStateParams(Bundle bundle) {
			params = bundle.getBundle("smsview_params");
			if (params != null) {
				setParams(params);
			}
			String code = bundle.getString("smsview_code");
			if (code != null) {
				codeInput.setText(code);
			}
			Integer time = bundle.getInt("time");
			if (time != 0) {
				countdownMillis = time;
			}
		}

		/**
		 * Writes the code only when non-empty, params only when set, and time only when non-zero.
		 * saveStates visits pages in index order, so when both pages are saved, this page's values
		 * overwrite SmsPasswordView's under the shared keys.
		 */
		@Override
		public void saveStateParams(Bundle bundle) {
			String code = codeInput.getText().toString();
			if (code != null && code.length() != 0) {
				bundle.putString("smsview_code", code);
			}
			if (params != null) {
				bundle.putBundle("smsview_params", params);
			}
			if (countdownMillis != 0) {
				bundle.putInt("time", countdownMillis);
			}
		}

		/**
		 * A null bundle changes nothing. Otherwise it clears the code field, resets the countdown
		 * and marks the page busy. Only a non-empty PhoneNumber leads to the formatted tip,
		 * keyboard focus and the code request.
		 */
		@Override
		public void setParams(Bundle bundle) {
			if (bundle == null) {
				return;
			}
			codeInput.setText("");
			params = bundle;
			busy = true;
			phoneNumber = bundle.getString("PhoneNumber");
			countdownMillis = 60 * 1000;
			if (!TextUtils.isEmpty(phoneNumber)) {
				// Formats the number using the "86" region setting before it is shown.
				PhoneFormat.getInstance().init("86");
				String form = PhoneFormat.getInstance().format(phoneNumber);
				String str = String.format("我们已经发送验证码到你的手机 %s", form);
				try {
					SpannableStringBuilder stringBuilder = new SpannableStringBuilder(str);
					TypefaceSpan span = new TypefaceSpan(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
					// Finds the formatted number inside the tip text and applies the medium
					// typeface over exactly its length. If building the span throws, the plain
					// text is shown instead.
					int start = str.indexOf(form);
					stringBuilder.setSpan(span, start, start + form.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					tipText.setText(stringBuilder);
				} catch (Exception e) {
					FileLog.e("chainapp", e);
					tipText.setText(str);
				}
				AndroidUtilities.showKeyboard(codeInput);
				codeInput.requestFocus();
				cancelCountdown();
				clearCountdownText();
				resendText.setVisibility(View.GONE);
				requestSmsCode();
			}
		}
	}

	/**
	 * Page 2. Its params come from PhoneView and carry PhoneNumber and OrganizationCode. It
	 * submits through doLogin, and a success goes through onLoginSuccess to the sync page. The
	 * "forgot password" link sends the same bundle, with NeedSendSMS set to "1", to reset page 4.
	 */
	public class PasswordView extends SlideView {

		private MaterialEditText passwordInput;
		private boolean submitting;
		private Bundle params;
		private TextView hintText;

		public PasswordView(Context context) {
			super(context);
			setOrientation(LinearLayout.VERTICAL);

			hintText = new TextView(context);
			hintText.setTextColor(0xff757575);
			hintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			hintText.setGravity(Gravity.LEFT);
			hintText.setLineSpacing(AndroidUtilities.dp(2), 1);
			hintText.setText("请输入用户密码");
			addView(hintText);
			LinearLayout.LayoutParams layoutParams = (LayoutParams) hintText.getLayoutParams();
			layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			layoutParams.gravity = Gravity.LEFT;
			hintText.setLayoutParams(layoutParams);

			passwordInput = new MaterialEditText(context);
			passwordInput.setBaseColor(0xff212121);
			passwordInput.setPrimaryColor(ThemeColors.textPrimaryColor);
			passwordInput.setHint("用户密码");
			passwordInput.setImeOptions(EditorInfo.IME_ACTION_NEXT | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			passwordInput.setMaxLines(1);
			passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
			passwordInput.setTypeface(Typeface.DEFAULT);
			addView(passwordInput);
			layoutParams = (LayoutParams) passwordInput.getLayoutParams();
			layoutParams.width = LayoutParams.MATCH_PARENT;
			layoutParams.height = LayoutParams.WRAP_CONTENT;
			layoutParams.gravity = Gravity.CENTER_HORIZONTAL ;
			layoutParams.topMargin = AndroidUtilities.dp(20);
			passwordInput.setLayoutParams(layoutParams);
			passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
					if (i == EditorInfo.IME_ACTION_NEXT) {
						onNextPressed();
						return true;
					}
					return false;
				}
			});
			AndroidUtilities.clearCursorDrawable(passwordInput);

			TextView textView = new TextView(context);
			textView.setGravity(Gravity.LEFT | Gravity.TOP);
			textView.setTextColor(getResources().getColor(R.color.text_primary));
			textView.setText("忘记密码?");
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			textView.setLineSpacing(AndroidUtilities.dp(2), 1);
			textView.setPadding(0, AndroidUtilities.dp(14), 0, 0);
			addView(textView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 0, 20, 0, 10));
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AlertDialog.Builder builder = new AlertDialog.Builder(AuthActivity.this);
					builder.setMessage("我们将向注册的手机号码发送一条包含验证码的短信");
					builder.setTitle("忘记密码");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// bundle is this page's own params object rather than a copy, so
							// NeedSendSMS is added to this page's params as well.
							Bundle bundle = params;
							bundle.putString("NeedSendSMS", "1");
							showView(4, true, bundle, false);
						}
					});
					builder.setNegativeButton("取消", null);
					showDialog(builder.create());
				}
			});

			TextView firstLogin = new TextView(context);
			firstLogin.setTextColor(0xff757575);
			firstLogin.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			firstLogin.setGravity(Gravity.LEFT);
			firstLogin.setLineSpacing(AndroidUtilities.dp(4), 1);
			firstLogin.setText("第一次激活后忘记密码了？\n查看手机短信收件箱有没有含有随机密码的短信");
			addView(firstLogin, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT));
		}


		private void shakePasswordInput(boolean clearText) {
			Vibrator v = (Vibrator) AuthActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
			if (v != null) {
				v.vibrate(200);
			}
			if (clearText) {
				passwordInput.setText("");
			}
			AndroidUtilities.shakeTextView(passwordInput, 2, 0);
		}

		@Override
		public String getHeaderName() {
			return "密码";
		}

		@Override
		public boolean needBackButton() {
			return true;
		}

		/**
		 * Hands the current bundle back to the phone page, then drops this page's reference to it.
		 */
		@Override
		public void onBackPressed() {
			AuthActivity.this.showView(1, true, params, true);
			params = null;
		}

		/**
		 * submitting blocks repeated taps until a callback arrives. An empty password only shakes
		 * the field, without clearing it. Both callbacks reset the flag and hide progress before
		 * acting.
		 */
		@Override
		public void onNextPressed() {
			if (submitting) {
				return;
			}
			final String phoneNumber = params.getString("PhoneNumber");
			String password = passwordInput.getText().toString();
			if (password.length() == 0) {
				shakePasswordInput(false);
				return;
			}
			submitting = true;
			needShowProgress("正在验证用户信息...");
			doLogin(phoneNumber, password, new LoginCallback() {
				@Override
				public void onSuccess(Bundle bundle) {
					submitting = false;
					needHideProgress();
					onLoginSuccess(phoneNumber, bundle);
				}

				@Override
				public void onFailure(String message) {
					submitting = false;
					needHideProgress();
					ToastCell.show(AuthActivity.this, message);
				}
			});
		}

		@Override
		public void onShow() {
			super.onShow();
			if (passwordInput != null) {
				passwordInput.requestFocus();
				passwordInput.setSelection(passwordInput.length());
			}
		}

		/**
		 * Restoring params calls setParams, which clears the field. The saved password text is
		 * applied afterwards so it survives.
		 */
		@Override
		public void restoreStateParams(Bundle bundle) {
			params = bundle.getBundle("passview_params");
			if (params != null) {
				setParams(params);
			}
			String code = bundle.getString("passview_code");
			if (code != null) {
				passwordInput.setText(code);
			}
		}

		/**
		 * passview_code is written here, but saveStates removes it before anything reaches
		 * preferences.
		 */
		@Override
		public void saveStateParams(Bundle bundle) {
			String code = passwordInput.getText().toString();
			if (code != null && code.length() != 0) {
				bundle.putString("passview_code", code);
			}
			if (params != null) {
				bundle.putBundle("passview_params", params);
			}
		}

		/**
		 * A null bundle keeps the current state. Otherwise it re-enables and clears the field and
		 * shows the keyboard each time the page is entered.
		 */
		@Override
		public void setParams(Bundle bundle) {
			if (bundle == null) {
				return;
			}
			passwordInput.setHint("密码");
			passwordInput.setEnabled(true);
			passwordInput.requestFocus();
			AndroidUtilities.showKeyboard(passwordInput);
			passwordInput.setText("");
			params = bundle;
		}
	}

	/**
	 * Page 3, reached when the phone check returns CODE "1". The user types the random password
	 * received by SMS, and it is sent to doLogin as the password. This page never requests an SMS
	 * itself; NeedSendSMS only decides whether the resend link is shown.
	 */
	public class SmsPasswordView extends SlideView {

		private String phoneNumber;
		private volatile int countdownMillis = 60 * 1000;
		private Timer timer;
		private final Object timerLock = new Object();
		private boolean busy = false;
		private boolean submitting = false;
		private String defaultCode = "";
		private TextView phoneTipText;
		private MaterialEditText codeInput;
		private TextView countdownText;
		private Bundle params;
		private TextView resendText;

		public SmsPasswordView(Context context) {
			super(context);

			setOrientation(LinearLayout.VERTICAL);
			phoneTipText = new TextView(context);
			phoneTipText.setTextColor(0xff757575);
			phoneTipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			phoneTipText.setGravity(Gravity.LEFT);
			phoneTipText.setLineSpacing(AndroidUtilities.dp(2), 1);
			addView(phoneTipText);
			LinearLayout.LayoutParams layoutParams = (LayoutParams) phoneTipText.getLayoutParams();
			layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			layoutParams.gravity = Gravity.LEFT;
			phoneTipText.setLayoutParams(layoutParams);

			codeInput = new MaterialEditText(context);
			codeInput.setBaseColor(0xff212121);
			codeInput.setPrimaryColor(ThemeColors.textPrimaryColor);
			codeInput.setHint("随机密码");
			AndroidUtilities.clearCursorDrawable(codeInput);
			codeInput.setHintTextColor(0xff979797);
			codeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			codeInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			codeInput.setInputType(InputType.TYPE_CLASS_PHONE);
			codeInput.setMaxLines(1);
			addView(codeInput);
			layoutParams = (LayoutParams) codeInput.getLayoutParams();
			layoutParams.width = LayoutParams.MATCH_PARENT;
			layoutParams.height = LayoutParams.WRAP_CONTENT;
			layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			layoutParams.topMargin = AndroidUtilities.dp(20);
			codeInput.setLayoutParams(layoutParams);
			codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
					if (i == EditorInfo.IME_ACTION_NEXT) {
						onNextPressed();
						return true;
					}
					return false;
				}
			});

			countdownText = new TextView(context);
			countdownText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			countdownText.setTextColor(0xff757575);
			countdownText.setLineSpacing(AndroidUtilities.dp(2), 1);
			countdownText.setGravity(Gravity.LEFT);
			addView(countdownText);
			layoutParams = (LayoutParams) countdownText.getLayoutParams();
			layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			layoutParams.gravity = Gravity.LEFT;
			layoutParams.topMargin = AndroidUtilities.dp(30);
			countdownText.setLayoutParams(layoutParams);

			resendText = new TextView(context);
			resendText.setText("没有收到短信,重新发送?");
			// countdownMillis starts at 60000, so the resend link starts hidden.
			resendText.setVisibility(countdownMillis < 1000 ? View.VISIBLE : View.GONE);
			resendText.setGravity(Gravity.LEFT);
			resendText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			resendText.setTextColor(getResources().getColor(R.color.text_primary));
			resendText.setLineSpacing(AndroidUtilities.dp(2), 1);
			resendText.setPadding(0, AndroidUtilities.dp(2), 0, AndroidUtilities.dp(12));
			addView(resendText);
			layoutParams = (LayoutParams) resendText.getLayoutParams();
			layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			layoutParams.gravity = Gravity.LEFT;
			layoutParams.topMargin = AndroidUtilities.dp(20);
			resendText.setLayoutParams(layoutParams);
			resendText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					requestSmsCode();
				}
			});

			LinearLayout bottomLayout = new LinearLayout(context);
			bottomLayout.setGravity(Gravity.BOTTOM);
			addView(bottomLayout);
			layoutParams = (LayoutParams) bottomLayout.getLayoutParams();
			layoutParams.width = LayoutParams.MATCH_PARENT;
			layoutParams.height = LayoutParams.MATCH_PARENT;
			bottomLayout.setLayoutParams(layoutParams);

			TextView wrongNumber = new TextView(context);
			wrongNumber.setGravity(Gravity.LEFT);
			wrongNumber.setTextColor(getResources().getColor(R.color.text_primary));
			wrongNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			wrongNumber.setLineSpacing(AndroidUtilities.dp(2), 1);
			wrongNumber.setPadding(0, AndroidUtilities.dp(24), 0, 0);
			bottomLayout.addView(wrongNumber);
			layoutParams = (LayoutParams) wrongNumber.getLayoutParams();
			layoutParams.width = LayoutParams.WRAP_CONTENT;
			layoutParams.height = LayoutParams.WRAP_CONTENT;
			layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
			layoutParams.bottomMargin = AndroidUtilities.dp(10);
			wrongNumber.setLayoutParams(layoutParams);
			wrongNumber.setText("更换手机号码?");
			wrongNumber.setOnClickListener(new View.OnClickListener() {
				// This page's own onBackPressed only clears state, so the link navigates to the
				// phone page itself. It passes params, which onBackPressed has just set to null,
				// so PhoneView keeps its earlier bundle.
				@Override
				public void onClick(View view) {
					onBackPressed();
					AuthActivity.this.showView(1, true, params, true);
				}
			});
		}

		private void clearCountdownText() {
			countdownText.setText("");
		}

		private void shakeCodeInput(boolean clearText) {
			Vibrator v = (Vibrator) AuthActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
			if (v != null) {
				v.vibrate(200);
			}
			if (clearText) {
				codeInput.setText("");
			}
			AndroidUtilities.shakeTextView(codeInput, 2, 0);
		}

		private void requestSmsCode() {
			// 此页面不主动请求发送短信
		}

		private void cancelCountdown() {
			try {
				synchronized (timerLock) {
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
				}
			} catch (Exception e) {
				FileLog.e("chainapp", e);
			}
		}

		@Override
		public String getHeaderName() {
			return "短信随机密码";
		}

		/**
		 * Clears timers and state without navigating. The activity's back on page 3 finishes the
		 * activity instead, so only the "change number" link uses this method.
		 */
		@Override
		public void onBackPressed() {
			cancelCountdown();
			params = null;
			busy = false;
		}

		@Override
		public void onDestroyActivity() {
			super.onDestroyActivity();
			cancelCountdown();
			busy = false;
		}

		/**
		 * An empty input shows a toast and shakes the field. Otherwise the phone number stored by
		 * setParams and the typed code go to doLogin, and a success continues through
		 * onLoginSuccess.
		 */
		@Override
		public void onNextPressed() {
			if (busy || submitting) {
				return;
			}
			String code = codeInput.getText().toString();
			if (TextUtils.isEmpty(code)) {
				Toast.makeText(AuthActivity.this, "请输入随即密码", Toast.LENGTH_SHORT).show();
				shakeCodeInput(false);
				return;
			}
			needShowProgress("正在验证用户信息...");
			doLogin(phoneNumber, code, new LoginCallback() {
				@Override
				public void onSuccess(Bundle bundle) {
					submitting = false;
					needHideProgress();
					onLoginSuccess(phoneNumber, bundle);
				}

				@Override
				public void onFailure(String message) {
					submitting = false;
					needHideProgress();
					ToastCell.show(AuthActivity.this, message);
				}
			});
		}

		@Override
		public void onShow() {
			super.onShow();
			if (codeInput != null) {
				codeInput.requestFocus();
				codeInput.setSelection(codeInput.length());
			}
		}

		/**
		 * Uses the same keys as ResetPasswordView, so whichever page was saved last decides what
		 * is restored.
		 */
		@Override
		public void restoreStateParams(Bundle bundle) {
			params = bundle.getBundle("smsview_params");
			if (params != null) {
				setParams(params);
			}
			String code = bundle.getString("smsview_code");
			if (code != null) {
				codeInput.setText(code);
			}
			Integer time = bundle.getInt("time");
			if (time != 0) {
				countdownMillis = time;
			}
		}

		/**
		 * Keeps only params and the remaining time; the typed random password is not saved.
		 */
		@Override
		public void saveStateParams(Bundle bundle) {
			if (params != null) {
				bundle.putBundle("smsview_params", params);
			}
			if (countdownMillis != 0) {
				bundle.putInt("time", countdownMillis);
			}
		}

		/**
		 * A null bundle changes nothing. With a non-empty phone, busy is set and then cleared
		 * within this call. A NeedSendSMS of "1" shows the resend link, and any other value hides
		 * it.
		 */
		@Override
		public void setParams(Bundle bundle) {
			if (bundle == null) {
				return;
			}
			codeInput.setText("");
			params = bundle;
			busy = true;
			phoneNumber = bundle.getString("PhoneNumber");
			countdownMillis = 60 * 1000;
			if (!TextUtils.isEmpty(phoneNumber)) {
				PhoneFormat.getInstance().init("86");
				String form = PhoneFormat.getInstance().format(phoneNumber);
				String str = String.format("我们已经发送随机密码到你的手机 %s", form);
				try {
					SpannableStringBuilder stringBuilder = new SpannableStringBuilder(str);
					TypefaceSpan span = new TypefaceSpan(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
					int start = str.indexOf(form);
					stringBuilder.setSpan(span, start, start + form.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					phoneTipText.setText(stringBuilder);
				} catch (Exception e) {
					FileLog.e("chainapp", e);
					phoneTipText.setText(str);
				}
				AndroidUtilities.showKeyboard(codeInput);
				codeInput.requestFocus();
				cancelCountdown();
				clearCountdownText();
				if (!TextUtils.equals("1", bundle.getString("NeedSendSMS"))) {
					resendText.setVisibility(View.GONE);
					requestSmsCode();
					busy = false;
				} else {
					busy = false;
					resendText.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Page 0. The typed company code is normalized through AuthPreferences, and an empty result
	 * shows a message. The server check result goes to onOrganizationChecked; a request error
	 * shows its message in a dialog.
	 */
	public class OrganizationView extends SlideView {
		private MaterialEditText orgCodeInput;
		private boolean submitting = false;

		public OrganizationView(Context context) {
			super(context);
			setOrientation(LinearLayout.VERTICAL);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			addView(layout, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0, 20, 0, 0));
			orgCodeInput = new MaterialEditText(context);
			orgCodeInput.setBaseColor(0xff212121);
			orgCodeInput.setPrimaryColor(ThemeColors.textPrimaryColor);
			orgCodeInput.setFloatingLabel(MaterialEditText.FLOATING_LABEL_NONE);
			orgCodeInput.setInputType(InputType.TYPE_CLASS_TEXT);
			AndroidUtilities.clearCursorDrawable(orgCodeInput);
			orgCodeInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			orgCodeInput.setMaxLines(1);
			orgCodeInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			orgCodeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			layout.addView(orgCodeInput, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			orgCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
					if (id == EditorInfo.IME_ACTION_NEXT) {
						onNextPressed();
						return true;
					}
					return false;
				}
			});
			TextView hintTextView = new TextView(context);
			hintTextView.setMovementMethod(URLLinkMovementMethod.getInstance());
			SpannableStringBuilder spanned = new SpannableStringBuilder();
			spanned.append("输入贵公司在 ");
			int start, end;
			SpannableString ssb = new SpannableString("星桥网站");
			start = 0;
			end = ssb.length();
			ssb.setSpan(new URLColorSpan("http://www.portal.example", ThemeColors.textPrimaryColor), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanned.append(ssb);
			spanned.append(" 注册的企业号");
			hintTextView.setText(spanned);
			hintTextView.setTextColor(0xff757575);
			hintTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			hintTextView.setGravity(Gravity.LEFT);
			hintTextView.setLineSpacing(AndroidUtilities.dp(2), 1);
			layout.addView(hintTextView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT, 0, 28, 0, 10));
			// The tip about the check icon is added only when this page shows the check item.
			if (needNextButton()) {
				AuthActivity.addTipView(context, layout);
			}
		}

		@Override
		public String getHeaderName() {
			return "公司企业号";
		}

		@Override
		public void onNextPressed() {
			if (submitting) {
				return;
			}
			String orgCode = orgCodeInput.getText().toString();
			orgCode = AuthPreferences.normalizeCompanyCode(orgCode);
			if (TextUtils.isEmpty(orgCode)) {
				showMessage(getString(R.string.app_name), "请输入公司企业号");
				return;
			}
			// A new bundle holding the normalized code. It travels through checkOrgGuid and
			// becomes the phone page's params on a pass.
			final Bundle params = new Bundle();
			params.putString("OrganizationCode", orgCode);
			submitting = true;
			needShowProgress("正在验证企业号...");
			Map<String, String> args = createOrgArgs(orgCode);
			// Both the result and the error callback clear submitting and hide progress before
			// acting, so the page accepts input again.
			AuthBaseActivity.checkOrgGuid(AuthActivity.this, getServerId(), args, params, new Action1<String>() {
				@Override
				public void call(String result) {
					submitting = false;
					needHideProgress();
					AuthActivity.this.onOrganizationChecked(result, params);
				}
			}, new Action1<Throwable>() {
				@Override
				public void call(Throwable throwable) {
					submitting = false;
					needHideProgress();
					showMessage(getString(R.string.app_name), throwable.getMessage());
				}
			});
		}

		@Override
		public void onShow() {
			super.onShow();
			if (orgCodeInput != null) {
				AndroidUtilities.showKeyboard(orgCodeInput);
				orgCodeInput.requestFocus();
				orgCodeInput.setSelection(orgCodeInput.length());
			}
		}

		@Override
		public void restoreStateParams(Bundle bundle) {
			String text = bundle.getString("organization_code");
			if (text != null) {
				orgCodeInput.setText(text);
			}
		}

		/**
		 * Saves the raw text as typed, not the normalized code.
		 */
		@Override
		public void saveStateParams(Bundle bundle) {
			String textCode = orgCodeInput.getText().toString();
			if (textCode != null && textCode.length() != 0) {
				bundle.putString("organization_code", textCode);
			}
		}
	}

	/**
	 * Page 1. It validates the number and keeps only its digits, then stores them in its own
	 * params bundle as PhoneNumber. It clears the app_server token and asks the server. CODE "1"
	 * goes to SMS page 3 with NeedSendSMS taken from the reply's SMS field, CODE "0" goes to
	 * password page 2, and any other code shows an error. An empty reply only hides progress.
	 */
	public class PhoneView extends SlideView {
		private boolean submitting = false;
		private MaterialEditText phoneInput;
		private Bundle params;
		private TextView switchOrgText;

		public PhoneView(Context context) {
			super(context);
			setOrientation(LinearLayout.VERTICAL);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			addView(layout);
			LinearLayout.LayoutParams layoutParams = (LayoutParams) layout.getLayoutParams();
			layoutParams.height = LayoutParams.WRAP_CONTENT;
			layoutParams.width = LayoutParams.MATCH_PARENT;
			layoutParams.topMargin = AndroidUtilities.dp(20);
			layout.setLayoutParams(layoutParams);

			phoneInput = new MaterialEditText(context);
			phoneInput.setBaseColor(0xff212121);
			phoneInput.setPrimaryColor(ThemeColors.textPrimaryColor);
			phoneInput.setFloatingLabel(MaterialEditText.FLOATING_LABEL_NONE);
			phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
			AndroidUtilities.clearCursorDrawable(phoneInput);
			phoneInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			phoneInput.setMaxLines(1);
			phoneInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			phoneInput.setImeOptions(EditorInfo.IME_ACTION_NEXT | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			layout.addView(phoneInput);
			layoutParams = (LayoutParams) phoneInput.getLayoutParams();
			layoutParams.width = LayoutParams.MATCH_PARENT;
			layoutParams.height = LayoutParams.WRAP_CONTENT;
			phoneInput.setLayoutParams(layoutParams);
			phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
					if (i == EditorInfo.IME_ACTION_NEXT) {
						onNextPressed();
						return true;
					}
					return false;
				}
			});

			TextView tipText = new TextView(context);
			tipText.setText("使用手机号码登录星桥平台验证\n首次使用的用户会收到随机密码短信,作为首次登录密码激活账户");
			tipText.setTextColor(0xff757575);
			tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			tipText.setGravity(Gravity.LEFT);
			tipText.setLineSpacing(AndroidUtilities.dp(4), 1);
			layout.addView(tipText, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT, 0, 28, 0, 10));

			if (needNextButton()) {
				AuthActivity.addTipView(context, layout);
			}
			LinearLayout bottomLayout = new LinearLayout(context);
			bottomLayout.setGravity(Gravity.BOTTOM );
			addView(bottomLayout);
			layoutParams = (LayoutParams) bottomLayout.getLayoutParams();
			layoutParams.width = LayoutParams.MATCH_PARENT;
			layoutParams.height = LayoutParams.MATCH_PARENT;
			bottomLayout.setLayoutParams(layoutParams);

			switchOrgText = new TextView(context);
			switchOrgText.setText("想要切换企业号?");
			switchOrgText.setGravity(Gravity.LEFT);
			switchOrgText.setTextColor(ThemeColors.textPrimaryColor);
			switchOrgText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			switchOrgText.setLineSpacing(AndroidUtilities.dp(2), 1);
			switchOrgText.setPadding(0, AndroidUtilities.dp(24), 0, 0);
			bottomLayout.addView(switchOrgText);
			layoutParams = (LayoutParams) switchOrgText.getLayoutParams();
			layoutParams.width = LayoutParams.WRAP_CONTENT;
			layoutParams.height = LayoutParams.WRAP_CONTENT;
			layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
			layoutParams.bottomMargin = AndroidUtilities.dp(20);
			switchOrgText.setLayoutParams(layoutParams);
			switchOrgText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AlertDialog.Builder builder = new AlertDialog.Builder(AuthActivity.this);
					builder.setTitle(getString(R.string.app_name));
					builder.setMessage("是否确认切换企业号?");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// This page's own onBackPressed does nothing. After it, the stored
							// company code is cleared, the app facade token invalidated and
							// connections reset, and the flow slides back to page 0.
							onBackPressed();
							AuthPreferences.setCompanyCode("");
							AppFacadeToken.getInstance().invalidate();
							resetConnections();
							showView(0, true, null, true);
						}
					});
					builder.setNegativeButton("取消", null);
					showDialog(builder.create());
				}
			});
			// Focuses the phone field and opens the keyboard as soon as the page is built.
			AndroidUtilities.showKeyboard(phoneInput);
			phoneInput.requestFocus();
		}

		@Override
		public String getHeaderName() {
			return "手机号码";
		}

		/**
		 * Intentionally empty. The activity's back on page 1 finishes the activity instead.
		 */
		@Override
		public void onBackPressed() {
			// disable back
		}

		@Override
		public void onNextPressed() {
			if (submitting) {
				return;
			}
			if (phoneInput.length() == 0) {
				showMessage(getString(R.string.app_name), "请输入手机号码");
				return;
			}
			String phone = phoneInput.getText().toString();
			if (!ValidlyHelper.validlyPhone(phone)) {
				showMessage(getString(R.string.app_name), "手机号码格式错误");
				return;
			}
			// Keeps digits only; for example, "123-4567" becomes "1234567".
			phone = PhoneFormat.stripExceptNumbers(PhoneFormat.stripExceptNumbers(phone));
			final String orgCode = params.getString("OrganizationCode");
			// password holds the stripped phone number, and it is what gets stored through
			// AuthPreferences.setPhoneNumber.
			final String password = phone;
			// phoneParams is the page's own params object, so PhoneNumber is added to the same
			// bundle that the next page receives.
			final Bundle phoneParams = params;
			phoneParams.putString("PhoneNumber", phone);
			submitting = true;
			needShowProgress("验证手机号码...");
			resetHttpSettings();
			// Runs after resetHttpSettings, so the check goes out without the previous user's
			// app_server token.
			AuthBaseActivity.checkPhoneNumber(AuthActivity.this, getServerId(), orgCode, phone, new Action1<JsonNode>() {
				@Override
				public void call(JsonNode result) {
					submitting = false;
					needHideProgress();
					if (result != null && result.size() > 0) {
						String code = result.get("CODE").asText();
						if (TextUtils.equals("1", code)) {
							//使用短信随机密码登录
							AuthPreferences.setPhoneNumber(password);
							String openRandom = result.get("SMS").asText();
							phoneParams.putString("NeedSendSMS", openRandom);
							showView(3, true, phoneParams, false);
						} else if (TextUtils.equals("0", code)) {
							//让密码登录
							AuthPreferences.setPhoneNumber(password);
							showView(2, true, phoneParams, false);
						} else {
							showMessage(getString(R.string.app_name), "手机号码检测异常");
						}
					}
				}
			}, new Action1<Throwable>() {
				@Override
				public void call(Throwable throwable) {
					submitting = false;
					needHideProgress();
					AuthActivity.this.showMessage(getString(R.string.app_name), throwable.getMessage());
				}
			});
		}

		@Override
		public void onShow() {
			super.onShow();
			if (phoneInput != null) {
				phoneInput.requestFocus();
				phoneInput.setSelection(phoneInput.length());
			}
		}

		/**
		 * The text is applied first, but restoring params calls setParams, which replaces the
		 * field with the bundle's PhoneNumber, or with "" when it is absent.
		 */
		@Override
		public void restoreStateParams(Bundle bundle) {
			String text = bundle.getString("phoneview_phone");
			if (text != null) {
				phoneInput.setText(text);
			}
			params = bundle.getBundle("phoneview_params");
			if (params != null) {
				setParams(params);
			}
		}

		@Override
		public void saveStateParams(Bundle bundle) {
			String phone = phoneInput.getText().toString();
			if (phone != null && phone.length() != 0) {
				bundle.putString("phoneview_phone", phone);
			}
			if (params != null) {
				bundle.putBundle("phoneview_params", params);
			}
		}

		/**
		 * A null bundle keeps the previous params, which is what the pages that return here with
		 * null rely on. The switch-company link shows the code when the bundle has one and is
		 * hidden (INVISIBLE) otherwise.
		 */
		@Override
		public void setParams(Bundle bundle) {
			if (bundle == null) {
				return;
			}
			params = bundle;
			String phone = "";
			if (bundle.containsKey("PhoneNumber")) {
				phone = bundle.getString("PhoneNumber");
			}
			if (bundle.containsKey("OrganizationCode")) {
				String organization = bundle.getString("OrganizationCode", "");
				switchOrgText.setText(String.format("想要切换企业号(%s) ?", organization));
				switchOrgText.setVisibility(View.VISIBLE);
			} else {
				switchOrgText.setText("想要切换企业号?");
				switchOrgText.setVisibility(View.INVISIBLE);
			}
			phoneInput.setText(phone);
		}
	}

	/**
	 * Page 5. It is shown after a login or when a stored token exists. onShow registers for push
	 * with the company code and runs the configuration sync. Any result goes to syncConfig, which
	 * opens home and finishes. The page offers no back or next action.
	 */
	public class SyncView extends SlideView {
		public SyncView(Context context) {
			super(context);
			setOrientation(LinearLayout.VERTICAL);
			setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			ProgressBar progressBar = new ProgressBar(context);
			progressBar.setIndeterminate(true);
			addView(progressBar, LayoutHelper.createLinear(48, 48));

			TextView textView = new TextView(context);
			textView.setText("正在同步服务器配置...");
			textView.setTextColor(0xff757575);
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			addView(textView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 16, 16, 16, 16));
		}

		@Override
		public String getHeaderName() {
			return "";
		}

		@Override
		public boolean needBackButton() {
			return false;
		}

		@Override
		public boolean needNextButton() {
			return false;
		}

		@Override
		public void onBackPressed() {

		}

		@Override
		public void onDestroyActivity() {
			// Ends an auth sync that is still flagged when the activity goes away. Otherwise
			// onShow, which skips the sync while the flag is set, would skip it on the next
			// launch.
			if (AuthPreferences.isSyncingAuthTimestamp()) {
				AuthPreferences.finishAuthSync();
			}
		}

		@Override
		public void onNextPressed() {

		}

		@Override
		public void onShow() {
			super.onShow();
			// Skips everything while an auth sync is already flagged as running, so showing the
			// page again does not start a second registration and sync.
			if (!AuthPreferences.isSyncingAuthTimestamp()) {
				String registration = AuthPreferences.getCompanyCode();
				PushService.register(AuthActivity.this, registration);
				ServerConfig.syncChainConfig(AuthActivity.this, new AuthPreferences.AuthCallback() {
					@Override
					public void onResult(boolean result, String message) {
						// A non-empty message is shown whether the sync succeeded or not. The flow
						// continues to syncConfig in both cases.
						if (!TextUtils.isEmpty(message)) {
							ToastCell.show(AuthActivity.this, message);
						}
						syncConfig(result);
					}
				});
			}
		}

		@Override
		public void setParams(Bundle bundle) {

		}
	}
}
