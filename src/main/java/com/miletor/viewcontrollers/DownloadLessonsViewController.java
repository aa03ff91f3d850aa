/*
 * Lists the lesson audio packs that can be downloaded for the chosen native and target language
 * pair, and downloads and extracts the pack the user picks. If either language code is null, the
 * constructor shows an alert that closes the screen. Otherwise a background task reads the lesson
 * file info and fills files with {url, label} pairs, one for each block of ten audios that is not
 * fully on storage. Its post-execute step installs the adapter and at once starts a download of
 * entry 0. manageDownloading runs a second background task behind a cancelable progress dialog and
 * removes the finished entry from files. The adapter reads files, bitmap and size straight from
 * this controller, so those fields are shared state.
 */
package com.miletor.viewcontrollers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.utils.Canceller;
import com.android.utils.Constants;
import com.android.utils.DialogUtils;
import com.android.utils.DialogUtils.HorizontalProgressDialog;
import com.android.utils.DialogUtils.OnDialogButtonClickListener;
import com.android.utils.DialogUtils.SpinnerProgressDialog;
import com.android.utils.FileUtils;
import com.android.utils.StringUtils;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.ko.DownloadAndUnzipListener;
import com.miletor.ko.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class DownloadLessonsViewController extends AbstractViewController {

	/**
	 * Replaced on each configuration change; a finished download and a font preference change both
	 * call notifyDataSetChanged on whichever instance is current.
	 */
	public EfficientAdapter adap;

	public Bitmap bitmap;

	public ListView listView;

	/**
	 * Raw Vector of String[2] entries: index 0 is passed to manageDownloading as fileURL and index
	 * 1 is the row label, also used as filename. Null until the loading task finds lesson info.
	 */
	public Vector files;

	/**
	 * Pixel text size for row labels: textSize5 times the other-text font factor, recomputed when
	 * that preference changes.
	 */
	public float size;

	public float textSize5;

	public float textSizeTextViewDefault;
	
	public TextView titleTextView;

	public float textSize3;

	public String nativeLanguageCode;

	public String targetLanguageCode;
	
	/**
	 * Row from the database accessor; only element 2 is read, as a name expected to contain
	 * "-all.zip".
	 */
	public String[] lessonInfo;
	
	public View v;
	
	public DownloadLessonsViewController(AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.rd_download_lessons);

		
		try {	
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			textSizeTextViewDefault = getActivity().getTextSizeTextViewDefault();

			float otherFontSizeFactor = getActivity().getOtherTextFontSizeFactor();
			size = textSize5*otherFontSizeFactor;
		
			targetLanguageCode = Utils.getLearingLanguageCode();
			nativeLanguageCode = Utils.getUserNativeLanguageCode();

			v = getView();
			listView = (ListView) v.findViewById(R.id.list_view);
			//hide it initially
			listView.setVisibility(View.GONE);
			
			titleTextView = (TextView)v.findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherFontSizeFactor*textSize3);
			
			
			//chek if both languages are chosen, if not show alert dialog
			if(targetLanguageCode == null || nativeLanguageCode == null){
				// Without both codes no lesson info can be looked up, so the alert's button
				// finishes the screen and the loading task never starts.
				showLanguageNotSelectedAlert();
			}
			else{
			
				// Loading runs off the UI thread; the spinner is shown before it, and
				// onPostExecute dismisses it and installs the adapter back on the UI thread.
				new AsyncTask<String, Void, String>(){
					
					SpinnerProgressDialog spinnerProgressDialog;
					@Override
					protected void onPreExecute() {
						try{
							spinnerProgressDialog = DialogUtils.getProgressDialog(getActivity());
							spinnerProgressDialog.show();
						}
						catch(Exception ex){
							ex.printStackTrace();
						}
					}
					
					@Override
					protected String doInBackground(final String... params) {
						try{
						      
							String titleBase = nativeLanguageCode + " > " + targetLanguageCode;
		
							lessonInfo = getActivity().getDatabaseAccessor().getLessonFileInfo(getActivity(), targetLanguageCode, nativeLanguageCode);
							
							if( lessonInfo != null){
								files = new Vector();
								
								// index > 0 needs "-all.zip" to come after at least one character;
								// if it is missing (-1) or at the start, no entries are built and
								// files stays empty.
								int index = lessonInfo[2].indexOf("-all.zip");
								
								if(index > 0){
									String filenameBase = lessonInfo[2].substring(0, index);								
	
									// Example: lessonInfo[2] "base/fr-all.zip" gives filenameBase
									// "base/fr" and fnTmpl "base/fr-%02d0.zip", so block 1 gives
									// "base/fr-010.zip" and block 10 gives "base/fr-100.zip".
									String fnTmpl = filenameBase+"-%02d0.zip";
									String lblTmpl = titleBase + "  %03d - %03d";
																
									// The storage prefix drops any directory part of the base, so
									// "base/fr" gives "LESSONS_fr" and mp3 names such as
									// "LESSONS_fr001.mp3". With no "/", lastIndexOf returns -1 and
									// the whole base is kept.
									String fileOnSDCardFromat = "LESSONS_"+filenameBase.substring(filenameBase.lastIndexOf("/")+1); 
									
									final String mp3FileOnSDCardFromat = fileOnSDCardFromat+"%03d.mp3";
									
									
									// Only names starting with the prefix are listed from the
									// target language's folder; the loop below matches them by
									// exact name.
									String[] fileNames = FileUtils.getFileList(targetLanguageCode, new FilenameFilter() {
										public boolean accept(File dir, String filename)
										    { return filename.startsWith(fileOnSDCardFromat);
										}});	
									
									List<String> list = Arrays.asList(fileNames);
									
									int fileNo;
									int audioNo;

									// Ten blocks of ten audios: block ii covers (ii-1)*10+1
									// through that number plus 9, e.g. block 3 covers 21 to 30.
									for(int ii=1; ii<=10; ii++){					
										
										fileNo = ii;
										audioNo = (fileNo - 1) * 10 + 1;
										// Set as soon as one mp3 of the block is missing, so a
										// block is listed only when it is not fully present on
										// storage.
										boolean unzipedFound = false;
										for(int jj=audioNo; jj<=audioNo+9; jj++){
											
											String zippedFileName = String.format(Locale.ENGLISH, mp3FileOnSDCardFromat, jj);
											boolean isUnzipedFileFound = list.contains(zippedFileName);
											if(isUnzipedFileFound == false){
												unzipedFound = true;
												break;
											}
										}
										
										if(unzipedFound){
											// The file name uses Locale.ENGLISH so its digits stay
											// ASCII; the label is formatted with the default
											// locale.
											String item = String.format(	Locale.ENGLISH,
																			fnTmpl,
																			fileNo
																		);
											files.add(new String[]{	item,
																	String.format(	lblTmpl,
																					audioNo,
																					audioNo+9
																				)
																	});
										}										
									}
									
									// The whole "-all.zip" pack is put at position 0 only when two
									// or more blocks are missing. With a single missing block only
									// that block is listed.
									if(files.size() > 1){
										String item = lessonInfo[2];					
										
										files.insertElementAt(new String[]{item, titleBase+"  all 100 audios"}, 0);							
									}								
								}
								
								// One bitmap is decoded here and shared by every row the adapter
								// binds.
								bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon);	
								
							}
						}
						catch(Exception ex){
							ex.printStackTrace();
						}
						return null;
					} 
			
					@Override
					protected void onPostExecute(String result) {
						try{
							if( lessonInfo != null){
								adap = new EfficientAdapter(getActivity());
								listView.setAdapter(adap);						
							}
							spinnerProgressDialog.dismiss();
							
							// Starts the first entry's download without waiting for a click; when
							// two or more blocks are missing, that is the whole pack.
							onListItemClick(0);
						}
						catch(Exception ex){
							ex.printStackTrace();
						}
					}
				}.execute();
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public void onListItemClick(int itemIndex) {
		try{
			// The position is passed along so a successful download can remove this same row.
			manageDownloading(getActivity(), itemIndex, ((String[])files.get(itemIndex))[0], ((String[])files.get(itemIndex))[1]);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public final void manageDownloading(final Activity contex, final int position, final String fileURL, final String filename) {
		try{
			// Judged by the FileUtils flags, only one download or extraction may run at a time;
			// otherwise an alert is shown and the screen goes back.
			if( !FileUtils.isDownloadingLessons() && !FileUtils.isExtractingLessons() ){

				if(Utils.isDeviceOnline(contex)){
					
					//show progress dialog
					new AsyncTask<String, String, String>() {
						
						HorizontalProgressDialog hDialog;
						int percent;
						Exception exception;
						Canceller canceller;

						@Override
						protected void onPreExecute() {
							try {
								// A fresh Canceller for each download. The cancel button dismisses
								// the dialog and signals it, and the same instance is handed to
								// the download routine.
								canceller = new Canceller();
								hDialog = DialogUtils.getProgressDialog(getActivity(), String.format(getString(R.string.downloading), filename), null, getString(R.string.cancel), new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										
										hDialog.dismiss();
										canceller.cancel();
									}
								});
								hDialog.show();
								// Keeps the screen on during the download; onPostExecute clears
								// the flag.
								getActivity().getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
								
								percent = 0;
							} catch (Exception e) {
								e.printStackTrace();
							}
			
						}
			
						@Override
						protected String doInBackground(final String... arg0) {
							try {
								//download and unzip audio
								FileUtils.downloadAndExtractZippedMp3File(fileURL, filename, contex, new DownloadAndUnzipListener(){

									@Override
									public void progress(int progressPercent) { 

										// This callback runs on the background thread, so the
										// value goes into a field. publishProgress with an empty
										// array makes onProgressUpdate read that field on the UI
										// thread.
										percent = progressPercent;
										publishProgress( new String[0]);	
										
									}

									@Override
									public void downloadedCompleted() { 

									}

									@Override
									public void unzippingCompleted() { 

									}

									
									
								},canceller);

							} catch (Exception e) {
								e.printStackTrace();
								// Kept for onPostExecute to show; doInBackground returns null on
								// both paths.
								exception = e;
							}
							return null;
						}
			
						@Override
						protected void onPostExecute(String msg) {
							try {
								getActivity().getWindow().clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
								percent = 0;
								//dismiss progress dialog
								hDialog.dismiss();
								
								// A cancelled download shows no message. Cancelled, failed and
								// successful downloads all end with the screen going back one
								// step.
								if( !canceller.isCanclled()){
									if(exception != null){
										
										//display error message in alert
										DialogUtils.showAlertMessage(contex, exception.getLocalizedMessage());
									}
									else{
										
										// Removes the row at the position captured when this
										// download started.
										files.remove(position);
										adap.notifyDataSetChanged();
										
										//display success message in alert
										DialogUtils.showAlertMessage(contex, StringUtils.getStringExtracted());
									}
								}
								
								back(1);
							} catch (Exception e) {
								e.printStackTrace();
							}
			
						}
			
						@Override
						protected void onProgressUpdate(String... values) {
							try {
								hDialog.setProgress(percent);
								// Once progress reaches 100 the dialog message switches to the
								// extracting text for the same label.
								if(percent >= 100){
									//change message
									hDialog.setMessage(String.format(getString(R.string.extracting), filename));
								}
							} catch (Exception e) {
							}
			
						}
					}.execute();
					
					// Returning here skips the back(1) below; the task calls it itself when it
					// ends.
					return;
				}
				else{
					
					//no connection
					DialogUtils.showAlertMessage(contex, StringUtils.getStringNoConnection());
				}
			}
			else{
				
				//multiple dowloading error
				DialogUtils.showAlertMessage(contex, getString(R.string.message_multiple_downloading_error));
			}
			
			// Reached only when no task was started, because another download is busy or the
			// device is offline, after the alert has been shown.
			back(1);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * A new adapter makes the ListView rebind every row with the current size.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			//re-initialize adapter in order to change size of the content 
			adap = new EfficientAdapter(getActivity());
			
			listView.setAdapter(adap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		try{
			// Only the other-text font factor key is handled. Title and row sizes are recomputed
			// from the stored base sizes, then the rows are rebound.
			if(Constants.KEY_FONT_FACTOR_OTHETRS.equals(key)){
				float otherFontSizeFactor = getActivity().getOtherTextFontSizeFactor();														
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherFontSizeFactor*textSize3);
				size = textSize5*otherFontSizeFactor;
				adap.notifyDataSetChanged();
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		
		super.onDestroy();
	}

	/**
	 * Has no list of its own; count, labels, icon and text size come from the controller's files,
	 * bitmap and size, so before files is set it reports zero rows.
	 */
	public class EfficientAdapter extends BaseAdapter {
	    public LayoutInflater mInflater;
	    public Context context;

	    public EfficientAdapter(Context context) {
	        // Cache the LayoutInflate to avoid asking for a new one each time.
	        mInflater = LayoutInflater.from(context);
	        this.context = context;
	    }

	    /**
	     * The number of items in the list is the number of download entries.
	     *
	     * @see android.widget.ListAdapter#getCount()
	     */
	    public int getCount() {
	    	if(files != null){
	    		return files.size();
	    	}
	    	else{
	    		return 0;
	    	}
	    }

	    /**
	     * Returns the label of the download entry at the given position.
	     *
	     * @see android.widget.ListAdapter#getItem(int)
	     */
	    public Object getItem(int position) {
	        
	    	if(files != null){
	    		return ((String[])files.get(position))[1];
	    	}
	    	else{
	    		return null;
	    	}
	    }

	    /**
	     * All items share the id 0.
	     *
	     * @see android.widget.ListAdapter#getItemId(int)
	     */
	    public long getItemId(int position) {
	        return 0;
	    }

	    /**
	     * Make a view to hold each row.
	     *
	     * @see android.widget.ListAdapter#getView(int, android.view.View,
	     *      android.view.ViewGroup)
	     */
	    public View getView(final int position, View convertView, ViewGroup parent) {
	        // A ViewHolder keeps references to children views to avoid unneccessary calls
	        // to findViewById() on each row.
	        ViewHolder holder;

	        // When convertView is not null, we can reuse it directly, there is no need
	        // to re-inflate it. We only inflate a new View when the convertView supplied
	        // by ListView is null.
	        if (convertView == null) {
	            convertView = mInflater.inflate(R.layout.rd_listview_content, null);
	            
	            // Creates a ViewHolder and store references to the children views
	            // we want to bind data to.
	            holder = new ViewHolder();
	            holder.imageView = (ImageView) convertView.findViewById(R.id.list_image);
	            holder.listLable = (TextView) convertView.findViewById(R.id.list_label);
	            holder.clickableView = convertView.findViewById(R.id.clickable_view);
	            convertView.setTag(holder);
	        } else {
	            // Get the ViewHolder back to get fast access to the TextView
	            // and the ImageView.
	            holder = (ViewHolder) convertView.getTag();
	        }

	        // Bind the data efficiently with the holder.

	        holder.imageView.setImageBitmap(bitmap);

	        // The label is element 1 of the entry at this position.
	        holder.listLable.setText(((String[])files.get(position))[1]);
	        
	        // Rows are recycled, so each bind replaces the listener with one that holds this row's
	        // position.
	        OnClickListener listener = new OnClickListener() {
				
				public void onClick(View v) {
					onListItemClick(position);
				}
			};
	        
	        holder.clickableView.setOnClickListener(listener);
	        holder.listLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	        
	        // Clears any click listener on the row itself, so only the clickable child view starts
	        // a download.
	        convertView.setOnClickListener(null);

	        return convertView;
	    }

	    public class ViewHolder {
	        public ImageView imageView;
	        public TextView listLable;
	        public View clickableView;
	    }
	}
	
	/**
	 * Once the alert is dismissed, finish closes this screen, since nothing can be listed without
	 * both languages.
	 */
	public final void showLanguageNotSelectedAlert() {
		try{
			//display message in alert, closing this screen when dismissed
			DialogUtils.showAlertMessage(getActivity(), StringUtils.getStringLanguageNotChosen(), new OnDialogButtonClickListener() {
				
				@Override
				public void onClick(Dialog dialog) {
					
					dialog.dismiss();
					
					finish();
				}
			});
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
