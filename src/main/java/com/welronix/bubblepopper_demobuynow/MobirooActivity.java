/*
 * Splash activity that obtains a helper APK, checks it against a stored hash, and loads one class
 * from it. It then shows that class's splash views before handing off to ABPApp. onCreate loads
 * the file at once if it verifies and is under a week old. Otherwise it shows the progress dialog,
 * whose preparation starts ProgressThread to query the server and possibly download. The thread
 * reports back through handler with a status code in msg.arg1, and the handler either loads the
 * library or shows the failure screen. The loaded class stays in static LIB_CLASS, so getBanner,
 * MobirooOnOpen and MobirooOnClose can be called from other activities; each does nothing while it
 * is null.
 */
package com.welronix.bubblepopper_demobuynow;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import dalvik.system.DexClassLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class MobirooActivity extends Activity {

	private final static String LOG_TAG = "MobirooActivity";
	private static final Class<ABPApp> MAIN_ACTIVITY = ABPApp.class;
	
	private static final int PROGRESS_DIALOG = 0;
	private static final byte BANNER_TYPE = 2; 

	private final String ERROR_NoConnection =  "Could not connect to remote location, please check your connection and try again later." ;
	private final String ERROR_FileWriteError = "Could not save required data to device.";
	private String error_msg = "";
	
	private final String LIB_PACKAGE = "com.mobiroo.Mobiroo";
	private final String LIB_PREFTAG = "MobiLibHash";

	private final String LIB_NAME = "MobirooLibraries.apk";
	private final String LIB_URL = "http://library.example/appLibrary.aspx?";
	/**
	 * Static so other activities can reach the loaded class; it stays null until loadLib succeeds.
	 */
	private static Class LIB_CLASS;
	
	private MobirooActivity instance;
	
	private ProgressDialog progressDialog;
	private ProgressThread progressThread;
	/**
	 * Set when the user taps the launch button, so onRestart finishes this activity and the close
	 * callbacks are skipped.
	 */
	private boolean launchingApp;
	
	/**
	 * 7 × 24 × 60 × 60 × 1000 = 604800000 ms.
	 */
	private final long LIB_CHECK_PERIOD = 7*24*60*60*1000; //one week in ms
	/**
	 * True when the download was started because the file is old, not because it failed
	 * verification.
	 */
	private boolean periodicCheck;
	
	private static final int LIBRARY_CONNECTION = 0;
	private static final int LIBRARY_WRITEERROR = 1;
	private static final int LIBRARY_COMPLETE = 2; //Must be 2
	/**
	 * Created in a field initializer on the thread that builds the activity, so handleMessage runs
	 * there and can touch views and dialogs.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Get the current value of the variable total from the message data
			// and update the progress bar.
			int total = msg.arg1;
			progressDialog.setProgress(total);
			if (total == LIBRARY_COMPLETE) {
				dismissDialog(PROGRESS_DIALOG);
				loadLib();
			}
			if (total == LIBRARY_CONNECTION) {
				Log.e(LOG_TAG,"Library Connection Error");
				dismissDialog(PROGRESS_DIALOG);
				// On an age-triggered check, a connection failure still loads the copy already
				// verified on disk.
				if (periodicCheck) {
					loadLib();
				} else
				onLibraryFailure(ERROR_NoConnection,error_msg);
			}
			if (total == LIBRARY_WRITEERROR) {
				Log.e(LOG_TAG,"Library Write Error");
				dismissDialog(PROGRESS_DIALOG);
				onLibraryFailure(ERROR_FileWriteError,error_msg);
			}

		}
	};
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case PROGRESS_DIALOG:
			progressDialog = new ProgressDialog(instance);
			progressDialog.setMessage("Loading...");
			return progressDialog;
		default:
			return null;
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case PROGRESS_DIALOG:
			progressDialog.setProgress(0);
			progressThread = new ProgressThread(handler);
			progressThread.start();
			break;
		default:
			break;
		}
	}
	    
	/**
	 * Replaces the screen with a blank white layout, then shows the progress dialog, which starts
	 * the download from onPrepareDialog.
	 */
	private void getOnlineLib() { 
		LinearLayout splashPage=new LinearLayout(instance);
		splashPage.setOrientation(LinearLayout.VERTICAL);
		splashPage.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		splashPage.setBackgroundColor(Color.WHITE);
		
		Button button = new Button(instance); 
		button.setText("Exit");
		button.setGravity(Gravity.CENTER);
		button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
               instance.finish();
            }
        });

		this.setContentView(splashPage);
		showDialog(PROGRESS_DIALOG);

	}
	
	/**
	 * Reads the whole file and swaps its first byte for the low 8 bits of the stored download
	 * time. It then compares the MD5 of that with the stored hex hash, mirroring how
	 * ProgressThread stored it. For a time of 1000 (0x3E8), byte 0 becomes 0xE8. It returns false
	 * when the file is missing, no hash is stored, or reading fails.
	 */
	private boolean verifyLibrary() {
		boolean toReturn = false;
        // Check the Files directory for the Mobiroo APK
        File lib = new File(instance.getFilesDir().toString()+ "/" + LIB_NAME);
        if(lib.exists()) {
        	//If it exists, then get the hash of the APK, and then compare it to the stored hash.
        	SharedPreferences prefs = getSharedPreferences(LIB_PREFTAG, 0);
        	String tagValue =  prefs.getString(LIB_PREFTAG,"None");
        	if (tagValue != "None") {
        		try {
        			FileInputStream fis = new FileInputStream(lib);
        			// available() is taken as the full file length here.
        			byte[] fileData = new byte[fis.available()];
        			fis.read(fileData);
        			fis.close();
        			// With no stored time, the current time is used, so its low byte will rarely
        			// match the stored hash.
        			long time = prefs.getLong(LIB_PREFTAG+"Time", System.currentTimeMillis());
        			fileData[0] = (byte)(0xFF & time);
        			String md5Hash = md5(fileData);
        			if (md5Hash.compareTo(tagValue) == 0) {
        				//If it matches, the library is valid.
        				toReturn = true;
        			}
        			
        		} catch (FileNotFoundException e) {
        			
        		} catch (IOException ioe){
        			
        		}
        		
        	}
        	
        }
		return toReturn;
	}
	
	/**
	 * Returns 32 lowercase hex digits, two per byte, so byte 0x0A becomes "0a" through the padding
	 * loop. It returns an empty string if MD5 is unavailable.
	 */
	private static final String md5(final byte[] input) {
	    String md5;
	    try {
	        //Create MessageDigest object for MD5
	        MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
	        //Update input bytes into Digest
	        digest.update(input);
	        //Get the hash's bytes
	        byte[] bytes = digest.digest();
	
	        StringBuffer hexString = new StringBuffer();
	        for (int i=0;i<bytes.length;i++){
        		String hex = Integer.toHexString(0xFF & bytes[i]);
	        	while(hex.length() < 2){
	        		hex = "0" + hex;
	        	}
	        	
	        	hexString.append(hex);
	        }
	        md5 = hexString.toString();
	
	    } catch (final NoSuchAlgorithmException e) {
	        e.printStackTrace();
	        md5 = "";
	    }
	    return md5;
	}
	
	/**
	 * Finds the first running task whose base activity is in this package. It returns false only
	 * if that task holds more than one activity, in which case finishing this one reveals the app
	 * beneath. If no task matches, it returns true.
	 */
	private boolean needStartApp() {
		boolean toReturn = true;
	    //Only start the main activity if our task holds just this activity
	    ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
	    List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1024);
	    if (!tasksInfo.isEmpty()) {
	    	String ourAppPackageName = getPackageName();
		    int size = tasksInfo.size();
		    for (int i = 0; i < size; i++) {
	            ActivityManager.RunningTaskInfo taskInfo = tasksInfo.get(i);
	            if (ourAppPackageName.equals(
	                    taskInfo.baseActivity.getPackageName())) {
	                if (taskInfo.numActivities==1 ) {
	                	toReturn = true;
	                } else {
	                	toReturn = false;
	                }
	                
	                break;
	            }
		    }
	    }
	    return toReturn;
	}
	

	private void loadLib() {
		try {
			// Optimized dex output goes to the files dir, and the parent is the system class
			// loader, so the APK resolves against platform classes.
			final DexClassLoader dlcl = new DexClassLoader(instance.getFilesDir().toString()+ "/" + LIB_NAME, instance.getFilesDir().toString(), null, ClassLoader.getSystemClassLoader());
			LIB_CLASS = dlcl.loadClass(LIB_PACKAGE);
		} catch (Exception e) {
			Log.e(LOG_TAG,"Error reading MobirooLibraries File");
			// A load failure is reported with the write-error text plus the exception message.
			onLibraryFailure(ERROR_FileWriteError, e.getMessage());
			return;
		}
		
		View[] views;		 
		try {
			//Retrieve the splash page views
			Method mobSplashMethod = LIB_CLASS.getMethod("getMobirooSplash",Context.class);
			views = (View[])mobSplashMethod.invoke(null,this);
		} catch (Exception e) {
			Log.e(LOG_TAG,"Error Reading MobirooLibraries");
			// On reflection failure, the current screen is simply left in place.
			return;
		}
		
		//Retrieve the launch app button
		Button goToApp = (Button)views[1];
		goToApp.setOnClickListener(new OnClickListener() {
			 public void onClick(View v) {
				 // launchingApp is set before starting ABPApp so that onUserLeaveHint and
				 // onDestroy skip the close notification.
				 setResult(RESULT_OK);
				 launchingApp = true;
				 if (needStartApp()) {
					 instance.startActivity(new Intent(instance,MAIN_ACTIVITY));
				 } else {
					 instance.finish();
				 }
			 }
	    });
		this.setContentView(views[0]);
		// The library is told the app opened only after its splash is on screen.
		MobirooOnOpen(this);    	
		
	}
	/**
	 * Returns the Banner given a view, the original view will be returned if a banner is not available
	 * @param activity the activity showing the banner
	 * @param orig the original view
	 * @return the banner view, or the original view
	 */
	public static View getBanner(Activity activity,View orig) {
		View toReturn = orig;
		if (LIB_CLASS != null) {

			//First set this to FILL_PARENT
			orig.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,1));
			
			try {
				//Retrieve the banner
				Method mobSplashMethod = LIB_CLASS.getMethod("getMobirooBanner",Context.class,View.class,int.class);
				toReturn = (View)mobSplashMethod.invoke(null,activity,orig,BANNER_TYPE);
			} catch (Exception e) {
				Log.e(LOG_TAG,"Error reading MobirooLibraries");
				e.printStackTrace();
			}
		}
		return toReturn;
	}
	
	/**
	 * Static entry points call the loaded class by reflection; any failure is only logged, never
	 * thrown.
	 */
	public static void MobirooOnOpen(Activity activity) {
		if (LIB_CLASS != null) {
			Log.d(LOG_TAG,"Starting application...");
			try {
				Method mobOpenMethod = LIB_CLASS.getMethod("MobirooOnOpen",Context.class);
				mobOpenMethod.invoke(null,activity);
			} catch (Exception e) {
				Log.e(LOG_TAG,"Error reading MobirooLibraries");
				e.printStackTrace();
			}
		}		
	}
	
	public static void MobirooOnClose(Activity activity) {
		if (LIB_CLASS != null) {
			Log.d(LOG_TAG,"Leaving application...");
			try {
				Method mobCloseMethod = LIB_CLASS.getMethod("MobirooOnClose",Context.class);
				mobCloseMethod.invoke(null,activity);

			} catch (Exception e) {
				Log.e(LOG_TAG,"Error reading MobirooLibraries");
				e.printStackTrace();
			}
		}	
	}
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Until verification decides otherwise, the screen is a white page whose Exit button
        // finishes with RESULT_CANCELED.
        super.onCreate(savedInstanceState);
        launchingApp = false;
        instance = this;
        LinearLayout splashPage=new LinearLayout(instance);
		splashPage.setOrientation(LinearLayout.VERTICAL);
		splashPage.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		splashPage.setBackgroundColor(Color.WHITE);
		
		Button button = new Button(instance); 
		button.setText("Exit");
		button.setGravity(Gravity.CENTER);
		button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
               instance.setResult(RESULT_CANCELED);
               instance.finish();
            }
        });

		splashPage.addView(button);
		this.setContentView(splashPage);
    	//First step: check to see if the library file is on the device and validate
    	if (verifyLibrary()) { 
    		//Second Step: check to see if the library is past due on date
    		long currentTime = System.currentTimeMillis();
    		SharedPreferences prefs = getSharedPreferences(LIB_PREFTAG, 0);
    		// With no stored time, the difference is 0, so a verified file loads at once.
    		long timeDownloaded = prefs.getLong(LIB_PREFTAG+"Time", System.currentTimeMillis());
    		Log.e(LOG_TAG,"TimeDifference = " + (currentTime - timeDownloaded));
    		// For example, a file downloaded 8 days ago gives 691200000 > 604800000 ms, so a
    		// server check runs first.
    		if ((currentTime - timeDownloaded) > LIB_CHECK_PERIOD) {
    			Log.e(LOG_TAG,"Doing periodic check");
    			periodicCheck = true;
    			getOnlineLib();
    		} else {
    			Log.w(LOG_TAG,"All checks passed sucessfully");
    			loadLib();
    		}
        } else {
        	Log.w(LOG_TAG,"Verification Failed, Forced Download");
        	getOnlineLib();
        }
    }
    
    @Override
    protected void onRestart() {
    	super.onRestart();
    	// Coming back after the user tapped launch closes the splash; otherwise the library is
    	// told the app opened again.
    	if (launchingApp ) {
    		finish();
    	} else {
    		MobirooOnOpen(this);
    	}
    }
    
    protected void onDestroy() {
    	super.onDestroy();
    	if (!launchingApp) 
    		MobirooOnClose(this);
    }
    
    /**
     * Leaving, e.g. pressing Home, reports a close unless the user is launching the app.
     */
    protected void onUserLeaveHint() {
    	super.onUserLeaveHint();
    	if (!launchingApp)
    		MobirooOnClose(this);
    }
    
    /**
     * Replaces the whole screen with an error page. Only visibleResponse is shown; both texts go
     * into the email body if the user sends details.
     */
    private void onLibraryFailure(String visibleResponse, String privateResponse) {
		LinearLayout md = new LinearLayout(instance);
		md.setHorizontalGravity(Gravity.CENTER);
		md.setVerticalGravity(Gravity.TOP);
		md.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(instance);
		title.setText("Initialization Error");
		title.setTextScaleX(1.25f);
		title.setGravity(Gravity.CENTER_HORIZONTAL);
		title.setPadding(10, 20, 10, 10);

		TextView tv = new TextView(instance);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setText(visibleResponse);
		tv.setPadding(10, 10, 10, 40);
		
		Button dlg_sendEmail = new Button(instance);
		dlg_sendEmail.setText(" Send Error Details ");
		dlg_sendEmail.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Measured up front so its width is known before layout, and the Exit button is then given
		// the same width.
		dlg_sendEmail.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

		Button dlg_OK = new Button(instance);
		dlg_OK.setText("Exit");
		dlg_OK.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		dlg_OK.setWidth(dlg_sendEmail.getMeasuredWidth());
		dlg_OK.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				instance.finish();
			}
		});
		
		dlg_sendEmail.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				Intent in = new Intent(Intent.ACTION_SEND);
				in.setType("plain/text");
				in.putExtra(Intent.EXTRA_EMAIL,new String[]{"errors@library.example"});
				in.putExtra(Intent.EXTRA_SUBJECT,"Initialization Error");
				in.putExtra(Intent.EXTRA_TEXT,visibleResponse + "\n" + privateResponse);
				instance.startActivity(Intent.createChooser(in,"Send error details..."));
			}
		});

		md.addView(title);
		md.addView(tv);
		md.addView(dlg_sendEmail);
		md.addView(dlg_OK);

		setContentView(md);
	}

	 
	/**
	 * Background worker that sends the current file's MD5 (or 0 if none) and the package name to
	 * the server. It reads a 4-character status: "0001" means the rest of the stream is the new
	 * APK, to be saved with a fresh hash and time. "0002" means the current file stands. Each
	 * outcome is sent back as one message.
	 */
	private class ProgressThread extends Thread {

		Handler mHandler;

		ProgressThread(Handler h) {
			mHandler = h;
		}
		
		public void run() {
			// One message is obtained up front; every exit path sets arg1 and sends it once.
			Message msg = mHandler.obtainMessage();
			byte[] fileData = null;
			HttpURLConnection httpCon = null;
            File lib = new File(instance.getFilesDir().toString() + "/"
                    + LIB_NAME);
			StringBuilder urlString = new StringBuilder(LIB_URL);
			try {
				// Now go get the Body
                urlString.append("md5=");
                // Get the MD5 Hash of the file.
                if (lib.exists()) {
                    FileInputStream fis = new FileInputStream(lib);
                    byte[] md5Data = new byte[fis.available()];
                    fis.read(md5Data);
                    fis.close();
                    // This query hash covers the raw file bytes, unlike the stored hash, which has
                    // byte 0 replaced.
                    urlString.append(md5(md5Data));
                } else {
                    urlString.append(0);
                }

                urlString.append("&p=");
                urlString.append(instance.getPackageName());
                final URL url = new URL(urlString.toString());
                httpCon = (HttpURLConnection) url.openConnection();

				InputStream is = httpCon.getInputStream();
                final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] data = new byte[2048];
                final byte[] code = new byte[4];
                int nRead;
                // The first four bytes of the body hold the status code, and the APK bytes follow.
                is.read(code, 0, 4);
                String successCode = new String(code);
                if (successCode.compareTo("0001") == 0) {
                    Log.e(LOG_TAG,"Writing to file");
                    while ((nRead = is.read(data, 0, data.length)) != -1) {
                        buffer.write(data, 0, nRead);
                    }
                    buffer.flush();
                    fileData = buffer.toByteArray();

					// Close the stream
					is.close();
                    buffer.close();

				}
                if (successCode.compareTo("0002") == 0) {
					// No need to re-download, stop at this point.
					msg.arg1 = LIBRARY_COMPLETE;
					mHandler.sendMessage(msg);
					httpCon.disconnect();
					return;
				}

			} catch (Exception e1) {
				e1.printStackTrace();
				error_msg = e1.getMessage();
				msg.arg1 = LIBRARY_CONNECTION;
				mHandler.sendMessage(msg);
				return;
			} finally {
				httpCon.disconnect();
			}

			// Step 2: Write the APK to the file folder,
			try {
				if (lib.exists()) {
					lib.delete();
				}
				lib.createNewFile();
				FileOutputStream f = new FileOutputStream(lib);
				f.write(fileData);
				f.flush();
				f.close();

				// Now that the file is written, we write an md5 hash of the
				// file to shared preferences
				long time = System.currentTimeMillis();
				// The file is already written, so only the in-memory copy gets the time byte
				// before hashing, and verifyLibrary redoes the same swap.
				fileData[0] = (byte) (0xFF & time);
				String md5Hash = md5(fileData);
				SharedPreferences prefs = getSharedPreferences(LIB_PREFTAG, 0);
				// The hash and the time are committed separately, and both live in the preference
				// file named by LIB_PREFTAG.
				prefs.edit().putString(LIB_PREFTAG, md5Hash).commit();
				prefs.edit().putLong(LIB_PREFTAG + "Time", time).commit();

			} catch (Exception e) {
				error_msg = e.getMessage();
				msg.arg1 = LIBRARY_WRITEERROR;
				mHandler.sendMessage(msg);
				e.printStackTrace();
				return;
			}
			
			msg.arg1 = LIBRARY_COMPLETE;
			mHandler.sendMessage(msg);
			
		}
	}
}
