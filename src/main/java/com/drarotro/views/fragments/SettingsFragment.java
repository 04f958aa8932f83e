/*
 * Builds and runs the app's settings screen. onCreateView inflates the layout and binds every
 * control. It shows the moderator and developer tools only when the user is a moderator or
 * moderator mode is on. It then loads the saved download and push times into rows. Those rows are
 * tracked in timeSelectorsDown and timeSelectorsPush next to their layouts, and nothing the user
 * edits there is stored until OK copies the rows, the two check boxes and the spinner value into
 * SettingsProvider. Reset, the server switch and the two clear buttons act as soon as they are
 * confirmed or clicked.
 */
package com.drarotro.views.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.drarotro.R;
import com.drarotro.common.Logger;
import com.drarotro.common.NotificationsCenter;
import com.drarotro.common.SettingsProvider;
import com.drarotro.composers.DomainsComposer;
import com.drarotro.composers.FeedComposer;
import com.drarotro.composers.ImagesComposer;
import com.drarotro.composers.StreamsComposer;
import com.drarotro.composers.UserComposer;
import com.drarotro.composers.db.DBHelper;
import com.drarotro.composers.db.DBService;
import com.drarotro.events.GotoFeedAndArticleEvent;
import com.drarotro.events.HaveAllFreshFeedsEvent;
import com.drarotro.events.PopBackState;
import com.drarotro.events.ShowUserEchoEvent;
import com.drarotro.views.blocks.TimeSelector;
import com.drarotro.views.blocks.TimeSelector.TimeSelectorsHolder;
import com.drarotro.views.customs.MyFragment;
import com.drarotro.views.fragments.feed.FeedTabs;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends MyFragment {

	public static String TAG = "SettingsFragment";
	Button settingsOK;
	Button settingsReset;

	TextView settingsVersion;
	TextView settingsBroadcastReferrer;
	TextView settingsActivityReferrer;
	Button settingsGetSomeDocs;
	Button setTestLauncherNotif;
	Button removeTestLauncherNotif;
	Button settingsDev;
	Button settingsreferrerIntent;
	Button navigatorMinusButt;
	Button navigatorPlusButt;
	Button settingsNotifModer;
	Button settingsNotifLatest;

	RelativeLayout navigatorModer;
	CheckBox settingsPushCheckBox;
	Button settingsFeedback;

	Button settingsPushAddTime;

	CheckBox skipImageDownloadIfNoWiFi;

	Button settingsDownAddTime;
	Button clearAllDownloads;
	Button clearImagesDownloads;
	Spinner downloaderDeepSpinner;
	LinearLayout settingsPushTimesHolder;
	LinearLayout settingsDownTimesHolder;
	/**
	 * No code in this class reads or writes this list.
	 */
	List<CheckBox> checkBoxes = new ArrayList<CheckBox>();
	/**
	 * Holds one TimeSelector per row in settingsDownTimesHolder, in display order. The OK handler
	 * saves the download times from this list, not from the layout, so a row must be added to or
	 * removed from both together.
	 */
	List<TimeSelector> timeSelectorsDown = new ArrayList<TimeSelector>();
	/**
	 * Push-time counterpart of timeSelectorsDown. Its rows live in settingsPushTimesHolder and are
	 * saved through setPushTimesArr.
	 */
	List<TimeSelector> timeSelectorsPush = new ArrayList<TimeSelector>();
	SharedPreferences preferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.settings_fragment, container, false);

		settingsVersion = (TextView) rootView.findViewById(R.id.settingsVersion);
		settingsBroadcastReferrer = (TextView) rootView.findViewById(R.id.settingsBroadcastReferrer);
		settingsActivityReferrer = (TextView) rootView.findViewById(R.id.settingsActivityReferrer);
		settingsGetSomeDocs = (Button) rootView.findViewById(R.id.settingsGetSomeDocs);
		setTestLauncherNotif = (Button) rootView.findViewById(R.id.setTestLauncherNotif);
		removeTestLauncherNotif = (Button) rootView.findViewById(R.id.removeTestLauncherNotif);
		settingsDev = (Button) rootView.findViewById(R.id.settingsDev);
		settingsreferrerIntent = (Button) rootView.findViewById(R.id.settingsreferrerIntent);
		settingsOK = (Button) rootView.findViewById(R.id.settingsOK);
		settingsReset = (Button) rootView.findViewById(R.id.settingsReset);
		settingsNotifModer = (Button) rootView.findViewById(R.id.settingsNotifModer);
		settingsNotifLatest = (Button) rootView.findViewById(R.id.settingsNotifLatest);

		settingsFeedback = (Button) rootView.findViewById(R.id.settingsFeedback);
		settingsPushCheckBox = (CheckBox) rootView.findViewById(R.id.settingsPushCheckBox);
		skipImageDownloadIfNoWiFi = (CheckBox) rootView.findViewById(R.id.skipImageDownloadIfNoWiFi);
		settingsPushTimesHolder = (LinearLayout) rootView.findViewById(R.id.settingsPushTimesHolder);
		settingsDownTimesHolder = (LinearLayout) rootView.findViewById(R.id.settingsDownTimesHolder);
		settingsPushAddTime = (Button) rootView.findViewById(R.id.settingsPushAddTime);
		settingsDownAddTime = (Button) rootView.findViewById(R.id.settingsDownAddTime);
		downloaderDeepSpinner = (Spinner) rootView.findViewById(R.id.downloaderDeepSpinner);
		clearAllDownloads = (Button) rootView.findViewById(R.id.clearAllDownloads);
		clearImagesDownloads = (Button) rootView.findViewById(R.id.clearImagesDownloads);
		navigatorModer = (RelativeLayout) rootView.findViewById(R.id.navigatorModer);
		navigatorMinusButt = (Button) rootView.findViewById(R.id.navigatorMinusButt);
		navigatorPlusButt = (Button) rootView.findViewById(R.id.navigatorPlusButt);
		preferences = getActivity().getSharedPreferences("indx", Context.MODE_MULTI_PROCESS);

		// The tools are hidden only when both checks are false. Being a moderator or having
		// moderator mode switched on is enough to show them.
		if (!UserComposer.getInstance().getUserModel().isModerator() && !SettingsProvider.getInstance().isModeratorMode()) {
			navigatorModer.setVisibility(View.GONE);
			navigatorMinusButt.setVisibility(View.GONE);
			navigatorPlusButt.setVisibility(View.GONE);
			settingsVersion.setVisibility(View.GONE);
			settingsBroadcastReferrer.setVisibility(View.GONE);
			settingsActivityReferrer.setVisibility(View.GONE);
			setTestLauncherNotif.setVisibility(View.GONE);
			removeTestLauncherNotif.setVisibility(View.GONE);
			settingsDev.setVisibility(View.GONE);
			settingsreferrerIntent.setVisibility(View.GONE);
			settingsNotifModer.setVisibility(View.GONE);
			settingsNotifLatest.setVisibility(View.GONE);
		} else {
			navigatorModer.setVisibility(View.VISIBLE);
			navigatorMinusButt.setVisibility(View.VISIBLE);
			navigatorPlusButt.setVisibility(View.VISIBLE);
			settingsVersion.setVisibility(View.VISIBLE);
			settingsBroadcastReferrer.setVisibility(View.VISIBLE);
			settingsActivityReferrer.setVisibility(View.VISIBLE);
			setTestLauncherNotif.setVisibility(View.VISIBLE);
			removeTestLauncherNotif.setVisibility(View.VISIBLE);
			settingsDev.setVisibility(View.VISIBLE);
			settingsreferrerIntent.setVisibility(View.VISIBLE);
			settingsNotifModer.setVisibility(View.VISIBLE);
			settingsNotifLatest.setVisibility(View.VISIBLE);
		}

		// The push holder and both row lists are emptied before the saved times are added, so the
		// rows shown and saved are only those from the settings plus any the user adds, also when
		// the view is built again for this fragment.
		settingsPushTimesHolder.removeAllViews();
		timeSelectorsPush.clear();
		timeSelectorsDown.clear();

		settingsNotifModer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows a sample notification for a fixed article id, using the single-article
				// big-text layout, so that layout can be checked by hand.
				NotificationsCenter.getInstance().displayNotificationByArticleId("af0464e26fe097d3c7452c9af4b71c55", "Титлей! срочняк", NotificationsCenter.RenderType.ONE_ARTICLE_BIG_TEXT);
			}
		});

		settingsNotifLatest.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows a sample of the latest-articles notification with a fixed title.
				NotificationsCenter.getInstance().displayNotificationLatest("популярное в фидах");
			}
		});

		Logger.log("nodka navigatorPlusButt=" + navigatorPlusButt);

		if (navigatorPlusButt != null) {
			Logger.log("nodka navigatorPlusButt EXIST");
			navigatorPlusButt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Logger.log("nodka CLICK");
					// Raises the stored moderator vote count by one and then redraws both counter
					// buttons, so the new value shows at once. The plus button sets no upper
					// limit.
					int curModeratorVotes = SettingsProvider.getInstance().getModeratorVotes();
					curModeratorVotes++;
					SettingsProvider.getInstance().setModeratorVotes(curModeratorVotes);
					reRenderModeratorVotes();
				}
			});
		}

		Logger.log("nodka navigatorMinusButt=" + navigatorMinusButt);

		if (navigatorMinusButt != null) {
			Logger.log("nodka navigatorMinusButt EXIST");
			navigatorMinusButt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Logger.log("nodka CLICK");
					int curModeratorVotes = SettingsProvider.getInstance().getModeratorVotes();
					// The count never goes below 1 here. For example, at 2 a click stores 1, and
					// at 1 a click changes nothing and nothing is redrawn.
					if (curModeratorVotes > 1) {
						curModeratorVotes--;
						SettingsProvider.getInstance().setModeratorVotes(curModeratorVotes);
						reRenderModeratorVotes();
					}
				}
			});
		}

		// The label reflects the server flag read when the view is built. It is not updated after
		// switching, because the dialog asks for an app restart instead.
		if (SettingsProvider.getInstance().isDev()) {
			settingsDev.setText("Now DEV. Click to switch");
		} else {
			settingsDev.setText("Now PROD. Click to switch");
		}

		settingsGetSomeDocs.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				GotoFeedAndArticleEvent event = new GotoFeedAndArticleEvent();
				// Posts a request on the default EventBus to open a fixed article, for testing
				// that navigation path.
				event.setArticleId("ccd482d8d8fb2e7f717458de60a02d92");
				EventBus.getDefault().post(event);
			}
		});

		setTestLauncherNotif.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
			}
		});

		removeTestLauncherNotif.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
			}
		});

		settingsDev.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {

				AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
				alert.setTitle("Switch server? Dont forget to restart app (clear from memory) after switching");

				alert.setPositiveButton("Да", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						// Flips the dev flag. The later steps wipe the stored table, the image,
						// domain and stream composers and the user, so data from the old server is
						// not mixed with the new one.
						if (SettingsProvider.getInstance().isDev()) {
							SettingsProvider.getInstance().setDev(false);
						} else {
							SettingsProvider.getInstance().setDev(true);
						}

						DBHelper.clearTable(DBService.getInstance().getDb());
						ImagesComposer.getInstance().clearAll();
						DomainsComposer.getInstance().clearAll();
						StreamsComposer.getInstance().clearAll();
						UserComposer.getInstance().clearUser();
						PopBackState popStateEvent = new PopBackState();
						// Tags the pop-back event with FeedTabs' id, so listeners can tell which
						// fragment the back stack is meant to return to.
						popStateEvent.setFmId(FeedTabs.fmId);
						EventBus.getDefault().post(popStateEvent);

						Toast toast = Toast.makeText(getActivity(), "DONE. Restart app (remove from memory)", Toast.LENGTH_SHORT);
						toast.show();

					}
				});

				alert.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});

				alert.show();

			}
		});

		if (navigatorModer != null) {
			if (UserComposer.getInstance().getUserModel().isModerator() || SettingsProvider.getInstance().isModeratorMode()) {
				navigatorModer.setVisibility(View.VISIBLE);
			} else {
				navigatorModer.setVisibility(View.GONE);
			}
		}

		// Sets the counter buttons' text from the stored vote count on first display. The click
		// handlers only refresh it after a change.
		reRenderModeratorVotes();

		// Each saved download time becomes one row in settingsDownTimesHolder and
		// timeSelectorsDown. A time whose row fails to build is logged and left out, as handled in
		// renderTimeDown.
		List<String> timesArr = SettingsProvider.getInstance().getDownloadTimesArr();

		for (String timeSrt : timesArr) {
			Logger.log("fmg9 saved time " + timeSrt);
			renderTimeDown(timeSrt);
		}

		final List<String> pushTimesArr = SettingsProvider.getInstance().getPushTimesArr();
		for (String timeSrt : pushTimesArr) {
			Logger.log("fmg9 push time " + timeSrt);
			renderTimePush(timeSrt);
		}
		// The check boxes show the stored values. Changes to them are written only by the OK
		// handler.
		settingsPushCheckBox.setChecked(SettingsProvider.getInstance().isPushEnabled());
		skipImageDownloadIfNoWiFi.setChecked(SettingsProvider.getInstance().isSkipImageDownloadIfNoWiFi());

		// Download depth can only be chosen from these three values. The OK handler stores
		// whichever one is selected.
		List<Integer> deeps = new ArrayList<Integer>();
		deeps.add(20);
		deeps.add(50);
		deeps.add(100);
		ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(getActivity(), android.R.layout.simple_spinner_item, deeps);
		downloaderDeepSpinner.setAdapter(adapter);

		// getPosition compares by value, so a saved 50 selects position 1. A saved value outside
		// the list gives -1, and any exception from setSelection is swallowed, so the view still
		// builds with the spinner's default selection.
		Integer deepCur = SettingsProvider.getInstance().getDownloadDeep();
		try {
			downloaderDeepSpinner.setSelection(adapter.getPosition(deepCur));
		} catch (Exception e) {
		}

		settingsVersion.setText("111 ");
		// Shows the referrer strings stored by SettingsProvider, as a diagnostic for moderators.
		settingsBroadcastReferrer.setText(SettingsProvider.getInstance().getBroadcastedReferrer());
		settingsActivityReferrer.setText(SettingsProvider.getInstance().getActivityReferrer());

		settingsreferrerIntent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Sends an install-referrer broadcast with a fixed referrer string to the named
				// package, so referrer handling can be tried without a real install.
				Intent i = new Intent("com.android.vending.INSTALL_REFERRER");
				i.setPackage("com.indxnews");
				String referrer = "utm_source=ref&utm_campaign=search%3A%D0%98%D0%B2%D0%B0%D0%BD%20%D0%A3%D1%80%D0%B3%D0%B0%D0%BD%D1%82";
				i.putExtra("referrer", referrer);
				getActivity().sendBroadcast(i);
			}
		});

		// The label shows the number of queued article downloads at the time the view was built.
		int numOfDownload = DBService.getInstance().getNumberIfArticlesToDownload();
		clearAllDownloads.setText("Очистить " + numOfDownload + " задач на закачку");
		clearAllDownloads.setOnClickListener(new OnClickListener() {
			public void onClick(View callerButton) {

				// After the queue is cleared, the count is queried again rather than set to zero.
				// That way the label shows whatever the database reports.
				DBService.getInstance().clearDownloads();

				int numOfDownload = DBService.getInstance().getNumberIfArticlesToDownload();
				clearAllDownloads.setText("Очистить " + numOfDownload + " задач на закачку");

				Toast toast = Toast.makeText(getActivity(), "Задачи на закачку были очищены", Toast.LENGTH_SHORT);
				toast.show();
			}
		});

		// Counts the entries in the image loader's disk cache directory to label the button. The
		// count is taken once, when the view is built.
		clearImagesDownloads.setText("Очистить " + ImageLoader.getInstance().getDiskCache().getDirectory().list().length + " картинок");
		clearImagesDownloads.setOnClickListener(new OnClickListener() {
			public void onClick(View callerButton) {

				Toast toast = Toast.makeText(getActivity(), "Очистка начата. Это может занять некоторое время!", Toast.LENGTH_SHORT);
				toast.show();

				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						// Deletion runs on an AsyncTask background thread, so a large cache does
						// not block the UI. Each entry is deleted with a single File.delete call.
						File dir = ImageLoader.getInstance().getDiskCache().getDirectory();
						if (dir.isDirectory()) {
							String[] children = dir.list();
							for (int i = 0; i < children.length; i++) {
								new File(dir, children[i]).delete();
							}
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// onPostExecute runs on the UI thread once deletion ends. If the fragment
						// has left its activity by then, getActivity() can be null and building
						// the Toast can throw. The catch keeps that from crashing, and the toast
						// is then skipped.
						try {
							clearImagesDownloads.setText("Очистить 0 картинок");
							Toast toast = Toast.makeText(getActivity(), "Кэш картинок был очищен", Toast.LENGTH_SHORT);
							toast.show();
						} catch (Exception e) {
						}
					}
				}.execute();
			}
		});

		settingsPushAddTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View callerButton) {
				// Adds a new push row with a default time of 12:30. It is kept only if the user
				// presses OK before leaving.
				renderTimePush("12:30");
			}
		});

		settingsDownAddTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View callerButton) {
				renderTimeDown("12:30");
			}
		});

		settingsReset.setOnClickListener(new OnClickListener() {
			public void onClick(View callerButton) {

				AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
				alert.setTitle("Сбросить все фиды?");

				alert.setPositiveButton("Да", new DialogInterface.OnClickListener() {

					// The reset confirmation wipes the stored table and the feed, image, domain,
					// stream and user state. It then returns to the feed tabs.
					public void onClick(DialogInterface dialog, int whichButton) {
						// Reset clears the stored table and all composers. prepareFeedList runs
						// right after FeedComposer is cleared, and before HaveAllFreshFeedsEvent
						// is posted, so listeners get the rebuilt feed list and not an empty one;
						// committing it posts FeedsListChangedEvent, so the drawer drops its rows.
						DBHelper.clearTable(DBService.getInstance().getDb());
						FeedComposer.getInstance().clearAll();
						FeedComposer.getInstance().prepareFeedList();
						FeedComposer.getInstance().commitFeedListChanges();
						ImagesComposer.getInstance().clearAll();
						DomainsComposer.getInstance().clearAll();
						StreamsComposer.getInstance().clearAll();
						EventBus.getDefault().post(new HaveAllFreshFeedsEvent());
						UserComposer.getInstance().clearUser();
						PopBackState popStateEvent = new PopBackState();
						popStateEvent.setFmId(FeedTabs.fmId);
						EventBus.getDefault().post(popStateEvent);
					}
				});

				alert.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});

				alert.show();

			}
		});

		settingsFeedback.setOnClickListener(new OnClickListener() {
			public void onClick(View callerButton) {
				ShowUserEchoEvent showUserEchoEvent = new ShowUserEchoEvent();
				EventBus.getDefault().post(showUserEchoEvent);
			}
		});

		settingsOK.setOnClickListener(new OnClickListener() {
			public void onClick(View callerButton) {

				// Times are collected in row order from the tracking list. Rows removed through
				// their own control are no longer in the list, so their times are dropped.
				List<String> timesDown = new ArrayList<String>();
				Logger.log("fmg9 + timeSelectorsDown=" + timeSelectorsDown.size());
				for (TimeSelector timeSelector : timeSelectorsDown) {
					Logger.log("fmg9 + timeSelector=" + timeSelector);
					timesDown.add(timeSelector.getTime());
				}
				// This replaces the whole stored list. With no rows, an empty list is saved.
				SettingsProvider.getInstance().setDownloadTimesArr(timesDown);

				List<String> timesPush = new ArrayList<String>();
				Logger.log("fmg9 + timeSelectorsPush=" + timeSelectorsPush.size());
				for (TimeSelector timeSelector : timeSelectorsPush) {
					Logger.log("fmg9 + timeSelector=" + timeSelector);
					timesPush.add(timeSelector.getTime());
				}
				SettingsProvider.getInstance().setPushTimesArr(timesPush);

				SettingsProvider.getInstance().setSkipImageDownloadIfNoWiFi(skipImageDownloadIfNoWiFi.isChecked());
				SettingsProvider.getInstance().setPushEnabled(settingsPushCheckBox.isChecked());

				// The spinner's adapter holds Integer items, so the selected item can be cast
				// directly to store the chosen depth.
				SettingsProvider.getInstance().setDownloadDeep((Integer) downloaderDeepSpinner.getSelectedItem());

				// Broadcasts a settings-update action limited to this app's own package.
				// FLAG_INCLUDE_STOPPED_PACKAGES lets receivers get it even if the package is in
				// the stopped state.
				Intent intent = new Intent();
				intent.setAction("DOWNLOAD_SRV_UPDATE_SETTINGS");
				intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				intent.setPackage(getActivity().getPackageName());
				intent.putExtra("HighScore", 1000);
				getActivity().sendBroadcast(intent);

				Toast toast = Toast.makeText(getActivity(), "Saved", Toast.LENGTH_SHORT);
				toast.show();

				// Unlike reset and the server switch, this pop-back event carries no fragment id.
				EventBus.getDefault().post(new PopBackState());

			}
		});
		return rootView;
	}

	/**
	 * Builds one download-time row from a time string and adds it first to the layout, then to
	 * timeSelectorsDown. If the constructor, initControls or addView throws, the exception is
	 * logged and the row is not added to the tracking list, so its time is not saved.
	 */
	private void renderTimeDown(String timeStr) {
		try {
			Logger.log("fmg9 timeStr " + timeStr);
			TimeSelector timeSelector = new TimeSelector(getActivity(), new TimeSelectorsHolder() {
				// Called from the row's own remove control. It drops the row from both the
				// tracking list and the layout, which keeps what is saved on OK the same as what
				// is shown.
				public void removeTimeSelector(TimeSelector timeSelector) {
					timeSelectorsDown.remove(timeSelector);
					settingsDownTimesHolder.removeView(timeSelector);
				}
			});
			timeSelector.initControls(timeStr);
			settingsDownTimesHolder.addView(timeSelector);
			timeSelectorsDown.add(timeSelector);
		} catch (Exception e) {
			Logger.log("fmg9 e " + e.getMessage());
		}
	}

	/**
	 * Writes the current stored vote count into both the minus and plus buttons, so both buttons
	 * show the same number. Each button is null-checked, so a layout without one of them does not
	 * fail here.
	 */
	public void reRenderModeratorVotes() {
		Logger.log("nodka reRenderModeratorVotes navigatorMinusButt=" + navigatorMinusButt);
		if (navigatorMinusButt != null) {
			Logger.log("nodka navigatorMinusButt YESS");
			navigatorMinusButt.setText("" + SettingsProvider.getInstance().getModeratorVotes());
		}
		if (navigatorPlusButt != null) {
			Logger.log("nodka navigatorPlusButt YESS");
			navigatorPlusButt.setText("" + SettingsProvider.getInstance().getModeratorVotes());
		}
	}

	/**
	 * Same as renderTimeDown, but for push times. The row goes into settingsPushTimesHolder and
	 * timeSelectorsPush, and its remove callback removes it from those two.
	 */
	private void renderTimePush(String timeStr) {
		try {
			Logger.log("fmg9 push timeStr " + timeStr);
			TimeSelector timeSelector = new TimeSelector(getActivity(), new TimeSelectorsHolder() {
				public void removeTimeSelector(TimeSelector timeSelector) {
					timeSelectorsPush.remove(timeSelector);
					settingsPushTimesHolder.removeView(timeSelector);
				}
			});
			timeSelector.initControls(timeStr);
			settingsPushTimesHolder.addView(timeSelector);
			timeSelectorsPush.add(timeSelector);
		} catch (Exception e) {
			Logger.log("fmg9 e " + e.getMessage());
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle toSave) {
		super.onSaveInstanceState(toSave);
	}

}
