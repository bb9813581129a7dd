/*
 * Routes the SDK's screens and pop-ups through the activity that MTSDK currently holds. Screens
 * are LayerBase views shown one at a time in the shared MeDialog through gotoLayer. gotoLayer also
 * records the layer, so showCurrentDialog can show it again, including in a fresh dialog after an
 * activity change. Waiting, OK and action dialogs are separate full-screen Dialogs built from
 * layouts on demand. showGetHttpFail and hideDialog post to the UI thread, so background code can
 * call them.
 */
package vn.lanbevan.sdk.event.uis;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import vn.lanbevan.sdk.event.mtsdk.MTSDK;
import vn.lanbevan.sdk.eventsdk.R;

/**
 * Lazy singleton holding one MeDialog, built on the activity MTSDK holds and rebuilt when that activity changes.
 */
public class GuiManager {
    private static final String TAG = "GuiManager";
    private static GuiManager mManager;
    private MeDialog mUnitDialog;
    private Activity mDialogActivity;
    private LayerBase  mCurrentLayer;
    /**
     * Holds the latest action or force dialog built here; each call overwrites it, so only the
     * last one can be reached through this field.
     */
    public static Dialog dialog;
    
    private Dialog waitingDialog;

    private GuiManager()
    {
        // MTSDK must already hold an activity when the first instance is made, because the dialog
        // is built on it.
        mDialogActivity = MTSDK.getInstance().getActivity();
        mUnitDialog =new MeDialog(mDialogActivity);
    }
    
    public static GuiManager getInstance()
    {
        if(mManager == null)
        {
            mManager = new GuiManager();
        }
        else
        {
            Activity activity = MTSDK.getInstance().getActivity();
            // A null activity keeps the existing dialog and the same activity reuses it; only a
            // different, non-null activity leads to a rebuild.
            if(activity != null && activity != mManager.mDialogActivity)
            {
                // The current layer leaves the old dialog's frame, so the new dialog can show it.
                LayerBase layer = mManager.mCurrentLayer;
                if(layer != null && layer.getParent() instanceof ViewGroup)
                {
                    ((ViewGroup) layer.getParent()).removeView(layer);
                }
                mManager.mDialogActivity = activity;
                mManager.mUnitDialog = new MeDialog(activity);
            }
        }
        return mManager;
    }

    public LayerBase  getCurrentLayer() {
        return mCurrentLayer;
    }
    
    public void  showCurrentDialog() {
        // With no layer recorded yet, this does nothing.
        if(mCurrentLayer != null)
            gotoLayer(mCurrentLayer);
    }
    
    public void showDialog()
    {
        showCurrentDialog();
    }
    
    public void destroyDialog() {
        if(mUnitDialog != null)
        {
            mUnitDialog.dismiss();
        }
    }
    
    public void hideDialog()
    {
        if(mUnitDialog != null)
        {
            // hide is posted to the UI thread so that callers on background threads can use it;
            // the dialog and its layer stay in place for a later show.
            MTSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    mUnitDialog.hide();

                }

            });
        }
    }

    public void setCurrentLayer(LayerBase  currentLayer)
    {
        mCurrentLayer =currentLayer;
    }
    
    public void gotoLayer(LayerBase  layer)
    {
        mCurrentLayer = layer;
        // goToLayer clears the frame's previous child first, so only one layer is on screen at a
        // time.
        mUnitDialog.goToLayer(layer);
        mUnitDialog.show();
    }
    
    // Waiting dialog
    public void showWaitingDialog()
    {
        Activity activity = MTSDK.getInstance().getActivity();
        // Each call builds a new dialog and overwrites the field, so after two calls
        // hideWatingDialog dismisses only the second one.
        waitingDialog =  new Dialog(activity,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        waitingDialog.setContentView(R.layout.sdk_mobo_dialog_waiting);
        waitingDialog.setCancelable(true);
        waitingDialog.show();
    }
    
    public void hideWatingDialog()
    {
        // waitingDialog is set only by showWaitingDialog, so this must follow at least one call to
        // it.
        waitingDialog.dismiss();
    }
    
    //OK dialog
    public void showOKDialog(String content, String title,String okBTN)
    {
        Activity activity = MTSDK.getInstance().getActivity();
        final Dialog dialog =  new Dialog(activity,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.sdk_mobo_dialog_ok);
        dialog.setCancelable(true);
        TextView tv_title =(TextView) dialog.findViewById(R.id.tvMoboDialogTitle);
        TextView tv_content = (TextView) dialog.findViewById(R.id.tvDialogMessage);
        TextView tv_ok = (TextView) dialog.findViewById(R.id.well_come_text_header);
        tv_title.setText(title);
        tv_content.setText(content);
        tv_ok.setText(okBTN);
        // The button only closes the dialog; no result is passed back to the caller.
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.cancel();
            }
        });   
        dialog.show();
    }
    
    public Dialog ShowActionDiaLog(String title,String content,String btn1,String btn2,
            final View.OnClickListener clkbtn1 ,final View.OnClickListener clkbtn2)
    {
        Activity activity = MTSDK.getInstance().getActivity();
        dialog =  new Dialog(activity,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.sdk_mobo_dialog_action);
        dialog.setCancelable(true);
        TextView tv_title =(TextView) dialog.findViewById(R.id.tvMoboDialogTitle);
        TextView tv_content = (TextView) dialog.findViewById(R.id.tvDialogMessage);
        TextView button1 = (TextView) dialog.findViewById(R.id.btnMoboDialog1);
        TextView button2 = (TextView) dialog.findViewById(R.id.btnMoboDialog2);
        tv_title.setText(title);
        tv_content.setText(content);
        button1.setText(btn1);
        button2.setText(btn2);
        // The listeners are attached as given and do not close the dialog themselves, so callers
        // close it through the returned Dialog or the static field.
        button1.setOnClickListener(clkbtn1);
        button2.setOnClickListener(clkbtn2);  
        dialog.show();
        return dialog;
    }
    
    public Dialog ShowForceActionDiaLog(String title,String content,String btn1,
            final View.OnClickListener clkbtn1)
    {
        Activity activity = MTSDK.getInstance().getActivity();
        dialog =  new Dialog(activity,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.sdk_mobo_dialog_action_force_update);
        // Because the dialog is cancelable, the back key also closes it, and clkbtn1 is not called
        // in that case.
        dialog.setCancelable(true);
        TextView tv_title =(TextView) dialog.findViewById(R.id.tvMoboDialogTitleForeUpdate);
        TextView tv_content = (TextView) dialog.findViewById(R.id.tvDialogMessageForceUpdate);
        TextView button1 = (TextView) dialog.findViewById(R.id.btnMoboDialog1ForceUpdate);
        tv_title.setText(title);
        tv_content.setText(content);
        button1.setText(btn1);
        button1.setOnClickListener(clkbtn1);
        dialog.show();
        return dialog;
    }

    public void resizeLayer(float x, float y, float width, float height)
    {
        // Values are pixels; LayerBase passes a centered square whose side is 90% of the shorter
        // screen side.
        mUnitDialog.resizeWithRatio(x, y, width, height);
    }

    

    public void showGetHttpFail(){
    	// Posting to the UI thread lets provider threads report a failure; the strings are read
    	// from the activity's resources when the runnable runs.
    	MTSDK.getInstance().getActivity().runOnUiThread(new Runnable() {

		@Override
		public void run() {
			
			Resources res = MTSDK.getInstance().getActivity().getResources();

	    	showOKDialog(res.getString(R.string.error_dialog_network_fail),
	    			res.getString(R.string.common_title_report),
					res.getString(R.string.common_title_ok));
		}
    	});
    }

	public MeDialog getMedialog() {
		return mUnitDialog;
	}
	
	public static boolean checkConn(Context ctx) {
        ConnectivityManager conMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
        // Returns true only when an active network exists and reports itself both connected and
        // available; having no active network counts as offline.
        if (networkInfo != null) {
            if (!networkInfo.isConnected())
                return false;
            if (!networkInfo.isAvailable())
                return false;
        } else {
            return false;
        }
        return true;
    }
}
