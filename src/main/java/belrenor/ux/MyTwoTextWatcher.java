package belrenor.ux;

import android.widget.EditText;
import android.widget.TextView;

/**
 * Confirm is enabled only when both fields are non-blank. Attach it to both fields so an edit in
 * either refreshes the state.
 */
public class MyTwoTextWatcher extends MyTextWatcher {

	private EditText opinionOther;
	
	public MyTwoTextWatcher(EditText et, EditText et2, TextView confirm) {
		super(et, confirm);
		opinionOther = et2;
	}
	
	public MyTwoTextWatcher(EditText et, EditText et2, TextView confirm, DoSomething doSomething) {
		super(et, confirm);
		this.opinionOther = et2;
		this.mDoSomething = doSomething;
		
	}
	
	/**
	 * Replaces the parent check entirely and does not log.
	 */
	@Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(opinion.getText().toString().trim().equals("") || opinionOther.getText().toString().trim().equals("")){
    		tvConfirm.setEnabled(false);
    	}else{
    		tvConfirm.setEnabled(true);
    	}
        
        if(mDoSomething != null) {
        	mDoSomething.deal();
        }
    }
}
