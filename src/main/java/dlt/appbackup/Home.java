/*
 * Lists the launchable apps on the device and lets the user tick some of them, then either copies
 * their APK files into a backup folder or sends them through a share chooser. On creation a
 * background task queries the package manager and reports progress to the bar. Only when that task
 * finishes is the shared MyAdaptor created and the search box, view toggle and footer wired to it.
 * Footer clicks check that at least one item in the adaptor's current list is ticked and start
 * CreateBackUp in copy or share mode. A banner ad sits in the footer, and an interstitial ad comes
 * before the quit dialog on back.
 */
package dlt.appbackup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.purchase.InAppPurchase;
import com.google.android.gms.ads.purchase.InAppPurchaseListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class Home extends Activity implements View.OnClickListener, InAppPurchaseListener, Footer.OnClickListner
{
	private static final String LOG_TAG = "App Backup & Share";
	
	private static final String BANNER_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	
	private static final String FULL_AD_UNIT_ID = "ca-app-pub-0000000000000000/1111111111";
	private InterstitialAd interstitialAd;
	
	AdView adView;
	ListView listView;
	GridView gridView;
	/**
	 * False at start, so the adaptor is first built in grid mode; onClick flips it together with
	 * the visible view.
	 */
	boolean isListView;
	EditText editTxtSearch;
	ImageView imgViewCross, imgViewViewType;
	ProgressBar progressBar;
	ArrayList<PInfo> myList;
	MyAdaptor adaptor;
	Footer footer;
	ArrayList<String> sourceInfo = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which is why it precedes the layout inflation.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.home);
		
		listView = findViewById(R.id.listView2);
		gridView = findViewById(R.id.gridViewApps);
		editTxtSearch = findViewById(R.id.editTxtSearch);
		imgViewCross = findViewById(R.id.imgViewCross);
		imgViewViewType = findViewById(R.id.imgViewViewType);
		progressBar = findViewById(R.id.progressBarAppLoader);
		
		listView.setTextFilterEnabled(true);
		gridView.setTextFilterEnabled(true);
		
		// The left half becomes the share action and the right half the backup action, matching
		// the two branches of onClickFooter.
		footer = new Footer(Home.this, "Share", getString(R.string.createBackup));
		
		// Runs the app query off the UI thread; adaptor stays null until this task's
		// onPostExecute.
		new MyAsyncLoadApp(Home.this).execute();
		
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(BANNER_AD_UNIT_ID);
		
		AdListener listener = new AdListener()
		{
			@Override
			public void onAdClosed() 
			{
				Log.d(LOG_TAG, "onAdClosed");
			}

			@Override
			public void onAdFailedToLoad(int errorCode) 
			{
				String errorReason = getErrorReason(errorCode);
				String message = "onAdFailedToLoad: " + errorReason;
				Log.d(LOG_TAG, message);
			}

			@Override
			public void onAdLeftApplication() 
			{
				Log.d(LOG_TAG, "onAdLeftApplication");
			}

			@Override
			public void onAdOpened() 
			{
				Log.d(LOG_TAG, "onAdOpened");
			}

			@Override
			public void onAdLoaded() 
			{
				Log.d(LOG_TAG, "onAdLoaded");
				adView.setVisibility(View.VISIBLE);
			}
		};
		adView.setAdListener(listener);
		
		LinearLayout layout = findViewById(R.id.layoutFooter);
		layout.addView(adView);
		// Hidden until the banner loads, so a failed request takes no footer space; onAdLoaded
		// makes it visible.
		adView.setVisibility(View.GONE);
		
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(FULL_AD_UNIT_ID);
		interstitialAd.setInAppPurchaseListener(this);
		interstitialAd.setAdListener(new AdListener()
		{
			@Override
			public void onAdLoaded()
			{
				Log.d(LOG_TAG, "onAdLoaded");
			}
			
			@Override
			public void onAdFailedToLoad(int errorCode) 
			{
				String errorReason = getErrorReason(errorCode);
				String message = String.format("onAdFailedToLoad (%s)",
				        errorReason);
				Log.d(LOG_TAG, message);
			}

			@Override
			public void onAdClosed()
			{
				// Closing the interstitial leads straight to the quit dialog, so onBackPressed
				// reaches the same question whether or not an ad was shown.
				super.onAdClosed();
				AlertDialog alertDialog = quitDialog();
				alertDialog.show();
			}
		});
		
		// One request object serves both the banner and the interstitial.
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		interstitialAd.loadAd(adRequest);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		if (adView != null) 
		{
			adView.resume();
		}
	}

	@Override
	public void onPause() 
	{
		if (adView != null)
		{
			adView.pause();
		}
		
		super.onPause();
	}
	
	@Override
	public void onDestroy() 
	{
		if (adView != null)
		{
			adView.destroy();
		}
		
		super.onDestroy();
	}
	/**
	 * Maps the four known ad error codes to text; any other code yields an empty string, so the
	 * log line ends after the colon.
	 */
	private String getErrorReason(int errorCode)
	{
		String errorReason = "";
		switch (errorCode)
		{
			case AdRequest.ERROR_CODE_INTERNAL_ERROR:
				errorReason = "Internal error";
				break;
			case AdRequest.ERROR_CODE_INVALID_REQUEST:
				errorReason = "Invalid request";
				break;
			case AdRequest.ERROR_CODE_NETWORK_ERROR:
				errorReason = "Network Error";
				break;
			case AdRequest.ERROR_CODE_NO_FILL:
				errorReason = "No fill";
				break;
		}
		
		return errorReason;
	}
	
	@Override
	public void onClick(View v) 
	{
		if(v == imgViewCross)
		{
			editTxtSearch.setText("");
		}
		else if(v == imgViewViewType)
		{
			// The list is showing now: switch to the grid and set the icon to offer the list
			// again; the else branch does the reverse.
			if(isListView)
			{
				listView.setVisibility(View.INVISIBLE);
				gridView.setVisibility(View.VISIBLE);
				isListView = false;
				imgViewViewType.setBackgroundResource(R.drawable.list);
			}
			else
			{
				gridView.setVisibility(View.INVISIBLE);
				listView.setVisibility(View.VISIBLE);
				isListView = true;
				imgViewViewType.setBackgroundResource(R.drawable.grid);
			}
			
			// The adaptor picks layouts by this flag, and invalidating both views makes them
			// rebind with the new row type.
			adaptor.setListView(isListView);
			
			listView.invalidateViews();
			gridView.invalidateViews();
		}
	}

	@Override
	public void onClickFooter(View v) 
	{
		// The right half starts a backup copy (shareApk false) and the left half a share (shareApk
		// true). The loops only test that something is ticked in the adaptor's current, possibly
		// filtered, list; the task collects the items itself.
		if(v.getId() == R.id.layoutRight)
		{
			myList = adaptor.getArrayList();
			int size = myList.size();
			
			for(int i=0; i<size; i++)
			{
				PInfo pInfo = myList.get(i);
				
				if(pInfo.isCheck())
				{
					new CreateBackUp(Home.this, false).execute();
					return;
				}
			}
			Toast.makeText(Home.this, "Please select atleast one application.", Toast.LENGTH_SHORT).show();
		}
		else if(v.getId() == R.id.layoutLeft)
		{
			myList = adaptor.getArrayList();
			int size = myList.size();
			
			for(int i=0; i<size; i++)
			{
				PInfo pInfo = myList.get(i);
				
				if(pInfo.isCheck())
				{
					new CreateBackUp(Home.this, true).execute();
					return;
				}
			}
			Toast.makeText(Home.this, "Please select atleast one application.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Runs the copy or the share for the ticked items. It returns the backup folder path after
	 * copying, null after sharing or when nothing was copied, and the marker "expection occur"
	 * when anything threw; onPostExecute turns that marker into a retry toast.
	 */
	class CreateBackUp extends AsyncTask<Void, Void, String>
	{
		ProgressDialog progressDialog;
		Context context;
		boolean shareApk;
		public CreateBackUp(Context context, boolean shareApk) 
		{
			this.context = context;
			this.shareApk = shareApk;
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Only copy mode shows a progress dialog; onPostExecute dismisses it under the same
			// test.
			if(!shareApk)
			{
				progressDialog = ProgressDialog.show(Home.this, "", getString(R.string.pleaseWait));
			}
		}

		@Override
		protected String doInBackground(Void... params) 
		{
			String path = null;
			try
			{
				// Reads the adaptor's visible list, so ticked apps hidden by the current search
				// filter are left out.
				myList = adaptor.getArrayList();
				int size = myList.size();
				
				if(shareApk)
				{
					// Collects a file URI for the installed APK path of each ticked app and hands
					// them all to one chooser with the APK MIME type.
					Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
					ArrayList<Uri> appUris = new ArrayList<Uri>();
					
					for(int i=0; i<size; i++)
					{
						PInfo pInfo = myList.get(i);
						if(pInfo.isCheck())
						{
							String appInfo = pInfo.getSourceInfo();
							System.out.println("---------AppInfo------->"+appInfo);
							
							appUris.add(Uri.fromFile(new File(appInfo)));
						}
					}
					shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, appUris);
					shareIntent.setType("application/vnd.android.package-archive");
					
					context.startActivity(Intent.createChooser(shareIntent, "Share"));
				}
				else
				{
					for(int i=0; i<size; i++)
					{
						PInfo pInfo = myList.get(i);
						if(pInfo.isCheck())
						{
							String appInfo = pInfo.getSourceInfo();
							// Each copy returns the same folder path, so path is non-null here
							// only if at least one ticked item was copied.
							path = copyApk(appInfo, pInfo.getAppname());
						}
					}
				}
			} 
			catch (Exception e)
			{
				// Any failure, including one part way through several copies, replaces the path
				// with this marker.
				path = "expection occur";
				System.out.println("-----------"+e);
			}
			return path;
		}

		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			System.out.println("---result---"+result);
			
			if(!shareApk)
			{
				progressDialog.dismiss();
			}
			
			// A null result, as in share mode, shows nothing; a folder path is shown in a dialog.
			if(result != null)
			{
				if(result.equalsIgnoreCase("expection occur"))
				{
					Toast.makeText(context, "Please try again.", Toast.LENGTH_SHORT).show();
				}
				else
				{
					AlertDialog alertDialog = successfullCreateBackUpDialog("You can find your backup at this location "+result+".", result);
					alertDialog.show();
				}
			}
		}
		
		/**
		 * Copies one APK to <folder>/<appName>.apk and returns the folder, not the file. The
		 * folder is named after the app_name string and sits in external storage when it is
		 * mounted, otherwise in the app's private files directory.
		 */
		private String copyApk(String appInfo, String appName) throws Exception
		{
			String path;
			
			if(isSdcard())
			{
				path = Environment.getExternalStorageDirectory().toString()+"/"+getString(R.string.app_name)+"/";
			}
			else
			{
				path = getFilesDir().getAbsolutePath().toString()+"/"+getString(R.string.app_name)+"/";
			}
			
			System.out.println("---------"+path);
			File file = new File(path);
			
			if(!file.exists())
			{
				// mkdir creates only this last level; if the folder is still missing, the
				// FileOutputStream below throws and the task reports the marker.
				file.mkdir();
			}
			System.out.println("-----appInfo-------"+appInfo);
			File apkFile = new File(appInfo);
			FileInputStream fileInputStream = new FileInputStream(apkFile);
			try
			{
				byte[] buffer = new byte[1024];
				
				
				System.out.println("-----appName-------"+appName);
				File backupFile = new File(path, appName+".apk");
				FileOutputStream outputStream = new FileOutputStream(backupFile);
				try
				{
					int len;
					// Copies in 1024-byte chunks until read returns -1 at the end of the file; the
					// nested finally blocks close the output, then the input, even if a write
					// throws.
					while ((len = fileInputStream.read(buffer)) > 0) 
					{
						outputStream.write(buffer, 0, len);
					}
				}
				finally
				{
					outputStream.close();
				}
			}
			finally
			{
				fileInputStream.close();
			}
			
			return path;
		}
		
		private boolean isSdcard() 
		{
			return Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
		}
	}
	
	/**
	 * Loads the app list in the background, reports percentages to progressBar, and on completion
	 * builds the adaptor and attaches every listener that needs it. A failed query yields an empty
	 * list rather than an error.
	 */
	class MyAsyncLoadApp extends AsyncTask<Void, Integer, ArrayList<PInfo>>
	{
		Context context;
		public MyAsyncLoadApp(Context context) 
		{
			this.context = context;
		}
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) 
		{
			super.onProgressUpdate(values);
			
			System.out.println("==========>"+values[0]);
			progressBar.setProgress(values[0]);
		}
		
		@Override
		protected ArrayList<PInfo> doInBackground(Void... params) 
		{
			ArrayList<PInfo> arrayList;
			try 
			{
				arrayList = getPackages();
			}
			catch (Exception e) 
			{
				arrayList = new ArrayList<PInfo>();
			}       
	        
			return arrayList;
		}
		
		private ArrayList<PInfo> getPackages()
		{
			return getInstalledApps(false);
		}

		private ArrayList<PInfo> getInstalledApps(boolean getSysPackages) 
		{
			ArrayList<PInfo> res = new ArrayList<PInfo>();        
	        // Matches activities with MAIN and LAUNCHER, so only apps with a launcher entry
	        // appear, and a package with two launcher activities yields two rows.
	        Intent intent = new Intent(Intent.ACTION_MAIN, null);
		    intent.addCategory(Intent.CATEGORY_LAUNCHER);

		    List<ResolveInfo> apps = Home.this.getPackageManager().queryIntentActivities(intent, PackageManager.GET_META_DATA);
	        int size = apps.size();
	        int i=0;
	        for(ResolveInfo resolveInfo : apps)
	        {
	        	i++;
	        	PInfo newInfo = new PInfo();
	        	newInfo.setIcon(resolveInfo.loadIcon(getPackageManager()));
	        	newInfo.setPname(resolveInfo.activityInfo.applicationInfo.packageName);
	        	newInfo.setAppname(resolveInfo.loadLabel(getPackageManager()).toString());
	        	// The installed APK path; CreateBackUp copies or shares this file.
	        	newInfo.setSourceInfo(resolveInfo.activityInfo.applicationInfo.sourceDir);
				
	        	res.add(newInfo);
	        	
	        	// Percentage of activities handled so far, by integer division: 3 of 8 gives 300 /
	        	// 8 = 37. With no activities the loop never runs, so size is never a zero divisor.
	        	int percentage = (i*100) / size;
	        	publishProgress(percentage);
	        }
			return res; 
		}
		
		@Override
		protected void onPostExecute(ArrayList<PInfo> result)
		{
			super.onPostExecute(result);
			// The click listeners and the text watcher are attached only now because they use adaptor,
			// which is null until this point.
			adaptor = new MyAdaptor(context, result, Home.this.isListView);
			listView.setAdapter(adaptor);
			gridView.setAdapter(adaptor);
			
			imgViewCross.setOnClickListener(Home.this);
			imgViewViewType.setOnClickListener(Home.this);
			footer.setOnClickListner(Home.this);
			editTxtSearch.addTextChangedListener(new TextWatcher()
			{
			        public void onTextChanged(CharSequence s, int start, int before, int count)
			        {
			            System.out.println("Text ["+s+"] - Start ["+start+"] - Before ["+before+"] - Count ["+count+"]");
		 
			            if (count < before) 
			            {
			                // We're deleting char so we need to reset the adapter data
			            	adaptor.resetData();
			            }
		 
			            // Filtering runs off the UI thread and swaps the adaptor's visible list
			            // when it is done.
			            adaptor.getFilter().filter(s.toString());
			        }
		 
			        public void beforeTextChanged(CharSequence s, int start, int count, int after)
			        {
		 
			        }
		 
			        public void afterTextChanged(Editable s) {
			        }
			});
		}
	}
	
	
	
	@Override
	public void onBackPressed()
	{
		// If the interstitial is ready it is shown, and its onAdClosed opens the quit dialog;
		// otherwise the dialog opens at once.
		if(interstitialAd.isLoaded())
		{
			interstitialAd.show();
		}
		else
		{
			AlertDialog alertDialog = quitDialog();
			alertDialog.show();
		}
	}
	
	/**
	 * Yes finishes the activity; No has an empty handler, so the dialog just closes.
	 */
	private AlertDialog quitDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.quitMessage);

		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id)
			{
				finish();
			}
		});

		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				
			}
		});

		return builder.create();
	}
	
	/**
	 * Shows the message with one OK button that only closes the dialog.
	 */
	private AlertDialog successfullCreateBackUpDialog(String message, String path)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);

		// Add the button
		builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id) 
			{
			}
		});
		
		return builder.create();
	}

	@Override
	public void onInAppPurchaseRequested(InAppPurchase inAppPurchase)
	{
		String productId = inAppPurchase.getProductId();
		String message = String.format("onInAppPurchase. Product Id: %s",
		        productId);
		Log.d(LOG_TAG, message);
		
		// Logs the product id and records resolution 0 with the request.
		int resolution = 0;
		inAppPurchase.recordResolution(resolution);
	}
}
