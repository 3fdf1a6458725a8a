/*
 * Shows the images returned by WhatsAppFile.getWhatsAppImages in a grid with sticky headers and
 * lets the user select images to share, copy into a chosen folder or delete. LoadImages fills the
 * static imageFiles list in the background, then fillGridView sorts it, assigns header ids and
 * builds the ImageAdapter. Selection lives in each WhatsAppFile's selected flag and in the
 * adapter's header flags, while the static counter tracks how many images are selected. The static
 * Global.editMode flag decides whether a tap opens the slide show or toggles selection. The
 * footer, adapter, menu and counter are static so that cancelSelection can reset them without an
 * instance, which only works after onCreateView and a load have run.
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
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.vs2.directorychooser.DirectoryChooserActivity;
import com.vs2.wechatcleaner.HostActivity;
import com.vs2.wechatcleaner.ImagesSlideShowActivity;
import com.vs2.wechatcleaner.adapters.ImageAdapter;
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

public class ImageFragment extends SherlockFragment{
	
	/**
	 * Shared static list that backs the grid; the slide show intent carries only an index into it,
	 * so its order must match what the grid shows.
	 */
	public static ArrayList<WhatsAppFile> imageFiles;
	
	private View mView;
	/**
	 * Menu from the last onCreateOptionsMenu call; item 0 is hidden while edit mode is on and
	 * shown again when edit mode ends.
	 */
	private static Menu mMenu;
	
	/**
	 * columnWidth is computed in setGridDimention and handed to every ImageAdapter; it stays 0 if
	 * not even one column fits.
	 */
	private int columnWidth, imageSize, imageSpace;
	
	/**
	 * Number of selected images, kept in step by hand with the isSelected flags every time a flag
	 * is changed in this class.
	 */
	private static int counter = 0;
	/**
	 * Set to false while the directory chooser is open, so the onPause caused by that activity
	 * covering this one keeps the selection that SaveFiles needs.
	 */
	private static boolean allowCancel = true;
	private static final int DIRECTORY_REQUEST_CODE = 111;
	
	/**
	 * Indexed by header id; each entry gives the number of images under that header, used with
	 * getHeaderItemStartPosition to find a header's range.
	 */
	private static ArrayList<HeaderItems> mHeaderItems;
	private static ImageAdapter imageAdapter;
	private TextView textCounter, textEmpty;
	
	private ImageButton buttonShare, buttonSelectAll, buttonSave, buttonDelete;

	private ActionBar mActionbar;
	
	private StickyGridHeadersGridView stickyHeaderGridView;
	private String mSaveDestinationPath;
	
	private static LinearLayout layoutFooter;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	mView = inflater.inflate(R.layout.fragment_images,null);
    	// The static menu of an earlier instance is cleared once this screen shows.
    	mMenu = null;
    	
    	setHasOptionsMenu(true);//declare that we want to have option menu here.
    	
    	// Thumbnail size plus spacing is the width of one grid cell used by setGridDimention.
    	imageSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        imageSpace = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
    	
    	// Must come after the two sizes are read, because initGlobal calls setGridDimention, which
    	// divides by their sum.
    	initGlobal();
    	
    	return mView;
    }
    
    /**
     * Reset the state of the page
     */
    @Override
	public void onPause() {
    	// Leaving the screen ends edit mode and hides the footer, so the next visit starts with no
    	// selection mode and a zero counter.
    	if(Global.editMode){
			layoutFooter.setVisibility(View.GONE);
			
			// Selection flags are cleared only when allowCancel is true; during a save they must
			// survive until SaveFiles has read them.
			if(allowCancel){
				//remove all the selected items
				imageAdapter.removeSelection();
			}
			Global.editMode = false;
			counter = 0;
		}				
		super.onPause();
	}
    
    @Override
	public void onResume() {
    	// Edit mode has been ended by onPause, so the menu item hidden during edit mode is shown
    	// again.
    	if(mMenu != null){
    		if(!mMenu.getItem(0).isVisible()){
        		mMenu.getItem(0).setVisible(true);
        	}
    	}
		super.onResume();
	}
    
    @Override
    public void onCreateOptionsMenu(Menu menu,MenuInflater inflater){

    	inflater.inflate(R.menu.images, menu);

    	// A menu rebuilt during edit mode must keep item 0 hidden to match the state set by the
    	// edit action or a long press.
    	if(Global.editMode){
    		menu.getItem(0).setVisible(false);
    	}else{
    		menu.getItem(0).setVisible(true);	
    	}
    	
    	// Kept so the long press, delete dialog and cancelSelection can toggle item 0 later.
    	mMenu = menu;
    	super.onCreateOptionsMenu(menu, inflater);
    }
    
    /**
     * Fill the grid view with the loaded images
     */
    private void fillGridView(){
    	try{
    		// Items under one header must lie in a contiguous run, because the click handlers scan
    		// from getHeaderItemStartPosition for getNumOfItems entries; sorting before
    		// setHeaderIds keeps the list and header ids in the same order.
    		if(imageFiles != null && imageFiles.size() > 0){
    			
    			//Sort the arraylist according to date added
    			Collections.sort(imageFiles, new WhatsAppSort(WhatsAppFile.SortType.DATE_DESC));

    			//set header ids
    			HeaderItems.setHeaderIds(imageFiles);
    			mHeaderItems = HeaderItems.getHeaders(imageFiles);
    			
    			textEmpty.setVisibility(View.GONE);
    			
    			imageAdapter = new ImageAdapter(getActivity(), imageFiles, mHeaderItems, columnWidth);
    			stickyHeaderGridView.setAdapter(imageAdapter);
    		}
    		else{
    			textEmpty.setVisibility(View.VISIBLE);
    			
    			// An empty list replaces null so the adapter and the handlers that call
    			// imageFiles.size() or get(i) have a list to work on.
    			imageFiles = new ArrayList<WhatsAppFile>();
    			imageAdapter = new ImageAdapter(getActivity(), imageFiles, HeaderItems.getHeaders(imageFiles), columnWidth);
    			stickyHeaderGridView.setAdapter(imageAdapter);
    		}
    	}
    	catch(Exception e){

    	}
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        
        switch(item.getItemId()){
        	case R.id.action_edit:
        		// The edit action only enters edit mode; a second tap is ignored, and leaving edit
        		// mode happens through cancelSelection, onPause, delete or save.
        		if(!Global.editMode){
        			item.setVisible(false);
        			Global.editMode = true;
        			//show counter
        			textCounter.setText(String.valueOf(counter));
        			//display footer
        			layoutFooter.setVisibility(View.VISIBLE);
        			//notify the datasetchange
        			imageAdapter.notifyDataSetChanged();
        		}	
        		break;
        	default:
        		result = super.onOptionsItemSelected(item);
        }
        
        return result;
    }
    
    /**
     * Gives the host's action bar the image icon and background; mActionbar is kept so LoadImages
     * can set the title later.
     */
    private void setActionbar(){
		mActionbar = getSherlockActivity().getSupportActionBar();
		mActionbar.setIcon(R.drawable.ic_image);
		mActionbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ab_solid_image));
	}
    
    /**
	 * Reload UI from sdcard
	 */
	private class LoadImages extends AsyncTask<Void, Void, Void>{
		
		ProgressDialog pd;
		
		@Override
		protected void onPreExecute() {		
			// The dialog cannot be dismissed by the user, so it stays until onPostExecute closes
			// it after the grid is refilled.
			pd = new ProgressDialog(getActivity());
			pd.setMessage("Loading Images...");
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			//get images folder 
			imageFiles = null;
			// The static list is replaced on the worker thread; the grid only sees the new list
			// when fillGridView builds a new adapter in onPostExecute.
			imageFiles = WhatsAppFile.getWhatsAppImages();
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			try{
				pd.dismiss();	 
				
				// Rebuilds the grid first, then the title shows the total size of the list that
				// was just loaded.
				fillGridView();
	    		
				mActionbar.setTitle(getActionBarTitle());
			}
			catch(Exception e){}
			
			super.onPostExecute(result);
		}
    	
    }
	
	private void initGlobal(){
		setActionbar();
		
		// Views are looked up in mView, so initGlobal must run after the inflate in onCreateView.
		layoutFooter = (LinearLayout) mView.findViewById(R.id.layout_footer);
		
		buttonDelete = (ImageButton) mView.findViewById(R.id.button_delete);
		buttonSave = (ImageButton) mView.findViewById(R.id.button_save);
		buttonShare = (ImageButton) mView.findViewById(R.id.button_share);
		buttonSelectAll = (ImageButton) mView.findViewById(R.id.button_select_all);
		
		textCounter = (TextView) mView.findViewById(R.id.text_counter);
		textEmpty = (TextView) mView.findViewById(R.id.text_empty);
		
		stickyHeaderGridView = (StickyGridHeadersGridView) mView.findViewById(R.id.asset_grid);
		
		layoutFooter.setBackgroundResource(R.drawable.ab_bottom_solid_image);
		
		stickyHeaderGridView.setAreHeadersSticky(true);
		
        /**
		 * Dynamically calculate the column width for different screen sizes
		 */
		setGridDimention();
		
		// Started after setGridDimention, so columnWidth is already known when fillGridView
		// creates the adapter.
		new LoadImages().execute();
		
		stickyHeaderGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// A long press only enters edit mode and shows the counter, as the edit action does.
				// It does not select the pressed item.
				if(!Global.editMode){
					
					  // Short vibration confirms that the long press switched on edit mode.
					  Vibrator vibrator = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
					  //vibrate for 100 ms
					  vibrator.vibrate(100);
					  
					  Global.editMode = true;
					  textCounter.setText(String.valueOf(counter));
					  
					  layoutFooter.setVisibility(View.VISIBLE);
					  
					  if(mMenu != null){
						  mMenu.getItem(0).setVisible(false);		 
					  }
				}
				
				return false;
			}
        	
        });
        
        stickyHeaderGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

        	@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

        		// In edit mode a tap toggles one image and recomputes its header tick; otherwise
        		// it opens the slide show.
        		if(Global.editMode){		
        			boolean ticked = true;
        			
        			// Deselecting an image always clears its header tick; selecting one sets the
        			// tick only if every image under that header is now selected.
        			if(imageFiles.get(position).isSelected()){
        				imageFiles.get(position).setSelected(false);
                		//update counter;
                		textCounter.setText(String.valueOf(--counter));
                		
                		ticked = false;
        			}
        			else{
        				imageFiles.get(position).setSelected(true);
                		//update counter;
                		textCounter.setText(String.valueOf(++counter));
                		
                		// For example, a header whose images start at index 4 with 3 items gives
                		// the range 4 to 6, and the tick stays on only if indexes 4, 5 and 6 are
                		// all selected.
                		int startPostion = HeaderItems.getHeaderItemStartPosition(imageFiles.get(position).getmHeaderId());
                		int endPosition = startPostion + mHeaderItems.get(imageFiles.get(position).getmHeaderId()).getNumOfItems();
                		
                		for(int i = startPostion; i < endPosition; i++){
                			if(!imageFiles.get(i).isSelected()){
                				//make this false and break
                				ticked = false;
                				break;
                			}
                		}
        			}
        			
        			//Set the corresponding header 
	        		imageAdapter.mHeaders.get(imageFiles.get(position).getmHeaderId()).setSelected(ticked);
	        		//update all the views containing ticks
	        		imageAdapter.notifyDataSetChanged();
        		}
        		else{
        			
        			// The slide show gets the grid position and the "images" tag instead of file
        			// paths.
        			Intent intentSlideShow = new Intent(getActivity(), ImagesSlideShowActivity.class);
    				intentSlideShow.putExtra("position", position);
    				intentSlideShow.putExtra("intent", "images");
    				startActivity(intentSlideShow);
        		}
				
			}
        	
        });
        
        stickyHeaderGridView.setOnHeaderClickListener(new StickyGridHeadersGridView.OnHeaderClickListener(){

			@Override
			public void onHeaderClick(AdapterView<?> parent, View header,
					long position) {
				
				if(Global.editMode){
					
					ImageView imageHeaderTick = (ImageView) header.findViewById(R.id.image_tick);
					
					// The header click position is used as the header id, both for the start index
					// and for mHeaderItems.
					int startPostion = HeaderItems.getHeaderItemStartPosition((int)position);
            		int endPosition = startPostion + mHeaderItems.get((int)position).getNumOfItems();
					
        			// A ticked header clears all of its images, otherwise it selects them all; the
        			// counter changes only for images whose flag actually flips, so a header with
        			// 5 images and 2 already selected adds 3.
        			if(imageAdapter.mHeaders.get((int)position).isSelected()){
        				
        				imageHeaderTick.setImageResource(R.drawable.untick);    				
                		imageAdapter.mHeaders.get((int)position).setSelected(false);
        				
                		for(int i = startPostion; i < endPosition; i++){
                			
                			if(imageFiles.get(i).isSelected()){
                				imageFiles.get(i).setSelected(false);
        	        			//update counter;
        	            		counter--;
                			}
                		}
                		
                		//notify the changes
                		imageAdapter.notifyDataSetChanged();
        			}
        			else{
        				imageHeaderTick.setImageResource(R.drawable.tick);
        				
        				imageAdapter.mHeaders.get((int)position).setSelected(true);
            			
            			for(int i = startPostion; i < endPosition; i++){
							if(!imageFiles.get(i).isSelected()){
								imageFiles.get(i).setSelected(true);
			        			//update counter;
			            		counter++;
							}
            			}
        			
            			//notify the changes
            			imageAdapter.notifyDataSetChanged();
        			}
        			
        			// The counter text is refreshed once after the loop, not for each image.
        			textCounter.setText(String.valueOf(counter));
				}
			}
        	
        });
        
        buttonShare.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Sharing does not open another screen of this app, so allowCancel is set to true
				// and leaving for the share target clears the selection in onPause.
				if(counter > 0){
					allowCancel = true;
					
					// Every selected image is sent as a file URI built from its location, in list
					// order, through one ACTION_SEND_MULTIPLE intent.
					Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
					shareIntent.setType("image/*");
			
					//list for transfering the image uris
					ArrayList<Uri> uriList = new ArrayList<Uri>();
					File file;
					
					for (int i = 0; i < imageFiles.size(); i++) {
						//For each selected item add the uri to the list
						if (imageFiles.get(i).isSelected()) {
							file = new File(imageFiles.get(i).getLocation());
							//add to uri list;
							uriList.add(Uri.fromFile(file));
						}

					}

					shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_title));
					shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text_image));
					shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
					startActivity(shareIntent);				
				}
				else{
					ToastMsg.showError(getActivity(), getResources().getString(R.string.message_select_item), Toast.LENGTH_LONG, 2);
				}
			}
        	
        });
        
        buttonSelectAll.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Acts as a toggle: with 10 images and 10 selected it clears all and the counter
				// becomes 0; with 9 selected it selects all and the counter becomes 10.
				if(counter == imageFiles.size()){
					imageAdapter.removeSelection();
					counter = 0;
					textCounter.setText(String.valueOf(counter));
				}
				else{
					imageAdapter.selectAll();
					counter = imageFiles.size();
					textCounter.setText(String.valueOf(counter));
				}
			}
        	
        });
        
        buttonDelete.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Deleting goes through a confirmation dialog; with nothing selected an error
				// toast is shown instead.
				if(counter > 0){
					deleteDialog(getResources().getString(R.string.delete), 
							getResources().getString(R.string.message_delete_selected));
				}
				else{
					ToastMsg.showError(getActivity(), getResources().getString(R.string.message_select_item), Toast.LENGTH_LONG, 2);
				}
			}
        	
        });
        
        buttonSave.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(counter > 0){
					// Keeps the selection alive while the chooser covers this screen;
					// onActivityResult sets the flag back to true.
					allowCancel = false;
					
					//Creating an intent to open the directory chooser activity
			        Intent intentSave = new Intent(getActivity(), DirectoryChooserActivity.class);
			        
			        // Optional: Allow users to create a new directory with a custom name
			        intentSave.putExtra("directory_name", "New Folder");
			        
			        //Activity is started with requestCode DIRECTORY_REQUEST_CODE
			        startActivityForResult(intentSave, DIRECTORY_REQUEST_CODE);
				}
				else{
					ToastMsg.showError(getActivity(), getResources().getString(R.string.message_select_item), Toast.LENGTH_LONG, 2);
				}
			}
        	
        });
	}
	
	/**
	 * Calculate the number of columns, column width and spacing of the grid
	 */
	private void setGridDimention(){
		//set grid dimentions here
		int numColums = HostActivity.layoutWidth / (imageSize + imageSpace) ;
		
        // When the layout is narrower than one cell, numColums is 0; skipping the block avoids
        // dividing by zero and leaves the grid's own column settings.
        if(numColums > 0){
        	columnWidth = HostActivity.layoutWidth / numColums - imageSpace;

            stickyHeaderGridView.setNumColumns(numColums);
            stickyHeaderGridView.setHorizontalSpacing(imageSpace);
            stickyHeaderGridView.setVerticalSpacing(imageSpace);
        }
        
	}
	
	/**
	 * Ask for confirmation before deleting the selected files
	 *
     * @param title dialog title
     * @param message dialog message
     */
	private void deleteDialog(String title, String message){
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		dialogBuilder.setMessage(message)
		.setTitle(title).setPositiveButton(R.string.delete, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				//Delete the files
				imageAdapter.new DeleteFiles().execute();
				new LoadImages().execute();
				//Show menu after deletion
				if(mMenu != null){
					mMenu.getItem(0).setVisible(true);	
				}
				//Hide footer after deletion
				layoutFooter.setVisibility(View.GONE);
				//reset counter
				counter = 0;
				dialog.dismiss();
			}
			
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
			
		});
		AlertDialog dialog = dialogBuilder.create();
		dialog.show();
	}
	
	@Override
    public void onActivityResult(final int requestCode, int resultCode,
            final Intent data) {
        
        // Any result from the chooser ends the save flow, so onPause may clear the selection
        // again.
        if (requestCode == DIRECTORY_REQUEST_CODE) {
            allowCancel = true;
            if (resultCode == DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED) {
                // The chosen folder arrives in the "selected_dir" extra; a null or empty path
                // starts no save and keeps the current selection.
                mSaveDestinationPath = data.getStringExtra("selected_dir");
                
                if(mSaveDestinationPath != null && mSaveDestinationPath.length() > 0){
                	//save the files in a background task
    	        	new SaveFiles().execute();
                }
            }
        	else{
        		//If user exits the picker activity then remove all the selected files
        		imageAdapter.removeSelection();
        		counter = 0;
        	}
        }
        
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	/**
     * Get the actionbar title
     */
    private String getActionBarTitle(){
		
    	// Builds the title from the images string and the total size of the list, for example
    	// "Images (" + size + ")".
    	return new StringBuilder(getResources().getString(R.string.images)).append(" (")
    			.append(WhatsAppFile.getTotalFileSize(imageFiles)).append(")").toString();
    }
	
	/**
	 * To save the image files using asynctask
	 */
	public class SaveFiles extends AsyncTask<Void, Void, Void>{
	
		ProgressDialog pd;
			
		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(getActivity());
			pd.setMessage("Saving Images...");
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Copies each selected image to the chosen folder under its own file name, running on
			// the worker thread with the path read in onActivityResult.
			for (int i = 0; i < imageFiles.size(); i++) {
				if (imageFiles.get(i).isSelected()) {
					//copy file to destination
					Utility.copyFile(imageFiles.get(i).getLocation(), 
							new StringBuilder(mSaveDestinationPath).append("/")
							.append(imageFiles.get(i).getName()).toString());
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			try{
				pd.dismiss();
				//show message that files are successfully saved
				ToastMsg.showSuccess(getActivity(), getActivity().getResources().getString(R.string.images_saved_successfully), Toast.LENGTH_LONG, 2);
				
				// After the copy the selection and edit mode are cleared, so a later tap opens the
				// slide show again.
				imageAdapter.removeSelection();
				counter = 0;
				Global.editMode = false;
			}
			catch(Exception e){}
			
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * Remove the selection 
	 */
	public static void cancelSelection(){
		// Requires that onCreateView and a load have already set layoutFooter and imageAdapter,
		// since both are used without a null check.
		if(mMenu != null){
			mMenu.getItem(0).setVisible(true);
		}
		//Hide footer
	    layoutFooter.setVisibility(View.GONE);
        //Hide all the selections of the image adapter 
	    imageAdapter.removeSelection(); 
	    
	    Global.editMode = false;
	    //reset counter
	    counter = 0;
	}
	
}
