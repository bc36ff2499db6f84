/*
 * Builds a full-width, focusable popup that shows one or two labelled choice buttons and a cancel
 * button. All of its buttons report to one click listener supplied by the caller. The constructor
 * inflates the layout into rootView, and setupButtons then picks the single or double button area
 * from the size of the label list. Only after that does the window take rootView as its content,
 * over a semi-transparent dark background. Touches on rootView go to OutsideTouchListener, which
 * looks inside rootView and dismisses the popup when a release lands above the content panel.
 */
package cn.evledex.maillauncher.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import java.util.List;

import mail139.launcher.R;

/**
 * 弹出按钮选择弹出对话框
 */
public class LinkmanPopupWindow extends PopupWindow {

    private Button firstButton;
    private Button secondButton;
    private Button singleButton;
    private Button cancelButton;
    private RelativeLayout singleContent;
    private RelativeLayout doubleContent;

    /**
     * Package-visible so that OutsideTouchListener can find the content panel inside it.
     */
    View rootView;

    @SuppressLint("InflateParams")
	public LinkmanPopupWindow(Activity context, List<String> args, View.OnClickListener btnsOnClickListener) {

        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.view_card_linkman_popupwindow, null);


        // This can run before setContentView because it only searches rootView, which is already
        // inflated.
        setupButtons(args,btnsOnClickListener);
        // 设置弹出窗体的View
        this.setContentView(rootView);
        // 设置弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x66000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        //rootView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        rootView.setOnTouchListener(new OutsideTouchListener(this));

    }


	/**
	 * The shared listener must tell buttons apart by view id (btn, btn1, btn2 or btn_cancel). If
	 * the list has any size other than 1 or 2, neither area's visibility is changed and no button
	 * gets a text or a listener. A list with more than two labels uses only the size check, so its
	 * labels are not shown.
	 */
	private void setupButtons(List<String> args,View.OnClickListener btnsOnClickListener) {
        singleContent = (RelativeLayout) rootView.findViewById(R.id.rlyt_content1);
        doubleContent = (RelativeLayout) rootView.findViewById(R.id.rlyt_content2);

        // One label: only the single area is shown. For example, ["Call"] sets the text of btn and
        // wires btn and btn_cancel.
        if(args.size()==1){
            singleContent.setVisibility(View.VISIBLE);
            doubleContent.setVisibility(View.GONE);

            singleButton = (Button) rootView.findViewById(R.id.btn);
            singleButton.setText(args.get(0));

            cancelButton = (Button) rootView
                    .findViewById(R.id.btn_cancel);

            singleButton.setOnClickListener(btnsOnClickListener);
            cancelButton.setOnClickListener(btnsOnClickListener);

        }else if(args.size()==2){
            // Two labels go to btn1 and btn2 in list order.
            singleContent.setVisibility(View.GONE);
            doubleContent.setVisibility(View.VISIBLE);

            firstButton = (Button) rootView
                    .findViewById(R.id.btn1);
            firstButton.setText(args.get(0));

            secondButton = (Button) rootView
                    .findViewById(R.id.btn2);
            secondButton.setText(args.get(1));
            // Both branches look up the same btn_cancel id, so one cancel button serves both
            // layouts.
            cancelButton = (Button) rootView
                    .findViewById(R.id.btn_cancel);

            firstButton.setOnClickListener(btnsOnClickListener);
            secondButton.setOnClickListener(btnsOnClickListener);
            cancelButton.setOnClickListener(btnsOnClickListener);
        }

    }

}
