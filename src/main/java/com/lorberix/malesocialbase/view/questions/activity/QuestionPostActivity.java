package com.lorberix.malesocialbase.view.questions.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.controller.questions.Manager.QuestionManager;
import com.lorberix.malesocialbase.controller.user.observer.User;
import com.lorberix.malesocialbase.view.base.activity.BaseActivity;
import com.lorberix.malesocialbase.view.base.utils.HttpUiCallBack;
import com.lorberix.malesocialbase.view.questions.dialog.QuestionPostDialog;
import com.lorberix.malesocialbase.view.questions.fragment.QuestionsFragment;
import com.lorberix.uikit.toast.MaleToast;

/**
 * Lets the user write a question with a title and body, either directly or through a dialog that
 * mirrors the body text and anonymous flag in both directions. Sending from the button or from the
 * dialog passes the same title check and calls postQuestions, which formats the body and sends it
 * with the category id taken from the launching intent. On success the screen sets
 * QUESTION_POST_RESULT and finishes, which makes the main screen refresh its questions list.
 */
public class QuestionPostActivity extends BaseActivity implements View.OnClickListener{

    private EditText mTitleEdit;
    private TextView mContentEdit;
    private Button mPostButton;
    private QuestionPostDialog mDialog;
    private CheckBox mAnonymousCheck;
    private TextView mTextLength;

    /**
     * Category id from the "CatId" intent extra; 0 when the extra is missing.
     */
    private int mCateId;

    /**
     * Copied from the checkbox at send time, not updated while the box is toggled.
     */
    private boolean isAnonymous;

    private TextWatcher mWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The counter reads the body view's current length, so text pushed in from the dialog
            // updates it too; "/800字" is only shown here and nothing stops longer text.
            mTextLength.setText(mContentEdit.getText().length() + "/800字");
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCateId = getIntent().getIntExtra("CatId", 0);
        setContentView(R.layout.activity_question_post);
        setTitleName("寻求帮助");
        initView();
    }

    private void initView() {
        mTitleEdit = (EditText) findViewById(R.id.question_post_title);
        mContentEdit = (TextView) findViewById(R.id.question_post_content);
        mPostButton = (Button) findViewById(R.id.question_post_finish_button);
        mAnonymousCheck = (CheckBox) findViewById(R.id.question_post_anony_check);
        mTextLength = (TextView) findViewById(R.id.question_post_text_length);

        mPostButton.setOnClickListener(this);

        mDialog = new QuestionPostDialog(this, R.style.PostDialog);

        mContentEdit.addTextChangedListener(mWatcher);
        mContentEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is filled with the current body and anonymous state each time it
                // opens.
                mDialog.setDialogInfo(mContentEdit.getText().toString(), mAnonymousCheck.isChecked());
                mDialog.show();
                mContentEdit.requestFocus();

            }
        });

        mDialog.setOnAnonyCheckedListener(new QuestionPostDialog.OnAnonyCheckedListener() {
            @Override
            public void onAnonyChecked(boolean isChecked) {
                mAnonymousCheck.setChecked(isChecked);
            }
        });
        mDialog.setOnTextChangedListener(new QuestionPostDialog.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                // Setting the body here also fires mWatcher, which refreshes the length counter.
                mContentEdit.setText(text);
            }
        });

        mDialog.setOnQuestionPostListener(new QuestionPostDialog.OnQuestionPostListener() {
            @Override
            public void post() {
                // Both send paths (dialog and button) run the same title check before posting.
                if (isEveryThingReady()) {
                    postQuestions(mCateId + "",
                            mTitleEdit.getText().toString(),
                            mContentEdit.getText().toString(),
                            User.getInstance().getUser().getUserId()+"");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (this.mPostButton == v && isEveryThingReady()) {
            postQuestions(mCateId + "",
                    mTitleEdit.getText().toString(),
                    mContentEdit.getText().toString(),
                    User.getInstance().getUser().getUserId()+"");
        }
    }

    /**
     * Only the title is checked: an empty title shows a failure toast and returns false, while an
     * empty body is allowed.
     */
    public boolean isEveryThingReady() {
        boolean result = true;
        if (TextUtils.isEmpty(this.mTitleEdit.getText())) {
            MaleToast.showFailureMsg(this, "标题不能为空");
            result = false;
        }

        return result;
    }

    public void postQuestions(String cateId, String title, String content, String authorId) {
        // The body is converted by parseContent before sending; the raw text is not sent.
        String postContent = parseContent(content);
        isAnonymous = mAnonymousCheck.isChecked();
        QuestionManager.postQuestion(this, isAnonymous, cateId,
                title, postContent, authorId, new HttpUiCallBack<Void>() {
                    @Override
                    public void onSuccess(BaseActivity baseActivity, Void aVoid) {
                        MaleToast.showMessage(QuestionPostActivity.this, "发送成功");
                        // This result code lets MainActivity refresh the questions fragment; on
                        // failure the screen stays open with its input kept.
                        setResult(QuestionsFragment.QUESTION_POST_RESULT);
                        finish();
                    }

                    @Override
                    public void onFailure(BaseActivity baseActivity, String tip) {
                        MaleToast.showFailureMsg(QuestionPostActivity.this, tip);
                    }

                    @Override
                    public void onException(BaseActivity baseActivity, Throwable e) {
                        MaleToast.showMessage(QuestionPostActivity.this, "发送失败");
                    }
                });
    }

    /**
     * Builds a type, font and content field list, with the content escaped and quoted by Gson,
     * then appends "<br>". Example: hi becomes "type":"text","font":"14","content":"hi"<br>.
     */
    private String parseContent(String content) {
        StringBuilder sb = new StringBuilder();
        sb.append("\"type\":\"text\",");
        sb.append("\"font\":\"14\",");
        sb.append("\"content\":").append(new Gson().toJson(content));

        sb.append("<br>");
        sb.append("");
        return sb.toString();
    }

}
