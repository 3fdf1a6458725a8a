/*
 * Lists the voice-note files from WhatsAppFile.getVoiceNotes in a list with sticky headers,
 * grouped by header id, and lets the user enter an edit mode to select items one by one, by whole
 * group or all at once, then share, delete or copy them to a chosen folder. LoadVoiceNotes reads
 * the files off the UI thread, and its onPostExecute calls fillListView, which builds the headers
 * and the adapter. Selection state is spread over the WhatsAppFile objects, the adapter's header
 * list, the static counter and the shared Global.editMode flag, and every handler must keep these
 * in step. The adapter, footer, menu and counter are static, so the static cancelSelection can
 * reset them from outside, but only after an instance has created its view.
 */
package com.vs2.wechatcleaner.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.vs2.directorychooser.DirectoryChooserActivity;
import com.vs2.wechatcleaner.adapters.AudioAdapter;
import com.vs2.wechatcleaner.objects.Global;
import com.vs2.wechatcleaner.objects.HeaderItems;
import com.vs2.wechatcleaner.objects.WhatsAppFile;
import com.vs2.wechatcleaner.objects.WhatsAppSort;
import com.vs2.wechatcleaner.utilities.ToastMsg;
import com.vs2.wechatcleaner.utilities.Utility;
import com.wechatcleaner.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class VoiceNotesFragment extends SherlockFragment {

	private ActionBar mActionbar;
	private View mView;
	/**
	 * Replaced on every fillListView run, so it always wraps the current voiceFiles list.
	 */
	private static AudioAdapter voiceAdapter;
	private ArrayList<WhatsAppFile> voiceFiles;
	private StickyListHeadersListView stickyListVoice;
	/**
	 * Number of selected files shown in the footer; handlers change it by one per toggled item,
	 * set it to the list size on select-all, and reset it to 0 whenever the selection is cleared.
	 */
	private static int counter = 0;
	private TextView textCounter, textEmpty;
	private static LinearLayout layoutFooter;
	/**
	 * Set to false while the directory chooser is open, so the pause caused by that activity keeps
	 * the selection that SaveFiles needs; set back to true on the chooser result and on share.
	 */
	private static boolean allowCancel = true;
	private ImageButton buttonDelete, buttonSelectAll, buttonSave, buttonShare;
	private static final int DIRECTORY_REQUEST_CODE = 111;
	private String mSaveDestinationPath;
	/**
	 * Header list indexed by header id; its item counts give the length of each group in
	 * voiceFiles.
	 */
	private static ArrayList<HeaderItems> mHeaderItems;
	/**
	 * Saved in onCreateOptionsMenu; item 0 is the edit action, which stays hidden while edit mode
	 * is on.
	 */
	private static Menu mMenu = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_voicenotes, null);
		// The static menu of an earlier instance is cleared once this screen shows.
		mMenu = null;
		setHasOptionsMenu(true);
		initGlobal();
		return mView;
	}

	@Override
	public void onPause()
	{
		// Leaving the screen ends edit mode, but clears the selection only when no save is
		// pending.
		if (Global.editMode)
		{
			layoutFooter.setVisibility(View.GONE);
			if (allowCancel)
				voiceAdapter.removeSelection();
			Global.editMode = false;
			counter = 0;
		}
		super.onPause();	
	}
	
	@Override
	public void onResume() 
	{
		// onPause turns edit mode off without showing the edit item again, so it is restored here.
		if (mMenu != null && !mMenu.getItem(0).isVisible())
			mMenu.getItem(0).setVisible(true);
		super.onResume();
	}
	
	private void fillListView()
	{
		try
		{
			// An empty or null result still gets an adapter over a fresh empty list, so voiceFiles
			// and voiceAdapter are non-null for the button handlers.
			if (voiceFiles != null && voiceFiles.size() > 0)
			{
				// Sort voice notes by date, newest first
				Collections.sort(voiceFiles, new WhatsAppSort(WhatsAppFile.SortType.DATE_DESC));
				// Ids are assigned after the sort; the click handlers treat each header's items as
				// a contiguous run starting at getHeaderItemStartPosition, so the list order here
				// must match that.
				HeaderItems.setHeaderIds(voiceFiles);
				mHeaderItems = HeaderItems.getHeaders(voiceFiles);
				textEmpty.setVisibility(View.GONE);
				voiceAdapter = new AudioAdapter(getActivity(), voiceFiles, mHeaderItems);
				stickyListVoice.setAdapter(voiceAdapter);
			}
			else
			{
				textEmpty.setVisibility(View.VISIBLE);
				// Initialize array
				voiceFiles = new ArrayList<WhatsAppFile>();
				// Fill empty adapter
				voiceAdapter = new AudioAdapter(getActivity(), voiceFiles, HeaderItems.getHeaders(voiceFiles));
				stickyListVoice.setAdapter(voiceAdapter);
			}
		}
		catch(Exception ex)
		{
			
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu,
			MenuInflater inflater) {
		inflater.inflate(R.menu.cleanup, menu);
		// Keeps the edit item hidden if the menu is rebuilt while edit mode is already on.
		if (Global.editMode)
			menu.getItem(0).setVisible(false);
		else
			menu.getItem(0).setVisible(true);
		mMenu = menu;
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		switch (item.getItemId()) 
		{
			case R.id.action_edit:
				// A second tap while edit mode is on does nothing.
				if (!Global.editMode)
				{
					item.setVisible(false);
					Global.editMode = true;
					textCounter.setText(String.valueOf(counter));
					layoutFooter.setVisibility(View.VISIBLE);
					voiceAdapter.notifyDataSetChanged();
				}
				break;
	
			default:
				retVal = super.onOptionsItemSelected(item);
				break;
		}
		return retVal;
	}

	private void setActionbar()
	{
		mActionbar = getSherlockActivity().getSupportActionBar();
		mActionbar.setIcon(R.drawable.ic_voice_note);
		mActionbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ab_solid_voice));
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == DIRECTORY_REQUEST_CODE)
		{
			allowCancel = true;
			// Any other result code clears the selection and the count.
			if (resultCode == DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED)
			{
				mSaveDestinationPath = data.getStringExtra("selected_dir");
				if (mSaveDestinationPath != null && mSaveDestinationPath.length() > 0)
				{
				// The copy runs in the background and reads mSaveDestinationPath.
				new SaveFiles().execute();
				}
			}
			else { // Directory not selected
				voiceAdapter.removeSelection(); // Remove selected voice notes
				counter = 0;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);	
	}
	
	private void initGlobal()
	{
		setActionbar();
		
		layoutFooter = (LinearLayout)mView.findViewById(R.id.layout_footer);
		
		buttonDelete = (ImageButton)mView.findViewById(R.id.button_delete);
		buttonSave = (ImageButton)mView.findViewById(R.id.button_save);
		buttonShare = (ImageButton)mView.findViewById(R.id.button_share);
		buttonSelectAll = (ImageButton)mView.findViewById(R.id.button_select_all);
		
		textCounter = (TextView)mView.findViewById(R.id.text_counter);	
		textEmpty = (TextView)mView.findViewById(R.id.text_empty);
		
		stickyListVoice = (StickyListHeadersListView) mView.findViewById(R.id.sticky_list_audio);

		textEmpty.setText(R.string.no_voice_notes);
		layoutFooter.setBackgroundResource(R.drawable.ab_bottom_solid_voice);
		// Call async task to load audio
		new LoadVoiceNotes().execute();
		
		stickyListVoice.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A long press only switches edit mode on; returning false leaves the event
				// unconsumed.
				if (!Global.editMode)
				{
					((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
					Global.editMode = true;
					textCounter.setText(String.valueOf(counter));
					layoutFooter.setVisibility(View.VISIBLE);
					if (mMenu != null)
						mMenu.getItem(0).setVisible(false);
				}
				return false;
			}
		} );
	
		stickyListVoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (Global.editMode)
				{
					// When an item is selected, its whole group is scanned, and the header tick is
					// set only if every item in the group is selected. For example, a group that
					// starts at 3 with 4 items scans 3 to 6. Unselecting an item always clears its
					// header tick.
					boolean allSelected = true;
					if (!voiceFiles.get(position).isSelected())
					{
						voiceFiles.get(position).setSelected(true);
						textCounter.setText(String.valueOf(++counter));
						
						int loopStartPosition = HeaderItems.getHeaderItemStartPosition(voiceFiles.get(position).getmHeaderId());
						int loopEndPosition = loopStartPosition + mHeaderItems.get(voiceFiles.get(position).getmHeaderId()).getNumOfItems();
						
						for (int i = loopStartPosition; i < loopEndPosition; i++) 
						{
							if (!voiceFiles.get(i).isSelected())
							{
								allSelected = false;
								break;
							}
						}
					}
					else
					{
						voiceFiles.get(position).setSelected(false);
						textCounter.setText(String.valueOf(--counter));	
						allSelected = false;
					}
					
					// Header selection lives in the adapter's mHeaders, indexed by the same header
					// id.
					voiceAdapter.mHeaders.get(voiceFiles.get(position).getmHeaderId()).setSelected(allSelected);
					voiceAdapter.notifyDataSetChanged();
				}
				else{
					Intent intentAudio = new Intent(Intent.ACTION_VIEW);
					intentAudio.setDataAndType(Uri.parse("file://"+voiceFiles.get(position).getLocation()), "audio/*");
					startActivity(intentAudio);
				}
			}
		});
		
		stickyListVoice.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {

			@Override
			public void onHeaderClick(StickyListHeadersListView l, View header,
					int itemPosition, long position, boolean currentlySticky) {
				
				// Tapping a header toggles its whole group. The counter changes only for items
				// whose state actually flips: in a group of 5 with 2 already selected, selecting
				// the header adds 3.
				if (Global.editMode)
				{
					ImageView imageHeaderTick = (ImageView)header.findViewById(R.id.image_tick);
					// The position passed to this listener is used as the header id.
					int loopStartPosition = HeaderItems.getHeaderItemStartPosition((int) position);
					int loopEndPosition = loopStartPosition + mHeaderItems.get((int)position).getNumOfItems();
					boolean isSelected = voiceAdapter.mHeaders.get((int) position).isSelected();
					if (isSelected)
					{
						imageHeaderTick.setImageResource(R.drawable.untick);
						voiceAdapter.mHeaders.get((int) position).setSelected(false);
						for (int i = loopStartPosition; i < loopEndPosition; i++) 
						{
							if (voiceFiles.get(i).isSelected())
							{
								voiceFiles.get(i).setSelected(false);
								--counter;
							}
						}
						voiceAdapter.notifyDataSetChanged();
					}
					else
					{
						imageHeaderTick.setImageResource(R.drawable.tick);
						voiceAdapter.mHeaders.get((int) position).setSelected(true);
						for (int i = loopStartPosition; i < loopEndPosition; i++) 
						{
							if (!voiceFiles.get(i).isSelected())
							{
								voiceFiles.get(i).setSelected(true);
								++counter;
							}
						}
						voiceAdapter.notifyDataSetChanged();
					}
					textCounter.setText(String.valueOf(counter));
				}
			}
		});
		
		
		buttonShare.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				if (counter > 0)
				{
					// Set to true, so a pause caused by the share chooser clears the selection as
					// usual.
					allowCancel = true;
				
					Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
					shareIntent.setType("audio/*");
					ArrayList<Uri> uriList = new ArrayList<Uri>();
	
					// Gathers a file URI for each selected item into EXTRA_STREAM.
					for (int i = 0; i < voiceFiles.size(); i++) 
					{
						if (voiceFiles.get(i).isSelected()) 
						{
							File file = new File(voiceFiles.get(i).getLocation());
							uriList.add(Uri.fromFile(file));
						}
					}
									
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_title));
					shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text_voicenotes));
					shareIntent.putParcelableArrayListExtra(
					Intent.EXTRA_STREAM, uriList);
					startActivity(shareIntent);
				}
				else
					ToastMsg.showError(getActivity(), getResources().getString(R.string.message_select_item), Toast.LENGTH_LONG, 2);
			}
		});
		
		buttonSelectAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{					
				// Works as a toggle: when the count equals the list size, everything is cleared;
				// otherwise everything is selected and the count becomes the size. With an empty
				// list, 0 equals 0, so it clears.
				if (counter == voiceFiles.size()) // unselect all
				{
					voiceAdapter.removeSelection();
					counter = 0;
					textCounter.setText(String.valueOf(counter));
				}
				else
				{
					voiceAdapter.selectAll();
					counter = voiceFiles.size();
					textCounter.setText(String.valueOf(counter));
				}
			}
		});
		
		buttonDelete.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Deletion only happens after the user confirms in a dialog.
				if (counter > 0)
				{
					deleteDialog(getResources().getString(R.string.delete), getResources().getString(R.string.message_delete_selected));
				}	
				else
					ToastMsg.showError(getActivity(), getResources().getString(R.string.message_select_item), Toast.LENGTH_LONG, 2);
			}
		});
		
		buttonSave.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				if (counter > 0)
				{
					// Keeps the selection through the pause caused by opening the chooser.
					allowCancel = false;
					Intent intentSave = new Intent(getActivity(), DirectoryChooserActivity.class);
					intentSave.putExtra("directory_name", "New Folder");
					startActivityForResult(intentSave, DIRECTORY_REQUEST_CODE);
				}
				else
					ToastMsg.showError(getActivity(), getResources().getString(R.string.message_select_item), Toast.LENGTH_LONG, 2);
			}
		});
	}
	
	/**
	 * Ends edit mode from outside the fragment: shows the edit item again, hides the footer and
	 * clears the selection. It needs the static footer and adapter to have been set by initGlobal
	 * and fillListView.
	 */
	public static void cancelSelection()
	{
		if (mMenu != null)
			mMenu.getItem(0).setVisible(true);
		layoutFooter.setVisibility(View.GONE);
		voiceAdapter.removeSelection();
		Global.editMode = false;
		counter = 0;
	}
	
	private class LoadVoiceNotes extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog pd;
		@Override
		protected void onPreExecute() 
		{
			pd = new ProgressDialog(getActivity());
			pd.setMessage("Loading Voice Notes...");
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();

			super.onPreExecute();
		}		
		
		@Override
		protected Void doInBackground(Void... params) 
		{
		
			// Runs off the UI thread and replaces the shared list; fillListView later re-sorts it
			// by date, newest first.
			voiceFiles = null;
			voiceFiles = WhatsAppFile.getVoiceNotes();
			if (voiceFiles != null && voiceFiles.size() > 0)
				Collections.reverse(voiceFiles);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
			try
			{
				pd.dismiss();
				fillListView();
				// The title shows the total size of all loaded voice notes.
				mActionbar.setTitle(getResources().getString(R.string.voice_notes) + " ("+WhatsAppFile.getTotalFileSize(voiceFiles)+")");
			}
			catch(Exception ex)
			{
				
			}
			super.onPostExecute(result);
		}
	}
	
	private void deleteDialog(String title, String message)
	{
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		dialogBuilder.setMessage(message)
				.setTitle(title)
				.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) 
					{
						// Starts the adapter's delete task and then a fresh load, and resets the
						// menu, footer and count right away without waiting for either task.
						voiceAdapter.new DeleteFiles().execute();
						new LoadVoiceNotes().execute();
						if (mMenu != null)
							mMenu.getItem(0).setVisible(true);
						layoutFooter.setVisibility(View.GONE);
						counter = 0;
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
		AlertDialog dialog = dialogBuilder.create();

		dialog.show();
	}
	
	public class SaveFiles extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog pd;
		@Override
		protected void onPreExecute() 
		{
			pd = new ProgressDialog(getActivity());
			pd.setMessage("Saving Voice Notes...");
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();

			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) 
		{
			// Copies each selected file into the chosen folder under its own name.
			for (int i = 0; i < voiceFiles.size(); i++) 
			{
				if (voiceFiles.get(i).isSelected()) 
				{
					Utility.copyFile(voiceFiles.get(i).getLocation(), mSaveDestinationPath+"/"+voiceFiles.get(i).getName());
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
			try
			{
				pd.dismiss();
				ToastMsg.showSuccess(getActivity(), getActivity().getResources().getString(R.string.voice_saved_successfully), Toast.LENGTH_LONG, 2);
				// After saving, the selection is cleared and edit mode ends.
				voiceAdapter.removeSelection();
				Global.editMode = false;
			}
			catch(Exception ex)
			{
				
			}
			super.onPostExecute(result);
		}
	}
}
