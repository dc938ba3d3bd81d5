/*
 * Shows the end-of-test summary for QuestionPaperActivity as a full-screen, title-less,
 * transparent-background dialog. newInstance packs the question counts as strings and a status
 * flag into the arguments, and onCreate reads them back. onCreateDialog then fills in the counts
 * and picks the layout for the status. Status 1 is a time-out, which offers only the check-result
 * button. Any other status also shows a continue button. Each button calls back into the activity,
 * to restart its timer or to finish the quiz, and then dismisses the dialog.
 */
package com.zallalio.apps.elearning.questionpaper;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zallalio.apps.elearning.R;
import com.zallalio.apps.elearning.utils.AppHelper;

public class FinishTestDialog extends DialogFragment
{


    private TextView titleView, answeredTitleView, orView;
    private TextView answeredCountView, notAnsweredCountView, notAnsweredView;
    private Button checkResultButton, continueButton;
    private String totalQuestions, answeredCount, notAnsweredCount;
    /**
     * Status 1 selects the time-out layout in onCreateDialog; every other value selects the
     * confirm-or-continue layout.
     */
    private int status;
    String message = "";

    /**
     * Held statically rather than in the arguments. newInstance sets it and each dialog sets it
     * again to its own activity when created, so a dialog recreated with a new activity uses that.
     */
    private static QuestionPaperActivity activity;


    /**
     * Counts are stored as strings so onCreateDialog can show them directly; for example,
     * answeredCount 7 and totalQuestions 10 appear as "7/10".
     */
    public static FinishTestDialog newInstance(int totalQuestions, int answeredCount , int notAnsweredCount,
                                               QuestionPaperActivity questionPaperActivity,int status)
    {
        FinishTestDialog fragment = new FinishTestDialog();
        Bundle args = new Bundle();
        args.putString("totalQuestion", String.valueOf(totalQuestions));
        args.putString("Answeredcount", String.valueOf(answeredCount));
        args.putString("NotAnsweredcount",String.valueOf(notAnsweredCount));
        args.putInt("status",status);
        activity = questionPaperActivity;
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Relies on arguments set by newInstance; a fragment built with the plain constructor has
        // none, and getArguments() returns null here.
        totalQuestions = getArguments().getString("totalQuestion");
        answeredCount = getArguments().getString("Answeredcount");
        notAnsweredCount = getArguments().getString("NotAnsweredcount");
        status = getArguments().getInt("status");

        // Clears the activity's static answered counter as soon as the dialog is created, before
        // either button is pressed. The figures shown come only from the arguments, so the reset
        // does not change them.
        QuestionPaperActivity.answeredCount = 0;

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {

        activity = (QuestionPaperActivity) getActivity();
        Dialog dialog = new Dialog(getActivity());
        dialog.setCanceledOnTouchOutside(false);
        // requestFeature must run before setContentView, or the window throws when the content is
        // set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.custom_finish_test_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();

        titleView = dialog.findViewById(R.id.txt_qare_u_sure);
        answeredTitleView = dialog.findViewById(R.id.txt_question_answered);
        answeredCountView = dialog.findViewById(R.id.txt_question_answered_count);
        notAnsweredView = dialog.findViewById(R.id.txt_question_not_answered);
        notAnsweredCountView = dialog.findViewById(R.id.txt_question_not_answered_count);
        orView = dialog.findViewById(R.id.txt_or);
        continueButton = dialog.findViewById(R.id.b_continue);
        checkResultButton = dialog.findViewById(R.id.b_check_result);

        titleView.setTypeface(AppHelper.getBoldTypeface(activity));
        answeredTitleView.setTypeface(AppHelper.getBoldTypeface(activity));
        answeredCountView.setTypeface(AppHelper.getBoldTypeface(activity));
        notAnsweredView.setTypeface(AppHelper.getBoldTypeface(activity));
        notAnsweredCountView.setTypeface(AppHelper.getBoldTypeface(activity));
        orView.setTypeface(AppHelper.getBoldTypeface(activity));
        continueButton.setTypeface(AppHelper.getBoldTypeface(activity));
        checkResultButton.setTypeface(AppHelper.getBoldTypeface(activity));


        // Only the answered count is shown against the total; the not-answered count is shown on
        // its own.
        answeredCountView.setText(answeredCount+"/"+totalQuestions);
        notAnsweredCountView.setText(notAnsweredCount);

        // After a time-out the continue button and the "or" text are hidden, leaving checking the
        // result as the only choice.
        if(status == 1)
        {
            continueButton.setVisibility(View.GONE);
            orView.setVisibility(View.GONE);
            titleView.setText("Time out");
            checkResultButton.setText(" CHECK RESULT ");
        }
        else
        {
            continueButton.setVisibility(View.VISIBLE);
            orView.setVisibility(View.VISIBLE);
            titleView.setText("Are you sure?");
            checkResultButton.setText(" I'M DONE. CHECK RESULT ");
        }

        continueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // Restarts the activity's timer before dismissing, so the test resumes where it
                // was.
                activity.startTimer();
                FinishTestDialog.this.dismiss();

            }
        });

        checkResultButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {

                // Finishes the quiz through the activity first, then dismisses the dialog.
                activity.finishQuiz();
                FinishTestDialog.this.dismiss();
            }
        });

        return dialog;
    }
}
