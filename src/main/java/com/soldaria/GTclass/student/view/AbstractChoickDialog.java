/*
 * Builds its whole layout in code as a white vertical stack padded by 16dp. In it the title, list,
 * result line and button each span the full width and take their content's height. Subclasses
 * reach the views and the choice strings through protected fields. The dialog itself only forwards
 * OK clicks and fills the result line.
 */
package com.soldaria.GTclass.student.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * Answer dialog of the live class: a title, the list of choices (mListView, filled by the
 * subclass), a result line and an OK button. The OK button does not close the dialog; after
 * setResultView the result is shown until the dialog is dismissed.
 */
public abstract class AbstractChoickDialog extends Dialog {

    protected Context mContext;
    protected List<String> mList;
    protected ListView mListView;
    protected TextView mTitleView;
    protected TextView mResultView;
    protected Button mOkButton;
    private DialogInterface.OnClickListener okListener;

    public AbstractChoickDialog(Context context, List<String> list) {
        super(context);
        mContext = context;
        mList = list;
        // This must come before setContentView, because Android rejects window features requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        int pad = dp(16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);

        mTitleView = new TextView(context);
        mTitleView.setText("请选择答案");
        mTitleView.setTextColor(Color.BLACK);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitleView.setGravity(Gravity.CENTER);
        root.addView(mTitleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mListView = new ListView(context);
        root.addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mResultView = new TextView(context);
        mResultView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mResultView.setGravity(Gravity.CENTER);
        mResultView.setPadding(0, pad / 2, 0, pad / 2);
        // GONE takes the result line out of the layout until setResultView shows it, so the dialog
        // starts without an empty gap.
        mResultView.setVisibility(View.GONE);
        root.addView(mResultView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mOkButton = new Button(context);
        mOkButton.setText("确定");
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the click does nothing. With one, the listener gets this
                // dialog and BUTTON_POSITIVE, as with an AlertDialog button, and dismissing is
                // left to it.
                if (okListener != null) {
                    okListener.onClick(AbstractChoickDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
        root.addView(mOkButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    public void setOnOKButtonListener(DialogInterface.OnClickListener listener) {
        okListener = listener;
    }

    /** Shows the correct and the chosen answer, green when right and red when wrong, and hides OK. */
    public void setResultView(String correct, String chosen, boolean right) {
        // Two lines: the verdict, then the correct and chosen answers side by side, separated by
        // four spaces.
        mResultView.setText((right ? "回答正确" : "回答错误") + "\n正确答案：" + correct + "    你的答案：" + chosen);
        mResultView.setTextColor(right ? Color.parseColor("#2E9E44") : Color.parseColor("#E53935"));
        mResultView.setVisibility(View.VISIBLE);
        // Hiding OK leaves no button to answer again with.
        mOkButton.setVisibility(View.GONE);
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 16dp at density 1.5 is 24.0, and 15dp there is 22.5 + 0.5 =
        // 23.
        return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }
}
