package com.ixvivik.kd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.kd.util.FileUtil;
import com.kd.util.WebUtil;
import com.main.kdtesla.R;

import java.io.File;
import java.security.InvalidParameterException;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * 각종 잡다한 기능을 모아둔 class{@link Misc}
 */
public class Misc
{
    /**
     * Activity의 UI 쓰레드를 통해서 Toast를 띄우는 함수<br>
     * 별다른 제약 조건은 없음
     * @param activity UI 쓰레드를 얻어올 Activity
     * @param msgResId Toast에 표시할 문자열 Resource ID
     * @see #showToastMsg(Context, int)
     */
    public static void showToastMsgOnUiThread(final Activity activity, final int msgResId)
    {
    	// runOnUiThread runs at once when already on the UI thread and posts otherwise. Toast
    	// needs a Looper thread, so background callers go through here.
    	activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Misc.showToastMsg(activity, msgResId);
			}
		});
    }
    
    /**
     * Activity의 UI 쓰레드를 통해서 Toast를 띄우는 함수<br>
     * 별다른 제약 조건은 없음
     * @param activity UI 쓰레드를 얻어올 Activity
     * @param msg Toast에 표시할 문자열
     * @see #showToastMsg(Context, String)
     */
    public static void showToastMsgOnUiThread(final Activity activity, final String msg)
    {
    	activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Misc.showToastMsg(activity, msg);
			}
		});
    }
    
    /**
     * {@link Toast}를 손쉽게 띄우기 위해 구현된 함수<br>
     * LENGTH_LONG Duration으로 띄움.
     * @param context {@link Toast}를 띄울 함수.<br>일반적인 {@link Activity}를 전달받으면 {@link Toast}를 정상적으로 출력한다.
     * @param msgResId 출력할 문자열의 Resource ID
     * @see #showToastMsg(Context, String)
     */
    public static void showToastMsg(final Context context, final int msgResId)
    {
    	// getText returns a CharSequence; the cast requires the resource to be plain, unstyled
    	// text.
    	showToastMsg(context, (String)context.getText(msgResId));
    }
    
    /**
     * {@link Toast}를 손쉽게 띄우기 위해 구현된 함수<br>
     * LENGTH_LONG Duration으로 띄움.
     * @param context {@link Toast}를 띄울 함수.<br>일반적인 {@link Activity}를 전달받으면 {@link Toast}를 정상적으로 출력한다.
     * @param msg 출력할 문자열
     * @see #showToastMsg(Context, int)
     */
    public static void showToastMsg(final Context context, final String msg)
    {
        Toast.makeText(context, msg,  Toast.LENGTH_LONG).show();
    }
    
    /**
     * Input Dialog를 표시하는 함수
     * <br>
     * 사용자의 입력을 받을 dialog 표시<br>
     * @param context context info
     * @param title dialog title
     * @param allow allow type {@link InputDialogType}
     * @param outSideTouchCancel whether the dialog is cancelable
     * @param description description for user Input
     * @param initValue 초기 값
     * @param listener {@link InputDialogResultListener}
     */
    
    public static void showInputDialog(
    		Context context
    	,	String title
    	,	InputDialogType allow
    	,	boolean outSideTouchCancel
    	,	String description
    	,	Object initValue
    	,	final InputDialogResultListener listener)
    {
            // A null title, type or initial value falls back to an empty title, TEXT or ""
            // respectively.
            final String dialogTitle = (null == title) ? "" : title;
            final InputDialogType dialogType = (allow == null) ? InputDialogType.TEXT : allow;
            final Object defaultValue = (initValue == null) ? "" : initValue;

            LayoutInflater factory = LayoutInflater.from(context);
            final View textEntryView = factory.inflate(R.layout.textinputdialog, null);

            final  AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(textEntryView);
            builder.setTitle(dialogTitle);
            builder.setCancelable(outSideTouchCancel);
            
            TextView txtViewMsg = (TextView)textEntryView.findViewById(R.id.textView_input);
            if(null != description) txtViewMsg.setText(description);
            else txtViewMsg.setVisibility(View.GONE);
            
            final EditText userInput = (EditText) textEntryView.findViewById(R.id.editTextDialogUserInput);
            userInput.setText(defaultValue.toString());
            // Selecting the prefilled value lets the first keystroke replace it.
            userInput.selectAll();
            
            // Every InputDialogType has a case below, so TYPE_NULL is never applied.
            int inputDigitsType = InputType.TYPE_NULL;

            switch(dialogType)
            {
            case NUMBER_INTEGER:
                inputDigitsType = InputType.TYPE_CLASS_NUMBER 
                	| InputType.TYPE_NUMBER_FLAG_SIGNED
                	| InputType.TYPE_NUMBER_VARIATION_NORMAL;
                break;
            // Both positive types share an unsigned keyboard; the zero rule is enforced only in
            // parse.
            case NUMBER_POSITIVE_INTEGER_EXCEPT_ZERO:
            case NUMBER_POSITIVE_INTEGER:
                inputDigitsType = InputType.TYPE_CLASS_NUMBER 
    				| InputType.TYPE_NUMBER_VARIATION_NORMAL;
                break;
            case NUMBER_FLOAT:
                inputDigitsType = InputType.TYPE_CLASS_NUMBER 
                	| InputType.TYPE_NUMBER_FLAG_DECIMAL;
                break;
                
            case TEXT:
            case TEXT_EXCEPT_EMPTY:
                inputDigitsType = InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE;
                break;
            }
            
            userInput.setInputType(inputDigitsType);
            
            // Null listeners here, because the real click handling is attached to the buttons
            // after show(). That replaces AlertDialog's automatic dismiss, so the dialog can stay
            // open on invalid input.
            builder.setPositiveButton(android.R.string.ok, null);
        	builder.setNegativeButton(android.R.string.cancel, null);
        	
            final AlertDialog dialog = builder.create();
            dialog.show();
            
            // 버튼은 show() 이후에 얻을 수 있으므로 리스너를 여기서 생성
            final OnClickCancelListener clickListener = new OnClickCancelListener(dialogType, defaultValue, listener, userInput, dialog);
            
            // The same object watches the text and handles both buttons. Until the first edit, OK
            // stays enabled whatever the initial value is, which is why onClick parses again.
            userInput.addTextChangedListener(clickListener);
            
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(clickListener);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(clickListener);
            
            Window window = dialog.getWindow();
            if(null != window)
            {
            	window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
    }
    
    /**
     * Precision 0 truncates through an int cast (2.7 gives "2"), while precisions 1 to 6 round.
     * Any other precision uses %f with six digits. No Locale is given, so the decimal separator
     * follows the default locale.
     */
    public static String toFixedFloatPointString(double dValue, int nPrecision)
    {
        switch(nPrecision)
        {
        case 0:
            return String.format("%d", (int)dValue);
        case 1:
            return String.format("%.1f", dValue);
        case 2:
            return String.format("%.2f", dValue);
        case 3:
            return String.format("%.3f", dValue);
        case 4:
            return String.format("%.4f", dValue);
        case 5:
            return String.format("%.5f", dValue);
        case 6:
            return String.format("%.6f", dValue);
        }
        
        return String.format("%f", dValue);
    }
    
    /*
     * 입력받는 값이 String 인지 Integer 인지 구분이 어려움으로 따로 Type을 설정 
     */
    public enum InputDialogType
    {
        /**
         * 0을 제외한 자연수를 입력받을 Input Dialog
         */
    	NUMBER_POSITIVE_INTEGER_EXCEPT_ZERO(R.string.input_dialog_invalid_format_integer_except_zero),  
        /**
         * 0 이상의 정수를 입력받을 Input Dialog
         */
        NUMBER_POSITIVE_INTEGER(R.string.input_dialog_invalid_format_positive_integer),
        /**
         * 정수를 입력받을 Input Dialog
         */
        NUMBER_INTEGER(R.string.input_dialog_invalid_format_integer),
        /**
         * 실수를 입력받을 Input Dialog
         */
        NUMBER_FLOAT(R.string.input_dialog_invalid_format_float),
        
        TEXT_EXCEPT_EMPTY(R.string.input_dialog_invalid_format_text_except_empty),
        /**
         * 문자열을 입력받을 input Dialog
         */
        TEXT(0);
        
        /**
         * This is 0 for TEXT, which parse never rejects.
         */
        private final int mErrMsg;
        private InputDialogType(int errMsg)
        {
        	mErrMsg = errMsg;
        }
    }

    /**
     * Set Listener for input dialog and action
     *
     */
    public static interface InputDialogResultListener
    {
        /**
         * action for ok
         * @param allowOption "NUMBER_POSITIVE_INTEGER_EXCEPT_ZERO"
         * 					, "NUMBER_POSITIVE_INTEGER" 
         * 					, "NUMBER_INTEGER" 
         * 					, "NUMBER_FLOAT" 
         * 					, "TEXT_EXCEPT_EMPTY" 
         * 					, "TEXT"
         * @param value parsed input value
         * @return true to dismiss the dialog
         */
        public boolean onPositiveButtonClick(InputDialogType allowOption, Object value);
        
        /**
         * action for Negative button like cancel
         */
        public void onNegativeButtonClick();
    }
    
    /**
     * {@link View.OnClickListener}, being used for {@link Misc#showInputDialog(Context, String, InputDialogType, boolean, String, Object, InputDialogResultListener)} function.<br>
     * @see Misc#showInputDialog(Context, String, InputDialogType, boolean, String, Object, InputDialogResultListener)
     */
    static class OnClickCancelListener implements View.OnClickListener, TextWatcher
    {
    	private final InputDialogType mDialogType;
    	private final Object mDefaultValue;
    	private final EditText mInputBox;
    	private final AlertDialog mDialog;
    	private final Button mPositiveBtn;
    	private final Button mNegativeBtn;
    	private final InputDialogResultListener mResultListener;
    	
    	/**
    	 * 
    	 * @param dialogType {@link InputDialogType}
    	 * @param defaultValue Default value of {@link EditText}.
    	 * @param listener {@link InputDialogResultListener}
    	 * @param inputBox {@link EditText}
    	 * @param dialog {@link AlertDialog}
    	 */
    	public OnClickCancelListener(InputDialogType dialogType, Object defaultValue, InputDialogResultListener listener, EditText inputBox, AlertDialog dialog)
    	{
    		mDialogType = dialogType;
    		mDefaultValue = defaultValue;
    		mResultListener = listener;
    		mInputBox = inputBox;
    		mDialog = dialog;
    		// getButton returns null until the dialog has been shown, so this constructor must run
    		// after show().
    		mPositiveBtn = mDialog.getButton(DialogInterface.BUTTON_POSITIVE);
    		mNegativeBtn = mDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
    	}
    	
		@Override
		public void onClick(View v)
		{
			
			int nId = v.getId();
			if(mNegativeBtn.getId() == nId) //Cancle 처리 
			{
				mResultListener.onNegativeButtonClick();
				mDialog.dismiss();
			}
			else if(mPositiveBtn.getId() == nId) //OK 처리 
			{
				Object convert = parse(mInputBox.getText().toString());
				
				// Reached when the text was never edited and the initial value does not parse,
				// e.g. an empty default for TEXT_EXCEPT_EMPTY. The field is reset to the default
				// and the dialog stays open without calling the listener.
				if(null == convert)
				{
					/*
					 *  이 스테이트는 들어오지 않아야 함 
					 *  {@link afterTextChanged} 에서 값이 변하는 지 체크하지만,
					 *  실질적으로 입력받는 값과 리턴 받는값의 validate가 맞을 수 없기 때문에 계속 체크를 해 줌
					 */ 
					Log.e("Critical","Input 의 값이 변할때마다 확인했는데!!, Parse 결과가 잘못 나오면 안된다!");
					showToastMsg(mDialog.getContext(), mDialogType.mErrMsg);
					mInputBox.setText(mDefaultValue.toString());
					return;
				}
				
				// The listener decides whether the value is accepted. Returning false keeps the
				// dialog open and disables OK until an edit makes the text parse again.
				if(mResultListener.onPositiveButtonClick(mDialogType, convert))
				{
					mDialog.dismiss();
				}
				else 
				{
					mPositiveBtn.setEnabled(false);
					showToastMsg(mDialog.getContext(), mDialogType.mErrMsg);
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// OK is enabled exactly when the current text parses for this dialog type.
			Object check = parse(s.toString());
			boolean bEnabled = (check != null);
			mPositiveBtn.setEnabled(bEnabled);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{ /* Not used */ }

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{ /* Not used */ }

		/**
		 * 문자열이 맞는 포멧과, Dialog Type에 따라서 동적으로 변경 시켜줌 .
		 * @param input String of input..
		 * @return Dialog Type 에 맞는 Class Cast Result
		 */
		private Object parse(String input)
		{
			Object check = null;
			try{
				// Any parse exception, such as empty text or an integer outside int range, is
				// caught below and turns into null.
				switch(mDialogType)
				{
				case NUMBER_POSITIVE_INTEGER_EXCEPT_ZERO:
				case NUMBER_POSITIVE_INTEGER:
				case NUMBER_INTEGER:
					{
						Integer value = Integer.parseInt(input);
						// EXCEPT_ZERO rejects values of 0 or less, and POSITIVE_INTEGER rejects
						// only values below 0. NUMBER_INTEGER takes any int.
						if(InputDialogType.NUMBER_POSITIVE_INTEGER_EXCEPT_ZERO == mDialogType && value <= 0)
						check = null; //0도 허용하지 않는 경우는 양수일 경우만 성공 
						else if(InputDialogType.NUMBER_POSITIVE_INTEGER == mDialogType && value < 0)
						check = null; //0도 허용 하기 때문에 양수 or 0일경우에만 성공 
						else
						check = value;
					}
					break;
				case NUMBER_FLOAT:
					// Float.parseFloat also accepts forms such as "1e3", "NaN" and "Infinity", and
					// trims surrounding whitespace.
					check = Float.parseFloat(input);
					break;
				case TEXT:
					// Text taken from the field is never null, so TEXT never fails to parse.
					check = (null == input) ? "" : input;
					break;
					
				case TEXT_EXCEPT_EMPTY:
					if(null == input)
					{
						check = null; //Check Empty Sentence
						break;
					}
					
					// Accepted text is returned trimmed, so "  a " is delivered as "a".
					String trim = input.trim();
					if(trim.isEmpty())
					{
						check = null; //Check Empty Sentence
					}
					else
					{
						check = trim;
					}
					break;
				}
			}
			catch(Exception e){ /* if parsing exception, then return null */}
			
			return check;
		}
    }
    
    /**
     * HTML 파일 중 ~.files(~_files)로 된 디렉토리가 HTML에 대한 리소스를 가지고 있을 가능성이 크므로, 추출하여 리턴 해주는 함수
     * @param html HTML 파일
     * @return HTML 컨텐츠가 저장된 디렉토리
     */
    public static File getHtmlResDirectory(File html)
    {
    	// Missing files, non-regular files, non-HTML files and files without a parent directory
    	// throw instead of returning null.
    	if(!html.exists() || !html.isFile() || !FileUtil.isHtmlFile(html))
    	throw new InvalidParameterException("파일이 존재하지 않거나, HTML 파일이 아닙니다!");
    	final String name = FileUtil.getFilePathWithoutExtention(html.getName());			//확장자가 제외된 파일명 
    	final File parentFile = html.getParentFile(); 	//HTML 파일이 있는 상위 디렉토리
    	if(null == parentFile) throw new InvalidParameterException("Parent Directory is null!!!");
    	
    	File folderOfHtmlName;
    			
    	// "name_files" is tried before "name.files"; null means neither exists.
    	folderOfHtmlName = new File(parentFile.getPath() + File.separator + name + "_files");
    	if(folderOfHtmlName.exists()) return folderOfHtmlName;
    	
    	folderOfHtmlName = new File(parentFile.getPath() + File.separator + name + ".files"); 
    	if(folderOfHtmlName.exists()) return folderOfHtmlName;
    	
    	return null;
    }
    

    public static String getTimeText(final Context context, int remainSec)
    {
		String text;
		
		// Splits the seconds into the largest units, so 90061 s gives 1 day, 1 h, 1 min, 1 s. The
		// day, hour and plain strings must take 4, 3 and 2 integer arguments, in that order.
		if(86400 <= remainSec) //1 Day 86400 sec 이상
		{
			int nDay = remainSec / 86400;
			remainSec %= 86400;
			
			int nHour = remainSec / 3600;
			remainSec %= 3600;
			
			int nMin = remainSec / 60;
			remainSec %= 60;
			
			String format = context.getString(R.string.experiment_progress_message_more_than_day);
			text = String.format(Locale.getDefault(), format, nDay, nHour, nMin, remainSec);
		}
		else if(3600 <= remainSec) //1 hour -> 3600 sec  , 1 hour ~ 24 hour 까지의 실험
		{
			int nHour = remainSec / 3600;
			remainSec %= 3600;
			
			int nMin = remainSec / 60;
			remainSec %= 60;
			
			String format = context.getString(R.string.experiment_progress_message_more_than_hour);
			text = String.format(Locale.getDefault(), format, nHour,  nMin, remainSec);
		}
		else
		{
			int nMin = remainSec / 60;
			remainSec %= 60;
			
			String format = context.getString(R.string.experiment_progress_message);
			text = String.format(Locale.getDefault(), format, nMin, remainSec);
		}
		return text;
    }
    
    
    /**
     * 앱 스토어 페이지에서 버전 이름을 읽어 옴
     * @param url 앱 스토어 페이지 주소
     * @return 버전 이름, 찾지 못하면 null
     */
    public static String getAppStoreVersionName(final String url)
	{
		String page = WebUtil.getWebPageAsString(url);
		
		if(null != page)
		{
			final Document doc = Jsoup.parse(page);
			Elements els = doc.select("div[itemprop=softwareVersion]");
			// Returns null unless the page loads and exactly one softwareVersion element exists;
			// several matches also return null.
			if(1 == els.size())
			{
				return (els.first()).text().trim();
			}
		}
		
		return null;
	}
}
