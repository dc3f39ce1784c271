/*
 * Holds process-wide values for the app. When the app starts, onCreate stores the application
 * context and measures the screen's short and long sides. It then derives seven text sizes in
 * pixels by dividing the short side by the TextSizeDefinition counts. Static helpers apply those
 * sizes to views, so they return 0 if called before onCreate has run. The class also registers
 * receivers for the app's own broadcasts and sends a token-update broadcast to EntryActivity.
 */
package com.bellalix.alrolia;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bellalix.alrolia.data.TextSizeDefinition;

/*
 * 一般作為跨函數的變數儲存用，也可以宣告常用的function
 */
public class MyApplication extends Application {
    private static final String TAG = "MyApplication";
    private static Context context;
    /**
     * S is the shorter screen side and L the longer, whatever the orientation; both stay 0 until
     * setGlobalScreenSize runs.
     */
    public static int screenSizePxS = 0, screenSizePxL = 0;
    /**
     * Filled once by setGlobalTextSize; each is 0 before that.
     */
    public static int textSizePxXXS = 0, textSizePxXS = 0, textSizePxS = 0, textSizePxM = 0, textSizePxL = 0, textSizePxXL = 0, textSizePxXXL = 0;

    public enum GlobalTextSize {
        XXS,
        XS,
        S,
        M,
        L,
        XL,
        XXL
    }

    /**
     * Writes every stored screen and text size to the debug log under the caller's tag.
     */
    public static void logAllSize(String logTAG){
        Log.d(logTAG, "screenSizePxS = ["+ screenSizePxS +"]" );
        Log.d(logTAG, "screenSizePxL = ["+ screenSizePxL +"]");
        Log.d(logTAG, "textSizePxXXS = ["+ textSizePxXXS +"]");
        Log.d(logTAG, "textSizePxXS = ["+ textSizePxXS +"]");
        Log.d(logTAG, "textSizePxS = ["+ textSizePxS +"]");
        Log.d(logTAG, "textSizePxM = ["+ textSizePxM +"]");
        Log.d(logTAG, "textSizePxL = ["+ textSizePxL +"]");
        Log.d(logTAG, "textSizePxXL = ["+ textSizePxXL +"]");
        Log.d(logTAG, "textSizePxXXL = ["+ textSizePxXXL +"]");
    }

    public static String fixTimeFormat(String timeString, String spaceReplace){
        // if timeString.matches(^[0-9]{4}/[0-1]{1}[0-9]{1}/[0-3]{1}[0-9]{1} [0-2]{1}[0-9]{1}\:[0-5]{1}[0-9]{1}\:[0-5]{1}[0-9]{1}$)
        String checkRegex = "[0-9]{4}/[0-1][0-9]/[0-3][0-9] [0-2][0-9]:[0-5][0-9]:[0-5][0-9]";
        // matches() needs the whole string to fit, so "YYYY/MM/DD hh:mm:ss" becomes "MM/DD" +
        // spaceReplace + "hh:mm": the year and seconds are cut, and the space is replaced. Any
        // other string is returned unchanged.
        if(timeString.matches(checkRegex)){
            timeString = timeString.substring(timeString.indexOf("/")+1,  timeString.lastIndexOf(":")).replace(" ", spaceReplace);
        }
        return timeString;
    }
    
    /********************************** Static Method **********************************/
    
    /** Set current activity's view size(textSize)
     */
    private static void setTextSize(View v, int sizeInPx){
        // The size is given in raw pixels, so the system does not scale it again by density. A
        // view that is not a text view is left alone and only logged.
        if( v instanceof TextView )
            ((TextView)v).setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeInPx);
        else if(v instanceof Button )
            ((Button)v).setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeInPx);
        else if(v instanceof EditText )
            ((EditText)v).setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeInPx);
        else if(v instanceof RadioButton )
            ((RadioButton)v).setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeInPx);
        else if(v instanceof ToggleButton )
            ((ToggleButton)v).setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeInPx);
        else
            Log.d("MyApplication", "view 不是個可設大小的物件...");
    }
    
    /**
     * Looks up the pixel size for the enum level and applies it through the pixel overload.
     */
    public static void setTextSize(View v, GlobalTextSize size){
        setTextSize(v, getTextSize(size));
    }
    
    /** Get global textSize in pixels
     *  1. 必須已經程式在 onCreate設定好setGlobalTextSize()
     */
    public static int getTextSize(GlobalTextSize size){
        int sizePx;
        // A null size throws NullPointerException at this switch; every enum constant has its own
        // case.
        switch (size) {
        case XXS:
            sizePx = textSizePxXXS;
            break;
        case XS:
            sizePx = textSizePxXS;
            break;
        case S:
            sizePx = textSizePxS;
            break;
        case M:
            sizePx = textSizePxM;
            break;
        case L:
            sizePx = textSizePxL;
            break;
        case XL:
            sizePx = textSizePxXL;
            break;
        case XXL:
            sizePx = textSizePxXXL;
            break;
        default:
            sizePx = textSizePxM;
            break;
        }
        return sizePx;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "create ApplicationContext");
        // Stored first so getAppContext returns a value for the rest of the process lifetime.
        context = getApplicationContext();
        setGlobalScreenSize();
        setGlobalTextSize(TextSizeDefinition.wordsNumXXS, TextSizeDefinition.wordsNumXS, TextSizeDefinition.wordsNumS,
                TextSizeDefinition.wordsNumM, TextSizeDefinition.wordsNumL, TextSizeDefinition.wordsNumXL, TextSizeDefinition.wordsNumXXL);
    }
    
    /** Set Global textSize
     *  0. 在 onCreate()做
     *  0-1. 若還未執行過 setGlobalScreenSize() 自動執行
     *  1. XXS = screenSizeS/textNumXXS
     *  2. S   = screenSizeS/textNumS
     *  3. M   = screenSizeS/textNumM
     *  4. L   = screenSizeS/textNumL
     *  5. XL  = screenSizeS/textNumXL
     *  6. XXL = screenSizeS/textNumXXL
     *  PS. textNumXXS (big) > textNumXXL (small)
     */
    private void setGlobalTextSize (float textNumXXS, float textNumXS, float textNumS, float textNumM, float textNumL, float textNumXL, float textNumXXL){
        // Measures the screen first if that has not happened yet, since every size below divides
        // the short side.
        if(screenSizePxL == 0 || screenSizePxS == 0)
            setGlobalScreenSize();
        // Example: a short side of 1080 px with a divisor of 20 gives 54 px. The cast truncates,
        // and a larger divisor gives smaller text.
        textSizePxXXS = (int)(screenSizePxS/textNumXXS);
        textSizePxXS = (int)(screenSizePxS/textNumXS);
        textSizePxS = (int)(screenSizePxS/textNumS);
        textSizePxM = (int)(screenSizePxS/textNumM);
        textSizePxL = (int)(screenSizePxS/textNumL);
        textSizePxXL = (int)(screenSizePxS/textNumXL);
        textSizePxXXL = (int)(screenSizePxS/textNumXXL);
    }
    
    /** Set Global Screen Size();
     *  0. 在 onCreate() 做
     *  1. screenSizePxS
     *  2. screenSizePxL
     */
    public void setGlobalScreenSize(){
        final DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        // A 1920x1080 landscape screen still gives S = 1080 and L = 1920; equal sides take the
        // else branch with the same result.
        if(dm.widthPixels < dm.heightPixels){
            screenSizePxS = dm.widthPixels;
            screenSizePxL = dm.heightPixels;
        }else{
            screenSizePxS = dm.heightPixels;
            screenSizePxL = dm.widthPixels;
        }
    }
    
    /** Registers a receiver of the app's own broadcasts; from Android 13 on, other apps can't reach it. */
    public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The flag overload exists only from Android 13 on; older versions use the
            // two-argument form.
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static Context getAppContext() {
        // Null until onCreate has run.
        return MyApplication.context;
    }
    
    public void sendUpdateToken() {
        Log.d("MyApplication", "in MyApplication() - sendUpdateToken()");
        String className = EntryActivity.class.getName();
        
        // Only receivers registered for EntryActivity's full class name as the action get this
        // broadcast, which carries FLAG_UPDATE_TOKEN under EntryActivity.FLAG.
        Intent intent = new Intent(className);
        intent.putExtra(EntryActivity.FLAG, EntryActivity.FLAG_UPDATE_TOKEN);
        sendBroadcast(intent); 
    }
}
