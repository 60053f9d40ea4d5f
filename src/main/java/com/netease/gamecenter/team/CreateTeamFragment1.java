/*
 * Collects a team name and description as the first creation step and keeps the host's complete
 * button in step with whether both fields have text. It also shows a remaining or excess character
 * count for the description. When the button is pressed, onNextClick checks the fields in a fixed
 * order and asks the server whether the trimmed name is free. If the name is free, it hides this
 * fragment and adds the second step, passing the name and description as arguments. The host calls
 * onLoadMore to learn whether leaving would discard typed input.
 */
package com.netease.gamecenter.team;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.fragment.BaseFragment;
import com.netease.gamecenter.team.bean.ResponseCheckTeamName;
import com.netease.ypw.android.business.activity.BaseActivity;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.NoOpErrorHandler;
import unnamed.NotificationPopup;

public class CreateTeamFragment1 extends BaseFragment {
    private EditText titleEdit;
    private EditText contentEdit;
    /**
     * Shows the description length hint, which stays empty below 130 characters.
     */
    private TextView countHintView;


    @Override
    public String getTraceName() {
        return "group_create1";
    }

    @Override
    public boolean isTrackable() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_create_team_1, container, false);

        titleEdit = root.findViewById(R.id.title);
        contentEdit = root.findViewById(R.id.content);
        countHintView = root.findViewById(R.id.count_hint_textview);

        // Each edit re-evaluates the button, so it is bright exactly while both fields are
        // non-empty.
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateNextButtonState();
            }
        });

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The description also refreshes the length hint, which the title does not have.
                updateNextButtonState();
                updateCountHint();
            }
        });

        return root;


    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Coming back from step two un-hides this fragment, and step two had relabelled the host's
        // button, so the label is reset here.
        if (!hidden) {
            updateNextButtonState();
        }
    }

    /**
     * Text made only of spaces counts as filled here and is caught later in onNextClick. The host
     * must be CreateTeamActivity for the cast to succeed.
     */
    private void updateNextButtonState() {

        String originalTitle = titleEdit.getText().toString();
        String originalContent = contentEdit.getText().toString();

        if (originalTitle.isEmpty() || originalContent.isEmpty()) {
            ((CreateTeamActivity) getActivity()).updateCompleteButton("下一步", false);
        } else {
            ((CreateTeamActivity) getActivity()).updateCompleteButton("下一步", true);
        }

    }

    private void updateCountHint() {
        String originString = contentEdit.getText().toString();

        // There are three ranges: under 130 characters there is no hint, from 130 to 150 the count
        // left is shown, and above 150 the excess is shown. For example, 140 characters gives 10
        // left and 160 gives 10 over.
        if (originString.length() < 130) {
            countHintView.setText("");
        } else if (originString.length() <= 150) {
            int count = 150 - originString.length();
            String text = "还可输入" + count + "个字";
            SpannableString spanText = new SpannableString(text);
            int forecolor = getResources().getColor(R.color.skin_color_8);
            ForegroundColorSpan span = new ForegroundColorSpan(forecolor);
            // The color span covers only the digits. For a count of 10 it runs from index 4 to 6,
            // right after the four-character prefix.
            int start = "还可输入".length();
            spanText.setSpan(span, start, start + String.valueOf(count).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            countHintView.setText(spanText);
        } else {
            int count = originString.length() - 150;
            String text = "超出字数" + count + "个字";
            SpannableString spanText = new SpannableString(text);
            int forecolor = getResources().getColor(R.color.skin_color_10);
            ForegroundColorSpan span = new ForegroundColorSpan(forecolor);
            int start = "超出字数".length();
            spanText.setSpan(span, start, start + String.valueOf(count).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            countHintView.setText(spanText);
        }
    }

    /**
     * Returns true if either field holds any text, even spaces; the host uses this to ask before
     * discarding input.
     */
    public boolean onLoadMore() {
        String originalTitle = titleEdit.getText().toString();
        String originalContent = contentEdit.getText().toString();


        if (!originalTitle.isEmpty() || !originalContent.isEmpty()) {
            return true;
        } else {
            return false;
        }

    }


    public void onNextClick() {

        String originalTitle = titleEdit.getText().toString();
        String originalContent = contentEdit.getText().toString();


        // Checks stop at the first problem, in this order: empty title, empty description,
        // description over 150 characters, then a title or description that is blank after
        // trimming. Each failure focuses the field and raises the keyboard.
        if (originalTitle.isEmpty()) {
            // The red hint is visible only because the field is empty at this point.
            titleEdit.setHint("小组名称为必填项");
            titleEdit.setHintTextColor(getResources().getColor(R.color.skin_color_10));
            titleEdit.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(titleEdit, 0);


        } else if (originalContent.isEmpty()) {
            contentEdit.setHint("简介为必填项");
            contentEdit.setHintTextColor(getResources().getColor(R.color.skin_color_10));
            contentEdit.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(contentEdit, 0);


        } else if (originalContent.length() > 150) {

            NotificationPopup.showError(getActivity(), "简介超出字数上限，请重新输入");
            contentEdit.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(contentEdit, 0);
            // Puts the cursor at the end so the excess text is easy to delete.
            contentEdit.setSelection(originalContent.length());
        } else {
            String titleString = originalTitle.trim();
            String contentString = originalContent.trim();
            if (titleString.isEmpty()) {
                // Clears the spaces so the replacement hint becomes visible.
                titleEdit.setText("");
                titleEdit.setHint("请输入有效的小组名称");
                titleEdit.setHintTextColor(getResources().getColor(R.color.skin_color_10));
                titleEdit.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(titleEdit, 0);
                return;
            }
            if (contentString.isEmpty()) {
                contentEdit.setText("");
                contentEdit.setHint("请输入有效的简介");
                contentEdit.setHintTextColor(getResources().getColor(R.color.skin_color_10));
                contentEdit.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(contentEdit, 0);
                return;
            }

            // Only the trimmed name is sent for checking. The request runs on the io scheduler,
            // results come back on the main thread, and the lifecycle binding drops them once the
            // fragment is gone. The loading view is shown after subscribing, and results are
            // delivered through the main thread, so neither callback can close it before it is
            // shown.
            ApiService.getInstance().api.checkTeamName(titleString)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(new Action1<ResponseCheckTeamName>() {
                        @Override
                        public void call(ResponseCheckTeamName response) {
                            onCheckTeamNameResult(response);
                        }

                        // Closes the loading view opened right after subscribing.
                        private void onCheckTeamNameResult(ResponseCheckTeamName response) {
                            ((BaseActivity) getActivity()).closeLoadingView();
                            if (response.isAvailable()) {
                                CreateTeamFragment2 nextFrag = new CreateTeamFragment2();
                                // The arguments carry the fields' current text, not the trimmed
                                // strings used for the check.
                                String name = titleEdit.getText().toString();
                                String desc = contentEdit.getText().toString();
                                Bundle args = new Bundle();
                                args.putString("name", name);
                                args.putString("desc", desc);
                                nextFrag.setArguments(args);

                                FragmentTransaction transaction = getActivity()
                                        .getSupportFragmentManager()
                                        .beginTransaction();
                                // The four animations cover enter and exit, then the reverse pair
                                // used when the back stack pops.
                                transaction.setCustomAnimations(R.anim.anim_right_in, R.anim.anim_right_out, R.anim.anim_fragment_in, R.anim.anim_fragment_out);
                                // Hiding instead of replacing keeps this fragment's views and
                                // typed text. addToBackStack lets back undo the transaction and
                                // show this step again.
                                transaction.hide(CreateTeamFragment1.this).add(R.id.fragment_container, nextFrag).addToBackStack(null).commit();
                            } else {
                                NotificationPopup.showError(getActivity(), "该小组名已被占用，请重新输入");
                                titleEdit.requestFocus();
                                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                                inputManager.showSoftInput(titleEdit, 0);
                                titleEdit.setSelection(titleEdit.getText().length());
                            }
                        }

                    }, new NoOpErrorHandler() {
                        // Any request failure closes the loading view and shows a generic error.
                        @Override
                        public void onErrorFinished(int action) {
                            ((BaseActivity) getActivity()).closeLoadingView();
                            NotificationPopup.showError(getActivity(), "未知错误");
                        }
                    });
            ((BaseActivity) getActivity()).showLoadingView(null);

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // Any view's window token can be used to hide the keyboard; the description field
                // is used here.
                imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
            }

        }

    }

}
