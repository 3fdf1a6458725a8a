/*
 * Shows a dashboard of three media categories (images, voice notes, videos) with the size of each,
 * a combined total in megabytes, and a button that deletes all three. Creating the view sets up
 * the action bar, binds the views and starts two independent background tasks. LoadList builds a
 * fresh list and adapter, then adds one row per category from its worker thread through
 * notifyAdapter. SetTotalSize sums the three categories and writes the total label. Clear all asks
 * for confirmation, deletes the files behind a non-cancelable progress dialog, and then reruns
 * both tasks so the screen shows what remains.
 */
package com.vs2.wechatcleaner.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.vs2.wechatcleaner.adapters.DashBoardListAdapter;
import com.vs2.wechatcleaner.interfaces.OnSetTotalSize;
import com.vs2.wechatcleaner.objects.DashboardItem;
import com.vs2.wechatcleaner.objects.WhatsAppFile;
import com.vs2.wechatcleaner.utilities.Logcat;
import com.vs2.wechatcleaner.utilities.Utility;
import com.wechatcleaner.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class DashboardFragment extends SherlockFragment implements OnSetTotalSize {

	private ActionBar mActionbar;
	private View mView;
	private ListView mListView;
	private DashBoardListAdapter mAdapter;
	private ArrayList<DashboardItem> mItems;
	/**
	 * Static, so every instance of this fragment shares one label; SetTotalSize writes to it only
	 * from onPreExecute and onPostExecute, which run on the UI thread.
	 */
	public static TextView mTextViewTotalSize;
	private Button mButtonClearAll;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with a null parent, so the container's layout params are not applied;
		// initGlobal reads its views from mView, so this assignment must come first.
		mView = inflater.inflate(R.layout.fragment_dashboard, null);
		setHasOptionsMenu(true);
		initGlobal();
		return mView;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void setActionbar() {
		mActionbar = getSherlockActivity().getSupportActionBar();
		mActionbar.setIcon(R.drawable.ic_home);
		mActionbar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.ab_solid_dashboard));
	}

	private void initGlobal() {
		setActionbar();
		mListView = (ListView) mView.findViewById(R.id.listviewDashBoard);
		mTextViewTotalSize = (TextView) mView
				.findViewById(R.id.textviewTotalSize);
		mButtonClearAll = (Button) mView.findViewById(R.id.buttonClearAll);
		// execute runs onPreExecute synchronously on the calling thread, so SetTotalSize replaces
		// this text with "Calculating..." as soon as it starts below.
		mTextViewTotalSize.setText("Total Size : 0");
		new LoadList().execute();
		new SetTotalSize().execute();
		
		mButtonClearAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
	                    getActivity());
	            dialogBuilder.setMessage(getResources().getString(R.string.message_delete))
	                    .setTitle(getResources().getString(R.string.title_clear_all))
	                    .setPositiveButton(R.string.title_clear_all,
	                            new DialogInterface.OnClickListener() {
	                                public void onClick(DialogInterface dialog, int which) {
	                                	// Deletion runs on a worker thread; this dialog closes at
	                                	// once while ClearAll shows its own progress dialog.
	                                	new ClearAll().execute();
	                                	dialog.dismiss();
	                                }
	                            }).setNegativeButton(R.string.cancel,
	                    new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {
	                            dialog.dismiss();
	                        }
	                    });
	            AlertDialog dialog = dialogBuilder.create();
	            dialog.show();
			}
		});
	}
	
	private void notifyAdapter(final DashboardItem item) {

		// doInBackground calls this from the worker thread, but the list the adapter shows may only
		// change on the UI thread, so the row is added and announced there. Any failure is only
		// logged.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					mItems.add(item);
					if(mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					Logcat.e("DashboardFragment", "Error on notify adapter");
				}
			}
		});
	}

	/**
	 * onPreExecute swaps in a new item list and adapter before any row arrives, so a rerun after
	 * clearing rebuilds the list instead of appending to the old rows.
	 */
	public class LoadList extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {

			mItems = new ArrayList<DashboardItem>();
			mAdapter = new DashBoardListAdapter(getActivity(), mItems);
			// The adapter receives this fragment as its OnSetTotalSize callback, which leads to
			// setTotalSize at the end of the class.
			mAdapter.setCallBack(DashboardFragment.this);
			mListView.setAdapter(mAdapter);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			boolean isDone;
			try {
				String size = "Size: "
						+ WhatsAppFile
								.getTotalFileSize(WhatsAppFile.getWhatsAppImages());
				// Rows are posted in the order images, voice notes, videos; if a lookup throws,
				// rows already posted stay, later ones are skipped, and the result is false.
				notifyAdapter(new DashboardItem("Images", size, R.drawable.image));
				
				size = "Size: " + WhatsAppFile
						.getTotalFileSize(WhatsAppFile.getVoiceNotes());
				notifyAdapter(new DashboardItem("Voice notes", size,
						R.drawable.voice_note));
				
				size = "Size: "
						+ WhatsAppFile
								.getTotalFileSize(WhatsAppFile.getWhatsAppVideos());
				notifyAdapter(new DashboardItem("Videos", size, R.drawable.video));
				isDone = true;
			} catch (Exception e) {
				isDone = false;
			}
			return isDone;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			try {
				if (result) {
				} else {
				}
			} catch (Exception e) {
			}
			super.onPostExecute(result);
		}
	}
	
	public class ClearAll extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Kept in a field so onPostExecute can dismiss the dialog that onPreExecute showed.
		 */
		ProgressDialog pd;
		
		@Override
		protected void onPreExecute() {
			
			pd = new ProgressDialog(getActivity());
			pd.setMessage("Clearing...");
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {

			// The three categories are deleted one after another, and none of the calls' outcomes
			// is checked.
			WhatsAppFile.deleteFiles(WhatsAppFile.IMAGE);
			WhatsAppFile.deleteFiles(WhatsAppFile.VOICE_NOTE);
			WhatsAppFile.deleteFiles(WhatsAppFile.VIDEO);
			return null;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {

			try {
				pd.dismiss();
				// After deleting, the gallery is refreshed and both tasks are started again, so
				// the list and the total are recomputed from the files that remain.
				Utility.GalleryRefresh(getActivity());
				new LoadList().execute();
				new SetTotalSize().execute();
			} catch (Exception e) {
			}
			super.onPostExecute(result);
		}
	}
	
	public class SetTotalSize extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			
			mTextViewTotalSize.setText("Calculating...");
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(Void... params) {

			ArrayList<WhatsAppFile> imageFiles;
			ArrayList<WhatsAppFile> voiceFiles;
			ArrayList<WhatsAppFile> videoFiles;
			// Running sum in megabytes; each category's files are listed again here, separately
			// from LoadList.
			double totalSize = 0;
			// Returned unchanged if any lookup throws, so the label shows zero rather than a
			// partial sum.
			String s = "Total Size: 0 Mb";
			try {
				
				imageFiles = WhatsAppFile.getWhatsAppImages();
				totalSize += WhatsAppFile.getFilesSizeInMB(imageFiles);
				voiceFiles = WhatsAppFile.getVoiceNotes();
				totalSize += WhatsAppFile.getFilesSizeInMB(voiceFiles);
				videoFiles = WhatsAppFile.getWhatsAppVideos();
				totalSize += WhatsAppFile.getFilesSizeInMB(videoFiles);
				// "#.##" keeps at most two decimals and drops trailing zeros, e.g. 12.3456 gives
				// "12.35" and 2.0 gives "2".
				DecimalFormat df = new DecimalFormat("#.##");
				s = "Total Size: " + df.format(totalSize) + " Mb";
			} catch (Exception e) {
			}
			return s;
		}
		
		@Override
		protected void onPostExecute(String result) {

			try {
				mTextViewTotalSize.setText(result);
			} catch (Exception e) {
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public void setTotalSize() {
		// Starts a new recalculation each time the adapter invokes the callback; overlapping calls
		// each update the label when they finish.
		new SetTotalSize().execute();
	}
}
