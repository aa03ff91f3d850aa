/*
 * Shows the user's study plan as a list of lessons in two languages, where each row can delete its
 * lesson or play the lesson's audio. The constructor binds the views and calls loadData, which
 * reads the plan on a background thread and hands it to manageList on the UI thread. manageList
 * decides between the list and the empty message. The adapter and its ClickListener rows read and
 * change the shared studyPlanLists Vector, and the delete dialogs update both the database and
 * that Vector. Preference changes either reload the data or resize text in place.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.android.utils.Constants;
import com.android.utils.DialogUtils;
import com.android.utils.DialogUtils.OnDialogButtonClickListener;
import com.android.utils.DialogUtils.SpinnerProgressDialog;
import com.android.utils.DownloadCompleteListener;
import com.android.utils.FileUtils;
import com.android.utils.StringUtils;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.ko.R;

import java.io.File;
import java.util.Vector;

public class StudyPlanViewController extends AbstractViewController implements OnClickListener
{
	public ListView listView;
	/**
	 * Each element is a String[] row: index 0 is shown in the learning language, index 2 in the
	 * native language, and index 1 is parsed as the lesson number. loadData swaps this reference
	 * and the delete handlers change it in place.
	 */
	public Vector studyPlanLists = new Vector();
	public EfficientAdapter adap;
	public Button removeAllButton = null;
	public ViewAnimator mainViewAnimator;
	public View mainViewContainer;
	public TextView titleTextView;
	public TextView message1TextView;
	public TextView message2TextView;
	public TextView message3TextView;
	public TextView message4TextView;
	/**
	 * Base sizes from the activity; each is later multiplied by a user font factor so the factor
	 * can change without losing the base.
	 */
	public float textSize1;
	public float textSize3;
	public float textSize4;
	public float textSize5;
	/**
	 * Final row text sizes, equal to textSize5 times the native or learning factor; getView reads
	 * them on every bind.
	 */
	public float sizeNative;
	public float sizeLearning;
	
	public StudyPlanViewController(AbstractTabRootManager abstractTabRootManager) 
	{
		super(abstractTabRootManager, R.layout.rd_studyplan);
		// Any failure here is only printed, so the views and adapter after the failing line stay
		// null.
		try
		{
			textSize1 = getActivity().getTextSize1();
			textSize3 = getActivity().getTextSize3();
			textSize4 = getActivity().getTextSize4();
			textSize5 = getActivity().getTextSize5();
			float factor = getActivity().getOtherTextFontSizeFactor();
			sizeNative =  getActivity().getNativeLangFontSizeFactor()*textSize5;
			sizeLearning =  getActivity().getLearningLangFontSizeFactor()*textSize5;
			
			this.mainViewAnimator = (ViewAnimator) findViewById(R.id.main_view_flipper);	
			this.mainViewContainer = findViewById(R.id.main_view_container);
			
			listView = (ListView) findViewById(R.id.list_view); 
			removeAllButton = (Button) findViewById(R.id.remove_all_button);
			removeAllButton.setOnClickListener(this);
			removeAllButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize1*factor);
			
			titleTextView = (TextView) findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3*factor);
			
			message1TextView = (TextView) findViewById(R.id.message1_text_view);
			message1TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4*factor);
			
			message2TextView = (TextView) findViewById(R.id.message2_text_view);
			message2TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4*factor);
			
			message3TextView = (TextView) findViewById(R.id.message3_text_view);
			message3TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4*factor);
			
			message4TextView = (TextView) findViewById(R.id.message4_text_view);
			message4TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4*factor);

			// The adapter is attached before loading, so it starts by showing whatever
			// studyPlanLists holds at this point.
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);
			loadData();
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	public final void loadData()
	{
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>()
		{


			private SpinnerProgressDialog spinnerProgressDialog;
			// Starts as the current list, so if no learning language code is set the query is
			// skipped and the old list is put back unchanged.
			private Vector loadedList = studyPlanLists;
			@Override
			protected void onPreExecute() 
			{
				mainViewAnimator.setDisplayedChild(1);
				spinnerProgressDialog = DialogUtils.getProgressDialog(getActivity());
				spinnerProgressDialog.show();
			}

			@Override
			protected String doInBackground(String... params) 
			{
				try
				{
					if(Utils.getLearingLanguageCode()!=null)
					{
						loadedList =  getActivity().getDatabaseAccessor().getStudyPlan(Utils.getLearingLanguageCode(),Utils.getUserNativeLanguageCode());
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}					
				return null;
			}

			@Override
			protected void onPostExecute(String result) 
			{
				try
				{
					// The list is swapped on the UI thread, so the adapter never sees a new
					// reference while it is building rows.
					studyPlanLists = loadedList;
					manageList();
					spinnerProgressDialog.dismiss();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			
		};
		task.execute();
	}
	public final void manageList() 
	{
		try
		{
			// A null or empty list shows child 0; a non-empty list shows child 1. For example, one
			// entry shows the list but hides remove-all, and two entries show both.
			if(studyPlanLists!=null && studyPlanLists.size()>0)
			{
		
				adap.notifyDataSetChanged();
				mainViewAnimator.setDisplayedChild(1);
				if(studyPlanLists.size()>1)
				{
					removeAllButton.setVisibility(View.VISIBLE);
				}
				else
				{
					removeAllButton.setVisibility(View.GONE);
				}
			}
			else
			{
				mainViewAnimator.setDisplayedChild(0);
				removeAllButton.setVisibility(View.GONE);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}	

	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			// Only the remove-all button is handled here; the row buttons have their own
			// ClickListener.
			case R.id.remove_all_button:
				deleteConfirmationAlertAll();
			break;
		}
	}
	public void deleteConfirmationAlertAll()
	{
		DialogUtils.showAlertMessage(getActivity(), getString(R.string.delete_all_lessons_from_study_plan), new OnDialogButtonClickListener()
		{
			@Override
			public void onClick(Dialog dialog) 
			{
				try
				{
					dialog.dismiss();
					// Passes null as the lesson argument, while the single-entry path passes
					// infos[1].
					getActivity().getDatabaseAccessor().deleteFromStudyPlan(Utils.getLearingLanguageCode(),Utils.getUserNativeLanguageCode(),null);
					// Clearing the local Vector and calling manageList updates the screen without
					// another database read.
					studyPlanLists.clear();
					manageList();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		  }, new DialogUtils.OnDialogButtonClickListener() 
	        {
	            public void onClick(Dialog dialog) 
	            {
	            	
	                dialog.dismiss();
	            }
	        }
		);
	}
	public void deleteConfirmationAlertSingle(final String[]infos)
	{
		DialogUtils.showAlertMessage(getActivity(), getString(R.string.delete_single_lesson_from_study_plan), new OnDialogButtonClickListener()
		{
			@Override
			public void onClick(Dialog dialog) 
			{
				try
				{
					dialog.dismiss();
					getActivity().getDatabaseAccessor().deleteFromStudyPlan(Utils.getLearingLanguageCode(), Utils.getUserNativeLanguageCode(),infos[1]);
					// Vector.remove matches String[] by reference, which works because the adapter
					// gives each listener the array stored in the Vector itself.
					studyPlanLists.remove(infos);
					manageList();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			
		  }, new DialogUtils.OnDialogButtonClickListener() 
	        {
	            public void onClick(Dialog dialog) 
	            {
	            	
	                dialog.dismiss();
	            }
	        }
		);
	}
	/**
	 * Row button handler. A type of 0 asks to delete the row, 1 plays its audio, and any other
	 * value does nothing.
	 */
	public class ClickListener implements OnClickListener
	{
		public int type;
		public String[]infos;
		public ClickListener(Context context,int type, String[] strings)
		{
			this.infos = strings;
			this.type = type;
		}

		@Override
		public void onClick(final View v) 
		{
			if(type==0)
			{
				deleteConfirmationAlertSingle(infos);
			}
			else if(type==1)
			{
				// map the lesson number to the index of its audio file
				int audioSongCode = (Integer.parseInt(infos[1])-1);
				// Traced: lesson "13201" gives 13200, and 13200/12000 = 1 so k = 200. The next
				// line leaves 1200, and 1200/1200 = 1 adds 20, so k = 220. That leaves 0, which
				// adds 0%20, so the file index is 220. Lesson "25" gives 24 and k = 4.
				int k = (audioSongCode/12000)*200;
				audioSongCode = audioSongCode - (audioSongCode/12000)*200*60;
				k = k+(audioSongCode/1200)*20;
				audioSongCode = audioSongCode - (audioSongCode/1200)*20*60;
				k = k+(audioSongCode%20);
				
				try 
				{
					Utils.stopPlaying();
					// The button stays disabled until playback completes, or a download fails, or
					// the device is offline, or an exception occurs; each of those paths enables
					// it again.
					v.setEnabled(false);
					
					final OnCompletionListener onCompletionListener = new OnCompletionListener()
					{
						@Override
						public void onCompletion(MediaPlayer mp) 
						{
							try
							{
								v.setEnabled(true);
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
						}
					};
					final File f = FileUtils.getLocalFile(getActivity(), k);
					// A missing file or a zero-length one is treated the same way and downloaded
					// again.
					if(!f.exists() || f.length()<=0)
					{
						if(Utils.isDeviceOnline(getActivity()))
						{
							DialogUtils.showToast(getActivity(), String.format(getString(R.string.downloading), getString(R.string.audio_file)),  0);
							String fileURL = Constants.getLessonFileURL(k);
							DownloadCompleteListener downloadCompleteListener = new DownloadCompleteListener()
							{
								@Override
								public void success() 
								{
									// On success the button is enabled again only through
									// onCompletionListener, when playback ends.
									Utils.playFile(f, getActivity(), onCompletionListener);
								}
								@Override
								public void exception(Exception exception) 
								{
									v.setEnabled(true);
									DialogUtils.showToast(getActivity(), StringUtils.getStringServerDown(), Toast.LENGTH_LONG);
								}
							};
							FileUtils.downloadFile(getActivity(), f, downloadCompleteListener, fileURL);
						}
						else
						{
							v.setEnabled(true);
							DialogUtils.showToast(getActivity(), getString(R.string.message_go_online), Toast.LENGTH_LONG);
						}	
					}
					else
					{
						Utils.playFile(f, getActivity(), onCompletionListener);
					}
				}
				catch (Exception e) 
				{
					v.setEnabled(true);
					DialogUtils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
				}
				
			}
		}
	}
	public class EfficientAdapter extends BaseAdapter implements Filterable 
	{
		public LayoutInflater mInflater;
		public Context context;
		public EfficientAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}
		public int getCount() 
		{
			// The count comes from the controller's current list, so a reference swapped by
			// loadData shows on the next notifyDataSetChanged.
			return studyPlanLists.size();
		}
		public Object getItem(int position) 
		{
			return  ((String[])studyPlanLists.get(position))[0];
		}
		public long getItemId(int position) 
		{
			return 0;
		}
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder;
			// Inflated rows keep their views in a ViewHolder tag, so recycled rows skip
			// findViewById.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.study_plan_list_content, null);
				holder = new ViewHolder();
				holder.delButton = (Button)convertView.findViewById(R.id.del_button);
				holder.playButton = (Button)convertView.findViewById(R.id.play_button);
				holder.topLesson = (TextView)convertView.findViewById(R.id.top_lesson);
				holder.bottomLesson = (TextView)convertView.findViewById(R.id.bottom_lesson);
				convertView.setClickable(false);
				convertView.setTag(holder);
			} 
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// Typeface and gravity are set on every bind rather than once at inflation, so a
			// recycled row follows the current language codes.
			holder.topLesson.setTypeface(Utils.getTypeface(context,Utils.getLearingLanguageCode()));
			holder.topLesson.setGravity(Utils.getGravity(context, Utils.getLearingLanguageCode()));
			holder.bottomLesson.setTypeface(Utils.getTypeface(context,Utils.getUserNativeLanguageCode()));
			holder.bottomLesson.setGravity(Utils.getGravity(context, Utils.getUserNativeLanguageCode()));
			
			holder.topLesson.setText( ((String[])studyPlanLists.get(position))[0]);
			holder.bottomLesson.setText( ((String[])studyPlanLists.get(position))[2]);
						
			// New listeners are set on every bind because a recycled row still holds the listener
			// for the row it showed before.
			holder.delButton.setOnClickListener(new ClickListener(context,0,((String[])studyPlanLists.get(position))));
			holder.playButton.setOnClickListener(new ClickListener(context,1,((String[])studyPlanLists.get(position))));
			
			// Receives the row position and the list size, so each row's background depends on
			// where it sits in the list.
			Utils.initListItemBackground(convertView, position, studyPlanLists.size(),true);
			
			// Sizes are applied on each bind, so the preference handler only has to recompute them
			// and call notifyDataSetChanged.
			holder.topLesson.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeLearning);
			holder.bottomLesson.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeNative);
			
			return convertView;
		}
		public class ViewHolder
		{
			public Button delButton;
			public Button playButton;
			public TextView topLesson;
			public TextView bottomLesson;
		}
		@Override
		public Filter getFilter() 
		{
			return null;
		}
	}
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,	String key) 
	{
		try
		{
			// A change to study-plan data or to either language code reloads the whole list from
			// the database.
			if(Constants.KEY_STUDY_PLAN_DATA_CHANGED_TIME.equals(key) 
					|| Constants.KEY_LEARNING_LANGUAGE_CODE.equals(key) 
					|| Constants.KEY_USERS_SELECTED_LANGUAGE_CODE.equals(key))
			{
				loadData();
			} 
			else if(Constants.KEY_FONT_FACTOR_OTHETRS.equals(key))
			{
				// The new factor is applied to the same base sizes the constructor used, so
				// repeated changes don't compound.
				float factor = getActivity().getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3*factor);
				
				removeAllButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize1*factor);
				
				message1TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4*factor);
				
				message2TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4*factor);
				
				message3TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4*factor);
				
				message4TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4*factor);
			}
			else if(Constants.KEY_FONT_FACTOR_NATIVE_LANGUAGE.equals(key))
			{
				sizeNative =  getActivity().getNativeLangFontSizeFactor()*textSize5;
				adap.notifyDataSetChanged();
			}
			else if(Constants.KEY_FONT_FACTOR_LEARNING_LANGUAGE.equals(key))
			{
				sizeLearning =  getActivity().getLearningLangFontSizeFactor()*textSize5;
				adap.notifyDataSetChanged();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		try {
			// Assumes both views sit in a LinearLayout, since the cast fails otherwise and the
			// error is only printed. Their weights are read again from integer resources, which
			// can hold different values for each configuration.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mainViewContainer.getLayoutParams();
			lp.weight = getResources().getInteger(R.integer.list_hori);
			mainViewContainer.setLayoutParams(lp);
			
			lp = (LinearLayout.LayoutParams)mainViewAnimator.getLayoutParams();
			lp.weight = getResources().getInteger(R.integer.list_verti);
			mainViewAnimator.setLayoutParams(lp);
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
}
