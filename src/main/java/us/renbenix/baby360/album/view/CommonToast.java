/*
 * Builds centred toasts from a custom layout, showing either a string resource or literal text in
 * its toast_content view.
 */
package us.renbenix.baby360.album.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import us.renbenix.baby360.R;

public class CommonToast extends Toast{

    public CommonToast(Context context) {
        super(context);
    }

    public static CommonToast makeText(Context context , int stringId, int duration){

        return initCommonToast(context,stringId,null,duration);

    }

    public static CommonToast makeText(Context context ,String text , int duration){
        return initCommonToast(context,-1,text,duration);
    }

    /**
     * Explicit text wins unless it is empty. -1 marks that no resource was given, so the text
     * overload passes -1 and the resource overload passes null text.
     */
    private static CommonToast initCommonToast(Context context , int resourceId ,String text, int duration){
        CommonToast result = new CommonToast(context);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.common_toast_layout, null);
        TextView content = (TextView) v.findViewById(R.id.toast_content);
        if(TextUtils.isEmpty(text) && resourceId!=-1){
            content.setText(resourceId);
        }else{
            content.setText(text);
        }
        result.setDuration(duration);
        result.setView(v);
        // Gravity CENTER with zero offsets puts the toast in the middle of the screen instead of
        // the default position.
        result.setGravity(Gravity.CENTER, 0, 0);
        return result;
    }
}
