/*
 * Lists the video files returned by WhatsAppFile.getWhatsAppVideos in a sticky-header list, newest
 * first, with files grouped under date headers. A long press or the first action-bar item switches
 * on the shared Global.editMode flag. In that mode, taps on items and headers toggle selection,
 * and the footer buttons share, select all, delete or copy the selected files to a chosen folder.
 * A static counter holds the number of selected files. The adapter, footer and menu are also
 * static, so the static cancelSelection can reset the screen from outside. LoadVideos must finish
 * before the handlers can index videoFiles and mHeaderItems.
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
import com.vs2.wechatcleaner.adapters.VideoAdapter;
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

public class VideoFragment extends SherlockFragment {
	private View mView;
	private StickyListHeadersListView stickyListVideo;
	/**
	 * Groups built from the sorted files and indexed by header id; each group's item count bounds
	 * the selection loops.
	 */
	private static ArrayList<HeaderItems> mHeaderItems;
	private static VideoAdapter videoAdapter;
	private static LinearLayout layoutFooter;
	/**
	 * Number of selected files, shown in textCounter; each handler adjusts it in step with the
	 * files' selected flags.
	 */
	private static int counter = 0;
	private TextView textCounter;
	private ImageButton buttonDelete, buttonShare, buttonSave, buttonSelectAll;
	/**
	 * Menu from the last onCreateOptionsMenu; item 0 is the edit action, hidden while editing.
	 */
	private static Menu mMenu;
	private TextView textEmpty;
	private ActionBar mActionbar;
	private ArrayList<WhatsAppFile> videoFiles;
	/**
	 * Identifies the directory picker's result in onActivityResult.
	 */
	private static final int DIRECTORY_REQUEST_CODE = 111;
	/**
	 * When false, onPause ends edit mode but leaves the selected flags on the files. Share and the
	 * picker's result set it back to true, so a later pause clears the selection again.
	 */
	private static boolean allowCancel = true;
	/**
	 * Folder chosen in the picker, read by SaveFiles when it builds each copy path.
	 */
	private String mSaveDestinationPath;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_videos, null);
		// The static menu of an earlier instance is cleared once this screen shows.
		mMenu = null;
		
		/*
		 * Init
		 */
		setHasOptionsMenu(true);
		// Finds the views and starts LoadVideos, so the list is filled asynchronously after this
		// returns.
		initGlobal();
				
		return mView;
	}
	
	@Override
	public void onPause() {		
		// Leaving the screen while editing ends edit mode and hides the footer; whether the
		// selected flags survive depends on allowCancel.
		if (Global.editMode) {
			layoutFooter.setVisibility(View.GONE);
			if (allowCancel)
				videoAdapter.removeSelection();
			Global.editMode = false;
			counter = 0;
		}
		
		super.onPause();
	}
	
	@Override
	public void onResume() {
		// Restores the edit action that was hidden while editing, since onPause has already left
		// edit mode.
		if (mMenu != null && !mMenu.getItem(0).isVisible())
			mMenu.getItem(0).setVisible(true);
		super.onResume();
	}
	
	/*
	 * Create ActionBar Menu
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu,
			MenuInflater inflater) {
		inflater.inflate(R.menu.videos, menu);
		
		// Hides the edit action if the menu is rebuilt while edit mode is still on.
		if (Global.editMode)
			menu.getItem(0).setVisible(false);
		else
			menu.getItem(0).setVisible(true);
		
		mMenu = menu;
		
		super.onCreateOptionsMenu(menu, inflater);
	}

	/*
	 * Load data into list
	 */
	private void fillListView(){
		try {
			// Sorting must come before setHeaderIds. The click handlers assume each header's files
			// form one contiguous run, starting at getHeaderItemStartPosition.
			if (videoFiles != null && videoFiles.size() > 0) {
				// Sort by Date
				Collections.sort(videoFiles, new WhatsAppSort(WhatsAppFile.SortType.DATE_DESC));
				
				// Get Headers
				HeaderItems.setHeaderIds(videoFiles);
				mHeaderItems = HeaderItems.getHeaders(videoFiles);
				
				textEmpty.setVisibility(View.GONE);
				
				videoAdapter = new VideoAdapter(getActivity(), videoFiles, mHeaderItems);				
				stickyListVideo.setAdapter(videoAdapter);
			} else {
				textEmpty.setVisibility(View.VISIBLE);
				// With no videos an empty list and its empty groups are installed, so the handlers
				// never index a null list.
				videoFiles = new ArrayList<WhatsAppFile>();
				// With no videos, an empty list and its empty groups are installed, so the
				// handlers never index a null list.
				videoAdapter = new VideoAdapter(getActivity(), videoFiles, HeaderItems.getHeaders(videoFiles));
				stickyListVideo.setAdapter(videoAdapter);
			}
		} catch (Exception e) {}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean toReturn = true;
		
		switch (item.getItemId()) {
		case R.id.action_edit:
			if (!Global.editMode) {
				item.setVisible(false);
				Global.editMode = true;
				textCounter.setText(String.valueOf(counter));
				layoutFooter.setVisibility(View.VISIBLE);
				// Redraws the rows now that edit mode is on.
				videoAdapter.notifyDataSetChanged();
			}
			break;

		default:
			toReturn = super.onOptionsItemSelected(item);
			break;
		}
		
		return toReturn;
	}
	
	private void setActionbar() {
		mActionbar = getSherlockActivity().getSupportActionBar();
		mActionbar.setIcon(R.drawable.ic_video);
		
		mActionbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ab_solid_video));
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == DIRECTORY_REQUEST_CODE) {
			// Whether a folder was picked or not, a later pause may again clear the selection.
			allowCancel = true;
			if (resultCode == DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED) {
				mSaveDestinationPath = data.getStringExtra("selected_dir");
				
				// Copying starts only for a non-empty path; the selected flags kept through the
				// picker tell SaveFiles which files to copy.
				if (mSaveDestinationPath != null && mSaveDestinationPath.length() > 0) {
					new SaveFiles().execute();
				}
			} else {
				// Backing out of the picker drops the selection that was kept while it was open.
				videoAdapter.removeSelection();
				counter = 0;
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/*
	 * Init global Variables
	 */
	private void initGlobal(){
		// The views must be found before LoadVideos runs, because its onPostExecute writes to
		// textEmpty, stickyListVideo and the action bar.
		setActionbar();
		layoutFooter = (LinearLayout) mView.findViewById(R.id.layout_footer);
		buttonDelete = (ImageButton) mView.findViewById(R.id.button_delete);
		buttonSave = (ImageButton) mView.findViewById(R.id.button_save);
		buttonShare = (ImageButton) mView.findViewById(R.id.button_share);
		buttonSelectAll = (ImageButton) mView.findViewById(R.id.button_select_all);
		textCounter = (TextView) mView.findViewById(R.id.text_counter);
		textEmpty = (TextView) mView.findViewById(R.id.text_empty);
		stickyListVideo = (StickyListHeadersListView) mView.findViewById(R.id.sticky_list_video);
		
		/*
		 * Load Data
		 */
		new LoadVideos().execute();
		
		
		/*
		 * Edit Mode
		 */
		stickyListVideo.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {				
				// A long press only enters edit mode; it does not select the pressed item.
				// Returning false leaves the event unconsumed.
				if (!Global.editMode) {
					Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);					
					vibrator.vibrate(100);
					
					Global.editMode = true;
					textCounter.setText(String.valueOf(counter));
					
					layoutFooter.setVisibility(View.VISIBLE);				
					
					// The menu can be null if it has not been created yet.
					if (mMenu != null)
						mMenu.getItem(0).setVisible(false);
				}				   
				
				return false;					
			}
		});
		
		/*
		 * Preview Media
		 */
		stickyListVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (Global.editMode) {
					boolean allSelected = true;
					
					// Add to, or remove position from selected list
					if (!videoFiles.get(position).isSelected()) {
						videoFiles.get(position).setSelected(true);
						textCounter.setText(String.valueOf(++counter));
						
						// Cycle through all the children and check if they are all selected
						int loopStartPosition = HeaderItems.getHeaderItemStartPosition(videoFiles.get(position).getmHeaderId());
						// The end is exclusive: the start position plus the group's item count.
						int loopEndPosition = loopStartPosition + mHeaderItems.get(videoFiles.get(position).getmHeaderId()).getNumOfItems();
						for (int i = loopStartPosition; i < loopEndPosition; i++) {
							if (!videoFiles.get(i).isSelected()) {
								allSelected = false;
								break;
							}
						}
					} else {
						videoFiles.get(position).setSelected(false);
						textCounter.setText(String.valueOf(--counter));
						// Deselecting any file always unticks its header.
						allSelected = false;
					}
					
					// Set the headers select value and refresh list
					videoAdapter.mHeaders.get(videoFiles.get(position).getmHeaderId()).setSelected(allSelected);
					videoAdapter.notifyDataSetChanged();
				} else {
					// Preview Media
					Intent intentVideo = new Intent(Intent.ACTION_VIEW);
					intentVideo.setDataAndType(Uri.parse("file://" + videoFiles.get(position).getLocation()), "video/*");
					startActivity(intentVideo);
				}
			}
		});
		
		/*
		 * On Header Click
		 */
		stickyListVideo.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
		    @Override
		    public void onHeaderClick(StickyListHeadersListView l, View header,
		            int itemPosition, long position, boolean currentlySticky) {
		   
		    	// Here position is the header id, cast from long to index the group lists.
		    	if (Global.editMode) {
		    		// Get header tick icon
		    		ImageView imageHeaderTick = (ImageView) header.findViewById(R.id.image_tick);
		    		
		    		// Get the positions to loop through		    		
		    		int loopStartPosition = HeaderItems.getHeaderItemStartPosition((int) position);
		    		int loopEndPosition = loopStartPosition + mHeaderItems.get((int) position).getNumOfItems();
		    		
		    		// Select or deselect position section		    		
			    	if (videoAdapter.mHeaders.get((int) position).isSelected()) {
			    		imageHeaderTick.setImageResource(R.drawable.untick);
			    		videoAdapter.mHeaders.get((int) position).setSelected(false);
			    		
			    		for (int i = loopStartPosition; i < loopEndPosition; i++) {
							if (videoFiles.get(i).isSelected()) {
								videoFiles.get(i).setSelected(false);
								// The counter changes only for files whose flag actually flips, so
								// a partly selected group keeps the count exact.
								counter--;
							}
						}
			    		videoAdapter.notifyDataSetChanged();
			    	}
			    	else {
			    		imageHeaderTick.setImageResource(R.drawable.tick);
			    		videoAdapter.mHeaders.get((int) position).setSelected(true);
			    		
			    		for (int i = loopStartPosition; i < loopEndPosition; i++) {
							if (!videoFiles.get(i).isSelected()) {
								videoFiles.get(i).setSelected(true);
								// Example: a group of four with one file selected. Ticking the
								// header adds 3, not 4.
								counter++;
							}
						}
			    		videoAdapter.notifyDataSetChanged();
			    	}
			    	textCounter.setText(String.valueOf(counter));
		    	}
		    }
		});
		
		/*
		 * Buttons
		 */
		// Share
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only selected files are sent, each as a file URI in EXTRA_STREAM for the
				// multi-send intent.
				if (counter > 0) {
					// A pause caused by the share chooser clears the selection.
					allowCancel = true;
					Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
					shareIntent.setType("video/*"); 
					
					ArrayList<Uri> arrayUris = new ArrayList<Uri>();
					for (int i = 0; i < videoFiles.size(); i++) {
						if (videoFiles.get(i).isSelected()) {
							File file = new File(videoFiles.get(i).getLocation());
							arrayUris.add(Uri.fromFile(file));
						}
					}			
					shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_title));
					shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.share_text_video));
					shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayUris);
					startActivity(shareIntent);
				} else {
					ToastMsg.showError(getActivity(), getResources().getString(R.string.message_select_item), Toast.LENGTH_LONG, 2);
				}
			}
		});
		
		// Select All
		buttonSelectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This works as a toggle. When the counter equals the list size, every file is
				// selected, so the press clears everything instead.
				if (counter == videoFiles.size()) {
					videoAdapter.removeSelection();
					counter = 0;
					textCounter.setText(String.valueOf(counter));
				} else {
					videoAdapter.selectAll();
					counter = videoFiles.size();
					textCounter.setText(String.valueOf(counter));
				}
			}
		});
		
		// Delete
		buttonDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion happens only after the user confirms in deleteDialog.
				if (counter > 0)				
					deleteDialog(getResources().getString(R.string.delete), getResources().getString(R.string.message_delete_selected));					
				else {					
					ToastMsg.showError(getActivity(), getResources().getString(R.string.message_select_item), Toast.LENGTH_LONG, 2);
				}
			}
		});
		
		// Save
		buttonSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (counter > 0) {
					// Opening the picker pauses this fragment. With allowCancel false, onPause
					// keeps the selected flags that SaveFiles reads after the folder is chosen.
					allowCancel = false;
					Intent intentSave = new Intent(getActivity(), DirectoryChooserActivity.class);
					// Passes a default name for a folder created in the picker.
					intentSave.putExtra("directory_name", "New Folder");
					startActivityForResult(intentSave, DIRECTORY_REQUEST_CODE);
				} else {					
					ToastMsg.showError(getActivity(), getResources().getString(R.string.message_select_item), Toast.LENGTH_LONG, 2);
				}
			}
		});
	}
	
	/*
	 * Cancel video selection
	 */
	public static void cancelSelection() {
		if (mMenu != null)
			mMenu.getItem(0).setVisible(true);
		
		layoutFooter.setVisibility(View.GONE);
		videoAdapter.removeSelection();
		Global.editMode = false;
		counter = 0;
	}
	
	/*
	 * Create Delete media dialog
	 */		
	private void deleteDialog(String title, String message) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());		
		
		dialogBuilder
				.setMessage(message)
				.setTitle(title)
				.setPositiveButton(R.string.delete,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {								
								// Delete Selected
								videoAdapter.new DeleteFiles().execute();
								// Update List
								new LoadVideos().execute();
								if (mMenu != null)
									mMenu.getItem(0).setVisible(true);
								// Leaves edit mode visually: the footer is hidden, the edit action
								// is shown and the count is zeroed.
								layoutFooter.setVisibility(View.GONE);
								counter = 0;
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
		AlertDialog dialog = dialogBuilder.create();
		dialog.show();
	}
	
	/*
	 * Build title with total file size
	 */
	private String getActionBarTitle() {		
		// The title is the videos string followed by the total size of videoFiles in parentheses.
		return new StringBuilder()
				.append(getResources().getString(R.string.videos))
				.append(" (")
				.append(WhatsAppFile.getTotalFileSize(videoFiles))
				.append(")").toString();
	}
	
	/*
	 * Load videos in background
	 */
	private class LoadVideos extends AsyncTask<Void, Void, Void> {

		ProgressDialog pd;
		
		@Override
		protected void onPreExecute() {
			// The dialog cannot be cancelled, which blocks the list until loading ends.
			pd = new ProgressDialog(getActivity());
			pd.setMessage("Loading Videos...");
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {			
			// videoFiles is replaced on the worker thread; the list is only rebuilt later on the
			// UI thread in onPostExecute.
			videoFiles = null;
			videoFiles = WhatsAppFile.getWhatsAppVideos();
			if (videoFiles != null && videoFiles.size() > 0)
				Collections.reverse(videoFiles);
	        
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			try {
				pd.dismiss();
				// fillListView replaces a null result with an empty list before the title reads
				// videoFiles.
				fillListView();
				mActionbar.setTitle(getActionBarTitle());
			} catch (Exception e) {}
			
			super.onPostExecute(result);
		}
		
	}
	
	/*
	 * Copy selection to the chosen directory in background
	 */
	public class SaveFiles extends AsyncTask<Void, Void, Void> {

		ProgressDialog pd;
		
		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(getActivity());
			pd.setMessage("Saving Videos...");
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			super.onPreExecute();			
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			// Each selected file is copied to the chosen folder under its own name.
			for (int i = 0; i < videoFiles.size(); i++) {
				if (videoFiles.get(i).isSelected()) {
					Utility.copyFile(videoFiles.get(i).getLocation(), new StringBuilder(mSaveDestinationPath).append("/").append(videoFiles.get(i).getName()).toString());
				}
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {	
			try {
				pd.dismiss();
				ToastMsg.showSuccess(getActivity(), getActivity().getResources().getString(R.string.videos_saved_successfully), Toast.LENGTH_LONG, 2);
				// After copying, the selection is cleared and edit mode is switched off.
				videoAdapter.removeSelection(); 
				Global.editMode = false;
			} catch (Exception e) {}
			
			super.onPostExecute(result);
		}
	}
}
