package com.bridania.baby;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.baby.trial.R;
import com.bridania.baby.trial.TrialActivity;
import com.bridania.baby.util.RolloverImageButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import unnamed.ErrorLogger;
import unnamed.LoaderTask;
import unnamed.ActivityDatabase;
import unnamed.ButtonEntry;
import unnamed.SwitchAdapter;
import unnamed.SpanNavigator;
import unnamed.EventRecord;
import unnamed.ChildRecords;
import unnamed.ActivitiesHost;
import unnamed.SlideButtonListener;
import unnamed.EmptyDialogListener;
import unnamed.SwitchItemListener;
import unnamed.DatePickerListener;
import unnamed.WholeFeedingListener;
import unnamed.ThisSideListener;
import unnamed.DeleteEntryListener;
import unnamed.CancelTimerListener;
import unnamed.SlideGridAdapter;
import unnamed.ItemActionListener;
import unnamed.ChildDataListener;
import unnamed.FileUtils;
import unnamed.CalendarUtil;
import unnamed.RoundedDrawable;
import unnamed.AppSetup;
import unnamed.ActivityIntents;
import unnamed.UpdateTimer;
import unnamed.LogUploader;
import unnamed.CrashReporter;

/**
 * Main timeline screen of the baby tracker app.
 * Displays activity entries in a 3-day swipeable view with quick-action buttons
 * at the top and a grid of more buttons that slides down.
 */
public class Main4 extends MultipleChildListActivity implements OnClickListener, OnLongClickListener, AnimationListener, OnItemClickListener, SpanNavigator, ActivitiesHost, ItemActionListener, ChildDataListener {
	
	/**
	 * Fades the dim view in behind the open grid, starting 100 ms late and lasting 500 ms; it is
	 * handed out through getAlphaInAnim and has no listener here.
	 */
	private Animation alphaInAnim;
	/**
	 * Fades the dim view out; its end in onAnimationEnd makes the dim view invisible.
	 */
	private Animation alphaOutAnim;
	/**
	 * Slides the grid away; its end in onAnimationEnd hides the grid and restores the downward
	 * More arrow.
	 */
	private Animation slideUpAnim;
	/**
	 * Slides the grid in; its end in onAnimationEnd switches the arrow to its upward image.
	 */
	private Animation slideDownAnim;
	/**
	 * One slide-up per top-row button, created on the first tick; the end of slideUpAnims[i] is
	 * where label i actually gets its new text and background.
	 */
	private Animation[] slideUpAnims;
	/**
	 * Matching slide-down per button; no listener is set, so their end never reaches
	 * onAnimationEnd.
	 */
	private Animation[] slideDownAnims;
	private ImageView slideImage;
	/**
	 * Holds three ActivitiesView pages (children 0 to 2), each registered for the record context
	 * menu in onCreate.
	 */
	public ThreeViewSpan threeViewSpan;
	/**
	 * Day offset from today of the shown page, for example -1 for yesterday; it is saved in the
	 * instance state and reapplied by setSpan in onChildChanged.
	 */
	private int activitySpan = 0;
	/**
	 * Last delete or cancel-timer dialog built from the context menu; onPause dismisses it.
	 */
	private AlertDialog deleteDialog;
	private GridView slideGrid;
	private View dimView;
	private SlideGridAdapter gridAdapter;
	/**
	 * Created on the first use of dialog 4 and later pointed at the current child instead of being
	 * rebuilt.
	 */
	private SwitchAdapter switchAdapter = null;
	/**
	 * One-based index of the long-pressed button, so the first button is 1; -1 means none, and the
	 * value survives recreation through onSaveInstanceState.
	 */
	private int buttonPressed = -1;
	/**
	 * Midnight of the shown day, set in onSpanChanged; it seeds and refreshes the date picker
	 * dialog.
	 */
	private Calendar calendar = Calendar.getInstance();
	/**
	 * Built once per activity by populateEntries; slot i belongs to row i of the static tables
	 * below, and slot 13 is null.
	 */
	private Intent[] topIntents;
	/**
	 * This and the label arrays are reallocated to buttonCount in onCreate when the database is
	 * open, replacing the initial four-slot arrays.
	 */
	private RolloverImageButton[] buttons = null;
	private ArrayList entries = new ArrayList();
	private TextView[] labels = null;
	/**
	 * Latest record behind each top-row button, filled by loadButton; null for entries whose type
	 * is not 0 or when nothing was found.
	 */
	private EventRecord[] lastRecords = new EventRecord[4];
	/**
	 * Text each label should show; null after bindButton, so the next tick falls back to the
	 * entry's own label and always animates it in.
	 */
	private String[] labelTexts = new String[4];
	/**
	 * Background drawable id per label; bindButton resets it to 0 before possibly setting gray, so
	 * the next timer tick counts any background as a change.
	 */
	private int[] labelBackgrounds = new int[4];
	/**
	 * True when the preference is "0": the bottle label counts from the feed's start rather than
	 * its end; reread on every updateSpan.
	 */
	private boolean bottleAtZero = true;
	/**
	 * Same start-or-end choice for nursing labels, taken from the "nursingTime" preference.
	 */
	private boolean nursingAtZero = true;
	/**
	 * Same start-or-end choice for pumping labels, taken from the "pumpingTime" preference.
	 */
	private boolean pumpingAtZero = true;
	/**
	 * Number of top-row buttons: screen width divided by the button size, minus one column left
	 * for More, capped at 11.
	 */
	private int buttonCount;
	private int buttonSize;
	/**
	 * Label width; with the 2-pixel left and right margins set in onCreate each label column spans
	 * buttonSize, matching the button above it.
	 */
	private int cellWidth;
	private View activitiesView;
	/**
	 * Started in updateSpan and stopped in onPause, onStop and onDestroy; each tick it delivers
	 * calls onTimeTick with the current time.
	 */
	private UpdateTimer updateTimer = new UpdateTimer();
	private int textTopMargin;
	private int labelTextSize;
	private int labelPaddingTop;
	private int labelPaddingSide;
	
	/**
	 * Parallel tables: index i in topIconIds, forMom, topLabelIds, topTypes, typeUuidLeasts,
	 * typeUuidMosts, newEntryFlags and topIntents all describe the same built-in item, and each
	 * table has 17 rows.
	 */
	private static int[] topIconIds = {
		R.drawable.bottle,
		R.drawable.nursing,
		R.drawable.nap_1,
		R.drawable.diaper,
		R.drawable.rx,
		R.drawable.bath,
		R.drawable.other,
		R.drawable.charts,
		R.drawable.stats,
		R.drawable.alarm,
		R.drawable.email_2,
		R.drawable.manage_kids1,
		R.drawable.help,
		R.drawable.sync,
		R.drawable.journal,
		R.drawable.pump,
		R.drawable.growth
	};
	// Top-row items that are still added when isMom is set
	private static boolean[] forMom = {
		false,
		false,
		true,
		false,
		true,
		false,
		true,
		true,
		true,
		true,
		true,
		true,
		true,
		true,
		true,
		true,
		false
	};
	/**
	 * Besides naming the item, the localized label is how populateEntries spots a built-in that
	 * already has a button, by exact text match.
	 */
	private static int[] topLabelIds = {
		R.string.top_bottle,
		R.string.top_nurse,
		R.string.top_nap,
		R.string.top_diaper,
		R.string.top_med,
		R.string.top_bath,
		R.string.top_other,
		R.string.top_charts,
		R.string.top_stats,
		R.string.top_reminder,
		R.string.top_email,
		R.string.top_kids,
		R.string.top_help,
		R.string.top_sync,
		R.string.top_journal,
		R.string.top_pump,
		R.string.top_growth
	};	
	/**
	 * Type copied into a newly added built-in entry; onClick holds types 0, 11, 12 and 13 back
	 * once the trial has expired, type 3 opens the sync dialog instead, and bindButton turns 13
	 * and 14 into 0.
	 */
	private static int[] topTypes = {
		0,
		0,
		0,
		0,
		11,
		0,
		12,
		4,
		5,
		6,
		7,
		8,
		9,
		3,
		13,
		0,
		14
	};
	/**
	 * Static, so one support intent is shared by every instance of this screen and created only
	 * once.
	 */
	private static Intent supportIntent;
	/**
	 * Low half of each built-in's type pair; together with typeUuidMosts it is the key for
	 * duplicate removal and for the timer-label branches in onTimeTick and loadButton.
	 */
	private static long[] typeUuidLeasts = {
		2147483645L, // bottle
		2147483644L, // nurse
		2147483646L, // nap
		2147483643L, // diaper
		2147483621L, // meds
		0L, // bath
		2147483622L, // other
		2147483620L, // charts
		2147483619L, // stats
		2147483618L, // reminder
		2147483617L, // email
		2147483616L, // manage children
		2147483615L, // help
		2147483614L, // sync
		2147483613L, // journal
		2147483612L, // pump
		2147483611L // growth
	};
	private static long[] typeUuidMosts = {
		2147483641L, // bottle
		2147483640L, // nurse
		2147483642L, // nap
		2147483639L, // diaper
		2147483621L, // meds
		0L, // bath
		2147483622L, // other
		2147483620L, // charts
		2147483619L, // stats
		2147483618L, // reminder
		2147483617L, // email
		2147483616L, // manage children
		2147483615L, // help
		2147483614L, // sync
		2147483613L, // journal
		2147483612L, // pump
		2147483611L // growth
	};
	// Top-row buttons of type 0 that do not get the "new" extra
	private static boolean[] newEntryFlags = {
		true, // bottle
		true, // nurse
		true, // nap
		false, // diaper
		false, // meds
		false, // bath
		false, // other
		false, // charts
		false, // stats
		false, // reminder
		false, // email
		false, // manage children
		false, // help
		false, // sync
		false, // journal
		true, // pump
		false // growth
	};
	
	/**
	 * Static accessors such as this one expose private state and actions of the given screen to
	 * code outside the class.
	 */
	public static GridView getSlideGrid(Main4 activity) {
		return activity.slideGrid;
	}

	/**
	 * Rebuilds the button's intent, padding and icon, unlike updateButton, which only reloads its
	 * latest record.
	 */
	public static void refreshButton(Main4 activity, int index) {
		activity.bindButton(index);
	}

	/**
	 * Deletes or resets a record and removes it from the timeline views.
	 */
	public static void applyRecordUpdate(Main4 activity, EventRecord data, int position, boolean alsoLeft) {
		// Stays null for record types outside the switch; every handled case assigns it before the
		// removal loop below.
		long[] deleteIds = null;

		// Types 1, 2, 3, 5, 6 and 7 are deleted outright as a single record.
		switch (data.type) {
			case 1:
			case 2:
			case 3:
			case 5:
			case 6:
			case 7:
				deleteIds = new long[] { data.id };
				ActivityIntents.deleteActivities(activity, activity.db, deleteIds);
				break;
			case 8:
				// Type 8 always drops the whole session and then falls through into the type-4
				// branch, so the paired record's id goes too.
				alsoLeft = true;
			case 4:
				if (alsoLeft) {
					// For type 4 with alsoLeft set, the session is deleted and both this record
					// and its paired side leave the views.
					activity.db.deleteSession(data.session, activity);
					deleteIds = new long[] { data.id, data.pairedRecord.id };
				} else {
					// Otherwise this side is kept but blanked: both times become -1 and the record
					// is saved again with the nursing type pair, so only its own row disappears
					// from the lists.
					data.startTime = -1L;
					data.endTime = -1L;
					deleteIds = new long[] { data.id };
					ActivityIntents.updateActivity(data.id, data.childUuidLeast, data.childUuidMost, Long.valueOf(data.startTime), Long.valueOf(data.endTime), Float.toString(data.side), 2147483644L, 2147483640L, data.notes, null, null, null, 0.0F, activity, activity.db);
				}
				break;
			case 9:
			case 10:
			case 11:
				// Types 9, 10 and 11 are saved first with their current values, and the sibling
				// check below then reads what was just stored.
				ActivityIntents.updateActivity(data.id, data.childUuidLeast, data.childUuidMost, Long.valueOf(data.startTime), Long.valueOf(data.endTime), null, data.typeUuidLeast, data.typeUuidMost, data.notes, Integer.valueOf(data.amountType), Long.valueOf(data.pauseStart), Long.valueOf(data.pausedDuration), 0.0F, activity, activity.db);
				// After the save, the three sibling records at the same start time are checked.
				// Only when all three measurements are zero are all three deleted; otherwise only
				// this entry leaves the views. A missing sibling counts as zero.
				ChildRecords recs = activity.db.getChildRecords(data.startTime);
				// Example: head 0, height 0 and weight 0 delete all three ids; if the weight were
				// 3.2, only data.id would leave the views, and a missing sibling contributes id
				// -1.
				if (amountOf(recs.head) == 0.0F && amountOf(recs.height) == 0.0F && amountOf(recs.weight) == 0.0F) {
					deleteIds = new long[] { 
						idOf(recs.head), 
						idOf(recs.height), 
						idOf(recs.weight) 
					};
					ActivityIntents.deleteActivities(activity, activity.db, deleteIds);
					break;
				}
				deleteIds = new long[] { data.id };
				break;
			default:
				break;
		}
		// Each id leaves the current page and pages 0 and 2 of the span, so a page that stays
		// loaded does not keep showing the removed row.
		for (long id : deleteIds) {
			((ActivitiesView) activity.activitiesView).removeActivity(id);
			((ActivitiesView) activity.threeViewSpan.getChildAt(0)).removeActivity(id);
			((ActivitiesView) activity.threeViewSpan.getChildAt(2)).removeActivity(id);
		}
		// Reloads each button's latest record so the labels stop counting from a deleted entry on
		// the next tick.
		activity.refreshAllButtons();
	}

	/**
	 * A missing record counts as amount 0, which lets the all-zero check above treat an absent
	 * sibling as empty.
	 */
	private static float amountOf(EventRecord record) {
		return record == null ? 0.0F : record.amount;
	}

	/**
	 * A missing record yields id -1, which is passed on for deletion and removal with the others.
	 */
	private static long idOf(EventRecord record) {
		return record == null ? -1L : record.id;
	}

	public static void hideSlide(Main4 activity) {
		activity.hideSlideMenu();
	}

	/**
	 * Only reloads the button's latest record; the label itself changes on the next timer tick.
	 */
	public static void updateButton(Main4 activity, int index) {
		activity.loadButton(index);
	}

	public static Animation getSlideDownAnim(Main4 activity) {
		return activity.slideDownAnim;
	}

	public static View getDimView(Main4 activity) {
		return activity.dimView;
	}

	public static Animation getAlphaInAnim(Main4 activity) {
		return activity.alphaInAnim;
	}

	public static Calendar getCalendar(Main4 activity) {
		return activity.calendar;
	}

	public static int getButtonPressed(Main4 activity) {
		return activity.buttonPressed;
	}

	public static SwitchAdapter getSwitchAdapter(Main4 activity) {
		return activity.switchAdapter;
	}

	public static ArrayList getEntries(Main4 activity) {
		return activity.entries;
	}

	public static int[] getLabelBackgrounds(Main4 activity) {
		return activity.labelBackgrounds;
	}

	public static int getButtonCount(Main4 activity) {
		return activity.buttonCount;
	}

	public static SlideGridAdapter getGridAdapter(Main4 activity) {
		return activity.gridAdapter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set up before anything else in onCreate.
		initCrashLog();
		
		// The child to show comes first from the launching intent; -1 in both halves means no
		// child was given.
		Bundle bundle = getIntent().getExtras();
		long childUuidLeast = -1;
		long childUuidMost = -1;
		if (bundle != null) {
			childUuidLeast = bundle.getLong("childUuidLeast", -1L);
			childUuidMost = bundle.getLong("childUuidMost", -1L);
		}
		privatePrefs = getApplicationContext().getSharedPreferences("p", Context.MODE_PRIVATE);
		// Without one, it falls back to the child that onChildChanged last saved in the private
		// preferences file "p".
		if (childUuidLeast == -1 && childUuidMost == -1) {
			childUuidLeast = privatePrefs.getLong("childUuidLeast", -1L);
			childUuidMost = privatePrefs.getLong("childUuidMost", -1L);

			if (childUuidLeast != -1 && childUuidMost != -1) {
				// Copied into the intent so that later reads of the intent see the same child;
				// this only happens when both halves are set.
				getIntent().putExtra("childUuidLeast", childUuidLeast);
				getIntent().putExtra("childUuidMost", childUuidMost);
			}
		}
		Resources resources = getResources();
		Display display = getWindowManager().getDefaultDisplay();
		// Portrait screens and landscape screens wider than 854 pixels get 64 dp buttons; narrower
		// landscape screens go full screen with 48 dp buttons and smaller labels.
		if (display.getWidth() <= display.getHeight()) {
			// Example: if dpToPx(resources, 64) returns 96, a 480-pixel-wide screen gives 480 / 96
			// = 5, minus one leaves 4 buttons plus the More column.
			buttonCount = display.getWidth() / dpToPx(resources, 64);
			buttonCount -= 1;
			if (buttonCount > 11) {
				buttonCount = 11;
			}
			buttonSize = dpToPx(resources, 64);
			cellWidth = buttonSize - 4;
			textTopMargin = dpToPx(resources, 52);
			labelPaddingTop = dpToPx(resources, 13);
			labelPaddingSide = dpToPx(resources, 8);
			labelTextSize = 12;
		} else {
			if (display.getWidth() > 854) {
				buttonCount = display.getWidth() / dpToPx(resources, 64);
				buttonCount -= 1;
				if (buttonCount > 11) {
					buttonCount = 11;
				}
				buttonSize = dpToPx(resources, 64);
				cellWidth = buttonSize - 4;
				textTopMargin = dpToPx(resources, 52);
				labelPaddingTop = dpToPx(resources, 13);
				labelPaddingSide = dpToPx(resources, 8);
				labelTextSize = 12;
			} else {
				// A window feature must be requested before any content view is set, so this stays
				// ahead of initActivity, which receives the layout.
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				// Row height for the compact layout, in the base class's own units.
				rowHeight = 37;
				buttonCount = display.getWidth() / dpToPx(resources, 48);
				buttonCount -= 1;
				if (buttonCount > 11) {
					buttonCount = 11;
				}
				buttonSize = dpToPx(resources, 48);
				cellWidth = buttonSize - 4;
				textTopMargin = dpToPx(resources, 38);
				labelPaddingTop = dpToPx(resources, 10);
				labelPaddingSide = dpToPx(resources, 6);
				labelTextSize = 10;
			}
		}
		// defaultPrefs and db are only read after this call, so everything that uses them has to
		// stay below it.
		initActivity(savedInstanceState, R.layout.main4);
		
		// Restores the shown day and the long-pressed button after recreation.
		if (savedInstanceState != null) {
			activitySpan = savedInstanceState.getInt("activitySpan");
			buttonPressed = savedInstanceState.getInt("buttonPressed");
		}
		// Each block below writes a default only when its key is absent, so values the user
		// already chose are never overwritten.
		String nursingTime = defaultPrefs.getString("nursingTime", null);
		if (nursingTime == null) {
			Editor edit = defaultPrefs.edit();
			// "0" means nursing labels count from the feed's start; updateSpan compares against
			// this string.
			edit.putString("nursingTime", "0");
			edit.commit();
		}
		if (!defaultPrefs.contains("reminderVibrate")) {
			Editor edit = defaultPrefs.edit();
			edit.putBoolean("reminderVibrate", true);
			edit.commit();
		}
		if (!defaultPrefs.contains("bottleTime")) {
			Editor edit = defaultPrefs.edit();
			edit.putString("bottleTime", "0");
			edit.putString("nightStart", "19:0");
			edit.putString("nightEnd", "7:0");
			edit.putBoolean("trackNightSleep", true);
			edit.commit();
		}
		if (!defaultPrefs.contains("syncInterval")) {
			Editor edit = defaultPrefs.edit();
			edit.putString("syncInterval", "30");
			edit.commit();
		}
		if (!defaultPrefs.contains("expandedView")) {
			Editor edit = defaultPrefs.edit();
			edit.putString("expandedView", "1");
			edit.commit();
		}
		String pumpingTime = defaultPrefs.getString("pumpingTime", null);
		if (pumpingTime == null) {
			Editor edit = defaultPrefs.edit();
			edit.putString("pumpingTime", "0");
			edit.putString("age", "0");
			edit.commit();
		}
		if (!defaultPrefs.contains("screenOn")) {
			Editor edit = defaultPrefs.edit();
			edit.putString("screenOn", "0");
			edit.putString("nightMode", "2");
			edit.commit();
		}
		// Reads the same "p" file as privatePrefs; while its "log" value is 0, each creation
		// starts an upload on its own thread, and the value is not changed here.
		SharedPreferences prefs = getSharedPreferences("p", Context.MODE_PRIVATE);
		if ((prefs.getInt("log", 0)) == 0) {
			new Thread(new LogUploader(false, this, prefs, "http://www.tracker-app.example/log.jsp")).start();
		}
		TextView screen = (TextView) findViewById(R.id.screen);
		if (screen != null) {
			screen.setText(R.string.main_button);
		}
		
		// All views below are wired only when the database is open; otherwise slideGrid,
		// threeViewSpan and the button arrays stay unset, which onPause and onKeyDown check before
		// using them.
		if (db.isOpen()) {
			if (db.isReadOnly()) {
				// A read-only database shows dialog 11, which onCreateDialog passes to the
				// superclass.
				showDialog(11);
			}
			LinearLayout label = (LinearLayout) findViewById(R.id.textLayout);
			RelativeLayout.LayoutParams textLayoutParams = (RelativeLayout.LayoutParams) label.getLayoutParams();
			textLayoutParams.topMargin = textTopMargin;
			LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.buttonLayout);
			labels = new TextView[buttonCount];
			buttons = new RolloverImageButton[buttonCount];
			lastRecords = new EventRecord[buttonCount];
			labelTexts = new String[buttonCount];
			labelBackgrounds = new int[buttonCount];
			// One parameter object is shared by every label and the More label, giving each the
			// same width and margins.
			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(cellWidth, LinearLayout.LayoutParams.FILL_PARENT);
			textParams.rightMargin = 2;
			textParams.leftMargin = 2;
			textParams.bottomMargin = 1;
			LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(buttonSize, buttonSize);
			for (int i = 0; i < buttonCount; i++) {
				labels[i] = new TextView(this);
				labels[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize);
				labels[i].setTextColor(Color.BLACK);
				labels[i].setBackgroundResource(R.drawable.gray_proxy);
				labels[i].setPadding(labelPaddingSide, labelPaddingTop, labelPaddingSide, 0);
				labels[i].setGravity(Gravity.CENTER);
				label.addView(labels[i], textParams);

				buttons[i] = new RolloverImageButton(this);
				buttons[i].setOnClickListener(this);
				buttons[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
				buttons[i].setOnLongClickListener(this);
				// Inserted at position i, so the buttons come before any child the layout already
				// holds, in left-to-right order.
				buttonLayout.addView(buttons[i], i, buttonParams);
			}
			// An extra label column after the buttons carries the More caption over the slide
			// control.
			TextView labelMore = new TextView(this);
			labelMore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize);
			labelMore.setTextColor(Color.BLACK);
			labelMore.setBackgroundResource(R.drawable.gray_proxy);
			labelMore.setPadding(labelPaddingSide, labelPaddingTop, labelPaddingSide, 0);
			labelMore.setText(R.string.top_more);
			labelMore.setGravity(Gravity.CENTER);
			label.addView(labelMore, textParams);
			((ImageButton) findViewById(R.id.slideButton)).setOnClickListener(new SlideButtonListener(this));
			alphaInAnim = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
			// The dim view's fade-in is held back 100 ms and then runs for 500 ms.
			alphaInAnim.setStartOffset(100L);
			alphaInAnim.setDuration(500L);
			alphaOutAnim = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
			alphaOutAnim.setAnimationListener(this);
			alphaOutAnim.setDuration(100L);
			slideUpAnim = AnimationUtils.loadAnimation(this, R.anim.slide_up);
			slideUpAnim.setAnimationListener(this);
			slideUpAnim.setDuration(100L);
			slideDownAnim = AnimationUtils.loadAnimation(this, R.anim.slide_down);
			slideDownAnim.setDuration(100L);
			slideDownAnim.setAnimationListener(this);
			slideGrid = (GridView) findViewById(R.id.slideDownLayout);
			slideGrid.setVisibility(View.INVISIBLE);
			// One column more than the button count, so grid cells line up with the top row
			// including its More column.
			slideGrid.setNumColumns(buttonCount + 1);
			dimView = findViewById(R.id.dim);
			dimView.setVisibility(View.INVISIBLE);
			slideImage = (ImageView) findViewById(R.id.slideImage);
			gridAdapter = new SlideGridAdapter(this);
			slideGrid.setAdapter(gridAdapter);
			slideGrid.setOnItemClickListener(this);
			threeViewSpan = (ThreeViewSpan) findViewById(R.id.three_view_span);
			// Each of the three pages gets the record context menu on its list and a link back to
			// this activity.
			for (int i = 0; i < 3; i++) {
				ActivitiesView av = (ActivitiesView) threeViewSpan.getChildAt(i);
				registerForContextMenu(av.listView);
				av.setActivity(this);
			}
			// From here on, page changes arrive in onSpanChanged and page loads in bindEntry.
			threeViewSpan.setListener(this);
		}
	}

	@Override
	public void onClick(View view) {
		// Finds which top-row button was pressed; the loop breaks after the first match, whether
		// or not anything launches.
		for (int i = 0; i < buttonCount; i++) {
			// No entries are loaded while there is no child (setup done without one).
			if (view != buttons[i] || i >= entries.size()) {
				continue;
			}
			ButtonEntry entry = (ButtonEntry) entries.get(i);
			// Types 0, 11, 12 and 13 launch only while the trial has not expired; other types
			// launch regardless, and a blocked press does nothing.
			if ((entry.type != 0 && entry.type != 12 && entry.type != 11 && entry.type != 13) || !isTrialExpired()) {
				Intent intent = entry.intent;
				// Type 3 shows the trial sync notice (dialog 5) instead of starting anything.
				if (entry.type == 3) {
					showDialog(5);
				} else if (intent == null) {
					// A missing intent is reported with the button index and the entry's type
					// data, and the user sees an error toast instead of a launch.
					HashMap<String, String> logData = new HashMap<String, String>();
					logData.put("androidId", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
					logData.put("email", privatePrefs.getString("email", ""));
					logData.put("button", Integer.toString(i));
					logData.put("typeUuidLeast", Long.toString(entry.typeUuidLeast));
					logData.put("typeUuidMost", Long.toString(entry.typeUuidMost));
					logData.put("type", Integer.toString(entry.type));
					ErrorLogger.log("null intent onClick()", logData);
					Toast.makeText(this, "Error launching. Please contact support@tracker-app.example", Toast.LENGTH_LONG).show();
				} else {
					startActivityForResult(intent, 0);
				}
			}
			break;
		}
	}

	@Override
	public boolean onLongClick(View view) {
		for (int i = 0; i < buttonCount; i++) {
			if (view != buttons[i]) {
				continue;
			}
			// Stored one-based and readable through getButtonPressed by whoever handles the switch
			// dialog.
			buttonPressed = i + 1;
			// Returning true consumes the long press, so no click follows it.
			showDialog(4);
			return true;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView adapterView, View view, int index, long id) {
		// Grid items follow the same trial rule and sync dialog as the top row.
		ButtonEntry entry = (ButtonEntry) adapterView.getItemAtPosition(index);
		if ((entry.type != 0 && entry.type != 12 && entry.type != 11 && entry.type != 13) || !isTrialExpired()) {
			Intent intent = entry.intent;
			if (entry.type == 3) {
				showDialog(5);
			} else {
				startActivityForResult(intent, 0);
			}
		}
	}

	@Override
	public final void onDisabledTouch() {
		// Touches on the disabled area behind the open grid close the grid, as Back does.
		hideSlideMenu();
	}

	private void hideSlideMenu() {
		// The grid and dim view are hidden only when these animations end, in onAnimationEnd; the
		// slider and span are re-enabled at once.
		slideGrid.startAnimation(slideUpAnim);
		dimView.startAnimation(alphaOutAnim);
		childSlider.setFocusable(true);
		threeViewSpan.setFocusable(true);
		childSlider.setEnabled(true);
		threeViewSpan.setEnabled(true);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		
		switch (id) {
			case 3:
				// Dialog 3 picks a date, starting at the shown day.
				dialog = new DatePickerDialog(this, new DatePickerListener(this), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				break;
			case 4:
				// Dialog 4 lists the choices for replacing a button, using the adapter for the
				// current child.
				if (switchAdapter == null) {
					switchAdapter = new SwitchAdapter(db, this, childUuidLeast, childUuidMost);
				} else {
					switchAdapter.setChild(childUuidLeast, childUuidMost);
					switchAdapter.notifyDataSetChanged();
				}
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.switch_button)
					.setNegativeButton(R.string.cancel, new EmptyDialogListener())
					.setAdapter(switchAdapter, new SwitchItemListener(this))
					.create();
				break;
			case 5:
				// Dialog 5 is the notice that sync is unavailable in the trial.
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.sync_not_enabled_trial_title)
					.setMessage(R.string.sync_not_enabled_trial_desc)
					.setNegativeButton(R.string.dismiss, new EmptyDialogListener())
					.create();
				break;
			default:
				return super.onCreateDialog(id);
		}
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Managed dialogs are created once per id and reused, so the date and the child's list are
		// refreshed here on every showing.
		super.onPrepareDialog(id, dialog);
		
		switch (id) {
			case 3:
				((DatePickerDialog) dialog).updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				break;
			case 4:
				if (switchAdapter == null) {
					switchAdapter = new SwitchAdapter(db, this, childUuidLeast, childUuidMost);
				} else {
					switchAdapter.setChild(childUuidLeast, childUuidMost);
					switchAdapter.notifyDataSetChanged();
				}
				((AlertDialog) dialog).getListView().setAdapter(switchAdapter);
				break;
		}
	}

	private void refreshAllButtons() {
		// Each index below buttonCount has to exist in entries, since loadButton reads it
		// directly.
		for (int i = 0; i < buttonCount; i++) {
			loadButton(i);
		}
	}

	private void loadButton(int index) {
		ButtonEntry entry = (ButtonEntry) entries.get(index);
		// Only type-0 entries get a record; bindButton turns types 1, 2, 10, 13 and 14 into 0
		// first, so it must run before this for those buttons to get one.
		if (entry.type != 0) {
			lastRecords[index] = null;
		} else if ((entry.typeUuidLeast != 2147483644L) || (entry.typeUuidMost != 2147483640L)) {
            if (((entry.typeUuidLeast != 2147483612L) || (entry.typeUuidMost != 2147483612L))) {
                if (((entry.typeUuidLeast != 2147483611L) || (entry.typeUuidMost != 2147483611L))) {
                    // Entries other than nursing, pump and growth take their latest plain record
                    // for their own type pair.
                    lastRecords[index] = db.getLastRecord(childUuidLeast, childUuidMost, entry.typeUuidLeast, entry.typeUuidMost, false, "");
                } else {
                    // The growth button reads its latest record under the fixed pair 2147483610,
                    // the same pair refreshLabelDefault checks to show a relative date.
                    lastRecords[index] = db.getLastRecord(childUuidLeast, childUuidMost, 2147483610L, 2147483610L, false, "");
                }
            } else{
                // Pump, like nursing below, reads the latest timer record, which carries the pause
                // and paired-side fields refreshLabel uses.
                lastRecords[index] = db.getLastTimerRecord(childUuidLeast, childUuidMost, entry.typeUuidLeast, entry.typeUuidMost);
            }
        } else {
			lastRecords[index] = db.getLastTimerRecord(childUuidLeast, childUuidMost, entry.typeUuidLeast, entry.typeUuidMost);
		}
	}

	@Override
	public final void onTimeTick(long now) {
        try {
            // Ticks that arrive while the screen is closing are ignored.
            if (isFinishing()) {
                return;
            }
            // Created on the first tick, once buttonCount is known; slideUpAnims[i] starts i × 50
            // ms late, so for example label 3 starts flipping 150 ms after label 0 and the labels
            // change left to right.
            if (slideUpAnims == null) {
                slideUpAnims = new Animation[buttonCount];
                slideDownAnims = new Animation[buttonCount];
                for (int i = 0; i < buttonCount; i++) {
                    slideUpAnims[i] = AnimationUtils.loadAnimation(this, R.anim.slide_up);
                    slideUpAnims[i].setAnimationListener(this);
                    slideUpAnims[i].setStartOffset(i * 50);
                    slideDownAnims[i] = AnimationUtils.loadAnimation(this, R.anim.slide_down);
                }
            }
            // Also bounded by entries.size(), so a child with fewer entries than buttons never
            // reads past the list.
            for (int i = 0; i < buttonCount && i < entries.size(); i++) {
                ButtonEntry entry = (ButtonEntry) entries.get(i);
                if (entry.type == 0) {
                    // Nursing and pump go through refreshLabel; a true result means the stored
                    // text or background changed and the label must be animated.
                    if ((entry.typeUuidLeast == 2147483644L) && (entry.typeUuidMost == 2147483640L)) {
                        boolean runAnim = refreshLabel(i, now, false);
                        if (runAnim) {
                            labels[i].startAnimation(slideUpAnims[i]);
                        }
                    } else if ((entry.typeUuidLeast == 2147483612L) && (entry.typeUuidMost == 2147483612L)) {
                        boolean runAnim = refreshLabel(i, now, true);
                        if (runAnim) {
                            labels[i].startAnimation(slideUpAnims[i]);
                        }
                    } else if ((entry.typeUuidLeast == 2147483645L) && (entry.typeUuidMost == 2147483641L)) {
                        long timeSince;
                        String labelText;
                        int background;
                        EventRecord record = lastRecords[i];
                        if (record != null) {
                            // An endTime of 0 marks a running feed: orange background and time
                            // since its start, for example 600000 ms shown for a feed started ten
                            // minutes ago.
                            if (record.endTime == 0L) {
                                timeSince = now - record.startTime;
                                labelText = CalendarUtil.formatElapsed(getResources(), timeSince, true);
                                background = R.drawable.orange_proxy;
                            } else {
                                if (bottleAtZero) {
                                    timeSince = now - record.startTime;
                                } else {
                                    timeSince = now - record.endTime;
                                }
                                // Past CalendarUtil.elapsedLimit the label stops counting and
                                // keeps its previous text.
                                if (timeSince < CalendarUtil.elapsedLimit) {
                                    labelText = CalendarUtil.formatElapsed(getResources(), timeSince, true);
                                    background = R.drawable.gray_proxy;
                                } else {
                                    labelText = labelTexts[i];
                                    background = R.drawable.gray_proxy;
                                }
                            }
                        } else {
                            labelText = labelTexts[i];
                            background = R.drawable.gray_proxy;
                        }
                        boolean labelChanged;
                        // No text was computed and none is stored, as right after bindButton, so
                        // the entry's own label is shown and always counts as a change.
                        if (labelText == null) {
                            labelBackgrounds[i] = background;
                            labelTexts[i] = ((ButtonEntry) entries.get(i)).label;
                            labelChanged = true;
                        } else if (labelBackgrounds[i] != background || !labelText.equals(labelTexts[i])) {
                            labelBackgrounds[i] = background;
                            labelTexts[i] = labelText;
                            labelChanged = true;
                        } else {
                            labelChanged = false;
                        }
                        // The label is not written here; the animation's end in onAnimationEnd
                        // writes labelTexts[i] and labelBackgrounds[i].
                        if (labelChanged) {
                            labels[i].startAnimation(slideUpAnims[i]);
                        }
                    } else if (entry.isTimer) {
                        long timeSince;
                        String labelText;
                        int background;
                        EventRecord record = lastRecords[i];
                        if (record != null) {
                            if (record.endTime == 0L) {
                                timeSince = now - record.startTime;
                                labelText = CalendarUtil.formatElapsed(getResources(), timeSince, true);
                                background = R.drawable.orange_proxy;
                            } else {
                                timeSince = now - record.endTime;
                                if (timeSince < CalendarUtil.elapsedLimit) {
                                    labelText = CalendarUtil.formatElapsed(getResources(), timeSince, true);
                                    background = R.drawable.gray_proxy;
                                } else {
                                    labelText = labelTexts[i];
                                    background = R.drawable.gray_proxy;
                                }
                            }
                        } else {
                            labelText = labelTexts[i];
                            background = R.drawable.gray_proxy;
                        }
                        boolean labelChanged;
                        if (labelText == null) {
                            labelBackgrounds[i] = background;
                            labelTexts[i] = ((ButtonEntry) entries.get(i)).label;
                            labelChanged = true;
                        } else if (labelBackgrounds[i] != background || !labelText.equals(labelTexts[i])) {
                            labelBackgrounds[i] = background;
                            labelTexts[i] = labelText;
                            labelChanged = true;
                        } else {
                            labelChanged = false;
                        }
                        if (labelChanged) {
                            labels[i].startAnimation(slideUpAnims[i]);
                        }
                    } else {
                        boolean runAnim = refreshLabelDefault(i, now);
                        if (runAnim) {
                            labels[i].startAnimation(slideUpAnims[i]);
                        }
                    }
                } else {
                    boolean runAnim = refreshLabelDefault(i, now);
                    if (runAnim) {
                        labels[i].startAnimation(slideUpAnims[i]);
                    }
                }
            }
        } catch (Exception ex) {
            // An exception on any tick is reported instead of propagating out of onTimeTick.
            CrashReporter.report(ex);
        }
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// All the animations whose listener is this activity end here; handled keeps a per-label
		// animation from also matching the grid and dim checks below.
		boolean handled = false;
		if (slideUpAnims != null) {
			for (int i = 0; i < buttonCount; i++) {
				if (animation == slideUpAnims[i]) {
					// The text swap happens while the label is out of sight at the end of its
					// slide-up, before it slides back down.
					labels[i].setText(labelTexts[i]);
					labels[i].setBackgroundResource(labelBackgrounds[i]);
					labels[i].startAnimation(slideDownAnims[i]);
					handled = true;
					break;
				}
			}
		}
		if (!handled && animation == slideUpAnim) {
			slideGrid.setVisibility(View.INVISIBLE);
			slideImage.setImageResource(R.drawable.more_arrow);
		} else if (!handled && animation == slideDownAnim) {
			slideImage.setImageResource(R.drawable.more_arrow_up);
		} else if (!handled && animation == alphaOutAnim) {
			dimView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	private boolean refreshLabel(int index, long time, boolean isPumping) {
		String text;
		int backgroundRes;

		// Pumping and nursing each have their own start-or-end preference.
		boolean atZero = isPumping ? pumpingAtZero : nursingAtZero;
		EventRecord record = lastRecords[index];

		if (record != null) {
			if (record.endTime == 0L) {
				backgroundRes = R.drawable.orange_proxy;
				// When the paired side has a start (not -1) earlier than this one, timing starts
				// from it, so the label covers the whole feed rather than the current side.
				EventRecord rec = (record.pairedRecord == null || record.pairedRecord.startTime == -1 || record.pairedRecord.startTime >= record.startTime) ? record : record.pairedRecord;
				// Time spent paused is subtracted. Example: started 30 min ago with 5 min of
				// earlier pauses gives 25 min, and a pause still running for 2 min brings it to
				// 23.
				long timeSince = time - rec.startTime - rec.pausedDuration;
				if (rec.pauseStart != -1) {
					// An ongoing pause is measured against the system clock, not the tick's time.
					timeSince -= System.currentTimeMillis() - rec.pauseStart;
				}
				text = CalendarUtil.formatElapsed(getResources(), timeSince, true);
			} else {
				// endTime is set
				long timeSince;

				// Counting from the start also uses the earlier of the two sides; counting from
				// the end uses only this record's end.
				if (atZero) {
					EventRecord firstRec = (record.pairedRecord == null || record.pairedRecord.startTime == -1 || record.pairedRecord.startTime >= record.startTime) ? record : record.pairedRecord;
					timeSince = time - firstRec.startTime;
				} else {
					timeSince = time - record.endTime;
				}
				if (timeSince < CalendarUtil.elapsedLimit) {
					text = CalendarUtil.formatElapsed(getResources(), timeSince, true);
					backgroundRes = R.drawable.gray_proxy;
				} else {
					// otherwise keep last value
					text = labelTexts[index];
					backgroundRes = R.drawable.gray_proxy;
				}
			}
		} else {
			// keep last value
			text = labelTexts[index];
			backgroundRes = R.drawable.gray_proxy;
		}
		boolean changed;
		// As in the bottle branch, null falls back to the entry's label, and otherwise any change
		// of text or background is stored and reported.
		if (text == null) {
			labelBackgrounds[index] = backgroundRes;
			labelTexts[index] = ((ButtonEntry) entries.get(index)).label;
			changed = true;
		} else if (labelBackgrounds[index] != backgroundRes || !text.equals(labelTexts[index])) {
			labelBackgrounds[index] = backgroundRes;
			labelTexts[index] = text;
			changed = true;
		} else {
			changed = false;
		}
		return changed;
	}

	private boolean refreshLabelDefault(int index, long time) {
		String labelText;
		EventRecord record = lastRecords[index];
		if (record != null) {
			// Measured from the record's start; past CalendarUtil.elapsedLimit the previous text
			// stays.
			long timeSince = time - record.startTime;
			if (timeSince < CalendarUtil.elapsedLimit) {
				// Records under the growth pair show a relative date from formatRelative instead
				// of an elapsed time.
				if ((record.typeUuidLeast == 2147483610L) && (record.typeUuidMost == 2147483610L)) {
					labelText = CalendarUtil.formatRelative(getResources(), time, record.startTime);
				} else {
					labelText = CalendarUtil.formatElapsed(getResources(), timeSince, true);
				}
			} else {
				labelText = labelTexts[index];
			}
		} else {
			labelText = labelTexts[index];
		}
		// Only the text is compared here, since this path leaves the label background as
		// bindButton set it.
		if (labelText == null) {
			labelTexts[index] = ((ButtonEntry) entries.get(index)).label;
			return true;
		}
		if (!labelText.equals(labelTexts[index])) {
			labelTexts[index] = labelText;
			return true;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 21 is handed on to this screen's caller with the same data, and this screen
		// closes.
		if (resultCode == 21) {
			setResult(21, data);
			finish();
		} else {
			// Any other result may carry a child to switch to.
			updateChildFromIntent(data);
		}
	}
	
	@Override
	protected final void updateSpan() {
		// The three preferences are reread on every call, so a change made in settings applies on
		// return; "0" means counting from the start.
		nursingAtZero = defaultPrefs.getString("nursingTime", "0").equals("0");
		pumpingAtZero = defaultPrefs.getString("pumpingTime", "0").equals("0");
		bottleAtZero = defaultPrefs.getString("bottleTime", "0").equals("0");
		// The base class reload runs only when onStop flagged it and the database is open; only
		// then is the flag cleared and the timer started.
		if (needsReload) {
			if (db.isOpen()) {
				super.updateSpan();
				needsReload = false;
				updateTimer.setListener(this);
				updateTimer.start();
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The grid and dim view are hidden without animation, the slider and span are re-enabled
		// (views that exist only when the database opened), and an open delete dialog is closed.
		updateTimer.stop();
		if (slideGrid != null) {
			slideGrid.setVisibility(View.INVISIBLE);
			dimView.setVisibility(View.INVISIBLE);
			childSlider.setFocusable(true);
			threeViewSpan.setFocusable(true);
			childSlider.setEnabled(true);
			threeViewSpan.setEnabled(true);
			slideImage.setImageResource(R.drawable.more_arrow);
		}
		if (deleteDialog != null) {
			deleteDialog.dismiss();
		}
	}
	
	@Override
	public final void bindEntry(View activitiesView, int day) {
		ActivitiesView view = (ActivitiesView) activitiesView;
		view.setActivity(this);
		ActivityDatabase database = db;
		long childLeast = this.childUuidLeast;
		long childMost = this.childUuidMost;
		// The page's date is midnight today plus the page's day offset, for example -1 for
		// yesterday.
		long dayStart = CalendarUtil.startOfDay(System.currentTimeMillis());
		view.calendar.setTimeInMillis(dayStart);
		view.calendar.add(Calendar.DATE, day);
		long timeInMillis = view.calendar.getTimeInMillis();
		view.dateButton.setText(MyActivity.dateFormatOf(view.getContext()).format(Long.valueOf(timeInMillis)));
		LoaderTask task = view.loaderTask;
		// hand the new day to the loader thread and wake it
		synchronized (task.lock) {
			// Set under the lock, so a load of the day before that ends meanwhile can't clear it.
			view.loading = true;
			// The loader's database, day offset and child are replaced together under the lock,
			// and notifyAll wakes the loader thread waiting on it.
			task.database = database;
			task.dayOffset = day;
			task.childUuidLeast = childLeast;
			task.childUuidMost = childMost;
			task.timestamp = 0L;
			task.lock.notifyAll();
		}
		// The page's refresher runs after MyActivity.delayMs on the page's own handler.
		view.handler.postDelayed(view.refresher, MyActivity.delayMs);
	}
	
	@Override
	protected final void onChildChanged() {
        try {
            Resources resources = getResources();
            // With no stored buttons for this child, the default set is created and read again.
            entries = db.getButtonEntries(childUuidLeast, childUuidMost, resources, buttonSize);
            if (entries.isEmpty()) {
                ActivityDatabase.createDefaultButtons(db.getDatabase(), childUuidLeast, childUuidMost, System.currentTimeMillis());
                entries = db.getButtonEntries(childUuidLeast, childUuidMost, resources, buttonSize);
            }
            // Duplicates are removed and built-in items appended before any button is bound, since
            // bindButton and the grid read the final list.
            populateEntries(resources);
            for (int i = 0; i < entries.size() && i < buttonCount; i++) {
                bindButton(i);
            }
            // The grid gets the whole list together with the top-row count.
            gridAdapter.setEntries(entries, buttonCount);
            refreshAllButtons();
        } catch (Exception ex) {
            CrashReporter.report(ex);
        }
		threeViewSpan.setSpan(activitySpan);
		// The child is saved so that onCreate can reopen it when no child comes with the intent.
		Editor edit = privatePrefs.edit();
		edit.putLong("childUuidLeast", childUuidLeast);
		edit.putLong("childUuidMost", childUuidMost);
		edit.commit();
	}
	
	private void bindButton(int index) {
		ButtonEntry buttonEntry = (ButtonEntry) entries.get(index);
		// Clearing the stored text and background makes the next tick show the label afresh and
		// animate it.
		labelBackgrounds[index] = 0;
		labelTexts[index] = null;
		if (buttonEntry.icon == null) {
			// Without an icon the button shows the entry's label as text, and setImageDrawable
			// below gets null.
			buttons[index].setText(buttonEntry.label);
		}
		// Non-timer labels turn gray at once; timer labels get their color on the next tick.
		if (!buttonEntry.isTimer) {
			labelBackgrounds[index] = R.drawable.gray_proxy;
			labels[index].setBackgroundResource(labelBackgrounds[index]);
		}
		if (buttonEntry.type != 0) {
			// Types 10 and 1 open a new entry of the entry's own type for the current child, in
			// the timer screen when isTimer is set and the entry screen otherwise.
			if ((buttonEntry.type == 10) || (buttonEntry.type == 1)) {
				buttonEntry.intent = new Intent(this, buttonEntry.isTimer ? OtherTimerActivity.class : OtherEntryActivity.class);
				buttonEntry.intent.putExtra("new", true);
				buttonEntry.intent.putExtra("typeUuidLeast", buttonEntry.typeUuidLeast);
				buttonEntry.intent.putExtra("typeUuidMost", buttonEntry.typeUuidMost);
				buttonEntry.intent.putExtra("childUuidLeast", childUuidLeast);
				buttonEntry.intent.putExtra("childUuidMost", childUuidMost);
				if (buttonEntry.type == 10) {
					buttons[index].setPadding(10, 10, 10, 10);
					if (buttonEntry.icon != null) {
						buttonEntry.icon = new RoundedDrawable(buttonEntry.icon);
					}
				} else {
					buttons[index].setPadding(0, 0, 0, 0);
				}
				// The type is rewritten to 0 so the click gating and timer labels treat the entry
				// like a built-in; a later bind of the same entry therefore takes the final else
				// branch and keeps the intent built here.
				buttonEntry.type = 0;
			} else if (buttonEntry.type == 2) {
				buttonEntry.intent = new Intent(this, MedEntryActivity.class);
				buttonEntry.intent.putExtra("new", true);
				buttonEntry.intent.putExtra("typeUuidLeast", buttonEntry.typeUuidLeast);
				buttonEntry.intent.putExtra("typeUuidMost", buttonEntry.typeUuidMost);
				buttonEntry.intent.putExtra("childUuidLeast", childUuidLeast);
				buttonEntry.intent.putExtra("childUuidMost", childUuidMost);
				// Every med icon is rounded except those of the four listed type pairs.
				if ((buttonEntry.icon != null) 
					&& ((buttonEntry.typeUuidLeast != 2147483632L) || (buttonEntry.typeUuidMost != 2147483631L))
					&& ((buttonEntry.typeUuidLeast != 2147483634L) || (buttonEntry.typeUuidMost != 2147483633L))
					&& ((buttonEntry.typeUuidLeast != 2147483636L) || (buttonEntry.typeUuidMost != 2147483635L))
					&& ((buttonEntry.typeUuidLeast != 2147483638L) || (buttonEntry.typeUuidMost != 2147483637L))
					)
				{
					buttonEntry.icon = new RoundedDrawable(buttonEntry.icon);
				}
				buttonEntry.type = 0;
				buttons[index].setPadding(10, 10, 10, 10);
			} else {
				// Types 13 and 14 are only turned into 0; their intent comes from populateEntries.
				if ((buttonEntry.type == 13) || (buttonEntry.type == 14)) {
					buttonEntry.type = 0;
				}
				buttons[index].setPadding(0, 0, 0, 0);
			}
		} else {
			buttons[index].setPadding(0, 0, 0, 0);
		}
		buttons[index].setImageDrawable(buttonEntry.icon);
	}
	
	public final void populateEntries(Resources resources) {
		int preClean = entries.size();
		int currentSize = preClean;
		// Removes later entries with the same type pair as an earlier one, keeping the first.
		// Example: pairs A, B, A, C become A, B, C; j steps back so the element shifted into slot
		// j is also checked.
		for (int i = 0; i < currentSize - 1; i++) {
			ButtonEntry outer = (ButtonEntry) entries.get(i);
			for (int j = i + 1; j < currentSize; j++) {
				ButtonEntry inner = (ButtonEntry) entries.get(j);
				if ((outer.typeUuidLeast == inner.typeUuidLeast) && (outer.typeUuidMost == inner.typeUuidMost)) {
					entries.remove(j);
					j--;
					currentSize--;
				}
			}
		}
		int postClean = entries.size();
		boolean removedDuplicates = postClean < preClean;
		// Stored buttons beyond the top row are dropped before the built-in items are appended
		// after them.
		while (entries.size() > buttonCount) {
			entries.remove(buttonCount);
		}
		if (supportIntent == null) {
			supportIntent = new Intent(this, SupportActivity.class);
		}
		// Growth opens its entry screen, which needs "new" (its type is not 0, so the loop below adds none).
		if (topIntents == null) {
			topIntents = new Intent[] { new Intent(this, BottleTimerActivity.class), new Intent(this, NurseTimerActivity.class), new Intent(this, NapTimerActivity.class), new Intent(this, Diaper.class), new Intent(this, MedListActivity.class), new Intent(this, OtherEntryActivity.class), new Intent(this, OtherListActivity.class), new Intent(this, ChartActivity.class), new Intent(this, StatsActivity.class), new Intent(this, ReminderListActivity.class), new Intent(this, ShareActivity.class), new Intent(this, ManageChildrenActivity.class), supportIntent, null, new Intent(this, JournalActivity.class), new Intent(this, PumpTimerActivity.class), new Intent(this, GrowthEntryActivity.class).putExtra("new", true) };
		}
		for (int i = 0; i < topLabelIds.length; i++) {
			// With isMom set, only the rows whose forMom value is true are offered.
			if (!isMom || forMom[i]) {
				if (topIntents[i] != null) {
					// Index 5, the bath row, gets the new flag plus its type pair from the tables.
					if (i == 5) {
						topIntents[i].putExtra("new", true);
						topIntents[i].putExtra("typeUuidLeast", 0L);
						topIntents[i].putExtra("typeUuidMost", 0L);
					}
					// Type-0 rows whose newEntryFlags value is false, for example diaper, open as
					// a new entry.
					if (!newEntryFlags[i] && topTypes[i] == 0) {
						topIntents[i].putExtra("new", true);
					}
					// The shared intents are updated with the current child on every call, since
					// putExtra replaces an existing key.
					topIntents[i].putExtra("childUuidLeast", childUuidLeast);
					topIntents[i].putExtra("childUuidMost", childUuidMost);
				}
				String topStr = AppSetup.localizeLabel(resources, resources.getText(topLabelIds[i]).toString());
				boolean add = true;
				int topSize = entries.size();
				for (int j = 0; j < topSize; j++) {
					ButtonEntry existing = (ButtonEntry) entries.get(j);
					// A built-in whose label matches a stored button is not added; that button
					// only receives the built-in's intent when it has none.
					if (existing.label.equals(topStr)) {
						add = false;
						if (existing.intent == null) {
							existing.intent = topIntents[i];
						}
					}
				}
				if (add) {
					ButtonEntry entry = new ButtonEntry();
					entry.label = topStr;
					Bitmap decodedBitmap = BitmapFactory.decodeResource(resources, topIconIds[i]);
					// Scales the icon to a buttonSize square and recycles the decoded source,
					// which is no longer referenced unless it already had that size and is
					// itself returned.
					Bitmap sizedBitmap = Bitmap.createScaledBitmap(decodedBitmap, buttonSize, buttonSize, true);
					if (sizedBitmap != decodedBitmap)
						decodedBitmap.recycle();
					BitmapDrawable drawable = new BitmapDrawable(sizedBitmap);
					FileUtils.setDensity(drawable, resources.getDisplayMetrics());
					entry.icon = drawable;
					entry.intent = topIntents[i];
					entry.type = topTypes[i];
					entry.childUuidLeast = childUuidLeast;
					entry.childUuidMost = childUuidMost;
					entry.typeUuidLeast = typeUuidLeasts[i];
					entry.typeUuidMost = typeUuidMosts[i];
					// Built-ins never take the isTimer branch of onTimeTick; bottle, nursing and
					// pump are matched there by their type pairs instead.
					entry.isTimer = false;
					entries.add(entry);
				}
			}
		}
		// After duplicates were removed, the remaining entries get positions 1, 2, 3 and so on,
		// for as many slots as there were entries before the cleanup.
		if (removedDuplicates) {
			for (int i = 0; (i < preClean) && (i < entries.size()); i++) {
				ButtonEntry buttonEntry = (ButtonEntry) entries.get(i);
				db.setButtonPosition(childUuidLeast, childUuidMost, buttonEntry.typeUuidLeast, buttonEntry.typeUuidMost, i + 1);
			}
		}
	}

	@Override
	public final void onSpanChanged(View view, int span) {
		// The shown page becomes the target of the context menu actions and of applyRecordUpdate.
		activitySpan = span;
		activitiesView = view;
		long viewTime = CalendarUtil.startOfDay(System.currentTimeMillis());
        // Example: span -2 gives midnight two days ago, which the date picker then starts from.
        calendar.setTimeInMillis(viewTime);
        calendar.add(Calendar.DATE, span);
	}

	@Override
	protected void onStop() {
		super.onStop();
		updateTimer.stop();
		// The flag makes the next updateSpan reload the lists and restart the timer.
		needsReload = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		updateTimer.stop();
		// The span exists only when the database was open during onCreate.
		if (threeViewSpan != null) {
			for (int i = 0; i < threeViewSpan.getChildCount(); i++) {
				ActivitiesView activitiesView = (ActivitiesView) threeViewSpan.getChildAt(i);
				if (activitiesView.loaderTask != null) {
					// Each page's loader is told to stop, its thread is interrupted so it leaves
					// any wait, and the page drops its host.
					activitiesView.loaderTask.running = false;
				}
				if (activitiesView.loaderThread != null) {
					activitiesView.loaderThread.interrupt();
				}
				activitiesView.host = null;
			}
		}
	}

    /**
     * Builds the overflow options menu.
     */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1, 2, 3, 4 and 6 are the ones onOptionsItemSelected acts on.
		menu.add(0, 1, 0, R.string.buy_menu_text).setIcon(R.drawable.menu_download);
		menu.add(0, 2, 0, R.string.top_help).setIcon(android.R.drawable.ic_menu_help);
		menu.add(0, 3, 0, R.string.feedback).setIcon(android.R.drawable.ic_menu_send);
		menu.add(0, 4, 0, R.string.settings).setIcon(android.R.drawable.ic_menu_preferences);
		menu.add(0, 6, 0, R.string.search).setIcon(android.R.drawable.ic_menu_search);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuitem) {
		if (menuitem.getItemId() == 2) {
			Intent supportIntent = new Intent(this, SupportActivity.class);
			startActivity(supportIntent);
		} else if (menuitem.getItemId() == 3) {
			Resources resources = getResources();
			Intent intent = new Intent("android.intent.action.SEND");
			intent.setType("plain/text");
			intent.putExtra("android.intent.extra.SUBJECT", resources.getString(R.string.app_name) + " " + resources.getString(R.string.feedback));
			intent.putExtra("android.intent.extra.EMAIL", new String[] { "feedback@tracker-app.example" });
			startActivity(Intent.createChooser(intent, resources.getString(R.string.send_feedback)));
		} else if (menuitem.getItemId() == 1) {
			Intent marketIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=YOUR_APP_ID"));
			startActivity(marketIntent);
			// Opening the store page also closes this screen.
			finish();
		} else if (menuitem.getItemId() == 4) {
			Intent prefsIntent = new Intent(this, EditPreferences.class);
			startActivity(prefsIntent);
		} else if (menuitem.getItemId() == 6) {
			onSearchRequested();
		}
		// Every item, known or not, is reported as handled.
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// The record menu appears only while the trial has not expired, and only for a list; the
		// record comes from the shown page at the pressed position.
		if (!isTrialExpired() && view instanceof ListView) {
			AdapterContextMenuInfo adapterContextMenuInfo = (AdapterContextMenuInfo) menuInfo;
			EventRecord eventRecord = ((ActivitiesView) activitiesView).getActivity(adapterContextMenuInfo.position);
			if (eventRecord != null) {
				switch (eventRecord.type) {
					case 1:
						menu.setHeaderTitle(R.string.top_nap);
						break;
					case 2:
						menu.setHeaderTitle(R.string.top_diaper);
						break;
					case 3:
						menu.setHeaderTitle(R.string.top_bottle);
						break;
					case 4:
						menu.setHeaderTitle(R.string.nursing);
						// Nursing and pump records first take their stored side and amount from
						// the database and are refreshed before the menu is shown.
						EventRecord rec4 = db.getRecord(eventRecord.id);
						eventRecord.storedSide = rec4.storedSide;
						eventRecord.storedAmount = rec4.storedAmount;
						db.refreshRecord(eventRecord);
						break;
					case 5:
					case 6:
						menu.setHeaderTitle(eventRecord.name);
						break;
					case 7:
						menu.setHeaderTitle(R.string.top_journal);
						break;
					case 8:
						menu.setHeaderTitle(R.string.top_pump);
						EventRecord rec8 = db.getRecord(eventRecord.id);
						eventRecord.storedSide = rec8.storedSide;
						eventRecord.storedAmount = rec8.storedAmount;
						db.refreshRecord(eventRecord);
						break;
					case 9:
						menu.setHeaderTitle(R.string.height_label);
						break;
					case 10:
						menu.setHeaderTitle(R.string.weight_label);
						break;
					case 11:
						menu.setHeaderTitle(R.string.head_label);
						break;
				}
				// Edit and delete apply to diapers, type 6 and finished records, but for nursing
				// and pump only when no active session exists; anything else, such as a nap with
				// endTime 0, gets view and cancel timer.
				if ((eventRecord.type == 2 || eventRecord.type == 6 || eventRecord.endTime != 0) && ((eventRecord.type != 4 && eventRecord.type != 8) || eventRecord.session == null || !eventRecord.session.active)) {
					menu.add(0, 1, 0, R.string.edit);
					menu.add(0, 2, 0, R.string.delete);
				} else {
					menu.add(0, 1, 0, R.string.view_timer);
					menu.add(0, 5, 0, R.string.cancel_timer);
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;
		if (item.getItemId() == 1) {
			AdapterContextMenuInfo adapterContextMenuInfo = (AdapterContextMenuInfo) item.getMenuInfo();
			((ActivitiesView) activitiesView).onItemClick(null, activitiesView, adapterContextMenuInfo.position, adapterContextMenuInfo.position);
			handled = true;
		} else if (item.getItemId() == 2) {
			AdapterContextMenuInfo adapterContextMenuInfo = (AdapterContextMenuInfo) item.getMenuInfo();
			EventRecord eventRecord = ((ActivitiesView) activitiesView).getActivity(adapterContextMenuInfo.position);
			if (eventRecord == null) {
				handled = true;
			} else {
				String itemText = "";
				Resources resources = getResources();
				switch (eventRecord.type) {
					case 1:
						itemText = resources.getString(R.string.top_nap);
						break;
					case 2:
						itemText = resources.getString(R.string.top_diaper);
						break;
					case 3:
						itemText = resources.getString(R.string.top_bottle);
						break;
					case 4:
						itemText = resources.getString(R.string.nursing);
						break;
					case 5:
						itemText = eventRecord.name;
						break;
					case 6:
						itemText = eventRecord.name;
						break;
					case 7:
						itemText = resources.getString(R.string.top_journal);
						break;
					case 8:
						itemText = resources.getString(R.string.top_pump);
						break;
					case 9:
						itemText = resources.getString(R.string.height_label);
						break;
					case 10:
						itemText = resources.getString(R.string.weight_label);
						break;
					case 11:
						itemText = resources.getString(R.string.head_label);
						break;
				}
				deleteDialog = new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.delete) + " " + itemText)
					.create();
				// A nursing record whose paired side has a real duration (end differs from start)
				// lets the user delete the whole feeding or just this side; a zero-length other
				// side gets the plain confirmation.
				if (eventRecord.type == 4 && (eventRecord.pairedRecord != null && eventRecord.pairedRecord.endTime != eventRecord.pairedRecord.startTime)) {
					String sideName;
					// Side 1.0 is named left; any other value is named right.
					if (eventRecord.side == 1.0F) {
						sideName = resources.getString(R.string.left);
					} else {
						sideName = resources.getString(R.string.right);
					}
					deleteDialog.setMessage(String.format(resources.getString(R.string.nurse_delete_confirm), sideName, getTimeFormat().format(Long.valueOf(eventRecord.startTime))));
					deleteDialog.setButton(DialogInterface.BUTTON1, resources.getString(R.string.whole_feeding), new WholeFeedingListener(this, eventRecord, adapterContextMenuInfo));
					deleteDialog.setButton(DialogInterface.BUTTON3, resources.getString(R.string.this_side), new ThisSideListener(this, eventRecord, adapterContextMenuInfo));
					deleteDialog.setButton(DialogInterface.BUTTON2, resources.getString(R.string.cancel), new EmptyDialogListener());
				} else {
					// The plain confirmation names the item in lower case and its start time.
					deleteDialog.setMessage(String.format(resources.getString(R.string.delete_confirm), itemText.toLowerCase(), getTimeFormat().format(Long.valueOf(eventRecord.startTime))));
					deleteDialog.setButton(resources.getString(R.string.dismiss), new DeleteEntryListener(this, eventRecord, adapterContextMenuInfo));
					deleteDialog.setButton2(resources.getString(R.string.cancel), new EmptyDialogListener());
				}
				deleteDialog.show();
				handled = true;
				applyNightToDialog(deleteDialog);
			}
		} else if (item.getItemId() == 5) {
			AdapterContextMenuInfo adapterContextMenuInfo = (AdapterContextMenuInfo) item.getMenuInfo();
			EventRecord eventRecord = ((ActivitiesView) activitiesView).getActivity(adapterContextMenuInfo.position);
			if (eventRecord == null) {
				handled = true;
			} else {
				String itemText = "";
				Resources resources = getResources();
				switch (eventRecord.type) {
					case 1:
						// Cancel-timer titles put a space before the item name; types not listed
						// leave the name empty.
						itemText = " " + resources.getString(R.string.top_nap);
						break;
					case 3:
						itemText = " " + resources.getString(R.string.top_bottle);
						break;
					case 4:
						itemText = " " + resources.getString(R.string.nursing);
						break;
					case 5:
						itemText = " " + eventRecord.name;
						break;
					case 6:
						itemText = " " + eventRecord.name;
						break;
					case 8:
						itemText = " " + resources.getString(R.string.top_pump);
						break;
				}
				deleteDialog = new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.cancel) + " " + itemText)
					.create();
				deleteDialog.setMessage(resources.getString(R.string.cancel_timer_confirm, itemText.toLowerCase()));
				deleteDialog.setButton(resources.getString(R.string.dismiss), new CancelTimerListener(this, eventRecord, adapterContextMenuInfo));
				deleteDialog.setButton2(resources.getString(R.string.cancel), new EmptyDialogListener());
				deleteDialog.show();
				handled = true;
				applyNightToDialog(deleteDialog);
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public final ThreeViewSpan getSpanView() {
		return threeViewSpan;
	}

	@Override
	protected void onSaveInstanceState(Bundle icicle) {
		super.onSaveInstanceState(icicle);
		// The shown day and the long-pressed button are restored in onCreate.
		icicle.putInt("activitySpan", activitySpan);
		icicle.putInt("buttonPressed", buttonPressed);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the open grid instead of leaving the screen. Without a database there is no
		// grid.
		if ((keyCode != KeyEvent.KEYCODE_BACK) || (slideGrid == null) || (slideGrid.getVisibility() != View.VISIBLE)) {
			return super.onKeyDown(keyCode, event);
		}
		// The grid closes with its animations, and the key is consumed.
		hideSlideMenu();

		return true;
	}
}
