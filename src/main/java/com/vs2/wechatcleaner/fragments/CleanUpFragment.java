/*
 * Sets up a screen that clears image, voice note and video files at once and schedules their
 * removal, tracking three states in cleanUpType: nothing scheduled (DELETE), a day-interval
 * schedule (NORMAL) or a size-limit schedule (ADVANCED). checkCleanUpMode derives the state from
 * stored preference flags, and loadCleanUpSettings, which branches on that state, then refreshes
 * the widgets from the stored values, so the two run in that order after every schedule change.
 * While a schedule is active, the widget listeners write preferences directly. Edits that would
 * end or switch a schedule go through openDialog: its positive button performs the action and its
 * negative button reloads the stored state. Alarms are set and cancelled through
 * DeleteAlaramManger, and the one-off clear runs in the ClearAll background task.
 */
package com.vs2.wechatcleaner.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.vs2.wechatcleaner.objects.PreferenceData;
import com.vs2.wechatcleaner.objects.WhatsAppFile;
import com.vs2.wechatcleaner.receivers.DeleteAlaramManger;
import com.vs2.wechatcleaner.utilities.ToastMsg;
import com.wechatcleaner.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends the ActionBarSherlock fragment so that setActionbar can reach the support action bar
 * through getSherlockActivity.
 */
public class CleanUpFragment extends SherlockFragment {
	String tag = "DeleteFragment";
	private View mView;
	/**
	 * Values of cleanUpType, read from the stored flags by checkCleanUpMode; DELETE also serves as
	 * the openDialog task code that runs ClearAll.
	 */
	private static final int DELETE = 0;
	private static final int NORMAL = 1;
	private static final int ADVANCED = 2;
	/**
	 * Task codes for openDialog, passed by the openCancel and openChange helpers; the numbers
	 * overlap the cleanUpType values, which live in a separate field.
	 */
	private static final int INACTIVE = 0;
	private static final int CANCEL_NORMAL = 1;
	private static final int CANCEL_ADVANCED = 2;
	private static final int CHANGE_INDIVIDUAL = 3;
	private static final int CHANGE_COMBINED = 4;
	private static final int CHANGE_ADVANCED = 5;
	private static final int CHANGE_NORMAL = 6;
	private ActionBar mActionbar;
	/**
	 * Stays DELETE until checkCleanUpMode, at the end of initGlobal, reads the stored flags; every
	 * listener gates its preference writes on this value.
	 */
	private int cleanUpType = 0;
	private CheckBox checkImages, checkVoiceNotes, checkVideo, checkIndividual;
	private TextView textInterval, textInstructMode, textImage, textImageValue,
			textVideo, textVideoValue, textVoiceNotes, textVoiceNoteValue,
			textAll, textAllValue;
	private RelativeLayout layoutInterval, layoutAdvanced, layoutImageCheck,
			layoutVoiceCheck, layoutVideoCheck;
	private LinearLayout layoutRegular;
	/**
	 * Interval labels in list positions 0 to 7; setInterval, setIntervalText and the DayInterval
	 * switch in loadCleanUpSettings all rely on this order, so adding or reordering entries needs
	 * all three changed.
	 */
	private List<String> scheduleList;
	private ArrayAdapter<String> scheduleAdapter;
	/**
	 * Day count that scheduleNormalCleanUp stores as DayInterval and hands to the alarm; only
	 * setInterval changes it.
	 */
	private int scheduleDays = 1;
	private SeekBar seekImage, seekAll, seekVideo, seekVoiceNote;
	private RadioGroup radioOptions;
	private RadioButton radioAuto, radioNotification;
	private Button buttonModeSchedule, buttonModeMemory, buttonClear,
			buttonSchedule, buttonScheduleAdvanced;
	/**
	 * Mirrors the stored size mode (true when AllCleanSize is 0) and is set only in the advanced
	 * branch of loadCleanUpSettings. The seek bar listeners compare it with what the user drags,
	 * to tell an edit within the same mode from a mode switch. Toggling checkIndividual leaves it
	 * unchanged, and being static it is shared by every instance.
	 */
	private static boolean individual = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null parent, the inflated root gets no parent layout parameters; mView must be
		// set before initGlobal, which looks up every widget in it.
		mView = inflater.inflate(R.layout.fragment_cleanup, null);
		initGlobal();
		return mView;
	}

	@SuppressWarnings("deprecation")
	private void setActionbar() {
		// Requires the hosting activity to be a Sherlock activity; it runs first in initGlobal, so
		// the bar is restyled each time the view is created.
		mActionbar = getSherlockActivity().getSupportActionBar();
		mActionbar.setIcon(R.drawable.ic_delete);
		mActionbar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.ab_solid_delete));

	}

	/**
	 * Listeners are attached before checkCleanUpMode and loadCleanUpSettings run at the end, so
	 * the setChecked and setProgress calls made while loading already reach them.
	 */
	private void initGlobal() {
		setActionbar();
		checkImages = (CheckBox) mView.findViewById(R.id.check_image);
		checkVoiceNotes = (CheckBox) mView.findViewById(R.id.check_voice_notes);
		checkVideo = (CheckBox) mView.findViewById(R.id.check_video);
		checkIndividual = (CheckBox) mView.findViewById(R.id.check_individual);
		layoutInterval = (RelativeLayout) mView
				.findViewById(R.id.layout_interval);
		textInterval = (TextView) mView.findViewById(R.id.text_selected_interval);
		layoutRegular = (LinearLayout) mView.findViewById(R.id.layout_regular);
		layoutAdvanced = (RelativeLayout) mView
				.findViewById(R.id.layout_advanced);
		textInstructMode = (TextView) mView
				.findViewById(R.id.text_instruct_mode);
		textImage = (TextView) mView.findViewById(R.id.text_image);
		textImageValue = (TextView) mView.findViewById(R.id.text_image_value);
		textVoiceNotes = (TextView) mView.findViewById(R.id.text_voice_notes);
		textVoiceNoteValue = (TextView) mView.findViewById(R.id.text_voice_notes_value);
		textVideo = (TextView) mView.findViewById(R.id.text_video);
		textVideoValue = (TextView) mView.findViewById(R.id.text_video_value);
		textAll = (TextView) mView.findViewById(R.id.text_all);
		textAllValue = (TextView) mView.findViewById(R.id.text_all_value);
		seekImage = (SeekBar) mView.findViewById(R.id.seek_image);
		seekVoiceNote = (SeekBar) mView.findViewById(R.id.seek_voice_notes);
		seekVideo = (SeekBar) mView.findViewById(R.id.seek_video);
		seekAll = (SeekBar) mView.findViewById(R.id.seek_all);
		radioOptions = (RadioGroup) mView.findViewById(R.id.group_options);
		radioAuto = (RadioButton) mView.findViewById(R.id.radio_auto);
		radioNotification = (RadioButton) mView
				.findViewById(R.id.radio_notification);
		buttonModeSchedule = (Button) mView
				.findViewById(R.id.button_mode_schedule);
		buttonModeMemory = (Button) mView.findViewById(R.id.button_mode_memory);
		buttonClear = (Button) mView.findViewById(R.id.button_clear);
		buttonSchedule = (Button) mView.findViewById(R.id.button_schedule);
		buttonScheduleAdvanced = (Button) mView
				.findViewById(R.id.button_schedule_advanced);
		scheduleList = new ArrayList<String>();
		scheduleList.add(getResources().getString(R.string.li_1day));
		scheduleList.add(getResources().getString(R.string.li_2days));
		scheduleList.add(getResources().getString(R.string.li_3days));
		scheduleList.add(getResources().getString(R.string.li_4days));
		scheduleList.add(getResources().getString(R.string.li_5days));
		scheduleList.add(getResources().getString(R.string.li_6days));		
		scheduleList.add(getResources().getString(R.string.li_weekly));
		scheduleList.add(getResources().getString(R.string.li_monthly));
		// Backs the list in openDialogInterval, so a tapped row position is the same index into
		// scheduleList.
		scheduleAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, scheduleList);
		// Only the label is set here. scheduleDays starts at 1, matching this one-day label.
		setIntervalText(0);
		layoutImageCheck = (RelativeLayout) mView
				.findViewById(R.id.layout_image_check);
		layoutVideoCheck = (RelativeLayout) mView
				.findViewById(R.id.layout_video_check);
		layoutVoiceCheck = (RelativeLayout) mView
				.findViewById(R.id.layout_voice_check);
		// Tapping the row around each check box clicks the box, which toggles it and runs its
		// change listener below.
		layoutImageCheck.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkImages.performClick();
			}
		});
		layoutVoiceCheck.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkVoiceNotes.performClick();
			}
		});
		layoutVideoCheck.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkVideo.performClick();
			}
		});
		// While a normal schedule is active, unticking the last ticked type offers to cancel the
		// schedule instead of storing the change. If the user declines, the reload puts the tick
		// back, because ImageEnabled was never written. Any other change is stored at once.
		// Outside NORMAL the ticks are only form input, read by the schedule buttons.
		checkImages.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (cleanUpType == NORMAL && isChecked == false && checkVoiceNotes.isChecked() == false
						&& checkVideo.isChecked() == false) {
					openCancelDialog();
				} else if (cleanUpType == NORMAL) {
					PreferenceData.setBoolPref("ImageEnabled", getActivity(),
							isChecked);
				}
			}
		});
		// Same rule as for images, with the voice note preference key.
		checkVoiceNotes
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (cleanUpType == NORMAL && isChecked == false && checkImages.isChecked() == false
								&& checkVideo.isChecked() == false) {
							openCancelDialog();
						} else if (cleanUpType == NORMAL) {
							PreferenceData.setBoolPref("VoiceNotesEnabled",
									getActivity(), isChecked);
						}
					}
				});
		// Same rule again for video; each listener checks the other two boxes, so the cancel
		// dialog opens only once all three are unticked.
		checkVideo.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (cleanUpType == NORMAL && isChecked == false && checkImages.isChecked() == false
						&& checkVoiceNotes.isChecked() == false) {
					openCancelDialog();
				} else if (cleanUpType == NORMAL) {
					PreferenceData.setBoolPref("VideoEnabled", getActivity(),
							isChecked);
				}
			}
		});
		layoutInterval.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openDialogInterval();
			}
		});
		// The two mode buttons only switch which panel is visible; they do not change cleanUpType
		// or any preference.
		buttonModeSchedule.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setAdvancedMode(false);
			}
		});
		buttonModeMemory.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setAdvancedMode(true);
			}
		});
		// Toggling changes only which size bars are shown and what they display; the stored mode
		// and the individual field change only through the dialogs or a new schedule.
		checkIndividual.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				setIndividual(isChecked);
			}
		});
		// On release, while a size schedule is active in individual mode, bringing all three bars
		// to 0 offers to cancel it. Moving this bar above 0 while the stored mode is combined
		// offers a switch to individual sizes. Otherwise the value is stored as ImageCleanSize.
		// Outside ADVANCED nothing is stored.
		seekImage.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						if (cleanUpType == ADVANCED && individual == true && seekBar.getProgress() == 0
								&& seekVoiceNote.getProgress() == 0 && seekVideo.getProgress() == 0) {
							openCancelAdvancedDialog();
						} else if (cleanUpType == ADVANCED && individual == false && seekBar.getProgress() > 0) {
							openChangeCombinedDialog();
						} else if (cleanUpType == ADVANCED) {
							PreferenceData.setIntPref("ImageCleanSize",
									getActivity(), seekBar.getProgress());
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Also runs for programmatic setProgress calls, so the label follows loads
						// and resets; a progress of 25 shows " : 25 Mb".
						textImageValue.setText(" : " + progress + " Mb");
					}
				});
		// Same decision as for images, storing VoiceNotesCleanSize.
		seekVoiceNote.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						if (cleanUpType == ADVANCED && individual == true && seekBar.getProgress() == 0
								&& seekImage.getProgress() == 0 && seekVideo.getProgress() == 0) {
							openCancelAdvancedDialog();
						} else if (cleanUpType == ADVANCED && individual == false && seekBar.getProgress() > 0) {
							openChangeCombinedDialog();
						} else if (cleanUpType == ADVANCED) {
							PreferenceData.setIntPref("VoiceNotesCleanSize",
									getActivity(), seekBar.getProgress());
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						textVoiceNoteValue.setText(" : " + progress + " Mb");
					}
				});
		// Same decision again, storing VideoCleanSize.
		seekVideo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						if (cleanUpType == ADVANCED && individual == true && seekBar.getProgress() == 0
								&& seekVoiceNote.getProgress() == 0 && seekImage.getProgress() == 0) {
							openCancelAdvancedDialog();
						}  else if (cleanUpType == ADVANCED && individual == false && seekBar.getProgress() > 0) {
							openChangeCombinedDialog();
						} else if (cleanUpType == ADVANCED) {
							PreferenceData.setIntPref("VideoCleanSize",
									getActivity(), seekBar.getProgress());
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						textVideoValue.setText(" : " + progress + " Mb");
					}
				});
		// The combined bar follows the mirrored rule. At 0 in combined mode it offers to cancel
		// the size schedule. Above 0 in individual mode it offers a switch to one combined limit.
		// Otherwise it stores AllCleanSize.
		seekAll.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						if (cleanUpType == ADVANCED && individual == false  && seekBar.getProgress() == 0) {
							openCancelAdvancedDialog();
						} else if (cleanUpType == ADVANCED && individual == true && seekBar.getProgress() > 0) {
							openChangeIndividualDialog();
						} else if (cleanUpType == ADVANCED) {
							PreferenceData.setIntPref("AllCleanSize",
									getActivity(), seekBar.getProgress());
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						textAllValue.setText(" : " + progress + " Mb");
					}
				});
		// The auto-delete choice is stored only while a size schedule is active; setButtons checks
		// radioAuto in the other states, which runs this listener without a write.
		radioOptions
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (cleanUpType == ADVANCED) {
							setAutoDelete(checkedId);
						}
					}
				});
		// Clearing goes through a confirmation and then the ClearAll task; it leaves every
		// schedule setting as it is.
		buttonClear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openDialog(
						DELETE,
						getResources().getString(R.string.title_clear_all),
						getResources().getString(R.string.message_delete),
						getResources().getString(R.string.title_clear_all),
						getResources().getString(R.string.cancel));
			}
		});
		buttonSchedule.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A first schedule and a switch from By size both need a ticked type.
				if (cleanUpType == DELETE || cleanUpType == ADVANCED) {
					// With nothing ticked, only the error is shown; in ADVANCED the switch is
					// confirmed first, because it ends the size schedule.
					if (checkImages.isChecked() == false && checkVoiceNotes.isChecked() == false
							&& checkVideo.isChecked() == false) {
						ToastMsg.showError(getActivity(),
									getResources().getString(
										R.string.message_select_item), Toast.LENGTH_LONG, 2);
					} else if (cleanUpType == DELETE) {
						scheduleNormalCleanUp();
					} else {
						openChangeAdvancedDialog();
					}
				} else if (cleanUpType == NORMAL) {
					// With a normal schedule active this button acts as cancel, matching the label
					// setButtons gives it.
					openCancelDialog();
				}
			}
		});
		// This button schedules by size when nothing is active, cancels when a size schedule is
		// active, and offers the switch from a normal schedule; setButtons labels it to match.
		buttonScheduleAdvanced.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cleanUpType == DELETE) {
					if (inputsValid(checkIndividual.isChecked()) == true) {
						scheduleAdvancedCleanUp();
					}
				} else if (cleanUpType == ADVANCED) {
					openCancelAdvancedDialog();
				} else if (cleanUpType == NORMAL) {
					// Switching needs valid limits, as a first schedule does.
					if (inputsValid(checkIndividual.isChecked()) == true) {
						openChangeNormalDialog();
					}
				}
			}
		});
		// checkCleanUpMode must come first, because loadCleanUpSettings branches on the
		// cleanUpType it sets.
		checkCleanUpMode();
		loadCleanUpSettings();
	}

	/**
	 * Shows a confirmation dialog; the positive button runs the action
	 * selected by task.
	 */
	private void openDialog(final int task, String title, String message,
			String yes, String no) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				getActivity());
		dialogBuilder.setMessage(message).setTitle(title)
				.setPositiveButton(yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// For the cancel tasks the stored flags change, so the mode is read again
						// before the widgets are reloaded.
						if (task == DELETE) {
							new ClearAll().execute();
						} else if (task == CANCEL_NORMAL) {
							cancelScheduledCleanUp();
							checkCleanUpMode();
							loadCleanUpSettings();
						} else if (task == CANCEL_ADVANCED) {
							cancelAdvancedCleanUp();
							checkCleanUpMode();
							loadCleanUpSettings();
						} else if (task == CHANGE_COMBINED) {
							PreferenceData.setIntPref("AllCleanSize",
									getActivity(), 0);
							PreferenceData.setIntPref("ImageCleanSize",
									getActivity(), seekImage.getProgress());
							PreferenceData.setIntPref("VoiceNotesCleanSize",
									getActivity(), seekVoiceNote.getProgress());
							PreferenceData.setIntPref("VideoCleanSize",
									getActivity(), seekVideo.getProgress());
							loadCleanUpSettings();
						} else if (task == CHANGE_INDIVIDUAL) {
							PreferenceData.setIntPref("ImageCleanSize",
									getActivity(), 0);
							PreferenceData.setIntPref("VoiceNotesCleanSize",
									getActivity(), 0);
							PreferenceData.setIntPref("VideoCleanSize",
									getActivity(), 0);
							PreferenceData.setIntPref("AllCleanSize",
									getActivity(), seekAll.getProgress());
							loadCleanUpSettings();
						} else if (task == CHANGE_ADVANCED) {
							cancelAdvancedCleanUp();
							scheduleNormalCleanUp();
							clearAcvanced();
						} else if (task == CHANGE_NORMAL) {
							cancelScheduledCleanUp();
							scheduleAdvancedCleanUp();
							clearNormal();
						}
						dialog.dismiss();
					}
				})
				.setNegativeButton(no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Declining restores the widgets from storage, undoing the tick or drag
						// that opened the dialog; clear-all has nothing to restore.
						if (task != DELETE) {
							loadCleanUpSettings();
						}
						dialog.dismiss();
					}
				});
		AlertDialog dialog = dialogBuilder.create();
		dialog.show();
	}

	/**
	 * The setChecked and setProgress calls here run the listeners above, which store values only
	 * when their own mode matches cleanUpType.
	 */
	private void loadCleanUpSettings() {
		if (cleanUpType == NORMAL) {
			setModeButtons(false);
			checkImages.setChecked(PreferenceData.getBoolPref("ImageEnabled",
					getActivity()));
			checkVoiceNotes.setChecked(PreferenceData.getBoolPref(
					"VoiceNotesEnabled", getActivity()));
			checkVideo.setChecked(PreferenceData.getBoolPref("VideoEnabled",
					getActivity()));
			// Maps the stored day count back to a label: 1 to 7 become positions 0 to 6, and 30
			// becomes position 7. Any other value, such as the 0 written on cancel, leaves the
			// label as it was. scheduleDays is not set from this value.
			switch (PreferenceData.getIntPref("DayInterval", getActivity())) {
			case 1:
				textInterval.setText(scheduleList.get(0));
				break;
			case 2:
				textInterval.setText(scheduleList.get(1));
				break;
			case 3:
				textInterval.setText(scheduleList.get(2));
				break;
			case 4:
				textInterval.setText(scheduleList.get(3));
				break;
			case 5:
				textInterval.setText(scheduleList.get(4));
				break;
			case 6:
				textInterval.setText(scheduleList.get(5));
				break;
			case 7:
				textInterval.setText(scheduleList.get(6));
				break;
			case 30:
				textInterval.setText(scheduleList.get(7));
				break;
			}
			// A normal schedule has no size limits, so the per-type bars are shown, and
			// setIndividual zeroes them because cleanUpType is not ADVANCED.
			checkIndividual.setChecked(true);
			setIndividual(true);
		} else if (cleanUpType == ADVANCED) {
			setModeButtons(true);
			// An AllCleanSize above 0 is the only marker of combined mode; the static individual
			// field is updated to match before the bars are shown.
			if (PreferenceData.getIntPref("AllCleanSize", getActivity()) > 0) {
				individual = false;
				checkIndividual.setChecked(false);
				setIndividual(false);
			} else {
				individual = true;
				checkIndividual.setChecked(true);
				setIndividual(true);
			}
			// Setting a radio button runs the group listener, which rewrites the same stored
			// choice because cleanUpType is ADVANCED here.
			if (PreferenceData.getBoolPref("AdvancedAutoDelete", getActivity()) == true) {
				radioAuto.setChecked(true);
			} else {
				radioNotification.setChecked(true);
			}
		} else if (cleanUpType == DELETE) {
			// Nothing scheduled: the form is reset, and setInterval(0) puts scheduleDays back to 1
			// without rescheduling, because cleanUpType is not NORMAL.
			checkImages.setChecked(false);
			checkVoiceNotes.setChecked(false);
			checkVideo.setChecked(false);
			setInterval(0);
			setModeButtons(false);
			radioOptions.getChildAt(0).setSelected(true);
			checkIndividual.setChecked(true);
			setIndividual(true);
		}
	}

	/**
	 * NormalCleanUp is tested first, so if both flags were stored true the state is NORMAL; with
	 * neither it is DELETE. The button labels then follow the state.
	 */
	private void checkCleanUpMode() {
		if (PreferenceData.getBoolPref("NormalCleanUp", getActivity()) == true) {
			cleanUpType = NORMAL;
		} else if (PreferenceData.getBoolPref("AdvancedCleanUp", getActivity()) == true) {
			cleanUpType = ADVANCED;
		} else {
			cleanUpType = DELETE;
		}
		setButtons();
	}

	/**
	 * The parameter hides the static field of the same name, so this method never changes that
	 * field. true shows the three per-type bars and false the combined bar. Stored values appear
	 * only when a size schedule is active and its stored mode matches; otherwise the shown bars
	 * are set to 0.
	 */
	private void setIndividual(boolean individual) {
		if (individual == true) {
			textImage.setVisibility(View.VISIBLE);
			textImageValue.setVisibility(View.VISIBLE);
			textVoiceNotes.setVisibility(View.VISIBLE);
			textVoiceNoteValue.setVisibility(View.VISIBLE);
			textVideo.setVisibility(View.VISIBLE);
			textVideoValue.setVisibility(View.VISIBLE);
			textAll.setVisibility(View.GONE);
			textAllValue.setVisibility(View.GONE);
			seekImage.setVisibility(View.VISIBLE);
			seekVoiceNote.setVisibility(View.VISIBLE);
			seekVideo.setVisibility(View.VISIBLE);
			seekAll.setVisibility(View.GONE);
			if (cleanUpType == ADVANCED && PreferenceData.getIntPref("AllCleanSize", getActivity()) == 0) {
				seekImage.setProgress(PreferenceData.getIntPref(
						"ImageCleanSize", getActivity()));
				textImageValue.setText(" : "
						+ PreferenceData.getIntPref("ImageCleanSize",
								getActivity()) + " Mb");
				seekVoiceNote.setProgress(PreferenceData.getIntPref(
						"VoiceNotesCleanSize", getActivity()));
				textVoiceNoteValue.setText(" : "
						+ PreferenceData.getIntPref("VoiceNotesCleanSize",
								getActivity()) + " Mb");
				seekVideo.setProgress(PreferenceData.getIntPref(
						"VideoCleanSize", getActivity()));
				textVideoValue.setText(" : "
						+ PreferenceData.getIntPref("VideoCleanSize",
								getActivity()) + " Mb");
			} else {
				textImageValue.setText(" : 0 Mb");
				seekImage.setProgress(0);
				textVoiceNoteValue.setText(" : 0 Mb");
				seekVoiceNote.setProgress(0);
				textVideoValue.setText(" : 0 Mb");
				seekVideo.setProgress(0);
			}
		} else {
			textImage.setVisibility(View.GONE);
			textImageValue.setVisibility(View.GONE);
			textVoiceNotes.setVisibility(View.GONE);
			textVoiceNoteValue.setVisibility(View.GONE);
			textVideo.setVisibility(View.GONE);
			textVideoValue.setVisibility(View.GONE);
			textAll.setVisibility(View.VISIBLE);
			textAllValue.setVisibility(View.VISIBLE);
			seekImage.setVisibility(View.GONE);
			seekVoiceNote.setVisibility(View.GONE);
			seekVideo.setVisibility(View.GONE);
			seekAll.setVisibility(View.VISIBLE);
			if (cleanUpType == ADVANCED && PreferenceData.getIntPref("AllCleanSize", getActivity()) > 0) {
				seekAll.setProgress(PreferenceData.getIntPref("AllCleanSize",
						getActivity()));
				textAllValue.setText(" : "
						+ PreferenceData.getIntPref("AllCleanSize",
								getActivity()) + " Mb");
			} else {
				textAllValue.setText(" : 0 Mb");
				seekAll.setProgress(0);
			}
		}
	}

	/**
	 * Clicks the mode button so that its listener calls setAdvancedMode; true shows the size
	 * panel, false the interval panel.
	 */
	private void setModeButtons(boolean mode) {
		if (mode == true) {
			buttonModeMemory.performClick();
		} else {
			buttonModeSchedule.performClick();
		}
	}

	/**
	 * Highlights the chosen mode button and shows only its panel; the hidden panel keeps its
	 * widget values.
	 */
	private void setAdvancedMode(boolean advanced) {
		if (advanced == true) {
			buttonModeSchedule
					.setBackgroundResource(R.drawable.button_shape_mode);
			buttonModeMemory
					.setBackgroundResource(R.drawable.button_shape_mode_clicked);
			buttonModeSchedule.setTextColor(Color.BLACK);
			buttonModeMemory.setTextColor(Color.WHITE);
			textInstructMode.setText(R.string.instruct_mode_memory);
			layoutRegular.setVisibility(View.GONE);
			layoutAdvanced.setVisibility(View.VISIBLE);
		} else {
			buttonModeSchedule
					.setBackgroundResource(R.drawable.button_shape_mode_clicked);
			buttonModeMemory.setBackgroundResource(R.drawable.button_shape_mode);
			buttonModeSchedule.setTextColor(Color.WHITE);
			buttonModeMemory.setTextColor(Color.BLACK);
			textInstructMode.setText(R.string.instruct_mode_schedule);
			layoutRegular.setVisibility(View.VISIBLE);
			layoutAdvanced.setVisibility(View.GONE);
		}
	}

	/**
	 * The two action buttons swap roles by state. In NORMAL, buttonSchedule cancels and
	 * buttonScheduleAdvanced switches; in ADVANCED it is the reverse; with nothing active, both
	 * schedule. radioAuto is checked again in NORMAL and DELETE, so a later size schedule starts
	 * from auto delete.
	 */
	private void setButtons() {
		if (cleanUpType == NORMAL) {
			buttonScheduleAdvanced.setText(R.string.schedule_clear);
			buttonSchedule.setText(R.string.schedule_cancel);
			radioAuto.setChecked(true);
		} else if (cleanUpType == ADVANCED) {
			buttonSchedule.setText(R.string.schedule_clear);
			buttonScheduleAdvanced.setText(R.string.schedule_cancel);
		} else if (cleanUpType == DELETE) {
			buttonSchedule.setText(R.string.schedule_clear);
			buttonScheduleAdvanced.setText(R.string.schedule_clear);
			radioAuto.setChecked(true);
		}
	}

	/**
	 * Stores the choice from a radio button id; any other id, such as -1 when no button is
	 * checked, stores nothing.
	 */
	private void setAutoDelete(int checkedId) {
		if (checkedId == R.id.radio_auto) {
			PreferenceData.setBoolPref("AdvancedAutoDelete", getActivity(),
					true);
		} else if (checkedId == R.id.radio_notification) {
			PreferenceData.setBoolPref("AdvancedAutoDelete", getActivity(),
					false);
		}
	}

	/**
	 * Writes the interval and the ticked types, sets the alarm with scheduleDays, then re-reads
	 * the mode and reloads the form before showing the confirmation.
	 */
	private void scheduleNormalCleanUp() {
		PreferenceData.setIntPref("DayInterval", getActivity(), scheduleDays);
		PreferenceData.setBoolPref("NormalCleanUp", getActivity(), true);
		PreferenceData.setBoolPref("ImageEnabled", getActivity(),
				checkImages.isChecked());
		PreferenceData.setBoolPref("VoiceNotesEnabled", getActivity(),
				checkVoiceNotes.isChecked());
		PreferenceData.setBoolPref("VideoEnabled", getActivity(),
				checkVideo.isChecked());
		DeleteAlaramManger.setAlaram(getActivity(), scheduleDays);
		checkCleanUpMode();
		loadCleanUpSettings();
		ToastMsg.showSuccess(getActivity(),
				getResources().getString(R.string.message_schedule), Toast.LENGTH_LONG, 2);
	}

	/**
	 * Stores the auto-delete choice and only the limits of the layout chosen by checkIndividual,
	 * leaving the other size keys as stored. It then sets the size alarm and reloads the state,
	 * which becomes ADVANCED unless NormalCleanUp is still stored true.
	 */
	private void scheduleAdvancedCleanUp() {
		setAutoDelete(radioOptions.getCheckedRadioButtonId());
		PreferenceData.setBoolPref("AdvancedCleanUp", getActivity(), true);
		if (checkIndividual.isChecked() == true) {
			PreferenceData.setIntPref("ImageCleanSize", getActivity(),
					seekImage.getProgress());
			PreferenceData.setIntPref("VoiceNotesCleanSize", getActivity(),
					seekVoiceNote.getProgress());
			PreferenceData.setIntPref("VideoCleanSize", getActivity(),
					seekVideo.getProgress());
		} else {
			PreferenceData.setIntPref("AllCleanSize", getActivity(),
					seekAll.getProgress());
		}
		DeleteAlaramManger.setAdvanceAlaram(getActivity());
		ToastMsg.showSuccess(getActivity(),
				getResources().getString(R.string.message_advanced), Toast.LENGTH_LONG, 2);
		checkCleanUpMode();
		loadCleanUpSettings();
	}

	/**
	 * Clears every normal-schedule key, sets DayInterval to 0 and cancels its alarm; the caller
	 * must then re-read the mode and reload the form.
	 */
	private void cancelScheduledCleanUp() {
		PreferenceData.setBoolPref("ImageEnabled", getActivity(), false);
		PreferenceData.setBoolPref("VoiceNotesEnabled", getActivity(), false);
		PreferenceData.setBoolPref("VideoEnabled", getActivity(), false);
		PreferenceData.setIntPref("DayInterval", getActivity(), 0);
		PreferenceData.setBoolPref("NormalCleanUp", getActivity(), false);
		DeleteAlaramManger.cancelAlaram(getActivity());
		ToastMsg.showSuccess(getActivity(), getResources().getString(
				R.string.message_schedule_cancel), Toast.LENGTH_LONG, 2);

	}

	/**
	 * Zeroes all four size keys, turns auto delete off, clears the flag and cancels the size
	 * alarm.
	 */
	private void cancelAdvancedCleanUp() {
		PreferenceData.setIntPref("ImageCleanSize", getActivity(), 0);
		PreferenceData.setIntPref("VoiceNotesCleanSize", getActivity(), 0);
		PreferenceData.setIntPref("VideoCleanSize", getActivity(), 0);
		PreferenceData.setIntPref("AllCleanSize", getActivity(), 0);
		PreferenceData.setBoolPref("AdvancedAutoDelete", getActivity(), false);
		PreferenceData.setBoolPref("AdvancedCleanUp", getActivity(), false);
		DeleteAlaramManger.cancelAdvanceAlaram(getActivity());
		ToastMsg.showSuccess(getActivity(), getResources().getString(
				R.string.message_advance_cancel), Toast.LENGTH_LONG, 2);
	}

	private void openCancelDialog() {
		openDialog(CANCEL_NORMAL,
				getResources().getString(R.string.title_stop_schedule),
				getResources().getString(R.string.message_cancel_schedule),
				getResources().getString(R.string.yes),
				getResources().getString(R.string.no));
	}

	private void openCancelAdvancedDialog() {
		openDialog(CANCEL_ADVANCED,
				getResources().getString(R.string.title_stop_advanced),
				getResources().getString(R.string.message_cancel_advanced),
				getResources().getString(R.string.yes),
				getResources().getString(R.string.no));
	}

	/**
	 * Offered when the combined bar is moved above 0 while the stored mode is individual.
	 */
	private void openChangeIndividualDialog() {
		openDialog(CHANGE_INDIVIDUAL,
				getResources().getString(R.string.warning),
				getResources().getString(R.string.message_change_individual),
				getResources().getString(android.R.string.ok),
				getResources().getString(R.string.cancel));
	}

	/**
	 * Offered when a per-type bar is moved above 0 while the stored mode is combined.
	 */
	private void openChangeCombinedDialog() {
		openDialog(CHANGE_COMBINED,
				getResources().getString(R.string.warning),
				getResources().getString(R.string.message_change_combined),
				getResources().getString(android.R.string.ok),
				getResources().getString(R.string.cancel));
	}

	/**
	 * Offered from buttonSchedule while a size schedule is active and at least one type is ticked.
	 */
	private void openChangeAdvancedDialog() {
		openDialog(CHANGE_ADVANCED,
				getResources().getString(R.string.warning),
				getResources().getString(R.string.message_change_advanced),
				getResources().getString(android.R.string.ok),
				getResources().getString(R.string.cancel));
	}

	/**
	 * Offered from buttonScheduleAdvanced while an interval schedule is active, once the limits
	 * pass inputsValid.
	 */
	private void openChangeNormalDialog() {
		openDialog(CHANGE_NORMAL,
				getResources().getString(R.string.warning),
				getResources().getString(R.string.message_change_normal),
				getResources().getString(android.R.string.ok),
				getResources().getString(R.string.cancel));
	}

	/**
	 * Requires at least one positive limit in the chosen layout: bars at 0, 0 and 5 pass in
	 * individual mode, while a combined bar at 0 fails. Each failure shows its own error.
	 */
	private boolean inputsValid(boolean individual) {
		boolean valid;
		if (individual == true) {
			if (seekImage.getProgress() <= 0 && seekVoiceNote.getProgress() <= 0 && seekVideo.getProgress() <= 0) {
				valid = false;
				ToastMsg.showError(getActivity(), getResources().getString(
						R.string.message_individual_size), Toast.LENGTH_LONG, 2);
			} else {
				valid = true;
			}
		} else {
			if (seekAll.getProgress() <= 0) {
				valid = false;
				ToastMsg.showError(getActivity(), getResources().getString(
						R.string.message_all_size), Toast.LENGTH_LONG, 2);
			} else {
				valid = true;
			}
		}
		return valid;
	}

	/**
	 * Resets every size bar and label to 0 after leaving size mode; onStopTrackingTouch does not
	 * run for setProgress, so nothing is stored.
	 */
	private void clearAcvanced() {
		radioOptions.getChildAt(0).setSelected(true);
		textImageValue.setText(" : 0 Mb");
		seekImage.setProgress(0);
		textVoiceNoteValue.setText(" : 0 Mb");
		seekVoiceNote.setProgress(0);
		textVideoValue.setText(" : 0 Mb");
		seekVideo.setProgress(0);
		textAllValue.setText(" : 0 Mb");
		seekAll.setProgress(0);
	}

	/**
	 * Unticks all types and resets the interval to one day; it runs after the state is already
	 * ADVANCED, so neither the check box listeners nor setInterval store anything.
	 */
	private void clearNormal() {
		checkImages.setChecked(false);
		checkVoiceNotes.setChecked(false);
		checkVideo.setChecked(false);
		setInterval(0);
	}

	/**
	 * The list rows come from scheduleAdapter, so the click position indexes scheduleList; the
	 * cancel button only closes the dialog.
	 */
	private void openDialogInterval() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				getActivity());
		dialogBuilder
				.setTitle(R.string.select_interval)
				.setNeutralButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setAdapter(scheduleAdapter,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int position) {
								setInterval(position);
								dialog.dismiss();
							}
						});
		AlertDialog dialog = dialogBuilder.create();
		dialog.show();
	}

	/**
	 * Maps the selected list position to a day count and reschedules
	 * when a normal clean up is already active.
	 */
	private void setInterval(final int position) {
		setIntervalText(position);
		// Positions 0 to 6 give 1 to 7 days and position 7 gives 30; outside 0 to 7 the previous
		// scheduleDays is kept.
		switch (position) {
		case 0:
			scheduleDays = 1;
			break;
		case 1:
			scheduleDays = 2;
			break;
		case 2:
			scheduleDays = 3;
			break;
		case 3:
			scheduleDays = 4;
			break;
		case 4:
			scheduleDays = 5;
			break;
		case 5:
			scheduleDays = 6;
			break;
		case 6:
			scheduleDays = 7;
			break;
		case 7:
			scheduleDays = 30;
			break;
		default:
			break;
		}
		// Rescheduling writes DayInterval and resets the alarm. With no type ticked, only the
		// error appears and the stored interval stays unchanged, even though the label already
		// shows the new choice.
		if (cleanUpType == NORMAL) {
			if (checkImages.isChecked() == false && checkVoiceNotes.isChecked() == false
					&& checkVideo.isChecked() == false) {
				ToastMsg.showError(getActivity(),
						getResources().getString(R.string.message_select_item),
						Toast.LENGTH_LONG, 2);
			} else {
				scheduleNormalCleanUp();
			}
		}
	}

	/**
	 * Sets the label only; positions outside 0 to 7 leave the text unchanged.
	 */
	private void setIntervalText(int position) {
		switch (position) {
		case 0:
			textInterval.setText(scheduleList.get(0));
			break;
		case 1:
			textInterval.setText(scheduleList.get(1));
			break;
		case 2:
			textInterval.setText(scheduleList.get(2));
			break;
		case 3:
			textInterval.setText(scheduleList.get(3));
			break;
		case 4:
			textInterval.setText(scheduleList.get(4));
			break;
		case 5:
			textInterval.setText(scheduleList.get(5));
			break;
		case 6:
			textInterval.setText(scheduleList.get(6));
			break;
		case 7:
			textInterval.setText(scheduleList.get(7));
			break;
		default:
			break;
		}
	}

	/**
	 * Deletes all images, voice notes and videos off the UI thread, while a progress dialog that
	 * cannot be cancelled covers the screen.
	 */
	private class ClearAll extends AsyncTask<Void, Void, Void> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(getActivity());
			pd.setMessage("Deleting Files...");
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Each type is deleted in turn through WhatsAppFile, in the background thread.
			WhatsAppFile.deleteFiles(WhatsAppFile.IMAGE);
			WhatsAppFile.deleteFiles(WhatsAppFile.VOICE_NOTE);
			WhatsAppFile.deleteFiles(WhatsAppFile.VIDEO);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Any exception from dismissing the dialog or showing the toast is swallowed, so the
			// task still completes.
			try 
			{
				pd.dismiss();
				ToastMsg.showSuccess(getActivity(),
						"All WhatsApp files deleted successfully.", 2000, 2);
			} catch(Exception e) {

			}
			super.onPostExecute(result);
		}
	}
}
