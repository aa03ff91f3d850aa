/*
 * Lists downloaded lesson sound files whose names start with a prefix from the arguments bundle,
 * and lets the user play, pause, resume and delete each one. The constructor fills the shared
 * `languages` vector on a background task, then installs the adapter on the UI thread once the
 * scan finishes. Each ListItem holds a file's real name, its display label and a play status.
 * Click listeners change those statuses and call notifyDataSetChanged so the adapter redraws the
 * buttons. A font-size preference scales the title and row text, and destroying the controller
 * stops playback.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.utils.Constants;
import com.android.utils.DialogUtils;
import com.android.utils.DialogUtils.OnDialogButtonClickListener;
import com.android.utils.FileUtils;
import com.android.utils.StringUtils;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.ko.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Vector;

public class PlayLessonsViewController extends AbstractViewController  {

	public EfficientAdapter adap;
	public ListView listView;
	public MediaPlayer mediaPlayer;
	public View v;
	public Vector languages;
	public TextView titleTextView;
	public String playingFile;
	public String lessonPrefix;
	public Bundle args;
	public float textSize3;
	public float textSize5;
	public float size;
	
	public PlayLessonsViewController(AbstractTabRootManager parent, Bundle args) {
		super(parent, R.layout.rd_play_lessons);
		
		try {
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			float factor = getActivity().getOtherTextFontSizeFactor();
			// Row text size is the base size times the user's font factor;
			// onSharedPreferenceChanged recomputes it.
			size = textSize5 * factor;
			
			this.args = args;
			v = getView();
			
			listView = (ListView) v.findViewById(R.id.list_view);
			titleTextView = (TextView) v.findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
			languages = new Vector();
			
			// The prefix must be read before the task starts, because the background filter reads
			// it.
			lessonPrefix = args.getString(Constants.KEY_LESSON_PREFIX);
			
			new AsyncTask<String, Integer, String>() {
	        	 DialogUtils.SpinnerProgressDialog dlg;

	        	 String[] fileNames;
	        	 
	             // The vector is filled here off the UI thread; the adapter that reads it is only
	             // created in onPostExecute, after filling ends.
	             protected String doInBackground(String... params) {
	            	 try {
	            		 fileNames = FileUtils.getFileList(Utils.getLearingLanguageCode(), new FilenameFilter() {
	    	        		public boolean accept(File dir, String name) {
	    	        			return name.startsWith(lessonPrefix);
	    	        		}
		            	 });
	            		
		            	for(int i = 0; i < fileNames.length; i++) {
		            		// The first eight characters are dropped and the remainder is split
		            		// into a label, e.g. "0305Intro" becomes "03 > 05  Intro". A name
		            		// under twelve characters throws, which the outer catch absorbs,
		            		// ending the loop with the items added so far.
		            		String fileName = fileNames[i].substring(8);
		            		fileName = fileName.substring(0, 2) + " > " + fileName.substring(2, 4) + "  " + fileName.substring(4);
		            		
		            		// data[0] is the full file name used for playback and deletion;
		            		// data[1] is the label shown in the row.
		            		languages.add(new ListItem(0, new String[] { fileNames[i], fileName }));
		            	}
		            	 
	            	 } catch(Exception e) {
	            		 e.printStackTrace();
	            	 } 
		             
	                 return null;
	             }

	            @Override
	            protected void onPreExecute() {
	            	 try {
	 	            	// The spinner stays up during the scan and is dismissed in onPostExecute.
	 	            	dlg = DialogUtils.getProgressDialog(getActivity());
	 	            	dlg.show();
	            	 } catch(Exception e) {
	            		 e.printStackTrace();
	            	 } 
	            }
	             
	             protected void onPostExecute(String result) {
	            	try {
	            		adap = new EfficientAdapter(getActivity());
		    			listView.setAdapter(adap);
		    				
		    			dlg.dismiss();
	            	
		    			// With no matching files, the alert is shown, and its button closes this
		    			// controller.
		    			if(languages == null || languages.size() == 0)
		    				showNoSoundfileDownloadedAlert();
	            	} catch(Exception e) {
	           		 	e.printStackTrace();
	           	 	} 
	             }


	         }.execute();
			
		} catch(Exception e) {
			e.printStackTrace();
		} 
	}

	
	
	public final void showNoSoundfileDownloadedAlert() {
		try {	
			DialogUtils.showAlertMessage(getActivity(), 
				StringUtils.getStringLessonsNotDownloaded(),	
				new OnDialogButtonClickListener() {
				  	public void onClick(Dialog dialog) { 
						dialog.dismiss();
						finish();		
					} 
  				}
			);
		} catch(Exception e) {
			e.printStackTrace();
		} 
	}
		
	
	/**
	 * A fresh adapter forces every row to be re-inflated under the new configuration.
	 */
	public void onConfigurationChanged (Configuration newConfig) {
		try {		
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);
		} catch(Exception e) {
			e.printStackTrace();
		} 
	}
	
	
	public void onDestroy() {
		try {
			Utils.stopPlaying();
		} catch(Exception e) {
			e.printStackTrace();
		} 
		

		super.onDestroy();
	} 
	
	
	/**
	 * Clearing every status before one is set keeps at most one row showing the pause button.
	 */
	public final void resetListItems() {
		try {
			for(int i = 0; i < languages.size(); i++)
				((ListItem)languages.get(i)).status = 0;
		} catch(Exception e) {
			e.printStackTrace();
		} 
	}
	
	
	/**
	 * pos is captured when the dialog opens, and the confirm button deletes that index. The cancel
	 * button only dismisses.
	 */
	public final void buildAlertMessageDelete(final int pos) {
		DialogUtils.showAlertMessage(getActivity(),
				StringUtils.getStringDeleteSingleFileConfirmation(((ListItem)languages.get(pos)).data[1]),
			    new OnDialogButtonClickListener() {
					   public void onClick(Dialog dialog) { 
						   dialog.dismiss();
						   resetListItems();
						   deleteFile(pos);
						} 
					}, 
				
				new OnDialogButtonClickListener() {
				  	public void onClick(Dialog dialog) { dialog.dismiss(); } 
				}
		);
	}
	
	
	public final void deleteFile(int pos) {
		try {
			// If the file being deleted is the current one, playback stops before the file is
			// removed.
			if(playingFile != null && playingFile.equals(((ListItem)languages.get(pos)).data[0])) {
				Utils.stopPlaying();
				playingFile = null;
			}
			
			FileUtils.deleteFile(((ListItem)languages.get(pos)).data[0]);
			
			// Removing shifts later items down one index; notifyDataSetChanged makes getView
			// rebuild listeners with the new positions.
			languages.remove(pos);
			adap.notifyDataSetChanged();
		
		} catch(Exception e) {
			e.printStackTrace();
		} 
	}

	
	public class ListItem {
		public int status; // 0 idle, 1 playing, 2 paused
		public String[] data;
		
		public ListItem(int status,  String[] data) {
			this.status = status;
			this.data = data;
		}
	}
	

	
	
	/**
	 * type 0 toggles playback for row pos; type 1 asks to delete it.
	 */
	public class ClickListener implements View.OnClickListener {
	
		public int pos;
		public int type;
		
		public ClickListener(int type, int pos) {
			this.pos = pos;
			this.type = type;
		}
		
		public void onClick(View v) {		
			if(type == 0) {
				
				try {
					BaseAdapter adapter;
					
					// If the row is playing, it pauses and becomes status 2. If it is paused, the
					// same player resumes and it becomes status 1. Any other case starts the row's
					// file through a new player.
					if(mediaPlayer != null && ((ListItem)languages.get(pos)).status == 1) {
						mediaPlayer.pause();
						resetListItems();
						((ListItem)languages.get(pos)).status = 2;
						adapter = adap;					
					} else if(mediaPlayer != null && ((ListItem)languages.get(pos)).status == 2) {
						mediaPlayer.start();
						resetListItems();
						((ListItem)languages.get(pos)).status = 1;
						adapter = adap;
					} else {
						mediaPlayer = Utils.playFile(FileUtils.getFiftyLangFile(getActivity(), Utils.getLearingLanguageCode(), ((ListItem)languages.get(pos)).data[0]), getActivity(), 
    					new OnCompletionListener() {
	
    						public void onCompletion(MediaPlayer mp) {
    							try {
									// On completion the row goes back to idle. The adapter refresh
									// is posted with runOnUiThread so the list is redrawn on the
									// UI thread.
									playingFile = null;   							
									((ListItem)languages.get(pos)).status = 0;
									getActivity().runOnUiThread(new Runnable() {
										public void run() {
	    									adap.notifyDataSetChanged();	
										}
		            				});
    							} catch(Exception e) {
    								e.printStackTrace();
    							}
    						} 
    					});
						resetListItems();
						((ListItem)languages.get(pos)).status = 1;
						adapter = adap;
						// playingFile records which file this player holds, so deleteFile can stop
						// it first.
						playingFile = ((ListItem)languages.get(pos)).data[0];
					}
					
					// Redrawing makes each row's button background match the statuses just set.
					adapter.notifyDataSetChanged();

				} catch(Exception e) {
					e.printStackTrace();
				} 

			} else if(type == 1) {					
					buildAlertMessageDelete(pos);
			}
		} 
	}

	
	public class EfficientAdapter extends BaseAdapter {

		public LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return languages.size();
		}

		public Object getItem(int position) {
			return languages.get(position);
		}

		/**
		 * Every row reports id 0, so the adapter offers no stable ids.
		 */
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Recycled rows reuse their ViewHolder, but listeners are made on every call so they carry
		 * the row's current position.
		 */
		public View getView(int pos, View convertView, ViewGroup parent) {
		
			ViewHolder holder;
			
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.rd_play_lessons_list_content, null);
				
				holder = new ViewHolder();
				holder.delButton = (Button) convertView.findViewById(R.id.del_button);
				holder.playButton = (Button) convertView.findViewById(R.id.play_button);
				holder.fileName = (TextView) convertView.findViewById(R.id.file_name);

				convertView.setTag(holder);
				convertView.setClickable(true);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			ClickListener listener = new ClickListener(0, pos);
				
			holder.fileName.setText(((ListItem) languages.get(pos)).data[1]);
			
			holder.delButton.setOnClickListener(new ClickListener(1, pos));
			holder.playButton.setOnClickListener(listener);	
			
			// Only status 1 shows the pause background; paused (2) and idle (0) both show play.
			if(((ListItem)languages.get(pos)).status == 1)
				holder.playButton.setBackgroundResource(R.drawable.button_bg_pause);
			else
				if(((ListItem)languages.get(pos)).status == 2)
					holder.playButton.setBackgroundResource(R.drawable.button_bg_play);
				else
					holder.playButton.setBackgroundResource(R.drawable.button_bg_play);
			
			// Tapping anywhere on the row acts like the play button.
			convertView.setOnClickListener(listener);
			
			// Size is reapplied on every bind, so a font-factor change reaches rows once the
			// adapter is notified.
			holder.fileName.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			
			return convertView;
		}

		public class ViewHolder {
			public TextView fileName;
			public Button delButton;
			public Button playButton;
		}
	}


	@Override
	public void onSharedPreferenceChanged(SharedPreferences arg0, String arg1) {
		try {
			// Only the other-text font factor key is handled. The title is resized at once, and
			// rows pick up the new size when redrawn.
			if(Constants.KEY_FONT_FACTOR_OTHETRS.equals(arg1)) {
				float factor = getActivity().getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
				size = textSize5 * factor;
				adap.notifyDataSetChanged();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

}
